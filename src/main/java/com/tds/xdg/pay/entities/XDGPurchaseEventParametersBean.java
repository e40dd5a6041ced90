/*
 * A plain value holder for one purchase event: the constructor sets all five public final fields
 * once, so trackers that read a bean cannot change it. Revenue is a number, but quantity is
 * carried as text, so callers must format the quantity before building the bean.
 */
package com.tds.xdg.pay.entities;

/**
 * What a store purchase that the server accepted tells the trackers: order, product, revenue,
 * currency and quantity.
 */
public class XDGPurchaseEventParametersBean {

    public final String orderId;
    public final String productId;
    public final double revenue;
    public final String currency;
    public final String quantity;

    public XDGPurchaseEventParametersBean(String orderId, String productId, double revenue,
                                          String currency, String quantity) {
        this.orderId = orderId;
        this.productId = productId;
        this.revenue = revenue;
        this.currency = currency;
        this.quantity = quantity;
    }
}
