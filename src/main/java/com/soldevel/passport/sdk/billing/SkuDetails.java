/*
 * Reads a product's id, price in micros and currency code from its JSON once, at construction. The
 * raw JSON is kept only for toString.
 */
package com.soldevel.passport.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it (its JSON): id, price in micros and currency.
 */
public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final long mPriceMicros;
    private final String mCurrency;

    /** An empty product, for flows that report a payment without product details. */
    public SkuDetails() {
        mJson = "{}";
        mSku = "";
        mPriceMicros = 0;
        mCurrency = "";
    }

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        // A missing or non-numeric price gives 0 micros, so getAmount returns 0.0.
        mPriceMicros = o.optLong("price_amount_micros");
        mCurrency = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    /** The price as a number of currency units. */
    public Number getAmount() {
        // Divides by one million in floating point, e.g. 1990000 micros becomes 1.99. The result
        // is boxed as a Double.
        return mPriceMicros / 1000000.0;
    }

    public String getCur() {
        return mCurrency;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
