/*
 * Turns failed HTTP calls into error objects and, for business code 40040, shows a block-tips
 * dialog before letting the caller continue. Error bodies are read as JSON with code, msg, detail
 * and data fields. Missing fields fall back to 1028 and a localized retry message. A data object
 * is flattened into maps, arrays and primitives by parseErrorData. Both 40040 paths convert that
 * map to NetBlockTips through a JSON round trip and pass the continuation to the dialog's
 * callback; otherwise they call it at once.
 */
package com.xd.intl.common.utils

import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.entities.NetBlockTips
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.widget.XDCommonDialog
import java.io.IOException
import kotlin.jvm.JvmStatic
import retrofit2.HttpException
import retrofit2.Response

object NetworkUtils {

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context reports the network as available, so callers without a context proceed as
        // if online.
        if (context == null) {
            return true
        }

        // If the system service is not a ConnectivityManager, the result is false.
        val connectMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val netInfo = connectMgr.activeNetworkInfo

        return if (netInfo != null) {
            netInfo.isAvailable
        } else {
            false
        }
    }

    /**
     * Builds an XDGError from the error body. It goes to continueFunc either directly or through
     * the dialog callback, when code is 40040 and the data map converts to NetBlockTips.
     */
    fun parseResponseErrorBody(response: Response<*>?, continueFunc: (XDGError) -> Unit) {
        val xdgError = convertErrorBody2XDGError(response)
        // 40040 carries block tips in the error data
        if (xdgError.code == 40040) {
            xdgError.errorDataMap?.let { dataMap ->
                GsonUtils.json2Obj(GsonUtils.obj2Json(dataMap), NetBlockTips::class.java)?.run {
                    showCommonBlockTipsDialog(this) {
                        continueFunc(xdgError)
                    }
                    // The return skips the direct call below, so continuation comes only from the
                    // dialog callback. If there is no top activity, no dialog is shown and
                    // continueFunc is not called.
                    return
                }
            }
        }
        continueFunc(xdgError)
    }

    /**
     * HTTP errors keep the server's body code, IOException maps to 1029 and anything else to 1028,
     * each with the throwable's message.
     */
    fun throwableMap2NetworkError(throwable: Throwable): NetworkError {
        return when (throwable) {
            is HttpException -> convertErrorBody2NetworkError(throwable.response())
            is IOException -> NetworkError(1029, 1029, throwable.message)
            else -> {
                NetworkError(1028, 1028, throwable.message)
            }
        }
    }

    fun convertErrorBody2NetworkError(response: Response<*>?): NetworkError {
        // Without a response the HTTP code is also 1028.
        val httpCode = response?.code() ?: 1028
        var code = 1028
        var message = Res.getStringValue(LifeUtil.getApp() as Context, "tds_network_error_safe_retry")
        // detail starts as the same localized text as message and is only replaced when the body
        // has a "detail" field.
        var detail: String? = message
        var dataMap: Map<String, Any?>? = null
        response?.errorBody()?.let { body ->
            val gsonReader = GsonUtils.gson.newJsonReader(body.charStream())
            try {
                val jsonObj = GsonUtils.gson.fromJson<JsonObject>(gsonReader, JsonObject::class.java)
                jsonObj?.run {
                    // A body of {"code":40040,"msg":"x"} gives code 40040 and message "x". A body
                    // without "code" resets code to 1028 even though other fields are read.
                    code = get("code")?.asInt ?: 1028
                    message = get("msg")?.asString ?: message

                    // The inner try keeps the code and message already read if detail or data
                    // fails to parse.
                    try {
                        detail = get("detail")?.asString ?: detail
                        get("data")?.run {
                            if (isJsonObject) {
                                dataMap = parseErrorData(asJsonObject)
                            }
                        }
                    } catch (e: Exception) {
                        XDLogger.w("parseResponseBody error: $e")
                    }
                }
            } catch (e: Exception) {
                XDLogger.w("parseResponseBody error: $e")
            }
        }
        return NetworkError(httpCode, code, message, detail, dataMap)
    }

    /**
     * Same flow as parseResponseErrorBody, but it starts from an existing NetworkError and checks
     * its bizCode.
     */
    fun checkNetworkBlock(networkError: NetworkError, continueFunc: () -> Unit) {
        if (networkError.bizCode == 40040) {
            networkError.errorDataMap?.let { dataMap ->
                GsonUtils.json2Obj(GsonUtils.obj2Json(dataMap), NetBlockTips::class.java)?.run {
                    showCommonBlockTipsDialog(this) {
                        continueFunc()
                    }
                    return
                }
            }
        }
        continueFunc()
    }

    private fun showCommonBlockTipsDialog(netBlockTips: NetBlockTips, continueFunc: () -> Unit) {
        LifeUtil.getTopActivity()?.run {
            XDCommonDialog
                .newInstance(netBlockTips.title ?: "", netBlockTips.content ?: "", true, "", netBlockTips.confirmText ?: "") {
                    continueFunc()
                    false
                }
                .show(fragmentManager, "XDCommonDialog")
        }
    }

    /**
     * Same parsing as convertErrorBody2NetworkError, without the HTTP status; the parsed data map
     * is attached to the returned XDGError.
     */
    private fun convertErrorBody2XDGError(response: Response<*>?): XDGError {
        var code = 1028
        var message = Res.getStringValue(LifeUtil.getApp() as Context, "tds_network_error_safe_retry")
        var detail = message
        var dataMap: Map<String, Any?>? = null
        response?.errorBody()?.let { body ->
            val gsonReader = GsonUtils.gson.newJsonReader(body.charStream())
            try {
                val jsonObj = GsonUtils.gson.fromJson<JsonObject>(gsonReader, JsonObject::class.java)
                jsonObj?.run {
                    code = get("code")?.asInt ?: 1028
                    message = get("msg")?.asString ?: message

                    try {
                        detail = get("detail")?.asString ?: detail
                        get("data")?.run {
                            if (isJsonObject) {
                                dataMap = parseErrorData(asJsonObject)
                            }
                        }
                    } catch (e: Exception) {
                        XDLogger.w("parseResponseBody error: $e")
                    }
                }
            } catch (e: Exception) {
                XDLogger.w("parseResponseBody error: $e")
            }
        }
        return XDGError(code, message, detail).apply {
            errorDataMap = dataMap
        }
    }

    /**
     * Recursively converts a JSON object into a map. It returns null for an empty object, and also
     * when any nested part throws, because the single catch drops the partial result.
     */
    private fun parseErrorData(jsonObject: JsonObject): Map<String, Any?>? {
        try {
            val entrySet = jsonObject.entrySet()
            if (!entrySet.isNullOrEmpty()) {
                val dataMap = HashMap<String, Any?>(entrySet.size)
                jsonObject.entrySet().forEach { entry ->
                    val key = entry.key
                    val value = entry.value
                    if (value.isJsonObject) {
                        dataMap[key] = parseErrorData(value.asJsonObject)
                    } else if (value.isJsonArray) {
                        value.asJsonArray?.let { jsonArray ->
                            if (jsonArray.size() > 0) {
                                // An array becomes an Array<Any?> of nested maps, and empty arrays
                                // are left out of the map. Each element must be a JSON object;
                                // otherwise asJsonObject throws and the whole map comes back null.
                                val items = arrayOfNulls<Any>(jsonArray.size())
                                for (i in 0 until jsonArray.size()) {
                                    items[i] = parseErrorData(jsonArray[i].asJsonObject)
                                }
                                dataMap[key] = items
                            }
                        }
                    } else if (value.isJsonPrimitive) {
                        dataMap[key] = parseJsonPrimitive(value.asJsonPrimitive)
                    } else {
                        // JSON null is stored as Gson's JsonNull instance, not as Kotlin null.
                        dataMap[key] = value.asJsonNull
                    }
                }
                return dataMap
            }
        } catch (e: Exception) {
            XDLogger.w("parse error data failed: $e")
        }

        return null
    }

    /**
     * Numbers stay as Gson's Number, so readers must convert them. A primitive that is none of the
     * three types yields null.
     */
    private fun parseJsonPrimitive(jsonPrimitive: JsonPrimitive): Any? {
        return when {
            jsonPrimitive.isString -> jsonPrimitive.asString
            jsonPrimitive.isNumber -> jsonPrimitive.asNumber
            jsonPrimitive.isBoolean -> jsonPrimitive.asBoolean
            else -> null
        }
    }

}
