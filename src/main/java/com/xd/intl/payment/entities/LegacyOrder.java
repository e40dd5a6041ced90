/*
 * Keeps an order and the store purchase that paid for it together in final fields, so a later
 * upload has both without another lookup.
 */
package com.xd.intl.payment.entities;

/**
 * A paid purchase whose token the server has not accepted yet, kept for another upload.
 */
public class LegacyOrder {
    public final XDGOrderInfo orderInfo;
    public final PurchaseDetails purchaseDetails;

    public LegacyOrder(XDGOrderInfo orderInfo, PurchaseDetails purchaseDetails) {
        this.orderInfo = orderInfo;
        this.purchaseDetails = purchaseDetails;
    }
}
