/*
 * Models the three purchase-flow outcomes as subclasses of one base that holds the response code
 * and at most one Purchase. Only Success carries a Purchase; Canceled and Failed pass null, and
 * Failed adds a debug message.
 */
package com.xd.intl.payment.entities;

import com.android.billingclient.api.Purchase;

/**
 * What the billing library reported at the end of a purchase flow: paid, cancelled or failed.
 */
public abstract class PurchaseUpdateResult {
    private final int respCode;
    private final Purchase purchases;

    /**
     * Package-private, so code outside this package can only create the three nested subclasses.
     */
    PurchaseUpdateResult(int respCode, Purchase purchases) {
        this.respCode = respCode;
        this.purchases = purchases;
    }

    public int getRespCode() {
        return respCode;
    }

    /**
     * Returns a single Purchase despite the plural name; it is null for Canceled and Failed.
     */
    public Purchase getPurchases() {
        return purchases;
    }

    public static class Success extends PurchaseUpdateResult {
        public Success(int respCode, Purchase purchase) {
            super(respCode, purchase);
        }
    }

    public static class Canceled extends PurchaseUpdateResult {
        public Canceled(int respCode) {
            super(respCode, null);
        }
    }

    public static class Failed extends PurchaseUpdateResult {
        private final String debugMsg;

        public Failed(int respCode, String debugMsg) {
            super(respCode, null);
            this.debugMsg = debugMsg;
        }

        public String getDebugMsg() {
            return debugMsg;
        }
    }
}
