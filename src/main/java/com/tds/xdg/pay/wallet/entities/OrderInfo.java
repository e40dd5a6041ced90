/*
 * Holds the details of one order in public, mutable fields: a numeric order id, product, role and
 * server ids, extra data, order type and subtype, the game's own order id and a promotion flag.
 */
package com.tds.xdg.pay.wallet.entities;

import java.io.Serializable;

public class OrderInfo implements Cloneable, Serializable {

    public long orderId;
    public String productId;
    public String roleId;
    public String serverId;
    public String ext;
    public int orderType;
    public int subOrderType;
    public String gameOrderId;
    public boolean promotion;


    public OrderInfo(long orderId, String productId, String roleId, String serverId,
                     String ext, int orderType, int subOrderType, String gameOrderId, boolean promotion) {
        this.orderId = orderId;
        this.productId = productId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.ext = ext;
        this.orderType = orderType;
        this.subOrderType = subOrderType;
        this.gameOrderId = gameOrderId;
        this.promotion = promotion;
    }

    /**
     * Builds a fresh instance through the constructor instead of super.clone, so no
     * CloneNotSupportedException can arise; the String fields of the copy point to the same String
     * objects.
     */
    @Override
    public Object clone() {
        return new OrderInfo(orderId, productId, roleId, serverId, ext, orderType, subOrderType, gameOrderId, promotion);
    }
}
