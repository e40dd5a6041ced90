/*
 * Hooks for load start, finish and error that do nothing by default, plus a URL override answer
 * that can be null. An owner overrides only the events it needs.
 */
package com.xd.intl.web.kit

import android.graphics.Bitmap
import android.webkit.WebView

/**
 * What the page's owner wants to hear of page loads; each does nothing unless overridden.
 */
open class XDWebViewClientDelegate {
    /** null lets the web view decide. */
    open fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean? = null

    open fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}

    open fun onPageFinished(view: WebView?, url: String?) {}

    open fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {}
}
