/*
 * Runs a CNY QR-code payment from start to finish. It builds order-creation parameters from the
 * game's pay details, the SKU and the chosen channel, sends them through
 * PaymentApiManager.createOrder via runWithActivity, and opens DialogCNScanQRCodePay with a
 * ScanQRCodePayInfo when the response carries a non-empty payUrl. Other outcomes report to the
 * caller's callback with code -1. The exceptions are error codes 42902 and 40023, which first show
 * an anti-addiction limit dialog whose confirm button reports the failure. queryRefundList is
 * separate: it reshapes refund records and fills in each record's price text.
 */
package com.xd.intl.payment.impl

import android.app.Activity
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.tracker.aliyun.PaymentLogger
import com.xd.intl.common.utils.LocalCacheManager
import com.xd.intl.common.utils.runWithActivity
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.widget.XDCommonDialog
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.CheckPayResult
import com.xd.intl.payment.entities.PayChannelTypeBean
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.RefundDetailsWrapper
import com.xd.intl.payment.entities.ScanQRCodeCheckPayParams
import com.xd.intl.payment.entities.ScanQRCodePayInfo
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean
import com.xd.intl.payment.ui.checkout.qr.DialogCNScanQRCodePay
import com.xd.intl.payment.utils.AlipayApiHelper
import com.xd.intl.payment.utils.PaymentApiManager
import com.xd.intl.payment.wallet.XDGPaymentResult
import io.reactivex.Observable
import java.math.BigDecimal
import retrofit2.Response

object CNPaymentComponent {

    /**
     * Used as the currency of every order this object creates.
     */
    private const val CN_CURRENCY = "CNY"

