/*
 * Callbacks a web payment page can invoke: submitting and toasts.
 */
package com.tds.xdg.core.js;

public abstract class XDGInlineWebPayJavascriptInterface {
    public abstract void submitOrder(String payType);

    public abstract void showToast(String msg);
}
