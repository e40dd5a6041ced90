/*
 * Handles the page's "openPage" call by loading a URL in one of three ways chosen by type: in the
 * current web view, in a new web page started through WebRequest, or in a browser. The browser
 * path uses a custom tab activity when overlayMode is true and a VIEW intent otherwise. No reply
 * goes through the callback.
 */
package com.xd.intl.web.function

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.xd.intl.common.ui.WebFuncCustomTabActivity
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.WebRequest
import com.xd.intl.web.bean.WebParams
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * 打开页面,有三种模式使用
 * 1. replace : 在当前 webview 替换加载
 * 2. newPage : 打开新页面，新启动一个 webview 加载 url
 * 3. openBrowser  : 打开系统浏览器加载 url
 */
class OpenPageWebFunction : IWebFunction {

    override fun getName(): String {
        return "openPage"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            val url = it.optString("url")
            val type = it.optString("type")
            // Missing keys read as empty strings, so a payload lacking either one is logged and
            // dropped; an unrecognised type also does nothing.
            if (url.isEmpty() || type.isEmpty()) {
                XDLogger.w("url or type is empty")
                return
            }
            val overlayMode = it.optBoolean("overlayMode", false)
            when (type) {
                "replace" -> {
                    webView.loadUrl(url)
                }

                "newPage" -> {
                    // When the web view provides no activity, nothing is opened.
                    webView.providerActivity()?.let {
                        WebRequest.openWebPage(
                            WebParams.newBuilder()
                                .activity(it)
                                .url(url).build()
                        )
                    }
                }

                "openBrowser" -> {
                    if (overlayMode) {// 覆盖加载 （Chrome Custom Tabs）
                        webView.providerActivity()?.let {
                            WebFuncCustomTabActivity.launch(it, url)
                        }
                    } else {// 完全切换到浏览器
                        // startActivity throws if no app can handle the URL; that failure is
                        // caught and only logged.
                        runCatching {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            webView.providerActivity()?.let {
                                it.startActivity(intent)
                            }
                        }.onFailure {
                            XDLogger.e("open browser failed: ${it.message}")
                        }
                    }
                }
            }
        }

    }
}
