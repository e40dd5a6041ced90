/*
 * Keeps at most one push callback in a process-wide object. Opening a notification flattens its
 * extras JSON into a String map and passes the title, body and map to that callback. Nothing
 * happens when no callback is set.
 */
package com.xd.sdk.push.global.utils

import com.xd.sdk.push.global.callback.IFcmPushCallback
import org.json.JSONObject

/**
 * <p>fcm推送回调：通知被点击时把标题、内容和自定义参数交给注册的回调</p>
 */
object FcmHelper {

    private var pushCallback: IFcmPushCallback? = null

    @JvmStatic
    fun setPushCallback(callback: IFcmPushCallback?) {
        pushCallback = callback
    }

    /**
     * @param extrasJson the message's data as one JSON object; text that is not JSON gives an
     * empty map
     */
    @JvmStatic
    fun onNotificationOpened(title: String, body: String, extrasJson: String) {
        val extraMap = HashMap<String, String>()
        runCatching {
            val json = JSONObject(extrasJson)
            // optString turns each value into text, so numbers and nested objects arrive as
            // strings.
            json.keys().forEach { key -> extraMap[key] = json.optString(key) }
        }
        pushCallback?.onOpened(title, body, extraMap)
    }
}
