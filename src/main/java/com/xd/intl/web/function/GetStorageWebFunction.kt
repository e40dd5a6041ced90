/*
 * Reads the string saved under the JSON's key field from the "web_bridge_sp" store and answers it
 * as {"value": ...}. Data that is not valid JSON gets a Failed answer with the parser's message.
 */
package com.xd.intl.web.function

import com.tds.xdg.architecture.utils.SP
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * Answers the value the page stored under a key with "put" (empty when none).
 */
class GetStorageWebFunction : IWebFunction {
    override fun getName(): String = "get"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            // A missing key field reads as "", and a missing entry also answers "", so the page
            // cannot tell an empty stored value from no value.
            val value = SP.getSP("web_bridge_sp").getString(it.optString("key"), "")
            callbackFunction.callback(WebBridgeResponse.Success(mapOf("value" to value)))
        }.onFailure {
            callbackFunction.callback(WebBridgeResponse.Failed(message = it.message ?: "bad data"))
        }
    }
}
