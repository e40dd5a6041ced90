/*
 * Implements the payment bridge service by forwarding each call to TDSGlobalSDK and converting the
 * SDK's TDSGlobalPaymentResult into a JSON string for the bridge callback. The pay and restore
 * calls share handlerOrderInfoToBridge, which echoes the request arguments on success and sends an
 * error object otherwise. The two queries wrap their result list and add an error object when the
 * code is non-zero. payWithWeb alone serializes the SDK result object as is, so its reply has a
 * different shape.
 */
package com.tds.xdg.core.bridge;

import android.util.Log;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.component.payment.repay.entities.TDSGlobalTransactionInfo;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.entities.TDSGlobalSkuDetails;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 支付模块Bridge服务实现
 **/
public class TDSGlobalIAPServiceImpl implements TDSGlobalIAPService {

    private static final String TAG = TDSGlobalIAPService.class.getSimpleName();

    @Override
    public void payWithChannel(String orderId, String productId, String roleId, String serverId, String ext, BridgeCallback callback) {
        Log.i(TAG, "payWithChannel:" + orderId + " productId:" + productId + " role:" + roleId + " serverId:" + serverId + " ext:" + ext);
        TDSGlobalSDK.payWithChannel(orderId, productId, roleId, serverId, ext, new TDSGlobalPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult result, Object object) {
                // The object argument from the SDK is ignored. The reply is built only from the
                // request fields plus the result code and debugMessage.
                callback.onResult(handlerOrderInfoToBridge(orderId, productId, roleId, serverId, ext, result.code, result.debugMessage));
            }
        });
    }

    @Override
    public void payWithProduct(String orderId, String productId, String roleId, String serverId, String ext, BridgeCallback callback) {
        Log.i(TAG, "payWithProduct:" + orderId + " productId:" + productId + " role:" + roleId + " serverId:" + serverId + " ext:" + ext);
        TDSGlobalSDK.payWithProduct(orderId, productId, roleId, serverId, ext, new TDSGlobalPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult result, Object object) {
                callback.onResult(handlerOrderInfoToBridge(orderId, productId, roleId, serverId, ext, result.code, result.debugMessage));
            }
        });
    }

    @Override
    public void queryWithProductIds(String[] productIds, BridgeCallback callback) {
        Log.i(TAG, "queryWithProductIds");
        // Arrays.asList wraps the array without copying it, and a null array throws a
        // NullPointerException here, before the SDK is reached.
        TDSGlobalSDK.queryWithProductIds(Arrays.asList(productIds), new TDSGlobalPaymentCallback<List<TDSGlobalSkuDetails>>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult result, List<TDSGlobalSkuDetails> skuDetails) {
                Map<String, Object> dataMap = new HashMap<>();
                // products is set before the code is checked, so an error reply still carries
                // whatever list the SDK passed.
                dataMap.put("products", skuDetails);
                // Zero counts as success. Any other code adds an error object holding the code and
                // debugMessage; for example, code 3 gives
                // {"products":[...],"error":{"code":3,"error_msg":...}}.
                if(result.code != 0) {
                    Map<String, Object> errorMap = new HashMap<>();
                    errorMap.put("code", result.code);
                    errorMap.put("error_msg", result.debugMessage);
                    dataMap.put("error", errorMap);
                }
                callback.onResult(BridgeJsonHelper.object2JsonString(dataMap));
            }
        });
    }

    @Override
    public void queryRestoredPurchases(BridgeCallback callback) {
        Log.i(TAG, "queryRestoredPurchases");
        TDSGlobalSDK.queryRestoredPurchases(new TDSGlobalPaymentCallback<List<TDSGlobalTransactionInfo>>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult result,
                                          List<TDSGlobalTransactionInfo> transactionInfos) {
                Map<String, Object> dataMap = new HashMap<>();
                // Same shape as the product query, with the list stored under transactions instead
                // of products.
                dataMap.put("transactions", transactionInfos);
                if(result.code != 0) {
                    Map<String, Object> errorMap = new HashMap<>();
                    errorMap.put("code", result.code);
                    errorMap.put("error_msg", result.debugMessage);
                    dataMap.put("error", errorMap);
                }
                callback.onResult(BridgeJsonHelper.object2JsonString(dataMap));
            }
        });
    }

    @Override
    public void restorePurchase(String purchaseToken, String productId, String orderId, String roleId, String serverId, String ext, BridgeCallback callback) {
        Log.i(TAG, "restorePurchase productId:" + productId + " role:" + roleId + " serverId:" + serverId +
                " ext:" + ext);
        // The restore request is rebuilt from the bridge arguments. Only purchaseToken, productId
        // and orderId are set on the transaction, while role, server and ext travel as separate
        // arguments alongside it.
        TDSGlobalTransactionInfo transactionInfo = new TDSGlobalTransactionInfo();
        transactionInfo.purchaseToken = purchaseToken;
        transactionInfo.productId = productId;
        transactionInfo.orderId = orderId;
        TDSGlobalSDK.restorePurchase(transactionInfo, orderId, productId, roleId, serverId, ext,
                new TDSGlobalPaymentCallback<Object>() {
                    @Override
                    public void onPaymentCallback(TDSGlobalPaymentResult result, Object object) {
                        callback.onResult(handlerOrderInfoToBridge(orderId, productId, roleId, serverId, ext, result.code, result.debugMessage));
                    }
                });
    }

    @Override
    public void payWithWeb(String serverId, String roleId, BridgeCallback callback) {
        Log.i(TAG, "payWithWeb:" + serverId + " role:" + roleId);
        TDSGlobalSDK.payWithWeb(serverId, roleId, new TDSGlobalPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(TDSGlobalPaymentResult result, Object object) {
                // The whole TDSGlobalPaymentResult is serialized, so the reply holds whatever
                // fields that object exposes, not the orderInfo/error shape used by the other pay
                // calls.
                callback.onResult(BridgeJsonHelper.object2JsonString(result));
            }
        });
    }

    /**
     * Builds the pay and restore reply. Code 0 yields an orderInfo object echoing the five request
     * values, for example
     * {"orderInfo":{"orderId":"o1","productId":"p1","roleId":"r1","serverId":"s1","ext":"x"}}. Any
     * other code yields only {"error":{"code":code,"error_msg":message}}. The two keys never
     * appear together.
     */
    private String handlerOrderInfoToBridge(String orderId, String productId, String roleId, String serverId,
                                            String ext, int code, String message) {
        Map<String, Object> resultMap = new HashMap<>();
        if(code == 0) {
            Map<String, Object> orderInfoMap = new HashMap<>();
            orderInfoMap.put("orderId", orderId);
            orderInfoMap.put("productId", productId);
            orderInfoMap.put("roleId", roleId);
            orderInfoMap.put("serverId", serverId);
            orderInfoMap.put("ext", ext);
            resultMap.put("orderInfo", orderInfoMap);
        } else {
            Map<String, Object> resultErrorMap = new HashMap<>();
            resultErrorMap.put("code",code);
            resultErrorMap.put("error_msg",message);
            resultMap.put("error",resultErrorMap);
        }
        return BridgeJsonHelper.object2JsonString(resultMap);
    }
}
