/*
 * Copies a wallet purchase record into a serializable transaction object with public fields. The
 * Builder reads each value from a PurchaseDetails in its constructor, mapping isAcknowledged and
 * isAutoRenewing to acknowledged and autoRenewing. build passes the builder to the constructor
 * that copies each value across. The source record is kept as well and returned by
 * getOriginPurchaseDetails.
 */
package com.tds.xdg.core.component.payment.repay.entities;

import com.tds.xdg.pay.wallet.entities.PurchaseDetails;

import java.io.Serializable;

public class TDSGlobalTransactionInfo implements Serializable {
    public String orderId;
    public String packageName;
    public String productId;
    public long purchaseTime;
    public String purchaseToken;
    public int purchaseState;
    public String developerPayload;
    public boolean acknowledged;
    public boolean autoRenewing;
    private PurchaseDetails originPurchaseDetails;

    public PurchaseDetails getOriginPurchaseDetails() {
        return originPurchaseDetails;
    }

    /**
     * Leaves every field at its default: null strings, zero numbers, false flags and no source
     * record.
     */
    public TDSGlobalTransactionInfo() {
    }

    public static class Builder {
        private String orderId;
        private String packageName;
        private String productId;
        private long purchaseTime;
        private String purchaseToken;
        private int purchaseState;
        private String developerPayload;
        private boolean acknowledged;
        private boolean autoRenewing;
        private PurchaseDetails originPurchaseDetails;

        /**
         * Reads every value at once, so later changes to the purchase's fields are visible only
         * through the kept reference, not the copied fields; the purchase must be non-null.
         */
        public Builder(PurchaseDetails purchaseDetails) {
            orderId = purchaseDetails.orderId;
            packageName = purchaseDetails.packageName;
            productId = purchaseDetails.productId;
            purchaseTime = purchaseDetails.purchaseTime;
            purchaseToken = purchaseDetails.purchaseToken;
            purchaseState = purchaseDetails.purchaseState;
            developerPayload = purchaseDetails.developerPayload;
            acknowledged = purchaseDetails.isAcknowledged;
            autoRenewing = purchaseDetails.isAutoRenewing;
            originPurchaseDetails = purchaseDetails;
        }

        /**
         * Each call creates a new object from the values read in the constructor.
         */
        public TDSGlobalTransactionInfo build(){
            return new TDSGlobalTransactionInfo(this);
        }
    }

    public TDSGlobalTransactionInfo(Builder builder){
        this.orderId = builder.orderId;
        this.packageName = builder.packageName;
        this.productId = builder.productId;
        this.purchaseTime = builder.purchaseTime;
        this.purchaseToken = builder.purchaseToken;
        this.purchaseState = builder.purchaseState;
        this.developerPayload = builder.developerPayload;
        this.acknowledged = builder.acknowledged;
        this.autoRenewing = builder.autoRenewing;
        this.originPurchaseDetails = builder.originPurchaseDetails;
    }

}
