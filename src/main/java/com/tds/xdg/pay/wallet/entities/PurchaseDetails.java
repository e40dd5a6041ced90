/*
 * Copies the values of a Play Billing Purchase into a plain object with public fields. The nested
 * Builder reads every value from the Purchase in its constructor, and build passes the builder to
 * the public constructor, which copies each value across. The Purchase itself is kept alongside
 * the copies.
 */
package com.tds.xdg.pay.wallet.entities;

import com.android.billingclient.api.Purchase;

public class PurchaseDetails {

    public String orderId;

    public String packageName;

    public String productId;

    public long purchaseTime;

    public String purchaseToken;

    public int purchaseState;

    public String developerPayload;

    public boolean isAcknowledged;

    public boolean isAutoRenewing;

    /**
     * The Purchase the other fields were read from, so callers can still reach values that were
     * not copied.
     */
    public Purchase originPurchase;

    public static class Builder {

        private String orderId;

        private String packageName;

        private String productId;

        private long purchaseTime;

        private String purchaseToken;

        private int purchaseState;

        private String developerPayload;

        private boolean isAcknowledged;

        private boolean isAutoRenewing;

        private Purchase originPurchase;

        public Builder(Purchase p) {
            orderId = p.getOrderId();
            packageName = p.getPackageName();
            // Purchase.getSku supplies the product id.
            productId = p.getSku();
            purchaseTime = p.getPurchaseTime();
            purchaseToken = p.getPurchaseToken();
            purchaseState = p.getPurchaseState();
            developerPayload = p.getDeveloperPayload();
            isAcknowledged = p.isAcknowledged();
            isAutoRenewing = p.isAutoRenewing();
            originPurchase = p;
        }

        public PurchaseDetails build() {
            return new PurchaseDetails(this);
        }
    }

    /**
     * The no-argument constructor is private, so instances are created only from a Builder.
     */
    private PurchaseDetails() {}

    public PurchaseDetails(Builder b) {
        orderId = b.orderId;
        packageName = b.packageName;
        productId = b.productId;
        purchaseTime = b.purchaseTime;
        purchaseToken = b.purchaseToken;
        purchaseState = b.purchaseState;
        developerPayload = b.developerPayload;
        isAcknowledged =b.isAcknowledged;
        isAutoRenewing = b.isAutoRenewing;
        originPurchase = b.originPurchase;
    }
}
