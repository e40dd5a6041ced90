/*
 * Declares the payment HTTP endpoints as annotated interface methods. They cover the Google Play
 * pay check, order creation and refund listing, plus web pay order creation and lookup. Each
 * method returns an Observable of the reply entity, and the request bodies are built from the
 * entity classes.
 */
package com.tds.xdg.pay.http;

import com.taptap.reactor.Observable;
import com.taptap.skynet.retrofit2.http.Body;
import com.taptap.skynet.retrofit2.http.GET;
import com.taptap.skynet.retrofit2.http.POST;
import com.taptap.skynet.retrofit2.http.Path;
import com.taptap.skynet.retrofit2.http.Query;
import com.tds.xdg.pay.entities.CheckPayParams;
import com.tds.xdg.pay.entities.CheckPayResult;
import com.tds.xdg.pay.entities.InlineWebPayOrderParams;
import com.tds.xdg.pay.entities.InlineWebPayOrderResult;
import com.tds.xdg.pay.entities.InlineWebPayResultInfo;
import com.tds.xdg.pay.entities.SubmitOrderParams;
import com.tds.xdg.pay.entities.SubmitOrderResult;
import com.tds.xdg.pay.wallet.entities.RefundDetailsWrapper;

public interface PaymentApi {
    @POST("/api/v1/pay/google/check")
    Observable<CheckPayResult> checkPay(@Body CheckPayParams checkPayParams);

    @POST("/api/v1/pay/google/order/create")
    Observable<SubmitOrderResult> submitOrder(@Body SubmitOrderParams submitOrderParams);

    @GET("/api/v1/pay/google/refund/list")
    Observable<RefundDetailsWrapper> fetchRefundList();

    /**
     * A web pay order for the page's product and channel; the answer holds the channel's page.
     */
    @POST("/api/v1/pay/web/order/create")
    Observable<InlineWebPayOrderResult> createInlinePayOrder(@Body InlineWebPayOrderParams params);

    /**
     * orderId replaces the order_id path segment, and clientId is appended as the client_id query
     * parameter. For example, queryOrderInfo("c1", "42") requests
     * /api/v1/pay/web/order/42?client_id=c1.
     */
    @GET("/api/v1/pay/web/order/{order_id}")
    Observable<InlineWebPayResultInfo> queryOrderInfo(@Query("client_id") String clientId, @Path("order_id") String orderId);
}
