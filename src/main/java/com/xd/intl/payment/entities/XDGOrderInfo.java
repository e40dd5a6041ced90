/*
 * Keeps the order's values in public mutable fields that flows may change after construction.
 */
package com.xd.intl.payment.entities;

/**
 * The order a payment flow runs for: the game's ids as the caller gave them, and the SDK's own
 * order id (tradeNo) once the server has created the order.
 */
public class XDGOrderInfo {
    public String orderId;
    public String productId;
    public String roleId;
    public String serverId;
    public String ext;
    public int orderType;
    public int payChannel;
    public String gameOrderId;
    public boolean isRestore;
    /**
     * The constructor does not set this, so it starts false until a caller assigns it.
     */
    public boolean promotion;

    /**
     * Takes nine values by position; orderId and gameOrderId are separate String arguments, so
     * their order must match the caller's.
     */
    public XDGOrderInfo(String orderId, String productId, String roleId, String serverId, String ext,
                        int orderType, int payChannel, String gameOrderId, boolean isRestore) {
        this.orderId = orderId;
        this.productId = productId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.ext = ext;
        this.orderType = orderType;
        this.payChannel = payChannel;
        this.gameOrderId = gameOrderId;
        this.isRestore = isRestore;
    }

    /**
     * Prints the ids, orderType and the two flags, but leaves out ext and payChannel.
     */
    @Override
    public String toString() {
        return "XDGOrderInfo{orderId='" + orderId + "', productId='" + productId + "', roleId='" + roleId
                + "', serverId='" + serverId + "', gameOrderId='" + gameOrderId + "', orderType=" + orderType
                + ", isRestore=" + isRestore + ", promotion=" + promotion + "}";
    }
}
