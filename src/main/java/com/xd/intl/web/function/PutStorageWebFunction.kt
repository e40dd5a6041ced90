/*
 * Stores a key and value string sent by the page in the "web_bridge_sp" store, without replying
 * through the callback.
 */
package com.xd.intl.web.function

import com.tds.xdg.architecture.utils.SP
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * web端用来保存一些配置信息
 */
class PutStorageWebFunction : IWebFunction {

    override fun getName(): String {
        return "put"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            // An absent key or value becomes an empty string and is written as such; unparseable
            // data writes nothing.
            val key = it.optString("key")
            val value = it.optString("value")
            SP.getSP("web_bridge_sp").putString(key, value)
        }
    }
}
