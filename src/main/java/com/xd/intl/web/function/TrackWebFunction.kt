/*
 * Forwards an analytics event from the page to XDGSDK.trackEvent, copying the optional "eventsMap"
 * object into a plain map of properties.
 */
package com.xd.intl.web.function

import com.xd.intl.common.XDGSDK
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

class TrackWebFunction : IWebFunction {
    override fun getName(): String = "trackEvent"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        runCatching {
            JSONObject(data)
        }.onSuccess {
            val eventName = it.optString("trackEvent")
            if (eventName.isEmpty()) {
                XDLogger.w("trackEvent eventName is empty")
                // This return leaves handler itself, because onSuccess is inline, so a missing or
                // empty "trackEvent" field tracks nothing.
                return
            }
            val eventMap = it.optJSONObject("eventsMap")
            val map = hashMapOf<String,Any?>()

            // Without "eventsMap" the event is still tracked with an empty map. Values are copied
            // as the JSON library holds them, so a nested object stays a JSONObject.
            eventMap?.let {
               it.keys()?.run {
                   while (hasNext()) {
                       val key = next()
                       map[key] = it.get(key)
                   }
               }
            }

            XDGSDK.trackEvent(eventName, map)
        }
    }
}
