/*
 * Publishes the payment features as the service named "XDPayment". The IscService and IscMethod
 * annotations register each static method under the string in its annotation. Most methods pass
 * their arguments unchanged to the XDGPayment method with the same name. There are two exceptions:
 * checkIncompleteTransaction4Upload goes straight to the TDSGlobalPaymentComponent singleton, and
 * checkRefundStatusWithUI turns the payment result into a generic Callback of Boolean. The class
 * keeps no state, so calls can come in any order the payment layer accepts.
 */
package com.xd.intl.payment;

import android.app.Activity;

import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import java.util.List;

@IscService("XDPayment")
public class IscXDPaymentService {

    @IscMethod("init")
    public static void init(Activity activity) {
        XDGPayment.init(activity);
    }

    @IscMethod("payWithProduct")
    public static void payWithProduct(String productId, String productType,
            String extraInfo, String openId, String productName, XDGPaymentCallback<Object> callback) {
        XDGPayment.payWithProduct(productId, productType, extraInfo, openId, productName,
                callback);
    }

    @IscMethod("payWithWeb")
    public static void payWithWeb(String productId, String productType, String extraInfo,
            double productCount, String productName,
            String currencyCode, String orderId, XDGPaymentCallback<Object> callback) {
        XDGPayment.payWithWeb(productId, productType, extraInfo, productCount, productName,
                currencyCode, orderId, callback);
    }

    @IscMethod("queryWithProductIds")
    public static void queryWithProductIds(List<String> productIds,
            XDGPaymentCallback<List<GoogleProductDetails>> callback) {
        XDGPayment.queryWithProductIds(productIds, callback);
    }

    @IscMethod("queryRestoredPurchases")
    public static void queryRestoredPurchases(XDGPaymentCallback<List<XDGTransactionInfo>> callback) {
        XDGPayment.queryRestoredPurchases(callback);
    }

    @IscMethod("restorePurchase")
    public static void restorePurchase(XDGTransactionInfo xdgTransactionInfo, String extraInfo,
            String subName, String planId, String openId,
            String orderId, XDGPaymentCallback<Object> callback) {
        XDGPayment.restorePurchase(xdgTransactionInfo, extraInfo, subName, planId, openId, orderId,
                callback);
    }

    @IscMethod("queryProductList")
    public static void queryProductList(List<String> productIds,
            XDGPaymentCallback<List<ProductSkuInfo>> callback) {
        XDGPayment.queryProductList(productIds, callback);
    }

    /**
     * Takes no callback and skips XDGPayment, going straight to the TDSGlobalPaymentComponent
     * singleton.
     */
    @IscMethod("checkIncompleteTransaction4Upload")
    public static void checkIncompleteTransaction4Upload() {
        TDSGlobalPaymentComponent.getInstance().checkIncompleteTransaction4Upload();
    }

    /**
     * Adapts the payment result for callers that expect a plain success flag. The payload data is
     * dropped.
     */
    @IscMethod("checkRefundStatusWithUI")
    public static void checkRefundStatusWithUI(final Callback<Boolean> callback) {
        XDGPayment.checkRefundStatusWithUI(new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult res, Object data) {
                // Code 0 maps to onCallback(true, null). Any other code, for example 5, maps to
                // false with an XDGError that carries 5 and the result's debugMessage.
                if (res.code == 0) {
                    callback.onCallback(true, null);
                } else {
                    callback.onCallback(false, new XDGError(res.code, res.debugMessage));
                }
            }
        });
    }
}
