/*
 * Builder copies orderId, productId, token and state from a PurchaseDetails and keeps that object
 * in a transient field that only getOriginPurchaseDetails reads. replenishmentOrderPurchaseDetails
 * is public and Builder never sets it, so it stays null unless a caller assigns it.
 */
package com.xd.intl.payment.entities;

/**
 * A purchase handed to the game for restoring: the store purchase it came from, or the one the
 * game rebuilt from its own records (replenishmentOrderPurchaseDetails).
 */
public class XDGTransactionInfo {
    public String orderId;
    public String productId;
    public String purchaseToken;
    public int purchaseState;
    public PurchaseDetails replenishmentOrderPurchaseDetails;
    /**
     * Only Builder sets this; an instance made with new, or restored by serialization that honours
     * transient, has it null.
     */
    private transient PurchaseDetails originPurchaseDetails;

    public PurchaseDetails getOriginPurchaseDetails() {
        return originPurchaseDetails;
    }

    public static class Builder {
        private final PurchaseDetails purchaseDetails;

        public Builder(PurchaseDetails purchaseDetails) {
            this.purchaseDetails = purchaseDetails;
        }

        public XDGTransactionInfo build() {
            XDGTransactionInfo info = new XDGTransactionInfo();
            info.orderId = purchaseDetails.orderId;
            info.productId = purchaseDetails.productId;
            info.purchaseToken = purchaseDetails.purchaseToken;
            info.purchaseState = purchaseDetails.purchaseState;
            info.originPurchaseDetails = purchaseDetails;
            return info;
        }
    }
}
