/*
 * A contract over the Google Play Billing types SkuDetails and Purchase. An implementation
 * receives a PublishSubject of GooglePurchaseUpdateAction in init, which is the channel that
 * purchase updates can be pushed on. Connecting, looking up products, paying and reading purchases
 * each return an Observable, so callers chain these steps without blocking.
 */
package com.tds.xdg.pay.wallet;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.taptap.reactor.Observable;
import com.taptap.reactor.subjects.PublishSubject;
import com.tds.xdg.pay.wallet.entities.PayResult;
import com.tds.xdg.pay.wallet.entities.PurchaseDetails;
import com.tds.xdg.pay.wallet.google.entities.SkusWrapper;
import com.tds.xdg.pay.wallet.google.models.GooglePurchaseUpdateAction;

import java.util.List;

/**
 * A store the game can sell through: connect, look up products, pay, and read back purchases.
 */
public interface IPay {

    Context getAppContext();

    void init(PublishSubject<GooglePurchaseUpdateAction> subject);

    boolean isReady();

    Observable<Object> connect();

    Observable<SkusWrapper> queryWithProducts(List<String> products);

    Observable<SkuDetails> queryWithProduct(String product);

    Observable<PayResult> startPayWithProduct(Activity activity, String product, String orderId);

    Observable<Purchase.PurchasesResult> queryPurchases(String type);

    Observable<List<PurchaseDetails>> queryRestoredPurchases();

    /**
     * Returns void, so this interface gives the caller no success or failure of the consume.
     */
    void consumePurchaseInBackground(Purchase purchase);
}
