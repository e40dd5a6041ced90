/*
 * Base action for purchase updates. It keeps the activity behind a WeakReference, so a pending
 * action does not keep the activity alive.
 */
package com.tds.xdg.pay.models;

import android.app.Activity;

import com.tds.xdg.architecture.models.Action;

import java.lang.ref.WeakReference;

public class TDSPurchaseUpdateAction extends Action {

    public TDSPurchaseUpdateAction(WeakReference<Activity> contextWeakReference) {
        this.contextWeakReference = contextWeakReference;
    }

    public WeakReference<Activity> contextWeakReference;
}
