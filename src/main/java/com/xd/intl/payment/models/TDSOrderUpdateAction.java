/*
 * Carries the purchase and its new status alongside the parent action's weak Activity reference;
 * that Activity may already be collected when the action is read, so the reference can return
 * null.
 */
package com.xd.intl.payment.models;

import android.app.Activity;

import com.tds.xdg.pay.models.TDSPurchaseUpdateAction;
import com.xd.intl.payment.entities.PurchaseDetails;

import java.lang.ref.WeakReference;

/**
 * A purchase whose upload to the server changed state (Constants.OrderStatus).
 */
public class TDSOrderUpdateAction extends TDSPurchaseUpdateAction {
    public final PurchaseDetails purchaseDetails;
    public final int orderStatus;

    public TDSOrderUpdateAction(WeakReference<Activity> contextWeakReference, PurchaseDetails purchaseDetails, int orderStatus) {
        super(contextWeakReference);
        this.purchaseDetails = purchaseDetails;
        this.orderStatus = orderStatus;
    }
}
