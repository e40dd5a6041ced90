/*
 * Marker action with no fields of its own, built only through the base class's no-argument
 * constructor.
 */
package com.tds.xdg.core.component.payment.repay.models;

import com.tds.xdg.architecture.models.Action;

/**
 * <p>Description: 刷新退款列表</p>
 */
public class RefreshRefundListAction extends Action {
    public RefreshRefundListAction() {
        super();
    }
}
