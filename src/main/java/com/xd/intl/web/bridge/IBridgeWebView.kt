/*
 * Describes the web view that the bridge drives: it adds script objects, evaluates script, loads
 * pages, reports the current url and activity, and holds handlers and a controller.
 */
package com.xd.intl.web.bridge

import android.app.Activity

interface IBridgeWebView {

    fun addJavascript(
        javascriptInterface: Any?,
        name: String?
    )

    fun providerActivity(): Activity?

    fun loadUrl(url: String?)

    fun callHandler(handlerName: String?, data: Any?, callback: ((String?) -> Unit)?)

    fun registerHandler(function: IWebFunction)

    val url: String

    fun evaluate(js: String?, callback: Any?)

    fun setWebViewController(webViewController: IWebViewController)

    fun providerWebViewController(): IWebViewController?
    fun attachActivity(activity: Activity)
}
