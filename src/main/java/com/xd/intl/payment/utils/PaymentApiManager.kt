/*
 * A Kotlin object whose @JvmStatic functions let Java call the payment server as static methods.
 * Each function builds its arguments from global state and returns the PaymentApi stream
 * unsubscribed, so the caller picks threads and handles errors.
 */
package com.xd.intl.payment.utils

import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.net.Api
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.payment.entities.CheckPayResult
import com.xd.intl.payment.entities.OrderStatusData
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.RefundDetailsWrapper
import com.xd.intl.payment.entities.ScanQRCodeCheckPayParams
import com.xd.intl.payment.service.PaymentApi
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Response

/**
 * The payment server's calls used by the CN checkout and the product and refund queries.
 */
object PaymentApiManager {

    /**
     * Looked up on every access rather than cached, so each call uses whatever service Api holds
     * at that moment.
     */
    private val api: PaymentApi
        get() = Api.getInstance().getXDBizService(PaymentApi::class.java)

    @JvmStatic
    fun createOrder(params: ScanQRCodeCheckPayParams): Observable<Response<CheckPayResult>> =
        api.createScanQRCodeOrder(params)

    @JvmStatic
    fun queryOrderStatus(tradeNo: String): Observable<OrderStatusData> =
        api.queryScanQRCodeOrderStatus(XDConfigManager.getInstance().xdConfig?.appId ?: "", tradeNo)

    @JvmStatic
    fun queryRepayOrders(): Observable<RefundDetailsWrapper> =
        api.fetchRefundList(GlobalUserStore.getCurrentXDUser()?.id)

    @JvmStatic
    fun queryGameProductSkuInfoV2(productIds: List<String>?): Single<List<ProductSkuInfo>> =
        api.queryGameProductSkuInfoV2(productIds?.joinToString(",") ?: "")
}
