/*
 * Both fields are filled from the reply; a missing status stays 0.
 */
package com.xd.intl.payment.entities;

/**
 * An order's status as the payment server answers it.
 */
public class InlineWebPayResultInfo {
    public String tradeNo;
    public int status;
}
