/*
 * Connects a web view's page script to native handlers in both directions. Construction exposes a
 * script object named xd_jsbridge and fills the handler map with default and account-module
 * handlers. Page calls then reach WebBridgeJavascriptImpl, which looks up handlers here and
 * answers through sendResponse. Native calls go through callHandler, which stores any reply
 * callback under a generated id in the map shared with the script object and then queues the
 * request. Every outgoing message ends in dispatchMessage.
 */
package com.xd.intl.web.bridge

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import com.tds.common.isc.IscServiceManager
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.JSRequest
import com.xd.intl.web.bean.JSResponse
import com.xd.intl.web.function.WebFunctionHolder
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.text.Charsets

class WebBridgeController(private val webView: IBridgeWebView) {

    /**
     * Shared with the script object, which removes an entry when the page replies with its
     * callbackId.
     */
    private val bridgeCallbackMap = mutableMapOf<String, WebBridgeCallback>()
    /**
     * Keyed by handler name; a later registration under the same name replaces the earlier one.
     */
    val handlerCallbackMap = mutableMapOf<String, IWebFunction>()
    /**
     * Holds requests made before stickyWebEventHandler runs; once this is null, requests are
     * dispatched at once.
     */
    private var messageQueue: MutableList<Any>? = mutableListOf()

    private var mUniqueId = 0


    init {
        this.addJavascriptInterface()
        this.registerDefaultHandler()
        this.registerModuleHandler()
    }

    private fun addJavascriptInterface() {
        webView.addJavascript(
            WebBridgeJavascriptImpl(webView, this, bridgeCallbackMap),
            "xd_jsbridge"
        )
    }

    private fun registerDefaultHandler() {
        WebFunctionHolder.getDefaultHandler().forEach { defaultHandler ->
            registerHandler(defaultHandler)
        }
    }

    fun registerHandler(handler: IWebFunction) {
        handlerCallbackMap[handler.getName()] = handler
    }

    private fun dispatchMessage(message: Any?) {
        // The message becomes JSON and then Base64 with NO_WRAP, so the text has no line breaks or
        // quotes and fits inside the single-quoted script literal below. If encoding fails,
        // nothing is sent.
        val json = GsonUtils.obj2Json(message)
        XDLogger.i("WebBridge dispatch message: \n${json}")
        val messageJsonKt: String = kotlin.runCatching {
            Base64.encodeToString(json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        }.onFailure {
            XDLogger.e("WebBridge dispatch message error: ${it.message}")
        }.getOrNull() ?: return
        val javascriptCommand =
            String.format("javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');", messageJsonKt)
        // Script is evaluated only on the main thread; calls from other threads post the
        // evaluation to it.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            webView.evaluate(javascriptCommand, null)
        } else {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post { webView.evaluate(javascriptCommand, null) }
        }
    }

    // 获得文件
    private fun assetFile2Str(c: Context, urlStr: String): String? {
        var `in`: InputStream? = null
        var outStr: String? = null
        try {
            `in` = c.assets.open(urlStr)
            val bufReader = BufferedReader(InputStreamReader(`in`))
            var line: String? = null
            val builder = StringBuilder()
            while (true) {
                line = bufReader.readLine()
                if (line != null) {
                    if (!line.matches("^\\s*\\/\\/.*".toRegex())) {
                        builder.append(line)
                    }
                } else {
                    break
                }
            }
            bufReader.close()
            outStr = builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            `in`?.close()
        }
        return outStr
    }

    fun stickyWebEventHandler() {
        // Without an activity the queue is kept, so a later call can still flush it.
        if (webView.providerActivity() == null) {
            return
        }

        messageQueue?.forEach { message ->
            dispatchMessage(message)
        }

        // Once the queue is null, queueMessage dispatches every later request directly.
        messageQueue = null
    }

    fun sendResponse(data: Any?, callbackId: String) {
        // A response with an empty callbackId is dropped, and this includes page calls that
        // carried no id.
        if (TextUtils.isEmpty(callbackId)) {
            return
        }
        val responseData = JSResponse(callbackId, data)
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            dispatchMessage(responseData)
        } else {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post { dispatchMessage(responseData) }
        }
    }

    /**
     * WebView递出: 调用H5方法
     */
    fun callHandler(handlerName: String, data: Any?, callback: ((String) -> Unit)?) {
        var callbackId = ""
        if (callback != null) {
            // The id joins an increasing counter with a clock reading. For example, the third call
            // at a reading of 1520 gives JAVA_CB_3_1520.
            callbackId = String.format("JAVA_CB_%s", "${++mUniqueId}_${SystemClock.currentThreadTimeMillis()}")
            bridgeCallbackMap[callbackId] = object : WebBridgeCallback {
                override fun callback(data: String) {
                    callback.invoke(data)
                }
            }
        }
        if (!TextUtils.isEmpty(handlerName)) {
            queueMessage(JSRequest(callbackId, data, handlerName))
        }
    }

    private fun queueMessage(message: Any) {
        messageQueue?.apply {
            this.add(message)
        } ?: run {
            dispatchMessage(message)
        }
    }

    fun release() {
        // After clearing, page replies to earlier native calls find no callback and are ignored.
        bridgeCallbackMap.clear()
        handlerCallbackMap.clear()
    }

    private fun registerModuleHandler() {
        kotlin.runCatching {
            // Handlers come from the XDAccount service when it is available. If the lookup or call
            // fails, the failure is only logged in debuggable builds and the default handlers stay
            // registered.
            val list = IscServiceManager.service("XDAccount").method("getAccountWebFunctions").call() as List<IWebFunction>
            list
        }.onSuccess {
            it.forEach { iWebFunction -> this.registerHandler(iWebFunction) }
        }.onFailure {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("registerAccountHandler error: ${it.message}")
            }
        }
    }

    companion object {
        const val TAG = "WebBridgeController"
    }
}
