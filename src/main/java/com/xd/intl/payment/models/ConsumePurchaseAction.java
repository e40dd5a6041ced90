/*
 * Action subclass that holds a ConsumePurchaseParams and an int delay, both set by its
 * constructor.
 */
package com.xd.intl.payment.models;

import com.tds.xdg.architecture.models.Action;

public class ConsumePurchaseAction extends Action {

    public ConsumePurchaseAction(ConsumePurchaseParams params, int delay) {
        this.params = params;
        this.delay = delay;
    }

    /**
     * Both fields are public and non-final, so callers can replace them after construction.
     */
    public ConsumePurchaseParams params;
    public int delay;
}
