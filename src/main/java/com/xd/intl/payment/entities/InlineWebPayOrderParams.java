/*
 * Adds no fields; this type is what PaymentService.createInlinePayOrder passes to
 * createInlineWebPayOrder, while createInternalOrder passes the base class.
 */
package com.xd.intl.payment.entities;

/**
 * The body of an order created for the in-page web checkout; same fields as a store order.
 */
public class InlineWebPayOrderParams extends CheckPayParams {
    public InlineWebPayOrderParams(String roleId, String serverId, int payChannel, String currencyCode, int orderType, String code,
                                   int accountMode, String productId, String ext, String custId, String orderId,
                                   String eventSessionId, String salePrice, String costAmountMicros) {
        // Arguments reach the parent in the declared order unchanged, so any change to the parent
        // constructor's order must be mirrored here.
        super(roleId, serverId, payChannel, currencyCode, orderType, code, accountMode, productId, ext, custId, orderId,
                eventSessionId, salePrice, costAmountMicros);
    }
}
