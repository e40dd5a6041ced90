/*
 * Handles the web bridge "bind" call. It reads a login entry type name from the page's JSON and
 * asks the "XDAccount" service's "bindByType" method to bind an account of that type. It then
 * reports the outcome through the bridge callback. Every response carries a "success" entry, so
 * the page can read the same field whether the bind worked, failed or threw.
 */
package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.Callback
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class ThirdBindWebFunction : IWebFunction {
    override fun getName(): String = "bind"
    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            val typeName = JSONObject(data).optString("loginEntryType")
            val type = LoginEntryType.getLoginEntryTypeByName(typeName)
            IscServiceManager.service("XDAccount").method("bindByType").call(type,
                object: Callback<Boolean>{
                    override fun onCallback(t: Boolean?, xdgError: XDGError?) {
                        callbackFunction.callback(
                            if (t == true) {
                                WebBridgeResponse.Success(mapOf("success" to t))
                            } else {
                                WebBridgeResponse.Failed(
                                    mapOf("success" to t), xdgError?.message ?: "bind failed"
                                )
                            }
                        )
                    }
                }
                );
        }.onFailure {
            // Reached when parsing or the service call throws before a result arrives, so success
            // is reported as false.
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    mapOf("success" to false), it.message ?: "bind failed"
                )
            )
        }
    }
}
