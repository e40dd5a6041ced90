/*
 * Base for objects exposed to page scripts. It passes page calls to a subclass's send, and it
 * matches page replies to native callbacks held in the shared map by callbackId.
 */
package com.xd.intl.web.bridge

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.JavascriptInterface

abstract class AbstractJavascriptInterface(private val callbackMap: MutableMap<String, WebBridgeCallback>) {
    val mainHandler = Handler(Looper.getMainLooper())
    @JavascriptInterface
    fun send(data: String?, callbackId: String?): String? {
        return send(data)
    }

    abstract fun send(data: String?): String?

    @JavascriptInterface
    fun response(data: String?, callbackId: String?) {
        if (TextUtils.isEmpty(callbackId)) {
            return
        }
        mainHandler.post(Runnable {
            // Removing the entry, rather than only reading it, makes each callback fire at most
            // once; an unknown id does nothing.
            val webBridgeCallback = callbackMap.remove(callbackId)
            webBridgeCallback?.callback(data ?: "")
        })
    }

    companion object {
        const val TAG = "AbstractJavascriptInterface"
    }
}
