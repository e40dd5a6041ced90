/*
 * Bridges a page's "httpRequest" call to a native HTTP request and returns the JSON result through
 * the bridge callback. The handler checks SDK initialization, parses the payload and asks
 * buildWebNetworkRequest for a Single, which is built on a fresh Retrofit instance over the client
 * from buildOkHttpClient. Subscribing runs the request and maps success or NetworkError into a
 * WebBridgeResponse. A parse error or an unsupported method ends in a Failed response instead.
 */
package com.xd.intl.web.function

import com.google.gson.JsonObject
import com.xd.intl.common.XDGSDK
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.net.convert2XDGError
import com.xd.intl.common.net.interceptors.ChangeHostInterceptor
import com.xd.intl.common.net.interceptors.CommonQueriesRewriteInterceptor
import com.xd.intl.common.net.interceptors.DynamicTimeoutInterceptor
import com.xd.intl.common.net.interceptors.HttpEventListener
import com.xd.intl.common.net.interceptors.HttpLoggingInterceptor
import com.xd.intl.common.net.interceptors.ServerTimeInterceptor
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.XDLogger
import com.tds.xdg.core.widget.TDSToastManager
import com.xd.intl.web.api.WebApi
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * http 请求
 */
class HttpRequestWebFunction : IWebFunction {

    override fun getName(): String {
        return "httpRequest"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        // Checked before parsing so that no request is built while the SDK is uninitialized; the
        // caller gets a Failed response with no data.
        if (!XDGSDK.isInitialized()) {
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    data = null,
                    msg = "sdk not initialized"
                )
            )
            return
        }
        // Malformed JSON throws here and lands in onFailure, whose exception message becomes the
        // response msg.
        runCatching {
            JSONObject(data)
        }.onSuccess {
            // optString yields an empty string for a missing key, so a payload without requestType
            // reaches the unsupported branch below.
            val requestType = it.optString("requestType")
            val url = it.optString("url")
            val headers = it.optJSONObject("headers")
            val params = it.optJSONObject("params")
            val extra = it.optJSONObject("extra")
            // Stays null when extra is absent and false when extra lacks the flag, so only an
            // explicit true shows the indicator.
            val showLoading = extra?.optBoolean("showLoading")
            val request = buildWebNetworkRequest(
                url = url,
                requestType = requestType,
                headers = headers,
                params = params
            )
            if (request == null) {
                callbackFunction.callback(
                    WebBridgeResponse.Failed(
                        data = null,
                        msg = "requestType: $requestType not supported"
                    )
                )
                return
            }
            // The indicator is shown at subscription, before the request goes out; doFinally
            // dismisses it after success, failure or disposal.
            request.doOnSubscribe {
                if (showLoading == true) {
                    TDSToastManager.instance().showLoading(webView.providerActivity())
                }
            }.doFinally {
                TDSToastManager.instance().dismiss()
            }.subscribe(object : NetworkObserver<JsonObject>() {
                override fun onRequestSuccess(data: JsonObject) {
                    callbackFunction.callback(WebBridgeResponse.Success(data = data))
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    callbackFunction.callback(
                        WebBridgeResponse.Failed(
                            data = convert2XDGError(networkError),
                            msg = "http request failed"
                        )
                    )
                }

            })
        }.onFailure {
            callbackFunction.callback(
                WebBridgeResponse.Failed(
                    data = null,
                    msg = it.message ?: "http request failed"
                )
            )
            return
        }
    }

    private fun buildWebNetworkRequest(
        url: String, requestType: String, headers: JSONObject?, params: JSONObject?
    ): Single<JsonObject>? {
        // Retrofit and its OkHttp client are built anew for every bridge call; Rx calls are
        // subscribed on the io scheduler, so the network work does not run on the calling thread.
        val webRetrofit =
            Retrofit.Builder().baseUrl(HostManager.getInstance().getXDBaseUrl()).client(buildOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())).build()
        val api = webRetrofit.create(WebApi::class.java)

        // Locale.ROOT keeps matching independent of device language, so "GET" and "Post" become
        // "get" and "post"; any other method, such as "put", leaves call null.
        val method = requestType.lowercase(Locale.ROOT)
        var call: Single<JsonObject>? = null
        when {
            method == "get" -> {
                // Headers and query params become maps; absent objects give null from json2Obj and
                // fall back to empty maps.
                val actualHeaders = (json2Obj<Map<String, Any>>(headers?.toString()) ?: mapOf<String, Any>())
                val actualParams = (json2Obj<Map<String, Any>>(params?.toString()) ?: mapOf<String, Any>())
                call = api.get(
                    url = url, headers = actualHeaders, params = actualParams
                )
            }

            method == "post" -> {
                val actualHeaders = (json2Obj<Map<String, Any>>(headers?.toString()) ?: mapOf<String, Any>())
                // POST sends params as a JSON body rather than as queries; with no params object
                // the body passed on is null.
                val actualParams = params?.let {
                    it.toString().toRequestBody("application/json".toMediaTypeOrNull())
                }
                call = api.post(
                    url = url, headers = actualHeaders, params = actualParams
                )
            }
        }
        return call
    }

    private fun buildOkHttpClient(): OkHttpClient {
        // Interceptors run in the order added, so logging sees the request before the later ones
        // act on it; bodies are logged only when EnvHelper reports a debuggable log setting.
        return OkHttpClient.Builder().addInterceptor(
            HttpLoggingInterceptor().setLevel(
                if (EnvHelper.isLogDebuggable()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            )
        ).addInterceptor(ChangeHostInterceptor()).addInterceptor(DynamicTimeoutInterceptor())
            .addInterceptor(CommonQueriesRewriteInterceptor())
            .addInterceptor(ServerTimeInterceptor())
            .eventListenerFactory(HttpEventListener.FACTORY)
            .build()
    }
}

/**
 * Reified T lets the type's class be passed to GsonUtils; null or empty input returns null without
 * parsing, which callers turn into an empty map.
 */
inline fun <reified T> json2Obj(json: String?): T? {
    if (json.isNullOrEmpty()) {
        return null
    }
    return GsonUtils.json2Obj(json, T::class.java)
}
