/*
 * Runs one Alipay payment in a short-lived activity and reports the outcome as a broadcast on the
 * RECEIVER_NAME channel before finishing. The order string arrives as an intent extra. The
 * blocking PayTask.payV2 call runs on an IO thread, and its result map is handled back on the main
 * thread. Each exit path shown sends one broadcast and then calls finish(): a missing order
 * string, a result or error from the payment call, and a synchronous failure.
 */
package com.xd.intl.payment.impl.alipay

import android.app.Activity
import android.os.Bundle

import com.alipay.sdk.app.PayTask
import com.xd.intl.common.base.AbstractSubscriber
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.CallbackStub
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger
import com.tds.xdg.core.widget.TDSToastManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

internal class AlipayTaskActivity : Activity() {
    private var orderInfoStr: String? = null

    companion object {
        /**
         * EXTRA_ORDER_INFO and RECEIVER_NAME are shared with AlipayTaskImpl, which fills the extra
         * and listens on the channel; the two result constants are the only first arguments this
         * class broadcasts.
         */
        const val EXTRA_ORDER_INFO: String = "extra_orderInfo"
        const val RECEIVER_NAME: String = "alipay_receiver"
        const val RESULT_ACTION_FAILED: Int = -1
        const val RESULT_ACTION_SUCCESS: Int = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        orderInfoStr = intent?.getStringExtra(EXTRA_ORDER_INFO)
        // One map serves whichever path ends the activity; the payment callback below captures and
        // fills it.
        val resultMap = HashMap<String, Any?>()
        // A null extra and an empty string are both treated as a missing order.
        if (orderInfoStr.isNullOrEmpty()) {
            resultMap["msg"] = "made a exception while start Alipay, the orderInfoStr is null"
            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
            finish()
            return
        }

        try {
            val alipay = PayTask(this)
            // payV2 blocks until the user leaves the Alipay flow, so it runs on Schedulers.io()
            // and its result is delivered on the main thread, where the loading toast and finish()
            // must run. Any throwable from payV2 becomes an XDGError carrying
            // RESULT_ACTION_FAILED.
            Observable.create<Map<String, String>> { emitter ->
                try {
                    val payResultMap = alipay.payV2(orderInfoStr, true)
                    emitter.onNext(payResultMap)
                    emitter.onComplete()
                } catch (e: Throwable) {
                    emitter.onError(XDGError(RESULT_ACTION_FAILED, e.message))
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AbstractSubscriber(object : CallbackStub<Map<String, String>>() {

                    override fun onStart() {
                        super.onStart()
                        TDSToastManager.instance().showLoading(this@AlipayTaskActivity)
                    }

                    override fun onCallback(payResultMap: Map<String, String>?, e: XDGError?) {
                        TDSToastManager.instance().dismiss()
                        payResultMap?.run {
                            if (EnvHelper.isLogDebuggable()) {
                                for (key in keys) {
                                    XDLogger.d("Alipay result log: key->$key, value->${get(key)}")
                                }
                            }
                            try {
                                // Example: {resultStatus=9000, memo="", result="abc"} gives
                                // resultStatusCode "9000" and msg "abc", because an empty memo
                                // falls through to result. With no resultStatus the code becomes
                                // "-1", and with neither memo nor result msg becomes "".
                                resultMap["resultStatusCode"] = get("resultStatus") ?: "-1"
                                resultMap["msg"] = get("memo")?.takeIf { it.isNotEmpty() } ?: get("result") ?: ""
                            } catch (e: Exception) {
                                XDLogger.e("parse alipay result map error: ${e.message}")
                            }
                            // Every received map is broadcast as SUCCESS whatever its status;
                            // AlipayTaskImpl decides between success, cancel and failure from
                            // resultStatusCode.
                            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                                .sendBroadcast(RESULT_ACTION_SUCCESS, resultMap)
                        } ?: run {
                            // Reached when no result map arrived; the message uses the error's
                            // text, or "unknown error" when there is none.
                            resultMap["msg"] = "alipay V2 catch an error: ${e?.message ?: "unknown error"}"
                            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                                .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
                        }
                        finish()
                    }
                }))
        } catch (t: Throwable) {
            // Catches failures thrown while constructing PayTask or subscribing, before any
            // callback can run.
            val msg = "start Alipay catch an error: ${t.message}".also {
                XDLogger.e(it)
            }
            resultMap["resultStatus"] = "-1"
            resultMap["msg"] = msg
            SimpleLocalBroadcastManager.getBroadCastManager(RECEIVER_NAME)
                .sendBroadcast(RESULT_ACTION_FAILED, resultMap)
            finish()
        }
    }
}
