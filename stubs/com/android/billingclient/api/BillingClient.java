// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing). The
// served 4.0.0 library needs the Play Store app and lacks the 5.x types the code also names, so
// this client talks to BillingStore, the store stand-in: it lists the products a test put there
// and the purchases it holds. A launched purchase stays unpaid; only BillingStore.payPendingPurchase,
// called by a test, turns it into a paid purchase and tells the listener.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Calls the listener at once on the caller's thread and never calls
     * onBillingServiceDisconnected, whereas the real client binds to the Play Store service and
     * answers asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        BillingResult result;
        if (!BillingStore.isAvailable()) {
            ready = false;
            result = BillingResult.of(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        } else {
            ready = true;
            result = BillingResult.of(BillingResponseCode.OK, "");
        }
        stateListener.onBillingSetupFinished(result);
    }

    public void endConnection() {
        ready = false;
        BillingStore.forget(this);
    }

    /**
     * Answers synchronously before returning, unlike the real client, which calls back later on
     * the main thread.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        responseListener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""),
                BillingStore.skuDetails(params.getSkusList(), params.getSkuType()));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.OK, ""),
                BillingStore.purchases(context.getPackageName(), skuType));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        SkuDetails sku = params.getSkuDetails();
        if (sku == null) {
            return BillingResult.of(BillingResponseCode.DEVELOPER_ERROR, "SKU details are missing.");
        }
        return BillingStore.launch(this, context.getPackageName(), sku, params.getObfuscatedAccountId());
    }

    /**
     * Like acknowledgePurchase below, this answers synchronously, whereas the real client answers
     * later.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        if (!ready) {
            responseListener.onConsumeResponse(disconnected(), params.getPurchaseToken());
            return;
        }
        responseListener.onConsumeResponse(BillingStore.consume(params.getPurchaseToken()), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        if (!ready) {
            responseListener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        responseListener.onAcknowledgePurchaseResponse(BillingStore.acknowledge(params.getPurchaseToken()));
    }

    void purchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (listener != null) {
            listener.onPurchasesUpdated(result, purchases == null ? null : new ArrayList<>(purchases));
        }
    }

    private static BillingResult disconnected() {
        return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client is not connected.");
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; the real builder's build throws IllegalArgumentException unless this
         * was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context.getApplicationContext() != null ? context.getApplicationContext() : context, listener);
        }
    }
}
