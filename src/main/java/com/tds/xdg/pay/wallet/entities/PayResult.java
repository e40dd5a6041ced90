/*
 * Carries the BillingResult returned when the Play Billing purchase screen is launched.
 */
package com.tds.xdg.pay.wallet.entities;

import com.android.billingclient.api.BillingResult;

public class PayResult {
    public final BillingResult billingResult;

    public PayResult(BillingResult billingResult) {
        this.billingResult = billingResult;
    }
}
