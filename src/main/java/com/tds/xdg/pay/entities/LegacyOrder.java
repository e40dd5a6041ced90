/*
 * Pairs an order's info with its purchase details in final fields, so the two travel together as
 * one value.
 */
package com.tds.xdg.pay.entities;

import com.tds.xdg.pay.wallet.entities.OrderInfo;
import com.tds.xdg.pay.wallet.entities.PurchaseDetails;

public class LegacyOrder {
    public final OrderInfo orderInfo;
    public final PurchaseDetails purchaseDetails;

    public LegacyOrder(final OrderInfo orderInfo, final PurchaseDetails purchaseDetails) {
        this.orderInfo = orderInfo;
        this.purchaseDetails = purchaseDetails;
    }
}
