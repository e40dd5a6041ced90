/*
 * Starts an Alipay payment by launching AlipayTaskActivity and turns that activity's result
 * broadcast into an XDGPaymentResult on the caller's callback. goRealPay first replaces any
 * listener on the shared RECEIVER_NAME channel and only then starts the activity. This ensures a
 * listener exists before the activity can broadcast. Results map to 0 for success, 1 for cancel,
 * -2 for a network error and -1 for everything else.
 */
package com.xd.intl.payment.impl.alipay

import android.app.Activity
import android.content.Intent

import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.api.AbsPayTask
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.wallet.XDGPaymentResult

internal class AlipayTaskImpl : AbsPayTask() {

    override fun getPayChannelName(): String = "Alipay"

    override fun goRealPay(
        activity: Activity,
        orderInfoStr: String?,
        paymentCallback: XDGPaymentCallback<Any>?
    ) {
        // unRegisterReceiver drops the listener left by an earlier payment, so only the current
        // paymentCallback is answered.
        SimpleLocalBroadcastManager.getBroadCastManager(AlipayTaskActivity.RECEIVER_NAME).run {
            unRegisterReceiver()
            registerReceiver { result, resultMap ->
                val msg = try {
                    // A non-String "msg" throws ClassCastException here and falls back to ""; a
                    // missing key gives null.
                    resultMap["msg"] as String?
                } catch (e: Exception) {
                    XDLogger.e(e.message)
                    ""
                }
                when (result) {
                    AlipayTaskActivity.RESULT_ACTION_SUCCESS -> {
                        // The activity stores Alipay's resultStatus under "resultStatusCode"; a
                        // missing value or a failed cast ends up in the else branch below.
                        val resultStatusCode = try {
                            resultMap["resultStatusCode"] as String?
                        } catch (e: Exception) {
                            XDLogger.e(e.message)
                            "-1"
                        }
                        when (resultStatusCode) {
                            "9000" -> {
                                //支付成功
                                paymentCallback?.onPaymentCallbackReal(
                                    XDGPaymentResult(0, null),
                                    purchaseEventParametersBean = getPurchaseEventParametersBean()
                                )
                            }

                            "6001" -> {
                                //用户取消支付
                                paymentCallback?.onPaymentCallbackReal(
                                    XDGPaymentResult(
                                        1,
                                        "用户取消"
                                    ), purchaseEventParametersBean = getPurchaseEventParametersBean()
                                )
                            }

                            "6002" -> {
                                //网络连接出错
                                paymentCallback?.onPaymentCallbackReal(
                                    XDGPaymentResult(
                                        -2,
                                        "网络错误"
                                    ), purchaseEventParametersBean = getPurchaseEventParametersBean()
                                )
                            }

                            else -> {
                                // Any other status, including the "-1" the activity writes when
                                // resultStatus is missing, is reported as -1 with Alipay's memo or
                                // result text as the message.
                                paymentCallback?.onPaymentCallbackReal(
                                    XDGPaymentResult(
                                        -1,
                                        msg
                                    ),
                                    purchaseEventParametersBean = getPurchaseEventParametersBean()
                                )
                            }
                        }
                    }

                    else -> {
                        // RESULT_ACTION_FAILED means the activity had no order string or caught an
                        // exception; msg carries its description.
                        paymentCallback?.onPaymentCallbackReal(
                            XDGPaymentResult(
                                -1,
                                msg
                            ), purchaseEventParametersBean = getPurchaseEventParametersBean()
                        )
                    }
                }
            }.run {
                // Runs after registerReceiver; a null order string is still passed on, and the
                // activity answers it with a FAILED broadcast.
                val intent = Intent(activity, AlipayTaskActivity::class.java).also {
                    it.putExtra(AlipayTaskActivity.EXTRA_ORDER_INFO, orderInfoStr)
                }
                activity.startActivity(intent)
            }
        }
    }

    override fun getPayChannelType(): Int = 4
}
