/*
 * Pairs a fixed order with a trade number that stays null from construction until setXdTradeNo
 * stores it, so readers must allow for null before the server answers; the order itself cannot be
 * replaced.
 */
package com.xd.intl.payment.entities;

/**
 * A Google purchase flow that was started and has no answer yet: the order it runs for and the
 * SDK order number once the server has created it.
 */
public class IncompleteTransactionBean {
    private final XDGOrderInfo orderInfo;
    private String xdTradeNo;

    public IncompleteTransactionBean(XDGOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public XDGOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public String getXdTradeNo() {
        return xdTradeNo;
    }

    public void setXdTradeNo(String xdTradeNo) {
        this.xdTradeNo = xdTradeNo;
    }
}
