/*
 * Action that carries a Google Play Billing purchase to consume together with an integer delay
 * value.
 */
package com.tds.xdg.pay.wallet.google.models;

import com.android.billingclient.api.Purchase;
import com.tds.xdg.architecture.models.Action;

public class ConsumePurchaseAction extends Action {

    public Purchase purchase;

    public int delay;

    public ConsumePurchaseAction(Purchase purchase, int delay) {
        this.purchase = purchase;
        this.delay = delay;
    }

}
