/*
 * Wraps one LegacyOrder in a final field so it can be dispatched as an Action.
 */
package com.xd.intl.payment.models;

import com.tds.xdg.architecture.models.Action;
import com.xd.intl.payment.entities.LegacyOrder;

/**
 * A legacy order to upload again.
 */
public class DealLegacyOrderAction extends Action {
    public final LegacyOrder legacyOrder;

    public DealLegacyOrderAction(LegacyOrder legacyOrder) {
        this.legacyOrder = legacyOrder;
    }
}
