/*
 * Forwards a page's log text to the native logger at a chosen level, ignoring unparseable data and
 * never replying through the callback.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * 同步web端打印的日志
 */
class LogWebFunction : IWebFunction {

    override fun getName(): String {
        return "log"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            val logLevel = it.optString("logLevel")
            val text = it.optString("text")
            // Level names match case-sensitively; anything other than "DEBUG" or "WARN", including
            // "info" or a missing level, is logged as an error.
            when (logLevel) {
                "DEBUG" -> {
                    XDLogger.d(text)
                }

                "WARN" -> {
                    XDLogger.w(text)
                }

                else -> {
                    XDLogger.e(text)
                }
            }
        }
    }
}
