/*
 * Declares the payment operations offered across the bridge under the service name
 * XDGPaymentService. Each method carries the name it is called by on the bridge and a name for
 * each argument. Each method takes a BridgeCallback as its last parameter, and the string result
 * is delivered through that callback. XDGPaymentServiceImpl implements it.
 */
package com.xd.intl.payment.unityBridge;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

import org.json.JSONObject;

/**
 * This string is the service name given to the bridge annotation; the implementation's log TAG
 * uses the same text.
 */
@BridgeService("XDGPaymentService")
public interface XDGPaymentService extends IBridgeService {

    @BridgeMethod("payWithProduct")
    void payWithProduct(@BridgeParam("orderId") String orderId, @BridgeParam("productId") String productId, @BridgeParam("roleId") String roleId, @BridgeParam("serverId") String serverId, @BridgeParam("ext") String ext, BridgeCallback callback);

    /**
     * arrayClz gives the element type of the productIds array for the bridge; queryProductList
     * declares the same parameter shape.
     */
    @BridgeMethod("queryWithProductIds")
    void queryWithProductIds(@BridgeParam(value = "productIds", arrayClz = String.class) String[] productIds, BridgeCallback callback);

    @BridgeMethod("queryRestoredPurchases")
    void queryRestoredPurchases(BridgeCallback callback);

    @BridgeMethod("restorePurchase")
    void restorePurchase(@BridgeParam("purchaseToken") String purchaseToken, @BridgeParam("productId") String productId, @BridgeParam("orderId") String orderId, @BridgeParam("roleId") String roleId, @BridgeParam("serverId") String serverId, @BridgeParam("ext") String ext, BridgeCallback callback);

    @BridgeMethod("payWithWeb")
    void payWithWeb(@BridgeParam("orderId") String orderId, @BridgeParam("productId") String productId, @BridgeParam("productName") String productName, @BridgeParam("payAmount") double payAmount, @BridgeParam("roleId") String roleId, @BridgeParam("serverId") String serverId, @BridgeParam("extras") String extras, BridgeCallback callback);

    @BridgeMethod("queryProductList")
    void queryProductList(@BridgeParam(value = "productIds", arrayClz = String.class) String[] productIds, BridgeCallback callback);

    /**
     * This pay and the one named payWithUI are Java overloads that differ only by the leading
     * payType argument, so the bridge method names, not the Java name, tell them apart.
     */
    @BridgeMethod("pay")
    void pay(@BridgeParam("payType") String payType,
             @BridgeParam("orderId") String orderId,
             @BridgeParam("productId") String productId,
             @BridgeParam("productName") String productName,
             @BridgeParam("payAmount") double payAmount,
             @BridgeParam("roleId") String roleId,
             @BridgeParam("serverId") String serverId,
             @BridgeParam("ext") String ext,
             BridgeCallback callback);

    @BridgeMethod("payWithUI")
    void pay(@BridgeParam("orderId") String orderId,
             @BridgeParam("productId") String productId,
             @BridgeParam("productName") String productName,
             @BridgeParam("payAmount") double payAmount,
             @BridgeParam("roleId") String roleId,
             @BridgeParam("serverId") String serverId,
             @BridgeParam("ext") String ext,
             BridgeCallback callback);

    @BridgeMethod("payWithParams")
    void payWithParams(Activity activity, @BridgeParam("params") JSONObject params, BridgeCallback callback);

    /**
     * Both refund checks take only a callback; they differ only in which XDGPayment method the
     * implementation calls.
     */
    @BridgeMethod("checkRefundStatus")
    void checkRefundStatus(BridgeCallback callback);
    
    @BridgeMethod("checkRefundStatusWithUI")
    void checkRefundStatusWithUI(BridgeCallback callback);
}
