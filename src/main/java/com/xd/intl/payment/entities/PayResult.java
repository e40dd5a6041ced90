/*
 * Wraps the BillingResult in a final field so the launch outcome can be passed on as its own
 * result type.
 */
package com.xd.intl.payment.entities;

import com.android.billingclient.api.BillingResult;

/**
 * The billing library's answer to launching a purchase flow.
 */
public class PayResult {
    public final BillingResult billingResult;

    public PayResult(BillingResult billingResult) {
        this.billingResult = billingResult;
    }
}
