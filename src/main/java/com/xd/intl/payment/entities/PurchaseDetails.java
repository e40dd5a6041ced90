/*
 * Builder copies the fields the flows need from a billing Purchase into plain public fields and
 * keeps the source object in originPurchase. empty returns an instance with every field at its
 * default: null Strings, 0 numbers, false flags.
 */
package com.xd.intl.payment.entities;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * A store purchase as the payment flows pass it around; originPurchase is the billing library's
 * own object when the purchase came from the store.
 */
public class PurchaseDetails {
    public String orderId;
    public String packageName;
    public String productId;
    public long purchaseTime;
    public String purchaseToken;
    public int purchaseState;
    public boolean isAcknowledged;
    public boolean isAutoRenewing;
    /**
     * Marked transient, so serialization that honours the modifier leaves it out, and an instance
     * restored that way has originPurchase null.
     */
    public transient Purchase originPurchase;

    public PurchaseDetails() {
    }

    public static PurchaseDetails empty() {
        return new PurchaseDetails();
    }

    public static class Builder {
        private final Purchase purchase;

        public Builder(Purchase purchase) {
            this.purchase = purchase;
        }

        public PurchaseDetails build() {
            PurchaseDetails details = new PurchaseDetails();
            details.orderId = purchase.getOrderId();
            details.packageName = purchase.getPackageName();
            List<String> products = purchase.getProducts();
            // Keeps only the first product: a purchase listing ["a", "b"] gets productId "a", and
            // a null or empty list gives null.
            details.productId = products == null || products.isEmpty() ? null : products.get(0);
            details.purchaseTime = purchase.getPurchaseTime();
            details.purchaseToken = purchase.getPurchaseToken();
            details.purchaseState = purchase.getPurchaseState();
            details.isAcknowledged = purchase.isAcknowledged();
            details.isAutoRenewing = purchase.isAutoRenewing();
            details.originPurchase = purchase;
            return details;
        }
    }

    @Override
    public String toString() {
        // Prints only orderId, productId, purchaseState and isAcknowledged; the purchase token is
        // left out.
        return "PurchaseDetails{orderId='" + orderId + "', productId='" + productId + "', purchaseState="
                + purchaseState + ", isAcknowledged=" + isAcknowledged + "}";
    }
}
