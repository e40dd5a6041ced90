/*
 * Relays a user status change from the page to the status change callback held by the "XDAccount"
 * service.
 */
package com.xd.intl.web.function

import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.callback.XDGUserStatusChangeCallback
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class UserStatusFunction : IWebFunction {
    companion object {
        const val TAG = "registerUserStatusListener"
    }

    override fun getName(): String = TAG

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        // The callback is fetched from the service on every call, before parsing. When the service
        // returns null, nothing is relayed.
        val callback =
            IscServiceManager.service("XDAccount").method("getUserStatusChangeCallback")
                .call() as XDGUserStatusChangeCallback?

        runCatching {
            JSONObject(data)
        }.onSuccess {
            // Missing fields fall back to optInt's 0 and optString's empty string, so a bare {}
            // still reports status 0 with an empty message.
            val userStatus = it.optInt("userStatus")
            val message = it.optString("message")
            callback?.userStatusChange(userStatus,message)
        }
    }
}
