/*
 * Supplies the default set of bridge functions for a web view.
 */
package com.xd.intl.web.function

import com.xd.intl.web.bridge.IWebFunction

object WebFunctionHolder {
    // Builds a fresh list of the built-in bridge functions on every call
    fun getDefaultHandler(): MutableList<IWebFunction> {
        // The UiWebFunction entries are singletons shared by every list, while the other entries
        // are new instances. The auth, bind and user status functions in this package are not in
        // this list.
        return mutableListOf(
            GetStorageWebFunction(), PutStorageWebFunction(),
            ToastFunction(), UiWebFunction.ClosePageWebFunction,
            LogWebFunction(), TrackWebFunction(),
            HttpRequestWebFunction(), OpenPageWebFunction(),
            LoadingWebFunction(), ClipboardWebFunction(),
            DeviceInfoWebFunction(), UiWebFunction.CloseButtonWebFunction,
            UiWebFunction.NavigationWebFunction, UiWebFunction.BackgroundColorWebFunction,
            GetScreenInfoWebFunction(),GameMessageWebFunction(),
            GetUserInfoWebFunction()
        )
    }
}
