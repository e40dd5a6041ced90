/*
 * Adds the accepted order to the parent action, which receives only a weak reference to the
 * Activity, so holding the action does not keep the Activity alive.
 */
package com.xd.intl.payment.models;

import android.app.Activity;

import com.tds.xdg.pay.models.TDSPurchaseUpdateAction;
import com.xd.intl.payment.entities.XDGOrderInfo;

import java.lang.ref.WeakReference;

/**
 * An earlier order whose purchase the server has now accepted.
 */
public class TDSInternalOrderUpdateAction extends TDSPurchaseUpdateAction {
    public final XDGOrderInfo orderInfo;

    public TDSInternalOrderUpdateAction(WeakReference<Activity> contextWeakReference, XDGOrderInfo orderInfo) {
        super(contextWeakReference);
        this.orderInfo = orderInfo;
    }
}
