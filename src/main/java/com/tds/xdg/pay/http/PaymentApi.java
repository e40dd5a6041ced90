package com.tds.xdg.pay.http;

import com.taptap.reactor.Observable;
import com.taptap.skynet.retrofit2.http.Body;
import com.taptap.skynet.retrofit2.http.GET;
import com.taptap.skynet.retrofit2.http.POST;
import com.tds.xdg.pay.entities.CheckPayParams;
import com.tds.xdg.pay.entities.CheckPayResult;
import com.tds.xdg.pay.entities.SubmitOrderParams;
import com.tds.xdg.pay.entities.SubmitOrderResult;
import com.tds.xdg.pay.wallet.entities.RefundDetailsWrapper;

/**
 * Paths start with a slash, so Retrofit-style resolution replaces any path prefix on the service
 * base URL.
 */
public interface PaymentApi {
    @POST("/api/v1/pay/google/check")
    Observable<CheckPayResult> checkPay(@Body CheckPayParams checkPayParams);

    @POST("/api/v1/pay/google/order/create")
    Observable<SubmitOrderResult> submitOrder(@Body SubmitOrderParams submitOrderParams);

    /**
     * GET with no parameters; the server picks the refunds from the request context alone.
     */
    @GET("/api/v1/pay/google/refund/list")
    Observable<RefundDetailsWrapper> fetchRefundList();
}
