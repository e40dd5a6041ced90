/*
 * The bridge's chrome client calls these hooks. They do nothing by default and onShowFileChooser
 * returns false, so an owner overrides only the events it needs.
 */
package com.xd.intl.web.kit

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView

/**
 * What the page's owner wants to hear from the page's browser side; each does nothing unless
 * overridden.
 */
open class XDWebChromeClientDelegate {
    open fun onProgressChanged(view: WebView?, newProgress: Int) {}

    open fun onReceivedTitle(view: WebView?, title: String?) {}

    /** true when the owner shows the chooser. */
    open fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ): Boolean = false
}
