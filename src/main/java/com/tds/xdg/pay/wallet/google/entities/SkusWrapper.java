/*
 * Holds the SkuDetails list from a product query so the list can travel as one PayFlowResult data
 * value.
 */
package com.tds.xdg.pay.wallet.google.entities;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class SkusWrapper {

    public final List<SkuDetails> skuDetailsList;

    private SkusWrapper() {
        skuDetailsList = null;
    }

    public SkusWrapper(List<SkuDetails> skuDetailsList) {
        this.skuDetailsList = skuDetailsList;
    }
}
