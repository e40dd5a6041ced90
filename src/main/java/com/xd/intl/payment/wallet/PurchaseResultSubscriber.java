/*
 * Adds nothing to AbstractSubscriber except fixing its element type, so a purchase update stream
 * can be subscribed with a Callback of PurchaseUpdateResult.
 */
package com.xd.intl.payment.wallet;

import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.payment.entities.PurchaseUpdateResult;

/**
 * Feeds the billing library's purchase updates into a Callback, as AbstractSubscriber does for
 * any stream.
 */
public class PurchaseResultSubscriber extends AbstractSubscriber<PurchaseUpdateResult> {

    public PurchaseResultSubscriber(Callback<PurchaseUpdateResult> callback) {
        super(callback);
    }
}
