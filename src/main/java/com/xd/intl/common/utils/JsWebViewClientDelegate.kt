/*
 * Default, do-nothing hooks for a bridge web view's client. A subclass overrides only the hooks it
 * needs, and null results mean it has no opinion.
 */
package com.xd.intl.common.utils

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.xd.intl.web.kit.XDWebViewClientDelegate

/**
 * The page owner's part in a JS bridge web view's loads; a null answer leaves the decision to the
 * web view.
 */
open class JsWebViewClientDelegate : XDWebViewClientDelegate() {
    /**
     * Boolean? allows three answers: true or false decides the navigation, null passes.
     */
    open fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean? = null

    /**
     * Null lets the web view load the resource itself.
     */
    open fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? = null

    open fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {}
}
