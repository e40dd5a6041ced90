/*
 * Each callback object carries one payment's state: the order, any incomplete transaction and an
 * optional inner callback. Filling it again replaces the earlier order. Results reach both parties
 * only through onPaymentCallbackReal.
 */
package com.xd.intl.payment.callback

import com.xd.intl.payment.entities.IncompleteTransactionBean
import com.xd.intl.payment.entities.XDGOrderInfo
import com.xd.intl.payment.wallet.XDGPaymentResult

/**
 * The client's payment callback. The payment flows keep the order they run for in originOrderInfo
 * and finish through onPaymentCallbackReal, which hands the result to the SDK's own inner callback
 * (toasts, result UI) before the client's onPaymentCallback.
 */
abstract class XDGPaymentCallback<T> {

    /**
     * JvmField exposes this as a plain public field to Java, with no getter.
     */
    @JvmField
    var originOrderInfo: XDGOrderInfo? = null

    @JvmField
    var currentIncompleteTransactionBean: IncompleteTransactionBean? = null

    /**
     * When null, results go only to the client.
     */
    private var innerCallback: InnerCallback<T>? = null

    abstract fun onPaymentCallback(result: XDGPaymentResult, data: T?)

    fun fillOrderInfo(orderInfo: XDGOrderInfo?) {
        originOrderInfo = orderInfo
    }

    fun setInnerCallBack(innerCallback: InnerCallback<T>?) {
        this.innerCallback = innerCallback
    }

    fun onPaymentCallbackReal(result: XDGPaymentResult, purchaseEventParametersBean: T?) {
        // The inner callback runs first. If it throws, the client's onPaymentCallback is not
        // reached.
        innerCallback?.onPaymentCallback(result, purchaseEventParametersBean)
        onPaymentCallback(result, purchaseEventParametersBean)
    }

    interface InnerCallback<T> {
        fun onPaymentCallback(result: XDGPaymentResult, data: T?)
    }
}
