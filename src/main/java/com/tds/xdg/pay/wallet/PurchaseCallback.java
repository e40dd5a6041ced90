/*
 * Single-method listener that receives a billing result together with one purchase from the
 * billing library.
 */
package com.tds.xdg.pay.wallet;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

public interface PurchaseCallback {

    void onPurchasesUpdated(BillingResult billingResult,
                            Purchase purchase);

}
