/*
 * Declares the payment operations the SDK offers: product and web purchases, product queries,
 * refund checks and purchase restores. getInstance hands out XDPaymentCore's shared instance as
 * this abstract type, so callers program only against these methods. Every operation except init
 * reports back through an XDGPaymentCallback whose data type depends on the operation.
 */
package com.xd.intl.payment;

import android.app.Activity;

import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.api.PaymentParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.XDGTransactionInfo;

import java.util.List;

/**
 * 支付抽象类
 */
abstract class AbsPaymentLib {

    /**
     * XDPaymentCore.getInstance() must return a subclass of this type for the return to compile.
     */
    public static AbsPaymentLib getInstance() {
        return XDPaymentCore.getInstance();
    }

    public abstract void init(Activity activity);

    /**
     * 商品支付
     * @param productId 商品id
     * @param productType 商品类型
     * @param extraInfo 额外参数
     * @param openId 角色id
     * @param productName 商品名称
     * @param callback 支付结果回调
     */
    public abstract void payWithProduct(String productId, String productType,
            String extraInfo, String openId, String productName, XDGPaymentCallback<Object> callback);

    /**
     * 网页支付
     * @param productId 商品id
     * @param productType 商品类型
     * @param extraInfo 额外信息
     * @param productCount 商品金额
     * @param productName 商品名称
     * @param currencyCode 币种信息
     * @param orderId 外部订单号
     * @param callback 支付结果回调
     */
    public abstract void payWithWeb(String productId, String productType,
            String extraInfo, double productCount, String productName,
            String currencyCode, String orderId, XDGPaymentCallback<Object> callback);

    /**
     * queryWithProductIds and queryProductList take the same ids and differ only in the item type
     * they deliver: GoogleProductDetails or ProductSkuInfo.
     */
    public abstract void queryWithProductIds(List<String> productIds,
            XDGPaymentCallback<List<GoogleProductDetails>> callback);

    public abstract void queryProductList(List<String> productIds,
            XDGPaymentCallback<List<ProductSkuInfo>> callback);

    public abstract void checkRefundStatus(XDGPaymentCallback<Object> callback);

    /**
     * Same callback type as checkRefundStatus. IscXDPaymentService turns its result into a
     * boolean.
     */
    public abstract void checkRefundStatusWithUI(XDGPaymentCallback<Object> callback);

    public abstract void queryRestoredPurchases(XDGPaymentCallback<List<XDGTransactionInfo>> callback);

    /**
     * Takes one XDGTransactionInfo, the item type that queryRestoredPurchases delivers, along with
     * order and account details for that restore.
     */
    public abstract void restorePurchase(XDGTransactionInfo xdgTransactionInfo, String extraInfo,
            String subName, String planId, String openId,
            String orderId, XDGPaymentCallback<Object> callback);

    public abstract void initiatePayment(Activity activity, PaymentParams paymentParams,
            XDGPaymentCallback<Object> callback);

    public abstract void pay(PayDetailsParams payDetailsParams, XDGPaymentCallback<Object> callback);

    /**
     * Same as the pay overload above, plus a chargeType string.
     */
    public abstract void pay(String chargeType, PayDetailsParams payDetailsParams,
            XDGPaymentCallback<Object> callback);

}
