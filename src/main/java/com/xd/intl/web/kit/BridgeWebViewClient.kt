/*
 * Forwards page-load callbacks of a WebView to one replaceable delegate. After each page finishes,
 * the bridge controller handles its sticky events before the delegate is told. Each callback logs
 * when debug logging is on, and only URL overriding lets the delegate's answer replace the
 * platform result.
 */
package com.xd.intl.web.kit

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.WebBridgeController

/**
 * <p>
 *  由于WebView的WebViewClient只能设置一个，因此，这里使用BridgeWebViewClient来对整个WebView的WebViewClient代理，
 *  其余使用到viewClient的地方，只需要调用setDelegate方法，设置WebViewClient代理即可
 * </p>
 *
 * @param controller WebView的控制器
 */
class BridgeWebViewClient(
    private val controller: WebBridgeController,
) : WebViewClient() {

    /**
     * Only one delegate is held; setDelegate overwrites it, and while it is null the callbacks
     * just log and run the default.
     */
    private var delegate: XDWebViewClientDelegate? = null

    fun setDelegate(delegate: XDWebViewClientDelegate) {
        this.delegate = delegate
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("shouldOverrideUrlLoading: $url")
        }
        // The delegate's decision wins; the platform default is used only when no delegate is set
        // or the delegate yields null.
        return delegate?.shouldOverrideUrlLoading(view, url)
            ?: super.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onPageStarted: $url")
        }
        delegate?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onPageFinished: $url")
        }
        // 加载完粘性事件
        controller.stickyWebEventHandler()
        // Runs after the controller's sticky handling, so the delegate is notified only once that
        // step is done.
        delegate?.onPageFinished(view, url)
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?,
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("onReceivedError: $errorCode, $description, $failingUrl")
        }
        delegate?.onReceivedError(view, errorCode, description, failingUrl)
    }

}
