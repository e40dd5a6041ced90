/*
 * Purchase update action that carries an order's info together with the weakly held activity
 * inherited from the base action.
 */
package com.tds.xdg.pay.models;

import android.app.Activity;

import com.tds.xdg.pay.wallet.entities.OrderInfo;

import java.lang.ref.WeakReference;

public class TDSInternalOrderUpdateAction extends TDSPurchaseUpdateAction {
    public final OrderInfo orderInfo;


    public TDSInternalOrderUpdateAction(WeakReference<Activity> contextWeakReference, OrderInfo orderInfo) {
        super(contextWeakReference);
        this.orderInfo = orderInfo;
    }
}
