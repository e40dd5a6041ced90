/*
 * Purchase update action that carries a purchase's details and an integer order status, plus the
 * weakly held activity from the base action. Both added fields are final and set once in the
 * constructor.
 */
package com.tds.xdg.pay.models;

import android.app.Activity;

import com.tds.xdg.pay.wallet.entities.PurchaseDetails;

import java.lang.ref.WeakReference;

public class TDSOrderUpdateAction extends TDSPurchaseUpdateAction {
    public final PurchaseDetails purchaseDetails;
    public final int orderStatus;

    public TDSOrderUpdateAction(WeakReference<Activity> contextWeakReference, PurchaseDetails purchaseDetails, int orderStatus) {
        super(contextWeakReference);
        this.purchaseDetails = purchaseDetails;
        this.orderStatus = orderStatus;
    }
}
