/*
 * Answers a ScreenInfoData built from the activity's current orientation and the system window
 * insets of the web view's root window, all read at call time.
 */
package com.xd.intl.web.function

import android.view.View
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction

/**
 * Answers the screen's orientation and the safe insets (status bar, cutouts) around the page.
 */
class GetScreenInfoWebFunction : IWebFunction {
    override fun getName(): String = "getScreenInfo"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        val activity = webView.providerActivity()
        // A bridge view that is not a View, or a view not yet attached, has no insets, so every
        // inset falls back to 0. A missing activity gives orientation 0, which is Configuration's
        // undefined value.
        val insets = (webView as? View)?.rootWindowInsets
        callbackFunction.callback(
            WebBridgeResponse.Success(
                ScreenInfoData(
                    activity?.resources?.configuration?.orientation ?: 0,
                    insets?.systemWindowInsetLeft ?: 0,
                    insets?.systemWindowInsetTop ?: 0,
                    insets?.systemWindowInsetRight ?: 0,
                    insets?.systemWindowInsetBottom ?: 0
                )
            )
        )
    }
}
