/*
 * Pairs a query's BillingResult with the purchases it returned.
 */
package com.xd.intl.payment.entities;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases a billing query found, with the billing result of that query.
 */
public class PurchasesResultWrapper {
    private final BillingResult billingResult;
    private final List<Purchase> purchasesList;

    public PurchasesResultWrapper(BillingResult billingResult, List<Purchase> purchasesList) {
        this.billingResult = billingResult;
        // A null list becomes a new empty ArrayList, so getPurchasesList never returns null and
        // callers can loop without a check; a non-null list is kept as given, not copied.
        this.purchasesList = purchasesList == null ? new ArrayList<>() : purchasesList;
    }

    public BillingResult getBillingResult() {
        return billingResult;
    }

    public List<Purchase> getPurchasesList() {
        return purchasesList;
    }
}
