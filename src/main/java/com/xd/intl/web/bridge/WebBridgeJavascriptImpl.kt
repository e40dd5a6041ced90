/*
 * Serves page script calls to native handlers by name. handler rejects an empty name at once. On
 * the main thread it then requires a current page url, and for network urls with a configured
 * white list it requires the host to match an entry. Every outcome, including a missing handler,
 * is answered through controller.sendResponse with the caller's callbackId.
 */
package com.xd.intl.web.bridge

import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse

class WebBridgeJavascriptImpl(
    private val webView: IBridgeWebView,
    internal val controller: WebBridgeController,
    callbackMap: MutableMap<String, WebBridgeCallback>
) : AbstractJavascriptInterface(callbackMap) {
    /**
     * Answers send calls from page script with a fixed string; data is ignored.
     */
    override fun send(data: String?): String? {
        return "it's default response"
    }

    @JavascriptInterface
    fun handler(handlerName: String?, data: String?, callbackId: String?) {
        if (handlerName.isNullOrEmpty()) {
            "bad request, handler is null or empty".apply {
                XDLogger.w(this)
                controller.sendResponse(WebBridgeResponse.Failed(message = this), callbackId ?: "")
            }
            return
        }
        // The checks and the handler run later on the main thread, so handler methods always start
        // there.
        this.mainHandler.post {
            webView.url.let {
                if (it.isNullOrEmpty()) {
                    "bad request, current url is null or empty".apply {
                        XDLogger.w(this)
                        controller.sendResponse(WebBridgeResponse.Failed(message = this), callbackId ?: "")
                    }
                    // 如果URL为空, 直接拦截请求.
                    return@post
                }

                val whiteList = XDConfigManager.getInstance().xdConfig?.webWhiteList

                // 非网络地址, 无需判断白名单
                // 白名单配置为空, 无需判断白名单
                if (URLUtil.isNetworkUrl(it) && whiteList?.isNotEmpty() == true) {
                    // A host that fails to parse stays null and matches no entry, so the call is
                    // rejected.
                    val host = kotlin.runCatching {
                        Uri.parse(it).host
                    }.getOrNull()


                    var allow = false
                    for (url in whiteList) {
                        if (host != null && isHostInList(host, url)) {
                            allow = true
                            break
                        }
                    }

                    // 不在白名单, 直接拦截
                    if (!allow) {
                        XDLogger.w("bad request, current url is not in white list")
                        controller.sendResponse(WebBridgeResponse.Failed(message = "host not in white list"), callbackId ?: "")
                        return@post
                    }
                }
                if (controller.handlerCallbackMap.containsKey(handlerName)) {
                    controller.handlerCallbackMap[handlerName]?.handler(webView, data?: "",object: CallbackFunction {
                        override fun callback(response: Any?) {
                            controller.sendResponse(response, callbackId ?: "")
                        }
                    })
                } else {
                    "no handler for $handlerName".apply {
                        XDLogger.w(this)
                        controller.sendResponse(WebBridgeResponse.NotFound(message = this), callbackId ?: "")
                    }
                }
            }
        }
    }

    /**
     * An entry with a leading dot, such as .example.com, matches hosts ending in it but not
     * example.com itself. A plain entry matches the exact host or any subdomain, so example.com
     * admits a.example.com but not badexample.com. Case is ignored.
     */
    private fun isHostInList(host: String, entry: String): Boolean {
        if (entry.startsWith(".")) {
            return host.endsWith(entry, true)
        }
        return host.equals(entry, true) || host.endsWith(".$entry", true)
    }
}
