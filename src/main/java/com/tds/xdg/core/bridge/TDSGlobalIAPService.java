/*
 * Declares the payment bridge service. Each method is reachable under its @BridgeMethod name and
 * reads keyed arguments by their @BridgeParam names. Every method reports back asynchronously
 * through a BridgeCallback that is passed without a key. TDSGlobalIAPServiceImpl turns the SDK
 * outcomes into JSON.
 */
package com.tds.xdg.core.bridge;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

/**
 * @Description 支付模块Bridge服务
 **/
@BridgeService("TDSGlobalIAPService")
public interface TDSGlobalIAPService extends IBridgeService {

    @BridgeMethod("payWithChannel")
    void payWithChannel(@BridgeParam("orderId") String orderId,
                        @BridgeParam("productId") String productId,
                        @BridgeParam("roleId") String roleId,
                        @BridgeParam("serverId") String serverId,
                        @BridgeParam("ext") String ext,
                        BridgeCallback callback);

    /**
     * Unlike payWithChannel, the order id here arrives under the key payWithOrderId rather than
     * orderId.
     */
    @BridgeMethod("payWithProduct")
    void payWithProduct(@BridgeParam("payWithOrderId") String orderId,
                        @BridgeParam("productId") String productId,
                        @BridgeParam("roleId") String roleId,
                        @BridgeParam("serverId") String serverId,
                        @BridgeParam("ext") String ext,
                        BridgeCallback callback);

    /**
     * Callers use querySKUWithProductIds. The product ids come as an array, with arrayClz naming
     * String as the element type, under the key queryWithProductIds.
     */
    @BridgeMethod("querySKUWithProductIds")
    void queryWithProductIds(@BridgeParam(arrayClz = String.class, value = "queryWithProductIds") String[] products,
                             BridgeCallback callback);

    @BridgeMethod("queryRestoredPurchases")
    void queryRestoredPurchases(BridgeCallback callback);

    /**
     * Exposed as queryRestoredPurchasesWithInfo but implemented by restorePurchase. The purchase
     * token arrives under the key restorePurchase, and the remaining order details follow under
     * their own keys.
     */
    @BridgeMethod("queryRestoredPurchasesWithInfo")
    void restorePurchase(@BridgeParam("restorePurchase") String purchaseToken,
                         @BridgeParam("productId") String productId,
                         @BridgeParam("orderId") String orderId,
                         @BridgeParam("roleId") String roleId,
                         @BridgeParam("serverId") String serverId,
                         @BridgeParam("ext") String ext,
                         BridgeCallback callback);

    /**
     * Takes only server and role ids; no order, product or ext value is passed for a web payment.
     */
    @BridgeMethod("payWithWeb")
    void payWithWeb(@BridgeParam("serverId") String serverId,
                    @BridgeParam("roleId") String roleId,
                    BridgeCallback callback);
}
