/*
 * Parses the page's data as a JSON object and passes it to the web view's controller under this
 * function's name, "gameMessage". If no controller is set, the message goes nowhere.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * Hands a message from the page to the game, through the page's owner.
 */
class GameMessageWebFunction : IWebFunction {
    override fun getName(): String = "gameMessage"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            webView.providerWebViewController()?.providerJsBridgeData(getName(), it)
        }
    }
}
