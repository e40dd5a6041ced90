/*
 * Carries the fourteen values of a new order in public final fields, set once by the positional
 * constructor. PaymentService.createInternalOrder builds it from its own arguments in the same
 * order, and InlineWebPayOrderParams reuses this constructor unchanged for the in-page checkout.
 */
package com.xd.intl.payment.entities;

/**
 * The body of an order the SDK asks the payment server to create.
 */
public class CheckPayParams {
    public final String roleId;
    public final String serverId;
    public final int payChannel;
    public final String currencyCode;
    public final int orderType;
    public final String code;
    public final int accountMode;
    public final String productId;
    public final String ext;
    public final String custId;
    public final String orderId;
    public final String eventSessionId;
    public final String salePrice;
    public final String costAmountMicros;

    /**
     * Most arguments are Strings, so their order is the only guard: swapping serverId and roleId,
     * or salePrice and costAmountMicros, still compiles and sends the wrong values.
     */
    public CheckPayParams(String roleId, String serverId, int payChannel, String currencyCode, int orderType, String code,
                          int accountMode, String productId, String ext, String custId, String orderId,
                          String eventSessionId, String salePrice, String costAmountMicros) {
        this.roleId = roleId;
        this.serverId = serverId;
        this.payChannel = payChannel;
        this.currencyCode = currencyCode;
        this.orderType = orderType;
        this.code = code;
        this.accountMode = accountMode;
        this.productId = productId;
        this.ext = ext;
        this.custId = custId;
        this.orderId = orderId;
        this.eventSessionId = eventSessionId;
        this.salePrice = salePrice;
        this.costAmountMicros = costAmountMicros;
    }
}
