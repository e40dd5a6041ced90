// Stand-in for the Google Play Store's billing side, which BillingClient talks to. It holds the
// products a test lists with addProduct and the purchases made here. A launched purchase flow
// stays unpaid until the test itself calls payPendingPurchase (or cancelPendingPurchase); nothing
// else marks a purchase paid. Consuming a purchase takes it out of the owned ones.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingStore {
    private static final Map<String, SkuDetails> PRODUCTS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> OWNED = new LinkedHashMap<>();
    private static final Map<String, PendingFlow> PENDING = new LinkedHashMap<>();
    private static boolean available = true;
    private static int orderCount;

    private BillingStore() {
    }

    /** Lists a product in the store. */
    public static synchronized SkuDetails addProduct(String productId, String type, String title, long priceAmountMicros,
                                                     String currencyCode, String formattedPrice) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", productId)
                    .put("type", type)
                    .put("title", title)
                    .put("name", title)
                    .put("description", title)
                    .put("price", formattedPrice)
                    .put("price_amount_micros", priceAmountMicros)
                    .put("price_currency_code", currencyCode);
            SkuDetails details = new SkuDetails(json.toString());
            PRODUCTS.put(productId, details);
            return details;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets whether the store answers at all; when not, connecting gives BILLING_UNAVAILABLE. */
    public static synchronized void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    /** Empties the store: no products, purchases or open flows; available again. */
    public static synchronized void reset() {
        PRODUCTS.clear();
        OWNED.clear();
        PENDING.clear();
        available = true;
    }

    /** Pays the open purchase flow of a product: the purchase becomes owned and the launching client hears of it. */
    public static Purchase payPendingPurchase(String productId) {
        PendingFlow flow;
        JSONObject json;
        synchronized (BillingStore.class) {
            flow = PENDING.remove(productId);
            if (flow == null) {
                return null;
            }
            orderCount++;
            String token = UUID.randomUUID().toString();
            try {
                json = new JSONObject()
                        .put("orderId", "GPA.0000-0000-0000-" + String.format("%05d", orderCount))
                        .put("packageName", flow.packageName)
                        .put("productId", productId)
                        .put("type", flow.sku.getType())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("purchaseToken", token)
                        .put("quantity", 1)
                        .put("acknowledged", false);
                if (flow.accountId != null) {
                    json.put("obfuscatedAccountId", flow.accountId);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            OWNED.put(token, json);
        }
        Purchase purchase = toPurchase(json);
        flow.client.purchasesUpdated(BillingResult.of(BillingClient.BillingResponseCode.OK, ""),
                java.util.Collections.singletonList(purchase));
        return purchase;
    }

    /**
     * Redeems a promotion code for a product outside the app: the product becomes owned by the
     * package, as a paid purchase without an order id.
     */
    public static synchronized Purchase redeemPromotion(String packageName, String productId) {
        SkuDetails sku = PRODUCTS.get(productId);
        if (sku == null) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject()
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("type", sku.getType())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("acknowledged", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        OWNED.put(json.optString("purchaseToken"), json);
        return toPurchase(json);
    }

    /** Cancels the open purchase flow of a product, as a user closing the payment sheet would. */
    public static boolean cancelPendingPurchase(String productId) {
        PendingFlow flow;
        synchronized (BillingStore.class) {
            flow = PENDING.remove(productId);
        }
        if (flow == null) {
            return false;
        }
        flow.client.purchasesUpdated(BillingResult.of(BillingClient.BillingResponseCode.USER_CANCELED, "User canceled."), null);
        return true;
    }

    /** The products with an open, unpaid purchase flow. */
    public static synchronized List<String> pendingProducts() {
        return new ArrayList<>(PENDING.keySet());
    }

    /** The owned purchase with this token, or null when the store holds none (never issued, or consumed). */
    public static synchronized Purchase purchase(String token) {
        JSONObject json = token == null ? null : OWNED.get(token);
        return json == null ? null : toPurchase(json);
    }

    static synchronized boolean isAvailable() {
        return available;
    }

    static synchronized List<SkuDetails> skuDetails(List<String> productIds, String type) {
        List<SkuDetails> list = new ArrayList<>();
        for (String id : productIds) {
            SkuDetails details = PRODUCTS.get(id);
            if (details != null && (type == null || type.equals(details.getType()))) {
                list.add(details);
            }
        }
        return list;
    }

    static synchronized List<Purchase> purchases(String packageName, String type) {
        List<Purchase> list = new ArrayList<>();
        for (JSONObject json : OWNED.values()) {
            if (packageName.equals(json.optString("packageName")) && (type == null || type.isEmpty()
                    || type.equals(json.optString("type")))) {
                list.add(toPurchase(json));
            }
        }
        return list;
    }

    static synchronized BillingResult launch(BillingClient client, String packageName, SkuDetails sku, String accountId) {
        if (!PRODUCTS.containsKey(sku.getSku())) {
            return BillingResult.of(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase.");
        }
        for (JSONObject json : OWNED.values()) {
            if (sku.getSku().equals(json.optString("productId"))) {
                return BillingResult.of(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            }
        }
        PENDING.put(sku.getSku(), new PendingFlow(client, packageName, sku, accountId));
        return BillingResult.of(BillingClient.BillingResponseCode.OK, "");
    }

    static synchronized BillingResult consume(String token) {
        if (token == null || OWNED.remove(token) == null) {
            return BillingResult.of(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        return BillingResult.of(BillingClient.BillingResponseCode.OK, "");
    }

    static synchronized BillingResult acknowledge(String token) {
        JSONObject json = token == null ? null : OWNED.get(token);
        if (json == null) {
            return BillingResult.of(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        try {
            json.put("acknowledged", true);
        } catch (JSONException e) {
            return BillingResult.of(BillingClient.BillingResponseCode.ERROR, e.getMessage());
        }
        return BillingResult.of(BillingClient.BillingResponseCode.OK, "");
    }

    static synchronized void forget(BillingClient client) {
        Iterator<PendingFlow> it = PENDING.values().iterator();
        while (it.hasNext()) {
            if (it.next().client == client) {
                it.remove();
            }
        }
    }

    private static Purchase toPurchase(JSONObject json) {
        try {
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class PendingFlow {
        final BillingClient client;
        final String packageName;
        final SkuDetails sku;
        final String accountId;

        PendingFlow(BillingClient client, String packageName, SkuDetails sku, String accountId) {
            this.client = client;
            this.packageName = packageName;
            this.sku = sku;
            this.accountId = accountId;
        }
    }
}
