// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk), which no registry serves: the outcome of registering the app.
package com.xingin.xhssharesdk.callback;

public interface XhsShareRegisterCallback {
    void onSuccess();

    void onError(int errorCode, String errorMessage, Exception exception);
}
