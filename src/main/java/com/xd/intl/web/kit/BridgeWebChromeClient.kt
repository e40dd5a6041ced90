/*
 * Forwards WebView chrome callbacks to one replaceable delegate. Progress and title events first
 * run the platform default, are logged when debug logging is on, and then reach the delegate.
 * File-chooser requests go to the delegate first and fall back to the platform only when the
 * delegate does not claim them.
 */
package com.xd.intl.web.kit

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.XDLogger

/**
 * <p>
 *  由于WebView的WebChromeClient只能设置一个，因此，这里使用BridgeWebChromeClient来对整个WebView的WebChromeClient代理，
 *  其余使用到chromeClient的地方，只需要调用setDelegate方法，设置WebChromeClient代理即可
 * </p>
 */
class BridgeWebChromeClient : WebChromeClient() {
    /**
     * Null until setDelegate is called; until then each callback only logs and runs the platform
     * behaviour.
     */
    private var delegate: XDWebChromeClientDelegate? = null

    /**
     * Replaces any earlier delegate, so only the last one set receives callbacks.
     */
    fun setDelegate(delegate: XDWebChromeClientDelegate) {
        this.delegate = delegate
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onProgressChanged: ${newProgress}")
        }
        delegate?.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onReceivedTitle: $title")
        }
        delegate?.onReceivedTitle(view, title)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ): Boolean {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onShowFileChooser")
        }
        // 代理未处理时交给默认实现
        if (delegate?.onShowFileChooser(webView, filePathCallback, fileChooserParams) == true) {
            // Returning true tells the WebView the request is handled, so the delegate now owns
            // filePathCallback and must invoke it.
            return true
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

}
