/*
 * The handler is bound to the main looper, so handleMessage runs on the main thread whatever
 * thread calls sendJSMethodInvokeData. The JSON travels as the message's obj. After release, or
 * once the target is collected, queued data is dropped instead of delivered.
 */
package com.xd.intl.common.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands the JSON a web page's JS bridge sent (on a WebView thread) to its handler on the main
 * thread. The handler is held weakly and dropped by release().
 */
public class CommonJSHandler<T extends ICommonMessageHandler> extends Handler {
    private static final int MSG_JS_METHOD_INVOKE = 1;

    private WeakReference<T> target;

    public CommonJSHandler(T target) {
        super(Looper.getMainLooper());
        this.target = new WeakReference<>(target);
    }

    public void sendJSMethodInvokeData(String data) {
        sendMessage(obtainMessage(MSG_JS_METHOD_INVOKE, data));
    }

    @Override
    public void handleMessage(Message msg) {
        T handler = target == null ? null : target.get();
        if (msg.what == MSG_JS_METHOD_INVOKE && handler != null) {
            handler.onJSJsonDataCall((String) msg.obj);
        }
    }

    public void release() {
        // Removing queued messages first means nothing still pending reaches the handler after
        // release.
        removeCallbacksAndMessages(null);
        target = null;
    }
}
