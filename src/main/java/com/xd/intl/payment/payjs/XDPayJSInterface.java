/*
 * Each call names the order, the goods and the user; only the failure call adds an error message.
 */
package com.xd.intl.payment.payjs;

/**
 * The JS bridge the web checkout calls to report its order steps.
 */
public interface XDPayJSInterface {
    void logCreateOrder(String orderId, String goodsId, String userId);

    void logOrderCreateSuccess(String orderId, String goodsId, String userId);

    void logOrderCreateFailed(String orderId, String goodsId, String userId, String errorMsg);
}
