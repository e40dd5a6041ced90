/*
 * isSuccess stays false when the reply leaves it out.
 */
package com.xd.intl.payment.entities;

/**
 * The server's answer to an uploaded purchase token: whether the purchase was accepted.
 */
public class SubmitOrderResult {
    public boolean isSuccess;
}
