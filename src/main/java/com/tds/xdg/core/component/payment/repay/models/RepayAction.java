/*
 * Action carrying the refund record of a tapped row; the refund list adapter sends one for each
 * tap on a card's repay text or frame.
 */
package com.tds.xdg.core.component.payment.repay.models;

import com.tds.xdg.architecture.models.Action;
import com.tds.xdg.pay.wallet.entities.RefundDetails;

/**
 * <p>Package: com.tds.xdg.core.component.payment.repay.models</p>
 * <p>Class: RepayAction</p>
 * <p>Description: Repay</p>
 */
public class RepayAction extends Action {
    public RefundDetails refundDetails;
    public RepayAction(RefundDetails refundDetails){
        this.refundDetails = refundDetails;
    }
}
