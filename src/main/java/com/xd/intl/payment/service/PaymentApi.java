package com.xd.intl.payment.service;

import com.xd.intl.payment.entities.CheckPayParams;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.InlineWebPayOrderParams;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.entities.OrderStatusData;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.ScanQRCodeCheckPayParams;
import com.xd.intl.payment.entities.SubmitOrderParams;
import com.xd.intl.payment.entities.SubmitOrderResult;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit service for the payment backend. The three create-order methods post different bodies
 * to the same path, so the server must tell the request kinds apart by body alone. Only
 * createScanQRCodeOrder wraps its result in Response, which keeps the HTTP status and headers
 * available to the caller instead of only the parsed body. queryGameProductSkuInfoV2 returns a
 * Single and sends no region, unlike the v1 query. In queryScanQRCodeOrderStatus the orderId
 * argument fills the tradeNo path segment; Retrofit URL-encodes path values, and a null path value
 * makes the call fail rather than hitting a shorter path.
 */
public interface PaymentApi {

    /**
     * create order
     *
     * @param checkPayParams checkPayParams
     * @return checkPayResult
     */
    @POST("/trade/v1/client/createOrder")
    Observable<CheckPayResult> createInternalOrder(@Body CheckPayParams checkPayParams);


    /**
     * create order
     *
     * @param checkPayParams checkPayParams
     * @return checkPayResult
     */
    @POST("/trade/v1/client/createOrder")
    Observable<CheckPayResult> createInlineWebPayOrder(@Body InlineWebPayOrderParams checkPayParams);


    /**
     * create order
     *
     * @param params checkPayParams
     * @return checkPayResult
     */
    @POST("/trade/v1/client/createOrder")
    Observable<Response<CheckPayResult>> createScanQRCodeOrder(@Body ScanQRCodeCheckPayParams params);


    /**
     * query order status
     *
     * @param tradeNo orderId
     * @return inlineWebPayResultInfo
     */
    @GET("/order/v1/user/order")
    Observable<InlineWebPayResultInfo> queryOrderStatus(@Query("tradeNo") String tradeNo);


    /**
     * query game product info
     *
     * @param skuIds skuIds
     * @param region region
     * @return list of SkuInfo
     */
    @GET("/payment/product/v1/query/game/skus")
    Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(@Query("skus") String skuIds, @Query("region") String region);


    /**
     * query game product info
     *
     * @param skuIds skuIds
     * @return list of SkuInfo
     */
    @GET("/payment/product/v2/query/game/skus")
    Single<List<ProductSkuInfo>> queryGameProductSkuInfoV2(@Query("skus") String skuIds);


    /**
     * upload purchase info to verify certificate
     *
     * @param params purchase info
     * @return responseInfo
     */
    @POST("/callback/v1/client/pay/notify")
    Observable<SubmitOrderResult> uploadPayCertificate(@Body SubmitOrderParams params);


    /**
     * Fetch the list of refunds
     *
     * @param userId userId
     * @return list of refunds
     */
    @GET("/order/v1/user/repayOrders")
    Observable<RefundDetailsWrapper> fetchRefundList(@Query("userId") String userId);

    /**
     * query scan QR code order status
     *
     * @param appId   appId
     * @param orderId orderId
     * @return order status info
     */
    @GET("/order/v1/web/{appId}/{tradeNo}")
    Observable<OrderStatusData> queryScanQRCodeOrderStatus(@Path("appId") String appId,
                                                           @Path("tradeNo") String orderId);

}
