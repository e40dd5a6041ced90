/*
 * Holds eleven public final fields set once by the positional constructor;
 * PaymentService.uploadPayCertificate builds it from its own arguments in the same order.
 */
package com.xd.intl.payment.entities;

/**
 * The body of an uploaded store purchase: the store's token and order, and the game's order.
 */
public class SubmitOrderParams {
    public final int payChannel;
    public final String cpNo;
    public final int accountMode;
    public final String productId;
    public final String token;
    public final String tradeNo;
    public final String orderId;
    public final int orderType;
    public final String serverId;
    public final String roleId;
    public final String ext;

    /**
     * Several Strings sit side by side, among them token, tradeNo and orderId, so a caller that
     * swaps two of them still compiles and uploads wrong values.
     */
    public SubmitOrderParams(int payChannel, String cpNo, int accountMode, String productId, String token, String tradeNo,
                             String orderId, int orderType, String serverId, String roleId, String ext) {
        this.payChannel = payChannel;
        this.cpNo = cpNo;
        this.accountMode = accountMode;
        this.productId = productId;
        this.token = token;
        this.tradeNo = tradeNo;
        this.orderId = orderId;
        this.orderType = orderType;
        this.serverId = serverId;
        this.roleId = roleId;
        this.ext = ext;
    }
}
