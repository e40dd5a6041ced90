/*
 * Answers every "deviceInfo" call at once with a success map of six values read at call time. The
 * page's data is only logged.
 */
package com.xd.intl.web.function

import android.os.Build
import com.xd.intl.common.XDGSDK
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

/**
 * Answers the device and SDK values a page needs: did, platform, system, model, SDK version and
 * language.
 */
class DeviceInfoWebFunction : IWebFunction {
    override fun getName(): String = "deviceInfo"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        // These keys are what the page reads. did is the current session's guest unique id,
        // platform is always "Android", osVersion and model come from Build, and lang is the
        // current Res language.
        callbackFunction.callback(
            WebBridgeResponse.Success(
                mapOf(
                    "did" to CurrentSessionDataManager.getInstance().guestUniqueID,
                    "platform" to "Android",
                    "osVersion" to Build.VERSION.RELEASE,
                    "model" to Build.MODEL,
                    "sdkVersion" to XDGSDK.getVersionName(),
                    "lang" to Res.INSTANCE.lang
                )
            )
        )
    }
}
