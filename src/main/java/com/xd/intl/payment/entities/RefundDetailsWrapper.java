/*
 * Joins the server's refund list with a product-to-price map in public fields.
 */
package com.xd.intl.payment.entities;

import java.util.List;
import java.util.Map;

/**
 * The player's refunded orders, with the store prices found for their products.
 */
public class RefundDetailsWrapper {
    public List<RefundDetails> refundDetailsList;
    /**
     * Marked transient, which keeps the map out of serialization that honours the modifier, so it
     * is set through the constructor.
     */
    public transient Map<String, String> skuPriceMap;

    public RefundDetailsWrapper(List<RefundDetails> refundDetailsList, Map<String, String> skuPriceMap) {
        this.refundDetailsList = refundDetailsList;
        this.skuPriceMap = skuPriceMap;
    }
}
