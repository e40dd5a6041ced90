/*
 * Handles the web bridge "auth" call. It maps the page's "loginEntryType" string to a login type
 * and passes it to the "XDAccount" service's "loginByType" method, which answers through a
 * Callback. That answer becomes a bridge response sent back through the given callback function.
 */
package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class ThirdLoginWebFunction : IWebFunction {
    override fun getName(): String = "auth"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            val type = LoginEntryType.getLoginEntryTypeByName(JSONObject(data).optString("loginEntryType"))
            IscServiceManager.service("XDAccount").method("loginByType").call(type,
                object : Callback<XDGUser> {
                    override fun onCallback(t: XDGUser?, xdgError: XDGError?) {
                        // Success depends on there being no error, not on the user value, so a
                        // null user with no error still yields Success(null).
                        if (xdgError == null) {
                            callbackFunction.callback(
                                WebBridgeResponse.Success(t)
                            )
                        } else {
                            // The error object itself goes back as the response data, and the
                            // message names the requested type.
                            callbackFunction.callback(
                                WebBridgeResponse.Failed(
                                    xdgError, "auth by $type failed"
                                )
                            )
                        }
                    }
                })
        }.onFailure {
            // A thrown error, such as malformed JSON, gives a Failed response with only a message,
            // which defaults to "error".
            callbackFunction.callback(WebBridgeResponse.Failed(message = it.message ?: "error"))
        }
    }
}
