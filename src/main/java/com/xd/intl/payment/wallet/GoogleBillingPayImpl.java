/*
 * Wraps one lazily built Google Play BillingClient in Rx Singles. Every query and the purchase
 * launch go through connect first, which builds the client once and connects only when it is not
 * ready. startPayWithProduct reports only whether the flow launched. The purchase outcome arrives
 * later through onPurchasesUpdated, which forwards it to the subject passed to init.
 */
package com.xd.intl.payment.wallet;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.GoogleProductWrapper;
import com.xd.intl.payment.entities.PayResult;
import com.xd.intl.payment.entities.PurchaseUpdateResult;
import com.xd.intl.payment.entities.PurchasesResultWrapper;
import com.xd.intl.payment.models.ConsumePurchaseParams;

import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play Billing behind Rx: connects on demand, queries products and purchases, launches the
 * purchase flow, and acknowledges or consumes a purchase once the server has accepted it. The end
 * of each purchase flow goes to the subject given in init.
 */
public class GoogleBillingPayImpl implements PurchasesUpdatedListener {

    /**
     * Built on the first connect and reused after that. This object is registered as its purchases
     * listener.
     */
    private BillingClient billingClient;
    /**
     * Null until init is called. Purchase updates that arrive while it is null are dropped.
     */
    private PublishSubject<PurchaseUpdateResult> purchaseUpdateSubject;

    public void init(PublishSubject<PurchaseUpdateResult> purchaseUpdateSubject) {
        this.purchaseUpdateSubject = purchaseUpdateSubject;
    }

    private Single<BillingClient> connect() {
        return Single.create(emitter -> {
            if (billingClient == null) {
                // Uses the application context when there is one and falls back to the top
                // activity otherwise.
                Context context = LifeUtil.getApp() != null ? LifeUtil.getApp() : LifeUtil.getTopActivity();
                billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
            }
            // A client that is already connected is emitted at once, so repeated calls do not
            // reconnect.
            if (billingClient.isReady()) {
                emitter.onSuccess(billingClient);
                return;
            }
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        emitter.onSuccess(billingClient);
                    } else {
                        emitter.tryOnError(new XDGError(billingResult.getResponseCode(), billingResult.getDebugMessage()));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // tryOnError ignores a disconnect that comes after the Single has already
                    // succeeded or been disposed, so it is not routed to RxJava's global error
                    // handler. The next connect finds the client not ready and starts a new
                    // connection.
                    emitter.tryOnError(new XDGError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing service disconnected"));
                }
            });
        });
    }

    private Single<List<SkuDetails>> querySkuDetails(List<String> productIds) {
        // Only in-app products are queried. An OK answer with a null list becomes an empty list,
        // so callers never get null.
        return connect().flatMap(client -> Single.create(emitter -> client.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.SkuType.INAPP).build(),
                (billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        emitter.onSuccess(list == null ? new ArrayList<>() : list);
                    } else {
                        emitter.tryOnError(new XDGError(billingResult.getResponseCode(), billingResult.getDebugMessage()));
                    }
                })));
    }

    public Single<GoogleProductWrapper> queryWithProducts(List<String> productIds) {
        return querySkuDetails(productIds).map(GoogleProductWrapper.SkuDetailsWrapper::new);
    }

    /** The product's details; an error when the store does not know the product. */
    public Single<GoogleProductDetails> queryWithProduct(String productId) {
        // Looks for an exact id match in the list. An empty or unmatched list throws an XDGError
        // with code -1, which fails the Single.
        return querySkuDetails(Collections.singletonList(productId)).map(list -> {
            for (SkuDetails details : list) {
                if (details.getSku().equals(productId)) {
                    return GoogleProductDetails.newBuilder(details).build();
                }
            }
            throw new XDGError(-1, "product not found: " + productId);
        });
    }

    public Single<PurchasesResultWrapper> queryPurchases(String skuType) {
        return connect().map(client -> {
            Purchase.PurchasesResult result = client.queryPurchases(skuType);
            // Returns the billing result along with the list, so a failed query shows up as a
            // response code rather than as a stream error.
            return new PurchasesResultWrapper(result.getBillingResult(), result.getPurchasesList());
        });
    }

    public Single<PayResult> startPayWithProduct(Activity activity, String productId, String userId) {
        return querySkuDetails(Collections.singletonList(productId)).map(list -> {
            SkuDetails target = null;
            for (SkuDetails details : list) {
                if (details.getSku().equals(productId)) {
                    target = details;
                }
            }
            // An unknown product is reported as an ITEM_UNAVAILABLE PayResult instead of a stream
            // error, so callers handle it like any other billing response.
            if (target == null) {
                return new PayResult(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                        .setDebugMessage("product not found: " + productId).build());
            }
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(target);
            // A null or empty userId launches the flow with no account id attached.
            if (userId != null && !userId.isEmpty()) {
                builder.setObfuscatedAccountId(userId);
            }
            // billingClient is the client that connect just emitted. The result only says whether
            // the purchase screen opened.
            return new PayResult(billingClient.launchBillingFlow(activity, builder.build()));
        });
    }

    /**
     * Consumes a paid in-app purchase, so the product can be bought again; a pending one is left
     * for the store to finish.
     */
    public void acknowledgeOrConsumePurchase(ConsumePurchaseParams params) {
        // Returns before connecting, so a purchase that is not paid never opens a billing
        // connection.
        if (params.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        // The consume outcome and any connect failure are only logged, so the caller learns of
        // neither.
        connect().subscribe(client -> client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(params.getPurchaseToken()).build(),
                        (billingResult, token) -> XDLogger.i("consume purchase " + params.getProductId() + ": " + billingResult.getResponseCode())),
                throwable -> XDLogger.e("acknowledgeOrConsumePurchase error: " + throwable.getMessage()));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Updates that arrive before init are dropped, not queued.
        if (purchaseUpdateSubject == null) {
            return;
        }
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            // One billing result can carry several purchases. Each one becomes its own Success
            // event with the same code.
            for (Purchase purchase : purchases) {
                purchaseUpdateSubject.onNext(new PurchaseUpdateResult.Success(code, purchase));
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancellation is kept apart from other failures and carries no message. Every other
            // code becomes Failed with the debug message.
            purchaseUpdateSubject.onNext(new PurchaseUpdateResult.Canceled(code));
        } else {
            purchaseUpdateSubject.onNext(new PurchaseUpdateResult.Failed(code, billingResult.getDebugMessage()));
        }
    }
}
