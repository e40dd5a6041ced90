/*
 * Action that pairs a Google Play Billing result with the purchase it concerns. Both fields are
 * final, so an instance cannot change once built.
 */
package com.tds.xdg.pay.wallet.google.models;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.tds.xdg.architecture.models.Action;

public class GooglePurchaseUpdateAction extends Action {

    public final BillingResult billingResult;

    public final Purchase purchase;

    public GooglePurchaseUpdateAction(BillingResult billingResult, Purchase purchase){
        this.billingResult = billingResult;
        this.purchase = purchase;
    }
}
