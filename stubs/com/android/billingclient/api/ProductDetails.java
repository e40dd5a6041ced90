// Stand-in for Google Play Billing's ProductDetails (com.android.billingclient:billing 5+): the
// same store listing as SkuDetails, in the newer form.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {
    private final JSONObject json;

    ProductDetails(String jsonString) throws JSONException {
        json = new JSONObject(jsonString);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getName() {
        return json.optString("name", getTitle());
    }

    public String getDescription() {
        return json.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        // Offer details are made for every inapp product from the top-level price keys here, while
        // the library reads them from a nested offer object and gives null when that object is
        // absent.
        return BillingClient.SkuType.INAPP.equals(getProductType()) ? new OneTimePurchaseOfferDetails(json) : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + json + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject json;

        OneTimePurchaseOfferDetails(JSONObject json) {
            this.json = json;
        }

        public String getFormattedPrice() {
            return json.optString("price");
        }

        public long getPriceAmountMicros() {
            return json.optLong("price_amount_micros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("price_currency_code");
        }
    }
}
