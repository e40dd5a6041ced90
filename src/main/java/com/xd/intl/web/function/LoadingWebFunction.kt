/*
 * Shows or hides a native loading indicator for the page's "loading" call; no result is sent back
 * through the callback, and unparseable data is ignored.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.XDLogger
import com.tds.xdg.core.widget.TDSToastManager
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * web蒙层
 */
class LoadingWebFunction : IWebFunction {

    override fun getName(): String {
        return "loading"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            val show = it.optBoolean("show")
            // Duration is in seconds and defaults to -1; a positive value like 3 becomes 3000 ms,
            // while zero, negatives or a missing key show the indicator without that timeout
            // argument.
            val duration = it.optInt("duration", -1)
            if (show) {
                if (duration > 0) {
                    TDSToastManager.instance().showLoading(webView.providerActivity(), duration * 1000L)
                } else {
                    TDSToastManager.instance().showLoading(webView.providerActivity())
                }
            } else {
                TDSToastManager.instance().dismiss()
            }
        }
    }
}
