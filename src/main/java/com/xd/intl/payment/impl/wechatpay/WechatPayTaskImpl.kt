/*
 * Starts a WeChat payment. It first checks the configured app id and the order string, then
 * listens on WX_BROAD_CAST_NAME for the result that WXPayEntryActivity broadcasts. It then turns
 * the URL-encoded order string into a PayReq and sends it through a cached IWXAPI. Failures found
 * before or during sending go to the callback directly, while the outcome of a sent request
 * arrives through the broadcast listener. Results map to 0 for success, 1 for cancel and -1 for
 * failure.
 */
package com.xd.intl.payment.impl.wechatpay

import android.app.Activity

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.api.AbsPayTask
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.wallet.XDGPaymentResult

import java.net.URLDecoder
import java.util.HashMap

internal class WechatPayTaskImpl : AbsPayTask() {

    /**
     * Created on the first goRealPay with that call's activity and app id and registered once;
     * later calls reuse it.
     */
    private var wxApi: IWXAPI? = null

    override fun getPayChannelName(): String = "WeChatPay"

    override fun goRealPay(
        activity: Activity,
        orderInfoStr: String?,
        paymentCallback: XDGPaymentCallback<Any>?
    ) {
        val appId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
        // Both checks return before any listener is registered, so a rejected call sets up no
        // broadcast handling.
        if (appId.isNullOrEmpty()) {
            paymentCallback?.onPaymentCallbackReal(
                XDGPaymentResult(
                    -1,
                    "the wx_app_id is null or empty, please check your XDConfig.json file"
                ), purchaseEventParametersBean = getPurchaseEventParametersBean()
            )
            return
        }
        if (orderInfoStr.isNullOrEmpty()) {
            paymentCallback?.onPaymentCallbackReal(
                XDGPaymentResult(
                    -1,
                    "made a exception while start WechatPay, the orderInfoStr is null or empty"
                ), purchaseEventParametersBean = getPurchaseEventParametersBean()
            )
            return
        }

        // unRegisterReceiver drops the listener of an earlier payment so the broadcast reaches
        // only this paymentCallback; this listener remains registered after goRealPay returns,
        // until the next call replaces it.
        SimpleLocalBroadcastManager.getBroadCastManager(WXPayEntryActivity.WX_BROAD_CAST_NAME).run {
            unRegisterReceiver()
            registerReceiver { result, resultMap ->
                val msg = try {
                    // as? yields null for a non-String value, so the message sent with a failure
                    // may be null.
                    resultMap["msg"] as? String
                } catch (e: Exception) {
                    XDLogger.e(e.message)
                    ""
                }
                when (result) {
                    WXPayEntryActivity.RESULT_ACTION_SUCCESS -> {
                        paymentCallback?.onPaymentCallbackReal(
                            XDGPaymentResult(0, null),
                            purchaseEventParametersBean = getPurchaseEventParametersBean()
                        )
                    }
                    WXPayEntryActivity.RESULT_ACTION_CANCEL -> {
                        paymentCallback?.onPaymentCallbackReal(
                            XDGPaymentResult(
                                1,
                                "user cancel"
                            ), purchaseEventParametersBean = getPurchaseEventParametersBean()
                        )
                    }
                    else -> {
                        // Covers RESULT_ACTION_FAILED and any other code, using the entry
                        // activity's errStr as the message.
                        paymentCallback?.onPaymentCallbackReal(
                            XDGPaymentResult(
                                -1,
                                msg
                            ), purchaseEventParametersBean = getPurchaseEventParametersBean()
                        )
                    }
                }
            }
        }

        try {
            // The API object is registered with the app id only when it is first created here;
            // WXPayEntryActivity repeats the registration on refresh broadcasts.
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(activity, appId, true)
                wxApi?.registerApp(appId)
            }
            wxApi?.run {
                // The return inside run is a non-local return from goRealPay, because run is
                // inline; the listener registered above stays in place.
                if (!isWXAppInstalled) {
                    paymentCallback?.onPaymentCallbackReal(
                        XDGPaymentResult(
                            -1,
                            "WeChat not installed"
                        ),
                        purchaseEventParametersBean = getPurchaseEventParametersBean()
                    )
                    return
                }
            }
            // Comparing with != true treats both a null wxApi and a false result from sendReq as
            // failure; with no callback, nothing is reported.
            if (wxApi?.sendReq(parseOrderInfoStr(orderInfoStr)) != true && paymentCallback != null) {
                paymentCallback.onPaymentCallbackReal(
                    XDGPaymentResult(
                        -1,
                        "WechatPay send request return false"
                    ), purchaseEventParametersBean = getPurchaseEventParametersBean()
                )
            }
        } catch (e: Throwable) {
            // Covers exceptions from creating the API, the install check, parsing and sending the
            // request.
            XDLogger.e("wxApi sendReq fail: ${e.message}")
            paymentCallback?.onPaymentCallbackReal(
                XDGPaymentResult(
                    -1,
                    e.message
                ), purchaseEventParametersBean = getPurchaseEventParametersBean()
            )
        }
    }

    /**
     * Splits "key=value" pairs on "&", URL-decodes both sides as UTF-8 and copies seven fields
     * into a PayReq. Example: "appid=a1&noncestr=x%20y" gives appId "a1" and nonceStr "x y". A
     * pair with no "=" fails on it[1] and is logged and skipped. An absent key leaves its field
     * null, and a repeated key keeps its last value.
     */
    private fun parseOrderInfoStr(orderInfoStr: String): PayReq {
        val req = PayReq()
        val kvMap = HashMap<String, Any>()
        orderInfoStr.split("&").forEach { orderInfo ->
            try {
                orderInfo.split("=").let {
                    val key = URLDecoder.decode(it[0], "UTF-8")
                    val value = URLDecoder.decode(it[1], "UTF-8")
                    kvMap[key] = value
                }
            } catch (e: Exception) {
                XDLogger.e("parseOrderInfoStr error: ${e.message}")
            }
        }
        try {
            req.appId = kvMap["appid"] as? String
            req.partnerId = kvMap["partnerid"] as? String
            req.prepayId = kvMap["prepayid"] as? String
            req.packageValue = kvMap["package"] as? String
            req.nonceStr = kvMap["noncestr"] as? String
            req.timeStamp = kvMap["timestamp"] as? String
            req.sign = kvMap["sign"] as? String
            // Prints every field, sign included, and only when debug logging is on.
            if(EnvHelper.isLogDebuggable()) {
                val params = "appId=${req.appId}, partnerId=${req.partnerId}, prepayId=${req.prepayId}, " +
                        "packageValue=${req.packageValue}, nonceStr=${req.nonceStr}, timeStamp=${req.timeStamp}, " +
                        "sign=${req.sign}"
                XDLogger.d("payreq params: $params")
            }
        } catch (e: Exception) {
            XDLogger.e("parseOrderInfoStr generate request error: ${e.message}")
        }
        // The request is returned even when fields are null; this method checks none of them.
        return req
    }

    override fun getPayChannelType(): Int = 3
}
