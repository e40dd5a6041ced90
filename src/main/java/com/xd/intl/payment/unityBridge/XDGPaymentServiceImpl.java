/*
 * Serves each bridge payment call by forwarding its arguments to the matching static XDGPayment
 * method. When XDGPayment reports back through an XDGPaymentCallback, the result is turned into a
 * JSON string with BridgeJsonHelper and passed to the caller's BridgeCallback. Order-style calls
 * share handlerOrderInfoToBridge, which echoes the caller's own order fields on success or returns
 * an error object on failure. Product and purchase queries build a list plus an optional error,
 * the refund checks share convertRefundCheckResultToBridge, and payWithWeb serializes the raw
 * result. The class holds no state besides the log tag, so calls do not depend on one another.
 */
package com.xd.intl.payment.unityBridge;

import android.app.Activity;
import android.util.Log;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.payment.XDGPayment;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.api.PaymentParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class XDGPaymentServiceImpl implements XDGPaymentService {

    private static final String TAG = "XDGPaymentService";

    @Override
    public void payWithProduct(String orderId, String productId, String roleId, String serverId, String ext, BridgeCallback callback) {
        // Logs every order field, ext included, before the payment starts.
        Log.i(TAG, "payWithProduct:" + orderId + " productId:" + productId + " role:" + roleId + " serverId:" + serverId + " ext:" + ext);
        XDGPayment.payWithProduct(orderId, productId, roleId, serverId, ext, new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                // The reply is built from the arguments captured here, not from data, which is
                // ignored; with code 0 the caller gets back its own orderId, productId, roleId,
                // serverId and ext under orderInfo.
                String jsonParams = handlerOrderInfoToBridge(orderId, productId, roleId, serverId, ext, result.code, result.debugMessage);
                callback.onResult(jsonParams);
            }
        });
    }

    @Override
    public void queryWithProductIds(String[] productIds, BridgeCallback callback) {
        Log.i(TAG, "queryWithProductIds");
        // Arrays.asList wraps the array as a fixed-size list view; a null productIds array throws
        // a NullPointerException here, before any query and without calling back.
        XDGPayment.queryWithProductIds(Arrays.asList(productIds), new XDGPaymentCallback<List<GoogleProductDetails>>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, List<GoogleProductDetails> data) {
                // products is written even when the query failed, so the caller may receive it
                // alongside an error object; for example code 0 gives only {"products": [...]},
                // while a nonzero code also adds "error" holding that code and error_msg.
                Map<String, Object> info = new HashMap<>();
                info.put("products", data);
                if (result.code != 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", result.code);
                    map.put("error_msg", result.debugMessage);
                    info.put("error", map);
                }

                String jsonParams = BridgeJsonHelper.object2JsonString(info);
                callback.onResult(jsonParams);
            }
        });
    }

    @Override
    public void queryRestoredPurchases(BridgeCallback callback) {
        Log.i(TAG, "queryRestoredPurchases");
        XDGPayment.queryRestoredPurchases(new XDGPaymentCallback<List<XDGTransactionInfo>>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, List<XDGTransactionInfo> data) {
                Map<String, Object> info = new HashMap<>();
                // Same envelope as queryWithProductIds, with the list under transactions instead
                // of products.
                info.put("transactions", data);
                if (result.code != 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", result.code);
                    map.put("error_msg", result.debugMessage);
                    info.put("error", map);
                }

                String jsonParams = BridgeJsonHelper.object2JsonString(info);
                callback.onResult(jsonParams);
            }
        });
    }

    @Override
    public void restorePurchase(String purchaseToken, String productId, String orderId, String roleId, String serverId, String ext, BridgeCallback callback) {
        Log.i(TAG, "restorePurchase productId:" + productId + " role:" + roleId + " serverId:" + serverId + " ext:" + ext);
        // Rebuilds a transaction record from the flat bridge arguments, so
        // XDGPayment.restorePurchase receives the same token, product and order in both the record
        // and its attached PurchaseDetails.
        XDGTransactionInfo transactionInfo = new XDGTransactionInfo();
        transactionInfo.purchaseToken = purchaseToken;
        transactionInfo.productId = productId;
        transactionInfo.orderId = orderId;
        PurchaseDetails purchaseDetails = new PurchaseDetails();
        purchaseDetails.purchaseToken = purchaseToken;
        purchaseDetails.productId = productId;
        purchaseDetails.orderId = orderId;
        // purchaseState and isAcknowledged are fixed values here, not taken from the caller, so
        // every restore is submitted with the same state.
        purchaseDetails.purchaseState = 1;
        purchaseDetails.isAcknowledged = true;
        transactionInfo.replenishmentOrderPurchaseDetails = purchaseDetails;
        // orderId and productId go in twice, inside transactionInfo and as separate arguments; the
        // reply uses the same order envelope as payWithProduct.
        XDGPayment.restorePurchase(transactionInfo, orderId, productId, roleId, serverId, ext, new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                String jsonParams = handlerOrderInfoToBridge(orderId, productId, roleId, serverId, ext, result.code, result.debugMessage);
                callback.onResult(jsonParams);
            }
        });
    }

    @Override
    public void payWithWeb(String orderId, String productId, String productName, double payAmount, String roleId, String serverId, String extras, BridgeCallback tempCallback) {
        Log.i(TAG, "payWithWeb:" + serverId + " role:" + roleId);
        XDGPayment.payWithWeb(orderId, productId, productName, payAmount, roleId, serverId, extras, new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                // Unlike the other order calls, this serializes the whole XDGPaymentResult, so the
                // caller receives its fields directly rather than an orderInfo or error object,
                // and data is dropped.
                tempCallback.onResult(BridgeJsonHelper.object2JsonString(result));
            }
        });
    }

    @Override
    public void queryProductList(String[] productIds, BridgeCallback tempCallback) {
        // Same products/error envelope as queryWithProductIds, but with ProductSkuInfo items and
        // no log line.
        XDGPayment.queryProductList(Arrays.asList(productIds), new XDGPaymentCallback<List<ProductSkuInfo>>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, List<ProductSkuInfo> data) {
                Map<String, Object> info = new HashMap<>();
                info.put("products", data);
                if (result.code != 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("code", result.code);
                    map.put("error_msg", result.debugMessage);
                    info.put("error", map);
                }

                String jsonParams = BridgeJsonHelper.object2JsonString(info);
                tempCallback.onResult(jsonParams);
            }
        });
    }

    @Override
    public void pay(String payType, String orderId, String productId, String productName, double payAmount, String roleId, String serverId, String ext, final BridgeCallback tempCallback) {
        // The try covers building PayDetailsParams and the XDGPayment.pay call, so an exception
        // thrown synchronously by either is reported to the caller instead of propagating across
        // the bridge.
        try {
            XDGPayment.pay(payType,
                    PayDetailsParams.newBuilder()
                            .setGameOrderId(orderId)
                            .setProductId(productId)
                            .setProductName(productName)
                            .setPayAmount(payAmount)
                            .setRoleId(roleId)
                            .setServerId(serverId)
                            .setExt(ext)
                            .build(), new XDGPaymentCallback<Object>() {
                        @Override
                        public void onPaymentCallback(XDGPaymentResult result, Object data) {
                            String jsonParams = handlerOrderInfoToBridge(orderId, productId, roleId, serverId, ext, result.code, result.debugMessage);
                            tempCallback.onResult(jsonParams);
                        }
                    });
        } catch (Exception e) {
            String errorMsg = "pay error: " + e.getMessage();
            XDLogger.w(errorMsg);
            // On this path the reply is a serialized XDGPaymentResult with code -1 and the
            // exception message, not the error envelope from handlerOrderInfoToBridge, so callers
            // see two shapes for failure.
            tempCallback.onResult(BridgeJsonHelper.object2JsonString(new XDGPaymentResult(-1, errorMsg)));
        }
    }

    /**
     * Same as the payType variant, except that XDGPayment.pay is called without a payment type.
     */
    @Override
    public void pay(String orderId, String productId, String productName, double payAmount, String roleId, String serverId, String ext, final BridgeCallback tempCallback) {
        try {
            XDGPayment.pay(
                    PayDetailsParams.newBuilder()
                            .setGameOrderId(orderId)
                            .setProductId(productId)
                            .setProductName(productName)
                            .setPayAmount(payAmount)
                            .setRoleId(roleId)
                            .setServerId(serverId)
                            .setExt(ext)
                            .build(), new XDGPaymentCallback<Object>() {
                        @Override
                        public void onPaymentCallback(XDGPaymentResult result, Object data) {
                            String jsonParams = handlerOrderInfoToBridge(orderId, productId, roleId, serverId, ext, result.code, result.debugMessage);
                            tempCallback.onResult(jsonParams);
                        }
                    });
        } catch (Exception e) {
            String errorMsg = "pay error: " + e.getMessage();
            XDLogger.w(errorMsg);
            tempCallback.onResult(BridgeJsonHelper.object2JsonString(new XDGPaymentResult(-1, errorMsg)));
        }
    }

    @Override
    public void payWithParams(final Activity activity, JSONObject params, BridgeCallback callback) {
        // resultParams stays null when params is null, and that null is passed on to
        // initiatePayment; optString returns an empty string for any key missing from params.
        PaymentParams resultParams = null;
        if (params != null) {
            resultParams = PaymentParams.newBuilder()
                    .setGameOrderId(params.optString("gameOrderId"))
                    .setProductId(params.optString("productId"))
                    .setRoleId(params.optString("roleId"))
                    .setServerId(params.optString("serverId"))
                    .setExt(params.optString("ext"))
                    .build();
        }
        // The anonymous callback can only capture an effectively final local, and resultParams is
        // reassigned above, hence this copy.
        PaymentParams finalResultParams = resultParams;
        XDGPayment.initiatePayment(activity, resultParams, new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                // The reply echoes the fields as read from params, so missing keys come back as
                // empty strings.
                if (finalResultParams != null) {
                    String jsonParams = handlerOrderInfoToBridge(finalResultParams.getGameOrderId(), finalResultParams.getProductId(), finalResultParams.getRoleId(), finalResultParams.getServerId(), finalResultParams.getExt(), result.code, result.debugMessage);
                    callback.onResult(jsonParams);
                } else {
                    // Without params there are no order fields to echo, so a successful reply
                    // carries orderInfo with five empty strings.
                    String jsonParams = handlerOrderInfoToBridge("", "", "", "", "", result.code, result.debugMessage);
                    callback.onResult(jsonParams);
                }
            }
        });
    }

    @Override
    public void checkRefundStatus(BridgeCallback callback) {
        // Both refund checks share the same conversion, so their replies have the same shape.
        XDGPayment.checkRefundStatus(new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                String jsonParams = convertRefundCheckResultToBridge(result, data);
                callback.onResult(jsonParams);
            }
        });
    }

    @Override
    public void checkRefundStatusWithUI(BridgeCallback callback) {
        XDGPayment.checkRefundStatusWithUI(new XDGPaymentCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult result, Object data) {
                String jsonParams = convertRefundCheckResultToBridge(result, data);
                callback.onResult(jsonParams);
            }
        });
    }

    /**
     * Only code 0 counts as success and yields {"orderInfo": {...}} built from the arguments; any
     * other code yields {"error": {"code": code, "error_msg": debugMessage}}, and the two keys
     * never appear together.
     */
    private String handlerOrderInfoToBridge(String orderId, String productId, String roleId, String serverId, String ext, int code, String debugMessage) {
        Map<String, Object> info = new HashMap<>();
        if (code == 0) {
            Map<String, Object> orderInfo = new HashMap<>();
            orderInfo.put("orderId", orderId);
            orderInfo.put("productId", productId);
            orderInfo.put("roleId", roleId);
            orderInfo.put("serverId", serverId);
            orderInfo.put("ext", ext);
            info.put("orderInfo", orderInfo);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("code", code);
            map.put("error_msg", debugMessage);
            info.put("error", map);
        }
        return BridgeJsonHelper.object2JsonString(info);
    }

    /**
     * 转换退单检测结果为Bridge格式
     */
    private String convertRefundCheckResultToBridge(XDGPaymentResult result, Object data) {
        // code and msg are always present; the message key here is msg, unlike error_msg in the
        // other replies.
        Map<String, Object> map = new HashMap<>();
        map.put("code", result.code);
        map.put("msg", result.debugMessage);
        // data is added only on success with a List; for example, code 0 with a list gives
        // {"code":0,"msg":...,"data":{"list":[...]}}, while a nonzero code or non-list data leaves
        // data out.
        if (result.code == 0 && data instanceof List) {
            Map<String, Object> dataMap = new HashMap<>();
            // The cast cannot fail after the instanceof check; if the put throws anyway, the
            // message is logged and an empty data object is still attached.
            try {
                //noinspection rawtypes
                dataMap.put("list", (List) data);
            } catch (Exception e) {
                XDLogger.e(e.getMessage());
            }
            map.put("data", dataMap);
        }
        return BridgeJsonHelper.object2JsonString(map);
    }
}
