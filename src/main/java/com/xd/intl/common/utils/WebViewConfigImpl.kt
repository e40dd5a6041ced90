/*
 * Connects a WebView to a two-way JavaScript bridge. It installs a WebViewClient that logs each
 * navigation and error callback and hands it to an optional JsWebViewClientDelegate. It injects a
 * script defining window._xd_jsbridge.invoke when a page starts and again when it finishes, and it
 * registers a native object named xd_android that the script calls. Each JSON string the page
 * sends through invoke is parsed: a message named action_close goes to the subclass's
 * handleUnifiedCloseAction, and every other parsed object is pushed to jsDataSubject. WebView
 * exposes an added interface only from the next page load, so the bridge reaches pages loaded
 * after configure runs.
 */
package com.xd.intl.common.utils

import android.graphics.Bitmap
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.xd.intl.common.base.ICommonJSInterface

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import org.json.JSONObject

abstract class WebViewConfigImpl : WebJsBridgeConfigDelegate {
    /**
     * A hot subject delivers each JSON message only to observers subscribed when it arrives, with
     * nothing buffered or replayed.
     */
    private val _jsDataSubject = PublishSubject.create<JSONObject>()
    /**
     * hide() gives a read-only view, so outside code can observe but cannot push into or complete
     * the subject. Emissions happen on the WebView's JavaScript bridge thread rather than the main
     * thread, so UI work needs an observeOn.
     */
    val jsDataSubject: Observable<JSONObject> = _jsDataSubject.hide()

    override fun configure(
        webView: WebView,
        jsWebViewClientDelegate: JsWebViewClientDelegate?
    ) {
        // This replaces any client already set on the WebView, and each override below logs first
        // and then forwards to the delegate.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The script defines window._xd_jsbridge with invoke(urlString), which passes the
                // string to the native xd_android.methodInvoke and logs any throw to the console,
                // plus an empty env object. The callback receives the script's result value.
                view?.evaluateJavascript("javascript:;(function (window) {\n  window._xd_jsbridge = {\n    invoke: function (urlString) {\n      try {\n             window.xd_android.methodInvoke(urlString)      } catch (error) {\n        console.error('xd-jsbridge error::', error)\n      }\n    },\n  };\n  window._xd_jsbridge.env = {};\n})(window);") {
                    XDLogger.i("onPageStarted: inject interface value: $it")
                }
                jsWebViewClientDelegate?.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("onPageFinished: url = $url")
                }
                // The same script runs again once loading ends, which reassigns
                // window._xd_jsbridge and resets env to {}, so anything the page stored there
                // during load is dropped.
                view?.loadUrl("javascript:;(function (window) {\n  window._xd_jsbridge = {\n    invoke: function (urlString) {\n      try {\n             window.xd_android.methodInvoke(urlString)      } catch (error) {\n        console.error('xd-jsbridge error::', error)\n      }\n    },\n  };\n  window._xd_jsbridge.env = {};\n})(window);")
                jsWebViewClientDelegate?.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("shouldOverrideUrlLoading: url = $url")
                }
                // A null result, as when no delegate is set, falls back to WebViewClient's default
                // decision. This String overload and the WebResourceRequest one below are routed
                // separately, so a delegate has to handle both.
                return jsWebViewClientDelegate?.shouldOverrideUrlLoading(view, url)
                    ?: super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("shouldOverrideUrlLoading: request = ${request?.url}")
                }
                return jsWebViewClientDelegate?.shouldOverrideUrlLoading(view, request)
                    ?: super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?
            ): WebResourceResponse? {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("shouldInterceptRequest: url = $url")
                }
                // A null from the delegate means no replacement response; super also yields null
                // by default, so the WebView loads the resource itself.
                return jsWebViewClientDelegate?.shouldInterceptRequest(view, url)
                    ?: super.shouldInterceptRequest(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("onReceivedError: errorCode = $errorCode, description = $description, failingUrl = $failingUrl")
                }
                // super runs only when the delegate call yields null, as it does when no delegate
                // is set.
                jsWebViewClientDelegate?.onReceivedError(
                    view,
                    errorCode,
                    description,
                    failingUrl
                ) ?: super.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("onReceivedHttpError: request = ${request?.url}, errorResponse = ${errorResponse?.reasonPhrase}")
                }
                jsWebViewClientDelegate?.onReceivedHttpError(view, request, errorResponse)
                    ?: super.onReceivedHttpError(view, request, errorResponse)
            }
        }

        // The page sees this object as window.xd_android, the same name the injected script calls.
        webView.addJavascriptInterface(object : ICommonJSInterface {
            @JavascriptInterface
            override fun methodInvoke(jsonStr: String?) {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("methodInvoke: jsonStr = $jsonStr")
                }
                // A null payload is ignored. For example, {"name":"action_close"} triggers
                // handleUnifiedCloseAction and is not emitted, {"name":"share"} is emitted whole,
                // and a non-JSON string throws JSONException and is only logged.
                if (jsonStr != null) {
                    try {
                        val jsonObject = JSONObject(jsonStr)
                        // optString returns an empty string when name is missing, so such objects
                        // are emitted rather than treated as a close.
                        val name = jsonObject.optString("name")
                        if (name == "action_close") {
                            handleUnifiedCloseAction()
                            return
                        }
                        _jsDataSubject.onNext(jsonObject)
                    } catch (e: Exception) {
                        XDLogger.e("handle methodInvoke error: ${e.message}")
                    }
                }
            }
        }, "xd_android")
    }

    /**
     * This runs on the JavaScript bridge thread, not the main thread, when the page sends
     * action_close.
     */
    abstract fun handleUnifiedCloseAction()
}
