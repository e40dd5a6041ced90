/*
 * Shows a short toast with the "message" field of the page's JSON, using the activity that the web
 * view provides.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.ToastUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class ToastFunction : IWebFunction {
    companion object {
        const val TAG = "toast"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            webView.providerActivity()?.let { activity ->
                ToastUtils.showShort(activity, it.optString("message"))
            }
        }.exceptionOrNull()?.let {
            XDLogger.w("show toast failed: ${it.message}")
        }
    }

    override fun getName(): String {
        return TAG
    }
}
