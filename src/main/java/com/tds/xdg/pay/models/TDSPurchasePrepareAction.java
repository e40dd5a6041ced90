/*
 * Purchase update action that marks a preparation stage as an int. The stage field stays public
 * and mutable after construction.
 */
package com.tds.xdg.pay.models;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class TDSPurchasePrepareAction extends TDSPurchaseUpdateAction {

    public TDSPurchasePrepareAction(WeakReference<Activity> contextWeakReference, int stage) {
        super(contextWeakReference);
        this.stage = stage;
    }

    public int stage;
}
