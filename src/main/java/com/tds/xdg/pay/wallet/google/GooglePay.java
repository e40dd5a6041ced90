/*
 * Connects to Google Play Billing and exposes its steps as reactive Observables: connecting,
 * querying in-app products and owned purchases, launching a purchase, and acknowledging and
 * consuming purchases. init must run first, since it creates the BillingClient and registers this
 * object as the purchase listener. A purchase outcome does not come back from the launch call. It
 * arrives through onPurchasesUpdated, which forwards it to the subject passed to init. Purchases
 * that need acknowledging and consuming are pushed onto an internal subject and worked off on one
 * background thread, and some failures are retried.
 */
package com.tds.xdg.pay.wallet.google;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.taptap.reactor.Observable;
import com.taptap.reactor.functions.Action1;
import com.taptap.reactor.functions.Func1;
import com.taptap.reactor.schedulers.Scheduler;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.reactor.subjects.PublishSubject;
import com.taptap.reactor.subjects.SerializedSubject;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.pay.wallet.IPay;
import com.tds.xdg.pay.wallet.entities.PayResult;
import com.tds.xdg.pay.wallet.entities.PurchaseDetails;
import com.tds.xdg.pay.wallet.google.entities.SkusWrapper;
import com.tds.xdg.pay.wallet.google.exceptions.PayFlowException;
import com.tds.xdg.pay.wallet.google.flow.PayClientAcknowledge;
import com.tds.xdg.pay.wallet.google.flow.PayClientConnect;
import com.tds.xdg.pay.wallet.google.flow.PayClientConsume;
import com.tds.xdg.pay.wallet.google.flow.PayClientFetchProducts;
import com.tds.xdg.pay.wallet.google.flow.PayFlowEnQueueOnSubscribe;
import com.tds.xdg.pay.wallet.google.flow.PayFlowOnSubscribe;
import com.tds.xdg.pay.wallet.google.models.ConsumePurchaseAction;
import com.tds.xdg.pay.wallet.google.models.GooglePurchaseUpdateAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class GooglePay implements IPay, PurchasesUpdatedListener {

    private static long SERVICE_TIMEOUT_MILLS = 2000L;

    /**
     * Every queued acknowledge-and-consume action, and the success or failure callback of its
     * chain, is delivered on this single thread.
     */
    private final Scheduler singleThreadScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    BillingClient billingClient = null;
    /**
     * Queue of purchases to acknowledge and consume. The SerializedSubject wrapper lets onNext be
     * called from different threads: the billing callback, consumePurchaseInBackground and the
     * retry handler.
     */
    SerializedSubject<ConsumePurchaseAction, ConsumePurchaseAction> acknowledgeAndConsumeSubject = new SerializedSubject<>(PublishSubject.<ConsumePurchaseAction>create());
    private final Application app;
    /**
     * Receives every purchase outcome from onPurchasesUpdated; it is set by init.
     */
    private PublishSubject<GooglePurchaseUpdateAction> purchaseUpdatePublishSubject;

    private GooglePay() {
        this.app = null;
    }

    public GooglePay(Application app) {
        this.app = app;
    }

    @Override
    public void init(PublishSubject<GooglePurchaseUpdateAction> purchaseUpdatePublishSubject) {
        // Play Billing requires enablePendingPurchases before build. Setting this object as
        // listener routes all purchase results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(getAppContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        this.purchaseUpdatePublishSubject = purchaseUpdatePublishSubject;

        // Each queued action gets its own chain: wait action.delay seconds, acknowledge if needed,
        // consume, then log the result. The outer error handler only logs, and it runs only if the
        // subject stream itself fails.
        acknowledgeAndConsumeSubject.observeOn(singleThreadScheduler).subscribe(action -> {
            TDSLogger.i("----ack & consume finished---- thread_id:" + Thread.currentThread().getId());
            Purchase purchase = action.purchase;
            int delay = action.delay;
            Observable<String> observable = Observable
                    .just("wait")
                    .delay(delay, TimeUnit.SECONDS);

            // An already acknowledged purchase only needs consuming. Otherwise the purchase is
            // acknowledged first, and consumePurchase is called with whatever value the
            // acknowledge step emits.
            if (purchase.isAcknowledged()) {
                observable = observable
                        .flatMap(new Func1<String, Observable<? extends String>>() {
                            @Override
                            public Observable<? extends String> call(String s) {
                                return consumePurchase(purchase.getPurchaseToken());
                            }
                        });
            } else {
                observable = observable
                        .flatMap(new Func1<String, Observable<? extends String>>() {
                            @Override
                            public Observable<? extends String> call(String s) {
                                return acknowledgePurchase(purchase.getPurchaseToken());
                            }
                        })
                        .flatMap(this::consumePurchase);
            }

            // The success result is delayed again by the same amount. An action with delay 5
            // starts its calls after 5 seconds and logs success 5 seconds after they finish; with
            // delay 0 both waits are zero.
            observable.delay(delay, TimeUnit.SECONDS)
                    .observeOn(singleThreadScheduler)
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            TDSLogger.i("----ack & consume success---- thread_id:" + Thread.currentThread().getId());
                            TDSLogger.i("is main thread:" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            TDSLogger.i("----ack & consume fail----");
                            // Only PayFlowException failures are queued again; any other error is
                            // just logged. A re-queued action carries delay 5, so each retry waits
                            // 5 seconds before its calls. Retrying goes on as long as the result
                            // code is neither of the two checked below.
                            if (throwable instanceof PayFlowException) {
                                PayFlowException payFlowException = (PayFlowException) throwable;
                                int resultCode = payFlowException.getResultCode();
                                // retry after 5 seconds unless the failure is final
                                if (resultCode != BillingClient.BillingResponseCode.ITEM_NOT_OWNED &&
                                        resultCode != BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                                    acknowledgeAndConsumeSubject.onNext(new ConsumePurchaseAction(purchase, 5));
                                }
                            }
                        }
                    });
        }, throwable -> TDSLogger.i("----ack & consume finished---- fail:" + throwable.toString()));


    }

    @Override
    public boolean isReady() {
        // Returns false before init, while billingClient is still null.
        return billingClient != null && billingClient.isReady();
    }

    @Override
    public Observable<Object> connect() {
        TDSLogger.i("connect thread id:" + Thread.currentThread().getId());
        // When the client is already connected, emits a new BillingResult at once instead of
        // reconnecting. Otherwise the connect step runs only when the returned Observable is
        // subscribed.
        if (billingClient != null && billingClient.isReady()) {
            return Observable.just(new BillingResult());
        } else {
            PayFlowEnQueueOnSubscribe connect = new PayFlowEnQueueOnSubscribe<>
                    (new PayClientConnect<>(billingClient));
            return Observable.create(new PayFlowOnSubscribe<>(connect));
        }
    }

    @Override
    public Context getAppContext() {
        return app;
    }

    /**
     * Queries in-app products only, and the query runs on subscription. If the client is not
     * ready, it connects first. billingClient is used directly, so init must have been called.
     */
    @Override
    public Observable<SkusWrapper> queryWithProducts(List<String> productIds) {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(productIds).setType(BillingClient.SkuType.INAPP);

        PayFlowEnQueueOnSubscribe<SkusWrapper> fetchProduct = new PayFlowEnQueueOnSubscribe<>
                (new PayClientFetchProducts<>(billingClient, builder.build()));
        Observable.OnSubscribe<SkusWrapper> onSubscribe = new PayFlowOnSubscribe<>(fetchProduct);
        if (billingClient.isReady()) {
            return Observable.create(onSubscribe);
        }
        return connect().flatMap(new Func1<Object, Observable<SkusWrapper>>() {
            @Override
            public Observable<SkusWrapper> call(Object o) {
                return Observable.create(onSubscribe);
            }
        });
    }


    @Override
    public Observable<Purchase.PurchasesResult> queryPurchases(String skuType) {
        // billingClient.queryPurchases is a synchronous call. When the client is ready it runs
        // right now, at call time, before anyone subscribes; otherwise it runs once connect emits.
        if (!billingClient.isReady()) {
            return connect().flatMap(new Func1<Object, Observable<? extends Purchase.PurchasesResult>>() {
                @Override
                public Observable<? extends Purchase.PurchasesResult> call(Object o) {
                    return Observable.just(billingClient.queryPurchases(BillingClient.SkuType.INAPP));
                }
            });
        }
        return Observable.just(billingClient.queryPurchases(BillingClient.SkuType.INAPP));
    }

    /**
     * Builds the consume request for one purchase token. The call runs when the Observable is
     * subscribed, connecting first if the client is not ready. The queue in init uses it after
     * acknowledging, or on its own for purchases that are already acknowledged.
     */
    public Observable<String> consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        PayFlowEnQueueOnSubscribe<String> consume = new PayFlowEnQueueOnSubscribe<>
                (new PayClientConsume<>(billingClient, consumeParams));
        Observable.OnSubscribe<String> onSubscribe = new PayFlowOnSubscribe<>(consume);
        if (billingClient.isReady()) {
            return Observable.create(onSubscribe);
        }
        return connect().flatMap(o -> Observable.create(onSubscribe));
    }


    /**
     * Follows the same pattern as consumePurchase, but for the acknowledge request. In init, the
     * value it emits is passed straight to consumePurchase.
     */
    public Observable<String> acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        PayFlowEnQueueOnSubscribe<String> ackFlow = new PayFlowEnQueueOnSubscribe<>
                (new PayClientAcknowledge<>(billingClient, acknowledgePurchaseParams));
        Observable.OnSubscribe<String> onSubscribe = new PayFlowOnSubscribe<>(ackFlow);
        if (billingClient.isReady()) {
            return Observable.create(onSubscribe);
        }
        return connect().flatMap(o -> Observable.create(onSubscribe));
    }

    /**
     * Looks up one product through queryWithProducts and emits the first entry of the returned
     * list. An empty list makes get(0) throw IndexOutOfBoundsException.
     */
    @Override
    public Observable<SkuDetails> queryWithProduct(String productId) {
        return queryWithProducts(Collections.singletonList(productId))
                .map(new Func1<SkusWrapper, SkuDetails>() {
                    @Override
                    public SkuDetails call(SkusWrapper skusWrapper) {
                        return skusWrapper.skuDetailsList.get(0);
                    }
                });
    }

    @Override
    public Observable<PayResult> startPayWithProduct(final Activity activity, String productId, final String userId) {
        return queryWithProduct(productId)
                .map(skuDetails -> {
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails);
                    if (null != userId && !TextUtils.isEmpty(userId)) {
                        TDSLogger.i("startPayWithProduct userId:" + userId);
                        builder.setObfuscatedAccountId(userId);
                    }

                    BillingResult billingResult = billingClient.launchBillingFlow(activity, builder.build());
                    TDSLogger.i("billingResult:" + billingResult.getDebugMessage() + " code:" + billingResult.getResponseCode());
                    return new PayResult(billingResult);
                });
    }

    /**
     * Wraps each owned in-app purchase in a PurchaseDetails; a null purchases list yields an empty
     * list.
     */
    @Override
    public Observable<List<PurchaseDetails>> queryRestoredPurchases() {
        return queryPurchases("")
                .map(purchasesResult -> {
                    List<PurchaseDetails> spds = new ArrayList<>();
                    if (purchasesResult.getPurchasesList() != null) {
                        for (Purchase p : purchasesResult.getPurchasesList()) {
                            PurchaseDetails spd = new PurchaseDetails.Builder(p).build();
                            spds.add(spd);
                        }
                    }
                    return spds;
                });
    }

    /**
     * Routes purchase updates from Play Billing. OK with a non-null list emits one action per
     * purchase. USER_CANCELED only logs any purchases and emits one action with a null purchase.
     * Every other case, including OK with a null list, queues each PENDING purchase for
     * acknowledge and consume with delay 0, then emits one action with a null purchase.
     * purchaseUpdatePublishSubject must already have been set by init.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            TDSLogger.i("------ purchase success ------");
            for (Purchase purchase : list) {
                TDSLogger.i("purchase success:[" + purchase.toString() + "]");
                purchaseUpdatePublishSubject.onNext(new GooglePurchaseUpdateAction(billingResult, purchase));
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            TDSLogger.i("------ purchase user canceled ------");

            if (list != null) {
                for (Purchase purchase : list) {
                    TDSLogger.i("purchase user other:[" + purchase.toString() + "]");

                }
            }

            purchaseUpdatePublishSubject.onNext(new GooglePurchaseUpdateAction(billingResult, null));
        } else {
            TDSLogger.i("------ handle any other error codes ------" + billingResult.getDebugMessage() + ", code:" + billingResult.getResponseCode());

            if (list != null) {
                for (Purchase purchase : list) {
                    TDSLogger.i("purchase user other:[" + purchase.toString() + "]");
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        acknowledgeAndConsumeSubject.onNext(new ConsumePurchaseAction(purchase, 0));
                    }
                }
            }
            purchaseUpdatePublishSubject.onNext(new GooglePurchaseUpdateAction(billingResult, null));
        }
    }

    @Override
    public void consumePurchaseInBackground(Purchase purchase) {
        TDSLogger.i("consumePurchaseInBackground:" + purchase.getPurchaseToken()
                + " purchase state:" + purchase.getPurchaseState());
        // Only purchases in the PURCHASED state are queued, with no delay; pending or unspecified
        // ones are only logged.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            TDSLogger.i("consumePurchaseInBackground 111");
            acknowledgeAndConsumeSubject.onNext(new ConsumePurchaseAction(purchase, 0));
        }
    }


}
