/*
 * Parses a purchase's JSON once, in the constructor, into final fields. The raw JSON and the
 * signature are kept alongside so they can later be checked against each other unchanged.
 */
package com.soldevel.passport.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON (order id, product, token, developer payload) and
 * the store's signature of that JSON.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Malformed JSON throws JSONException out of the constructor. Missing keys instead yield
        // empty strings through optString.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // The "token" key wins, and "purchaseToken" is read only as the fallback. When neither key
        // exists, the token is empty.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