    /**
     * 扫码支付入口方法。
     */
    @JvmStatic
    fun startScanQRCodePaymentProcess(
        activity: Activity,
        payDetailsParams: PayDetailsParams?,
        productSkuInfo: ProductSkuInfo?,
        payChannelTypeBean: PayChannelTypeBean,
        purchaseEventParametersBean: XDGPurchaseEventParametersBean,
        callback: XDGPaymentCallback<Any>?
    ) {

        // Both listener branches report through the callback when one is given; with a null
        // callback, failures are only logged.
        runWithActivity(
            PaymentApiManager.createOrder(
                generateCheckPayParam(payDetailsParams, productSkuInfo, payChannelTypeBean)
            ),
            activity,
            object : OnNetReqResultListener<Response<CheckPayResult>> {
                override fun onSuccess(result: Response<CheckPayResult>) {
                    result.run {
                        // Success needs both an HTTP success and a non-empty payUrl. A successful
                        // response with a missing or empty payUrl takes the else branch as a
                        // failed order.
                        if (isSuccessful && body()?.payUrl?.isNotEmpty() == true) {

                            body()?.run {
                                // This is written before the dialog is created, so the callback
                                // already holds the server trade number when it is passed to the
                                // dialog.
                                callback?.originOrderInfo?.orderId = tradeNo

                                // 4: Alipay channel
                                if (payChannelTypeBean.channelType == 4) {
                                    // Applies only to the Alipay channel. A paymentEnvCode of 1
                                    // passes true to setEnv, and any other value passes false.
                                    AlipayApiHelper.setEnv(paymentEnvCode == 1)
                                }

                                // 缓存用户选择的支付类型
                                LocalCacheManager.saveUserSelectedPayType(
                                    payChannelTypeBean.channelName
                                )

                                // start pay
                                val responseHeaderDateTimeMillis = headers().getDate("date")?.time ?: 0L
                                // nowTime comes from the HTTP Date header rather than the device
                                // clock, so it can be compared with the server's timeExpire. A
                                // missing or unparsable header gives 0.
                                XDLogger.d("responseHeaderDateTimeMillis: $responseHeaderDateTimeMillis")
                                // For the amount, a null salePrice becomes "0", and "6.00" gives
                                // 6.0. A salePrice that is not numeric throws
                                // NumberFormatException here, before the dialog exists.
                                val newInstance = DialogCNScanQRCodePay.newInstance(
                                    ScanQRCodePayInfo(
                                        payChannelTypeBean.channelName,
                                        payUrl,
                                        tradeNo,
                                        pollingTime,
                                        responseHeaderDateTimeMillis,
                                        timeExpire,
                                        (productSkuInfo?.salePrice?:"0").toBigDecimal().toDouble()
                                    ),
                                    purchaseEventParametersBean,
                                    callback
                                )
                                // Shown through the activity's framework fragmentManager, not a
                                // support library one.
                                newInstance.show(activity.fragmentManager, "DialogCNScanQRCodePay")
                            }

                        } else {

                            // The same fixed message goes to the payment tracker with code "-1",
                            // to the local error log, and to the caller as a -1 result.
                            PaymentLogger.getInstance().orderCreateFailed(
                                "-1",
                                "error create internal order, payUrl is null or empty"
                            )
                            XDLogger.e(
                                "startScanQRCodePaymentProcess error: " +
                                        "error create internal order, payUrl is null or empty"
                            )
                            callback?.onPaymentCallbackReal(
                                XDGPaymentResult(
                                    -1,
                                    "error create internal order, payUrl is null or empty"
                                ),
                                null
                            )
                        }
                    }
                }

                // Open anti-addiction ban dialog
                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    // For these two codes, the title and content come from errorDataMap only when
                    // the stored values are Strings. Content falls back to the error message, then
                    // to an empty string.
                    if (
                        42902 == xdgError.code
                        || 40023 == xdgError.code
                    ) {
                        this@CNPaymentComponent.showAntiAddictionPayLimitDialog(
                            activity,
                            title = xdgError.errorDataMap?.get("title") as? String ?: "",
                            content = xdgError.errorDataMap?.get("content") as? String
                                ?: xdgError.message
                                ?: "",
                            xdgError.message ?: "",
                            callback
                        )
                    } else {
                        // Other errors prefer detailDebugMsg over message, and the chosen text is
                        // both returned to the caller and logged with the HTTP code.
                        val message = xdgError.detailDebugMsg ?: xdgError.message
                        callback?.onPaymentCallbackReal(XDGPaymentResult(-1, message), null)
                        XDLogger.e("startScanQRCodePaymentProcess error: $httpErrCode, $message")
                    }
                }
            },
            true
        )
    }

    /**
     * 生成创建订单参数信息
     */
    private fun generateCheckPayParam(
        payDetailsParams: PayDetailsParams?,
        productSkuInfo: ProductSkuInfo?,
        payChannelTypeBean: PayChannelTypeBean
    ) = ScanQRCodeCheckPayParams(
        roleId = payDetailsParams?.getRoleId(),
        serverId = payDetailsParams?.getServerId(),
        channelType = payChannelTypeBean.channelType,
        currency = CN_CURRENCY,
        payType = 0,
        gameOrderId = payDetailsParams?.getGameOrderId(),
        paymentType = payChannelTypeBean.paymentType,
        productId = payDetailsParams?.getProductId(),
        ext = payDetailsParams?.getExt(),
        xdId = GlobalUserStore.getCurrentXDUser()?.id,
        roleName = "",
        thirdPartyEventId = PaymentLogger.getInstance().event_session_id,
        requestSalePrice = productSkuInfo?.salePrice,
        requestMicroPrice = (productSkuInfo?.salePrice?:"0").toBigDecimal().multiply(
            BigDecimal.valueOf(1000000L)).toString(),
        subChannelCode = payChannelTypeBean.subChannelCode
    )

    /**
     * 显示防沉迷消费限制提示框
     */
    private fun showAntiAddictionPayLimitDialog(
        activity: Activity,
        title: String,
        content: String,
        errorMsg: String,
        paymentCallback: XDGPaymentCallback<Any>?
    ) {
        // An exception while building or showing the dialog is logged and reported as a -1 result,
        // so the caller still gets a result even when no dialog appears.
        try {
            val newInstanceDialog = XDCommonDialog.newInstance(
                title,
                content,
                true,
                "",
                "确定",
                null,
                null
            ) {
                // Pressing the confirm button reports the original error message, not the dialog
                // content, with code -1.
                paymentCallback?.onPaymentCallbackReal(XDGPaymentResult(-1, errorMsg), null)
                false
            }
            newInstanceDialog.show(activity.fragmentManager,
                "XDCommonDialog")
        } catch (e: Exception) {
            "showAntiAddictionPayLimitDialog error: ${e.message}".let {
                XDLogger.w(it)
                paymentCallback?.onPaymentCallbackReal(XDGPaymentResult(-1, it), null)
            }
        }
    }

    /**
     * 查询退款列表接口
     */
    @JvmStatic
    fun queryRefundList() = PaymentApiManager.queryRepayOrders().flatMap {
        // Each refund record is changed in place and then placed in a new wrapper with an empty
        // map. Its price becomes currency, then ¥, then refundAmount; for example, currency CNY
        // and refundAmount 6 give "CNY¥6".
        return@flatMap Observable.just(RefundDetailsWrapper(it.refundDetailsList.map { refundDetails ->
            refundDetails.price = "${refundDetails.currency}¥${refundDetails.refundAmount}"
            refundDetails
        }, mapOf()))
    }
}
