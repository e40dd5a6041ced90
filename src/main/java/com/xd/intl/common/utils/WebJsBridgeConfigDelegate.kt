/*
 * A single-method contract for preparing a web view as a JS bridge; the delegate may be null.
 */
package com.xd.intl.common.utils

import android.webkit.WebView

/**
 * Sets a web view up as a JS bridge, telling the page owner's delegate of its loads.
 */
interface WebJsBridgeConfigDelegate {
    fun configure(webView: WebView, jsWebViewClientDelegate: JsWebViewClientDelegate?)
}
