/*
 * Defines the bridge functions that change the hosting page's UI. Each one parses the page's JSON
 * and hands it, with its own function name, to the web view's controller, so one handler serves
 * all four names.
 */
package com.xd.intl.web.function

import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

sealed class UiWebFunction(private val functionName:String) : IWebFunction {
    override fun getName(): String = functionName

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            // The call is dropped if the web view has no controller or the JSON fails to parse.
            webView.providerWebViewController()?.providerJsBridgeData(getName(), it)
        }
    }

    object ClosePageWebFunction : UiWebFunction("closePage")
    object NavigationWebFunction : UiWebFunction("navigation")
    object CloseButtonWebFunction : UiWebFunction("closeButton")
    object BackgroundColorWebFunction : UiWebFunction("backgroundColor")
}
