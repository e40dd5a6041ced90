/*
 * Process-wide entry point to the payment wallet. It holds one GooglePay backend and forwards
 * every IPay call to it unchanged, and it exposes the Application as the app context. Callers get
 * the shared instance through getInstance. init hands the backend the subject that receives
 * purchase updates, and the other calls connect, query products, start payments, or query and
 * consume purchases.
 */
package com.tds.xdg.pay.wallet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.taptap.reactor.Observable;
import com.taptap.reactor.subjects.PublishSubject;
import com.tds.xdg.pay.wallet.entities.PayResult;
import com.tds.xdg.pay.wallet.entities.PurchaseDetails;
import com.tds.xdg.pay.wallet.google.GooglePay;
import com.tds.xdg.pay.wallet.google.entities.SkusWrapper;
import com.tds.xdg.pay.wallet.google.models.GooglePurchaseUpdateAction;

import java.util.List;

public class WalletManager implements IPay {

    public interface PayChannel {
        /**
         * This is the only channel code defined; every method here delegates to GooglePay
         * regardless of channel.
         */
        int GooglePlay = 0;
    }

    private final IPay googlePay;

    private Application app;

    @Override
    public Context getAppContext() {
        return app;
    }

    private static WalletManager instance;

    /**
     * Builds the backend with the same Application that getAppContext later returns.
     */
    private WalletManager(Application app) {
        this.app = app;
        googlePay = new GooglePay(app);
    }

    /**
     * Leaves app null, so getAppContext returns null, and passes GooglePay a null Application.
     */
    private WalletManager() {
        this.googlePay = new GooglePay(null);
    }

    /**
     * The first call creates the instance from its app argument. Later calls return that instance
     * and ignore their argument, so the Application passed first is the one kept.
     */
    public static WalletManager getInstance(Application app) {
        if (instance == null) {
            synchronized (WalletManager.class) {
                if (instance == null) {
                    synchronized (WalletManager.class) {
                        instance = new WalletManager(app);
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public void init(PublishSubject<GooglePurchaseUpdateAction> subject) {
        this.googlePay.init(subject);
    }

    @Override
    public boolean isReady() {
        return this.googlePay.isReady();
    }

    @Override
    public Observable<Object> connect() {
        return this.googlePay.connect();
    }

    @Override
    public Observable<SkusWrapper> queryWithProducts(List<String> products) {
        return this.googlePay.queryWithProducts(products);
    }

    @Override
    public Observable<SkuDetails> queryWithProduct(String product) {
        return this.googlePay.queryWithProduct(product);
    }

    @Override
    public Observable<PayResult> startPayWithProduct(Activity activity, String product, String orderId) {
        return this.googlePay.startPayWithProduct(activity, product, orderId);
    }

    @Override
    public Observable<Purchase.PurchasesResult> queryPurchases(String type) {
        return this.googlePay.queryPurchases(type);
    }

    @Override
    public Observable<List<PurchaseDetails>> queryRestoredPurchases() {
        return this.googlePay.queryRestoredPurchases();
    }

    @Override
    public void consumePurchaseInBackground(Purchase purchase) {
        this.googlePay.consumePurchaseInBackground(purchase);
    }
}
