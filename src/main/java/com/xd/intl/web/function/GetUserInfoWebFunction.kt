/*
 * Reads the current user from GlobalUserStore at call time and answers its id, name and
 * loginTypeEntryName as userId, name and loginType. If nobody is signed in, it answers Failed
 * instead. The page's data is only logged.
 */
package com.xd.intl.web.function

import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

/**
 * Answers the signed-in user's id and name, or a failure when nobody is signed in.
 */
class GetUserInfoWebFunction : IWebFunction {
    override fun getName(): String = "getUserInfo"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        val user = GlobalUserStore.getCurrentXDUser()
        if (user == null) {
            callbackFunction.callback(WebBridgeResponse.Failed(message = "no user signed in"))
        } else {
            callbackFunction.callback(
                WebBridgeResponse.Success(mapOf("userId" to user.id, "name" to user.name, "loginType" to user.loginTypeEntryName))
            )
        }
    }
}
