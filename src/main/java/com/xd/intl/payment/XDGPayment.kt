/*
 * Exposes the payment operations as static entry points that Java callers can use directly through
 * @JvmStatic. Nearly every method forwards its arguments unchanged to the object returned by
 * AbsPaymentLib.getInstance(), and the result reaches the caller only through the supplied
 * callback. The exceptions are queryRestoredPurchases and restorePurchase, which never delegate:
 * they log a warning and immediately report a failure. No argument is checked here, so null
 * activities, params or callbacks pass straight through to the delegate.
 */
package com.xd.intl.payment

import android.app.Activity
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.api.PaymentParams
import com.xd.intl.payment.api.PayType
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.GoogleProductDetails
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.XDGTransactionInfo
import com.xd.intl.payment.wallet.XDGPaymentResult

/**
 * @explain 海外支付相关接口对应的门面类
 */
object XDGPayment {

    /**
     * 支付初始化
     */
    @JvmStatic
    fun init(activity: Activity?) {
        // The activity may be null; it is passed on without any check.
        AbsPaymentLib.getInstance().init(activity)
    }

    /**
     * 适用于正版 gp 渠道支付
     */
    @JvmStatic
    fun initiatePayment(activity: Activity?, params: PaymentParams?, paymentCallback: XDGPaymentCallback<Any>?) {
        AbsPaymentLib.getInstance().initiatePayment(activity, params, paymentCallback)
    }

    /**
     * 适用于除正版 gp 渠道之外的所有渠道支付
     */
    @JvmStatic
    fun payWithProduct(orderId: String?, productId: String?, roleId: String?, serverId: String?, extra: String?, paymentCallback: XDGPaymentCallback<Any>?) {
        AbsPaymentLib.getInstance().payWithProduct(orderId, productId, roleId, serverId, extra, paymentCallback)
    }

    /**
     * 适用于 Web 支付
     *
     * payAmount 支付金额
     */
    @JvmStatic
    fun payWithWeb(orderId: String?, productId: String?, productName: String?, payAmount: Double,
                   roleId: String?, serverId: String?, extras: String?, paymentCallback: XDGPaymentCallback<Any>?) {
        // payAmount is a non-null Double, so it always reaches the delegate as a number even when
        // the string arguments are null.
        AbsPaymentLib.getInstance().payWithWeb(orderId, productId, productName, payAmount, roleId, serverId, extras, paymentCallback)
    }

    /**
     * 查询商品信息
     */
    @JvmStatic
    fun queryWithProductIds(productIds: List<String>?, paymentCallback: XDGPaymentCallback<List<GoogleProductDetails>>?) {
        AbsPaymentLib.getInstance().queryWithProductIds(productIds, paymentCallback)
    }

    /**
     * 查询缓存的订单信息（当前不支持，直接回调失败和空列表）
     */
    @JvmStatic
    fun queryRestoredPurchases(paymentCallback: XDGPaymentCallback<List<XDGTransactionInfo>>?) {
        XDLogger.w("queryRestoredPurchases is unsupported")
        // The callback runs synchronously on the calling thread with code -1 and an empty list
        // rather than null, so receivers can iterate the data safely; with a null callback nothing
        // is reported at all.
        paymentCallback?.onPaymentCallback(XDGPaymentResult(-1, "queryRestoredPurchases is unsupported"), emptyList())
    }

    /**
     * 补单（当前不支持，直接回调失败）
     */
    @JvmStatic
    fun restorePurchase(xdgTransactionInfo: XDGTransactionInfo?,
                        orderId: String?, productId: String?, roleId: String?, serverId: String?, ext: String?,
                        paymentCallback: XDGPaymentCallback<Any>?) {
        XDLogger.w("restorePurchase is unsupported")
        // Unlike queryRestoredPurchases, the data argument here is null, and none of the order,
        // product, role or transaction arguments are read.
        paymentCallback?.onPaymentCallback(XDGPaymentResult(-1, "restorePurchase is unsupported"), null)
    }

    /**
     * 查询商品信息
     */
    @JvmStatic
    fun queryProductList(productIds: List<String>?, paymentCallback: XDGPaymentCallback<List<ProductSkuInfo>>?) {
        AbsPaymentLib.getInstance().queryProductList(productIds, paymentCallback)
    }

    /**
     * 游戏拉起支付 - 拉起支付 V2 版
     */
    @JvmStatic
    fun pay(params: PayDetailsParams?, paymentCallback: XDGPaymentCallback<Any>?) {
        AbsPaymentLib.getInstance().pay(params, paymentCallback)
    }

    /**
     * 游戏拉起支付 - 支持自选支付方式
     */
    @JvmStatic
    @Deprecated("从 XDSDK 6.27.0起，不在推荐使用该方法，建议使用 pay(params, paymentCallback) 方法", replaceWith = ReplaceWith("pay(params, paymentCallback)"))
    fun pay(@PayType payType: String?,
            params: PayDetailsParams?, paymentCallback: XDGPaymentCallback<Any>?) {
        // @PayType is retained only in source, so any string compiles here; the values it is meant
        // to hold are the constants in PayType.
        AbsPaymentLib.getInstance().pay(payType, params, paymentCallback)
    }

    /**
     * 退款状态查询
     */
    @JvmStatic
    fun checkRefundStatusWithUI(callback: XDGPaymentCallback<Any>?) {
        // Returning the delegate's Unit result is the same as simply calling it.
        return AbsPaymentLib.getInstance().checkRefundStatusWithUI(callback)
    }

    /**
     * 查询用户退款状态
     */
    @Deprecated("从 6.17.1 开始，不再推荐使用该方法，建议使用 checkRefundStatusWithUI(callback)，该方法会弹出 UI", replaceWith = ReplaceWith("checkRefundStatusWithUI(callback)"))
    @JvmStatic
    fun checkRefundStatus(callback: XDGPaymentCallback<Any>?) {
        AbsPaymentLib.getInstance().checkRefundStatus(callback)
    }
}
