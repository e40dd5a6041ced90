/*
 * Runs in-app purchases through the Google Play billing client and reports each one to a payment
 * server through a single shared instance. payWithProduct connects, reads the sku, asks the server
 * with checkPay and opens the billing flow. The purchase result comes back on
 * purchaseUpdatePublishSubject; listenToPurchaseUpdate hands it to submitOrder, which uploads the
 * token and consumes the purchase once the server returns status 0. A failed upload goes onto
 * dealLegacyOrderPublishSubject and is retried every five seconds until accepted. init must run
 * first, and the two-argument init is the only place the progress subject that the purchase paths
 * emit to is set.
 */
package com.tds.xdg.pay;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.taptap.reactor.Observable;
import com.taptap.reactor.functions.Func1;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.reactor.subjects.PublishSubject;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.pay.constants.Constants;
import com.tds.xdg.pay.entities.CheckPayResult;
import com.tds.xdg.pay.entities.LegacyOrder;
import com.tds.xdg.pay.entities.SubmitOrderResult;
import com.tds.xdg.pay.entities.InlineWebPayOrderParams;
import com.tds.xdg.pay.entities.InlineWebPayOrderResult;
import com.tds.xdg.pay.entities.InlineWebPayResultInfo;
import com.tds.xdg.pay.entities.XDGPurchaseEventParametersBean;
import com.tds.xdg.pay.models.PaymentService;
import com.tds.xdg.pay.models.TDSInternalOrderUpdateAction;
import com.tds.xdg.pay.models.TDSOrderUpdateAction;
import com.tds.xdg.pay.models.TDSPurchasePrepareAction;
import com.tds.xdg.pay.models.TDSPurchaseUpdateAction;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.WalletManager;
import com.tds.xdg.pay.wallet.entities.OrderInfo;
import com.tds.xdg.pay.wallet.entities.PurchaseDetails;
import com.tds.xdg.pay.wallet.entities.RefundDetails;
import com.tds.xdg.pay.wallet.entities.RefundDetailsWrapper;
import com.tds.xdg.pay.wallet.entities.TDSGlobalSkuDetails;
import com.tds.xdg.pay.wallet.exceptions.NoPaymentCallbackException;
import com.tds.xdg.pay.wallet.google.entities.SkusWrapper;
import com.tds.xdg.pay.wallet.google.models.DealLegacyOrderAction;
import com.tds.xdg.pay.wallet.google.models.GooglePurchaseUpdateAction;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Entry point of the payment component:
 * <b>{@link #init(ComponentConfig)}</b> initializes the component;
 * <b>{@link #queryWithProducts(List)}</b> fetches sku details (price, title, etc.);
 * <b>{@link #checkPay(String, int, long, String)}</b> checks with the server whether payment is allowed;
 * <b>{@link #payWithProduct(Activity, String, TDSGlobalPaymentCallback)}</b> starts a purchase;
 * <b>{@link #lostOrderSupply(TDSGlobalPaymentCallback)}</b> recovers purchases that were not delivered.
 * </p>
 */
public class TDSGlobalPaymentComponent {

    /**
     * Sku type strings for callers; queryAllPurchase maps any type other than the exact in-app
     * string to subscriptions.
     */
    public static class SkuType {
        public static final String TYPE_INAPP = "inapp";
        public static final String TYPE_SUBS = "subs";
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, because class
     * initialization runs only once.
     */
    private static class Holder {
        private static final TDSGlobalPaymentComponent INSTANCE = new TDSGlobalPaymentComponent();
    }

    public static TDSGlobalPaymentComponent getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Result codes passed in TDSGlobalPaymentResult; OK is 0, the same literal the successful
     * upload path in submitOrder reports.
     */
    public static class PaymentResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCEL = 1;
        public static final int ERROR = -1;
        public static final int NETWORK_ERROR = -2;
        public static final int ORDER_ERROR = -3;
        public static final int PURCHASE_FATAL_ERROR = -4;
        public static final int PURCHASE_PROCESSING = 2;
        public static final int PURCHASE_LOST = 3;
    }

    public static class OrderType {
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_REFUND = 1;

        public static final int SUB_TYPE_NORMAL = 0;
        public static final int SUB_TYPE_LOST = 1;
    }

    public static class RepaymentStatus {
        public static final String SUPPLYING = "supplying";
        public static final String REFUND = "refund";
    }

    public ComponentConfig getComponentConfig() {
        return componentConfig;
    }

    /**
     * Set to true by the first init and never reset here; the public entry points check it before
     * touching walletManager or paymentService.
     */
    public boolean initialized = false;

    private PaymentService paymentService;
    private WalletManager walletManager;

    /**
     * Outgoing progress events (prepare start and end, order processing, internal order update)
     * for the caller. It stays null unless the two-argument init was used, and the purchase paths
     * call onNext on it without a null check.
     */
    private PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject = null;
    /**
     * Purchase tokens with an empty Google order id that submitOrder has started to upload.
     * checkPromotion refuses them, and a failed upload removes its token again.
     */
    final private Set<String> promotionTokenSet = new HashSet<>();
    /**
     * Purchase tokens already being handled: lostOrderSupply stores the origin order id, and
     * submitOrder stores an empty string. It is a concurrent map because lostOrderSupply writes to
     * it on a worker thread while submitOrder writes on the main thread. This class only adds
     * entries.
     */
    final private Map<String, String> processingPurchaseMap = new ConcurrentHashMap<>();
    private ComponentConfig componentConfig;

    /**
     * Price and currency of the last sku queried by submitOrder, read back when the server accepts
     * the upload; they keep these defaults until a query succeeds.
     */
    private double skuDetailsPrice = 0.0;
    private String skuDetailsCurrency = "USD";

    /**
     * Receives purchase updates from the wallet manager.
     */
    private PublishSubject<GooglePurchaseUpdateAction> purchaseUpdatePublishSubject = PublishSubject.create();

    /**
     * Held weakly so the component does not keep the paying Activity alive; the same reference
     * object is attached to every event sent to the progress subject.
     */
    private WeakReference<Activity> currentPayActivityReference;
    /**
     * The callback of the purchase in flight. payWithProduct and submitOrder set it, and the
     * terminal branches set it back to null. listenToPurchaseUpdate ignores billing updates while
     * it is null.
     */
    private TDSGlobalPaymentCallback<Object> paymentCallback;
    /**
     * Retry queue for uploads the server did not accept; listenToLegacyOrder feeds each action to
     * submitOrderInternal after a delay.
     */
    private PublishSubject<DealLegacyOrderAction>
            dealLegacyOrderPublishSubject = PublishSubject.create();

    /**
     * The guard makes a second call a no-op, so the two subscriptions below are made only once.
     * The flag is set before the work, and componentConfig.context() must be an Application,
     * otherwise the cast throws.
     */
    public void init(final ComponentConfig componentConfig) {
        if (initialized) {
            return;
        }
        initialized = true;
        walletManager = WalletManager.getInstance((Application) componentConfig.context());
        // The wallet manager publishes billing client purchase updates into this subject, which
        // listenToPurchaseUpdate consumes.
        walletManager.init(purchaseUpdatePublishSubject);
        this.componentConfig = componentConfig;
        paymentService = new PaymentService(this.componentConfig.host());
        listenToPurchaseUpdate();
        listenToLegacyOrder();
    }

    /**
     * The subject is replaced even when the component is already initialized, because only the
     * inner init returns early; later events then go to the new subject.
     */
    public void init(final ComponentConfig componentConfig, PublishSubject<TDSPurchaseUpdateAction> subject) {
        tdsPurchaseUpdatePublishSubject = subject;
        init(componentConfig);
    }

    //handles purchase results delivered by the billing client
    private void listenToPurchaseUpdate() {
        // Updates are handled on the main thread, so the checks and writes of paymentCallback here
        // happen on the same thread as payWithProduct's result handler.
        purchaseUpdatePublishSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((GooglePurchaseUpdateAction action) -> {
                    Purchase purchase = action.purchase;

                    TDSLogger.i("---- listenToPurchaseUpdate ----");
                    if (paymentCallback != null){
                        if (action.billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            TDSLogger.i("listenToPurchaseUpdate BillingResponseCode.OK");
                            // Only a purchase of the product the callback was opened for gets
                            // uploaded. submitOrder is called with isSupplyOrder false, so a token
                            // that is already in processingPurchaseMap is answered with
                            // ORDER_ERROR instead of a second upload.
                            if (paymentCallback.originOrderInfo != null
                                    && paymentCallback.originOrderInfo.productId.equals(purchase.getSku())) {
                                submitOrder(new PurchaseDetails.Builder(purchase).build(), paymentCallback, false);
                            }else{
                                //mismatched product id
                                paymentCallback.onPaymentCallbackReal(
                                        new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.ERROR, "其它错误"),
                                        null
                                );
                            }
                        }else if (action.billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            TDSLogger.i("listenToPurchaseUpdate BillingResponseCode.USER_CANCELED");
                            paymentCallback.onPaymentCallbackReal(
                                    new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.USER_CANCEL, "用户取消"),
                                    null
                            );
                            // Clearing the callback means any later billing update is only logged
                            // until a new payment starts.
                            paymentCallback = null;
                        }else if (action.billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            TDSLogger.i("listenToPurchaseUpdate BillingResponseCode.ITEM_ALREADY_OWNED");
                            // An owned item is treated as an undelivered earlier purchase:
                            // lostOrderSupply finds it in the purchase list and uploads it with
                            // the same callback.
                            lostOrderSupply(paymentCallback);
                        }else{
                            // SERVICE_UNAVAILABLE maps to NETWORK_ERROR, and every other non-OK
                            // code except those handled above maps to ERROR.
                            if (action.billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                                paymentCallback.onPaymentCallbackReal(
                                        new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.NETWORK_ERROR, "网络错误"),
                                        null
                                );
                            }else {
                                paymentCallback.onPaymentCallbackReal(
                                        new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.ERROR, "其它错误"),
                                        null
                                );
                            }

                            TDSLogger.i("listenToPurchaseUpdate BillingResponseCode Other Error");
                            paymentCallback = null;
                        }
                    }else{
                        TDSLogger.i("不该出现的异常");
                    }
                },
                (Throwable e) -> {
                    boolean isNoCallback = e instanceof NoPaymentCallbackException;
                }
                );
    }

    /**
     * Each queued action waits 5 seconds and is then handled on the main thread.
     * submitOrderInternal queues the same order again on failure, so an order keeps being retried
     * about every 5 seconds until the server returns status 0.
     */
    private void listenToLegacyOrder(){
        dealLegacyOrderPublishSubject
                .delay(5l, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action -> {
                    submitOrderInternal(action.legacyOrder);
                },throwable -> {
                    throw new RuntimeException(throwable);
                });
    }

    /**
     * Retry path with no user callback. It re-reads the sku only for its currency code, resubmits
     * with the stored OrderInfo, and on status 0 emits TDSInternalOrderUpdateAction and consumes
     * the purchase. A non-zero status or any error puts a new LegacyOrder with the same data back
     * on the queue.
     */
    private void submitOrderInternal(LegacyOrder legacyOrder) {
        PurchaseDetails purchaseDetails = legacyOrder.purchaseDetails;
        OrderInfo orderInfo = legacyOrder.orderInfo;
        TDSLogger.i("-------begin submitOrderInternal---------");
        walletManager
                .queryWithProduct(purchaseDetails.productId)
                .flatMap(skuDetails -> {
                    return submitOrder(
                            purchaseDetails.orderId,
                            purchaseDetails.purchaseToken,
                            orderInfo.orderType,
                            orderInfo.subOrderType,
                            orderInfo.orderId,
                            purchaseDetails.productId,
                            skuDetails.getPriceCurrencyCode(),
                            orderInfo.gameOrderId,
                            orderInfo.serverId,
                            orderInfo.ext,
                            orderInfo.roleId
                    );
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        submitOrderResult -> {
                            if (submitOrderResult.status == 0){
                                tdsPurchaseUpdatePublishSubject.onNext(new TDSInternalOrderUpdateAction(
                                        currentPayActivityReference,
                                        legacyOrder.orderInfo
                                ));
                                walletManager
                                        .consumePurchaseInBackground(
                                                purchaseDetails.originPurchase
                                        );
                            }else{
                                dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(
                                        new LegacyOrder(orderInfo, purchaseDetails)
                                ));
                            }
                        },
                        (Throwable e) -> {
                            dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(
                                            new LegacyOrder(orderInfo, purchaseDetails)
                                    ));
                        }
                );
    }

    /**
     * Recovers an in-app purchase of paymentCallback.originOrderInfo's product that the store
     * reports as PURCHASED, and uploads it. originOrderInfo must be non-null because the scan
     * reads its productId. Prepare START is emitted first, and END is emitted either when nothing
     * is found or just before the upload.
     */
    public void lostOrderSupply(TDSGlobalPaymentCallback<Object> paymentCallback){
        if(!initialized) {
            TDSLogger.i("------paycomponent not inited------");
            paymentCallback.onPaymentCallbackReal(
                    new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.ERROR, "支付模块未初始化"),
                    null
            );
            // This clears the component's field, not the parameter, so a payment started elsewhere
            // loses its pending callback too.
            this.paymentCallback = null;
            return;
        }

        tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                currentPayActivityReference,
                Constants.PurchasePrepareStage.START));
        OrderInfo originOrderInfo = paymentCallback.originOrderInfo;
        // The purchase query and the scan run on a new thread, which is why processingPurchaseMap
        // is a concurrent map.
        walletManager
                .queryPurchases(BillingClient.SkuType.INAPP)
                .map(purchasesResult -> {
                    PurchaseDetails purchaseDetails = null;

                    if (purchasesResult != null) {
                        List<Purchase> purchases = purchasesResult.getPurchasesList();
                        if (purchases != null) {
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase purchase = purchases.get(i);
                                TDSLogger.i(
                                        "checkPromotion productId:"
                                                + originOrderInfo.productId
                                                + ",state:"
                                                + purchase.getPurchaseState()
                                                + ",orderId:"
                                                + purchase.getOrderId()
                                                + ", purchaseToken:"
                                                + purchase.getPurchaseToken());
                                // Every matching token not yet in the map is recorded with the
                                // origin order id, but the loop keeps overwriting purchaseDetails,
                                // so only the last match in the list is uploaded.
                                if (purchase.getSku().equals(originOrderInfo.productId)
                                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                        && !(
                                           processingPurchaseMap.containsKey(
                                                   purchase.getPurchaseToken()
                                           )
                                        )
                                ){
                                    processingPurchaseMap.put(
                                            purchase.getPurchaseToken(),
                                            String.valueOf(originOrderInfo.orderId)
                                    );
                                    purchaseDetails = new PurchaseDetails.Builder(purchase).build();
                                }
                            }
                        }
                    }
                    if (purchaseDetails == null) {
                        tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                                currentPayActivityReference,
                                Constants.PurchasePrepareStage.END)
                        );
                        // The message "no purchase" is a sentinel the error handler below tests
                        // for, so that this case reports PURCHASE_PROCESSING instead of ERROR.
                        throw new RuntimeException("no purchase");
                    }
                    return purchaseDetails;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (purchaseDetails) -> {
                            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                                    currentPayActivityReference,
                                    Constants.PurchasePrepareStage.END
                            ));
                            // isSupplyOrder is true so that submitOrder's duplicate check does not
                            // reject the token the scan has just put in the map.
                            submitOrder(purchaseDetails, paymentCallback, true);
                        }, (Throwable e) -> {
                            if (e instanceof RuntimeException && "no purchase".equals(e.getMessage())){
                                paymentCallback.onPaymentCallbackReal(
                                        new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.PURCHASE_PROCESSING,
                                                "票据已经使用"),
                                        null
                                );
                            }else{
                                paymentCallback.onPaymentCallbackReal(new TDSGlobalPaymentResult(
                                                TDSGlobalPaymentComponent.PaymentResponseCode.ERROR, "提交订单失败"),
                                        null
                                );
                            }
                            this.paymentCallback = null;
                        }
                );
    }

    /**
     * Public upload path. It needs an initialized component and a callback whose originOrderInfo
     * is non-null. It marks the token, emits PROCESSING, connects and reads the sku to capture the
     * price, then submits. Status 0 reports success with purchase event parameters and consumes
     * the purchase; anything else reports ORDER_ERROR and queues the order for the five-second
     * retry loop.
     */
    public void submitOrder(PurchaseDetails purchaseDetails, TDSGlobalPaymentCallback<Object> paymentCallback, boolean isSupplyOrder) {
        TDSLogger.i("------start submitOrder------");
        TDSLogger.i("isSupplyOrder:" + isSupplyOrder);
        if (!initialized){
            TDSLogger.i("------paycomponent not inited------");
            paymentCallback.onPaymentCallbackReal(
                    new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.ERROR, "支付模块未初始化"),
                    null
            );
            return;
        }else{
            TDSLogger.i("------paycomponent inited------");
        }

        OrderInfo originOrderInfo = paymentCallback.originOrderInfo;

        TDSLogger.i("------ tdsPurchaseUpdatePublishSubject pre ------");
        // A purchase without a Google order id is treated as a promotion purchase; recording its
        // token stops checkPromotion from returning it while the upload is under way.
        if (TextUtils.isEmpty(purchaseDetails.orderId)){
            promotionTokenSet.add(purchaseDetails.purchaseToken);
        }

        //skip purchases already being processed, unless this is a supply order
        if (!isSupplyOrder && processingPurchaseMap.containsKey(purchaseDetails.purchaseToken)) {
            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                    currentPayActivityReference,
                    Constants.PurchasePrepareStage.END
            ));
            paymentCallback.onPaymentCallbackReal(
                    new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.ORDER_ERROR, "订单处理中"),
                    null
            );
            return;
        }else{
            // The put also runs for supply orders, so the origin order id lostOrderSupply stored
            // for the token is overwritten with an empty string.
            processingPurchaseMap.put(purchaseDetails.purchaseToken, "");
        }
        tdsPurchaseUpdatePublishSubject.onNext(new TDSOrderUpdateAction(
                currentPayActivityReference,
                purchaseDetails,
                Constants.OrderStatus.PROCESSING
        ));

        TDSLogger.i("------start submitOrder internal ------");

        // Storing the callback lets listenToPurchaseUpdate keep reporting to it while this upload
        // is in flight; each result branch below clears it again.
        this.paymentCallback = paymentCallback;
        //这边提前连接、查询商品是为了记录下当前价格
        walletManager
                .connect()
                .flatMap(connectResult -> walletManager.queryWithProduct(purchaseDetails.productId))
                .flatMap(skuDetails -> {
                    // Get the price in float and currency code here, update instance variables, callback details later.
                    skuDetailsPrice = new BigDecimal(skuDetails.getPriceAmountMicros())
                            .divide(BigDecimal.valueOf(1000000),2,BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    skuDetailsCurrency = skuDetails.getPriceCurrencyCode();

                    return submitOrder(
                            purchaseDetails.orderId,
                            purchaseDetails.purchaseToken,
                            originOrderInfo.orderType,
                            originOrderInfo.subOrderType,
                            originOrderInfo.orderId,
                            purchaseDetails.productId,
                            skuDetails.getPriceCurrencyCode(),
                            originOrderInfo.gameOrderId,
                            originOrderInfo.serverId,
                            originOrderInfo.ext,
                            originOrderInfo.roleId);
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(submitOrderResult -> {
                    if (submitOrderResult.status == 0) {
                        // Code 0 equals PaymentResponseCode.OK. The event parameters carry the
                        // origin game order id and product with the captured price and currency,
                        // and consumption starts only after the callback has run.
                        paymentCallback.onPaymentCallbackReal(new TDSGlobalPaymentResult(
                                        0, "上传凭证成功"),
                                // Fire an callback to developer.
                                new XDGPurchaseEventParametersBean(
                                        originOrderInfo.gameOrderId,
                                        originOrderInfo.productId,
                                        skuDetailsPrice,
                                        skuDetailsCurrency,
                                        "1"
                                ));
                        walletManager
                                .consumePurchaseInBackground(purchaseDetails.originPurchase);
                    } else {
                        paymentCallback.onPaymentCallbackReal(
                                new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.ORDER_ERROR, "上传凭证失败"),
                                null
                        );
                        // A non-zero server status does not end the purchase: listenToLegacyOrder
                        // retries it through submitOrderInternal, and that path emits
                        // TDSInternalOrderUpdateAction once the server accepts it.
                        dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(
                                new LegacyOrder(
                                        originOrderInfo,
                                        purchaseDetails
                                )
                        ));
                    }
                    this.paymentCallback = null;
                }, e -> {
                    paymentCallback.onPaymentCallbackReal(
                            new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.ORDER_ERROR, "上传凭证失败"),
                            null
                    );
                    dealLegacyOrderPublishSubject.onNext(new DealLegacyOrderAction(
                            new LegacyOrder(
                                    originOrderInfo,
                                    purchaseDetails
                            )
                    ));
                    this.paymentCallback = null;
                    // The token leaves promotionTokenSet only on this error path, so
                    // checkPromotion can return the purchase again. Both non-error outcomes above
                    // leave it in the set.
                    promotionTokenSet.remove(purchaseDetails.purchaseToken);
                }
        );
    }

    /**
     * Finds an unhandled promotion purchase (one without an order id) of the given product.
     *
     * @param productId google inApp productId
     */
    public Observable<PurchaseDetails> checkPromotion(String productId) {
        // Looks only at the first in-app purchase of the product that is PURCHASED and has an
        // empty order id. If that token is in promotionTokenSet, or no purchase matches, the
        // stream fails with "no result", even if a later purchase would qualify.
        return walletManager
                .queryPurchases(BillingClient.SkuType.INAPP)
                .map(purchasesResult -> {
                    if (purchasesResult != null) {
                        List<Purchase> purchases = purchasesResult.getPurchasesList();
                        if (purchases != null) {
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase purchase = purchases.get(i);
                                TDSLogger.i(
                                        "checkPromotion productId:"
                                                + productId
                                                + ",state:"
                                                + purchase.getPurchaseState()
                                                + ",orderId:"
                                                + purchase.getOrderId());
                                if (purchase.getSku().equals(productId)
                                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                        && purchase.getOrderId().equals("")) {
                                    if (promotionTokenSet.contains(purchase.getPurchaseToken())) {
                                        throw new RuntimeException("no result");
                                    }
                                    return new PurchaseDetails.Builder(purchase)
                                            .build();
                                }
                            }
                        }
                    }
                    throw new RuntimeException("no result");
                });
    }

    /**
     * Starts a purchase: it replaces the activity reference, stores the callback, connects, reads
     * the sku, asks the server with checkPay and opens the billing flow. This subscription reports
     * only failures to launch; the purchase outcome arrives later through listenToPurchaseUpdate.
     */
    public void payWithProduct(Activity activity, final String productId, final TDSGlobalPaymentCallback<Object> paymentCallback) {
        if (!initialized){
            paymentCallback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.ERROR, "支付模块未初始化"), null);
            return;
        }

        if(currentPayActivityReference != null){
            // Clearing the old reference object also empties it inside any earlier event that
            // still holds it, so consumers of those events no longer reach the previous Activity.
            currentPayActivityReference.clear();
        }

        currentPayActivityReference = new WeakReference<>(activity);
        this.paymentCallback = paymentCallback;

        walletManager
                .connect()
                .doOnSubscribe(() -> {
                    // Prepare START is emitted when the chain is subscribed, with a fresh weak
                    // reference rather than the field.
                    tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                            new WeakReference<>(activity),
                            Constants.PurchasePrepareStage.START
                    ));
                })
                .flatMap(connectResult -> walletManager.queryWithProduct(productId))
                .flatMap(skuDetails -> checkPay(
                        skuDetails.getPriceCurrencyCode(),
                        0,
                        0L,
                        skuDetails.getSku()
                ))
                .flatMap(checkPayResult -> walletManager.startPayWithProduct(activity, productId, ""))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(billingResult -> {
                    TDSLogger.i("pay with product start");
                    // An OK launch result means the billing UI is open, so nothing is reported and
                    // the callback stays set for listenToPurchaseUpdate.
                    if (billingResult.billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        TDSLogger.i("pay with product error");
                        int resultCode = PaymentResponseCode.ERROR;
                        if (billingResult.billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                            TDSLogger.i("pay with product SERVICE_UNAVAILABLE");
                            resultCode = PaymentResponseCode.NETWORK_ERROR;
                        } else if (billingResult.billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            // At launch an owned item is reported as PURCHASE_PROCESSING, whereas
                            // the same code in a purchase update triggers lostOrderSupply.
                            resultCode = PaymentResponseCode.PURCHASE_PROCESSING;
                        }
                        paymentCallback.onPaymentCallbackReal(
                                new TDSGlobalPaymentResult(resultCode, "启动购买失败:未知错误"),
                                null
                        );
                        this.paymentCallback = null;
                    }
                }, e -> {
                    // Only connection and unknown-host exceptions count as network errors; every
                    // other failure, including a checkPay rejection, reports ERROR with the
                    // exception message appended.
                    if (e instanceof ConnectException || e instanceof UnknownHostException) {
                        paymentCallback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.NETWORK_ERROR, "启动购买失败:" + e.getMessage()), null);
                    } else {
                        paymentCallback.onPaymentCallbackReal(new TDSGlobalPaymentResult(PaymentResponseCode.ERROR, "启动购买失败:" + e.getMessage()), null);
                    }
                    this.paymentCallback = null;
                });
    }

    /**
     * Passes a result through only when its status is 0; any other status becomes a
     * RuntimeException carrying the server's msg, which stops the chain it is part of.
     */
    public Observable<CheckPayResult> checkPay(String currencyCode, int paymentType, long amount, String productId) {
        return paymentService
                .checkPay(currencyCode, paymentType, amount, productId)
                .map(new Func1<CheckPayResult, CheckPayResult>() {
                    @Override
                    public CheckPayResult call(CheckPayResult result) {
                        if (result.status == 0) {
                            return result;
                        }
                        throw new RuntimeException(result.msg);
                    }
                });
    }

    /**
     * Forwards all eleven arguments unchanged in the same order: orderId is the Google order id,
     * and originOrderId is the OrderInfo order id.
     */
    private Observable<SubmitOrderResult> submitOrder(
            String orderId,
            String purchaseToken,
            int orderType,
            int subOrderType,
            long originOrderId,
            String productId,
            String currencyCode,
            String gameOrderId,
            String serverId,
            String ext,
            String roleId) {
        return paymentService.submitOrder(
                orderId,
                purchaseToken,
                orderType,
                subOrderType,
                originOrderId,
                productId,
                currencyCode,
                gameOrderId,
                serverId,
                ext,
                roleId
        );
    }

    /**
     * Queries the sku details (price, title, etc.) of the given products.
     *
     * @param productIds The google inApp productIds
     * @return list of sku details of the products found
     */
    public Observable<List<TDSGlobalSkuDetails>> queryWithProducts(List<String> productIds) {
        // Without initialization it fails at once rather than touching a null walletManager.
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        }

        // Null wrappers and null lists are filtered out, each SkuDetails is wrapped in a
        // TDSGlobalSkuDetails, and toList gathers them in arrival order. If the only wrapper has a
        // null list, the result is an empty list, not an error.
        return walletManager
                .queryWithProducts(productIds)
                .filter(skusWrapper -> (skusWrapper != null && skusWrapper.skuDetailsList != null))
                .map(skusWrapper -> skusWrapper.skuDetailsList)
                .flatMap(new Func1<List<SkuDetails>, Observable<SkuDetails>>() {
                    @Override
                    public Observable<SkuDetails> call(List<SkuDetails> skuDetails) {
                        return Observable.from(skuDetails);
                    }
                }).map((SkuDetails skuDetails) -> (new TDSGlobalSkuDetails.Builder(skuDetails)
                        .build()))
                .toList();
    }

    /**
     * Queries all in-app purchases.
     */
    public Observable<List<PurchaseDetails>> queryAllPurchase() {
        return queryAllPurchase(BillingClient.SkuType.INAPP);
    }

    public Observable<List<PurchaseDetails>> queryAllPurchase(String skuType) {
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        }

        // Any type other than the exact in-app string becomes SUBS, e.g. "foo" queries
        // subscriptions; a null skuType throws on equals.
        skuType = skuType.equals(BillingClient.SkuType.INAPP) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;

        return walletManager
                .queryPurchases(skuType)
                .map(result -> {
                    // A non-OK billing response becomes an error carrying the billing debug
                    // message; an OK response with a null list yields an empty list.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK){
                        throw new RuntimeException(result.getBillingResult().getDebugMessage());
                    }else{
                        List<PurchaseDetails> purchaseDetailsList = new ArrayList<>();
                        if (result.getPurchasesList() != null) {
                            for (Purchase purchase : result.getPurchasesList()) {
                                purchaseDetailsList.add(new PurchaseDetails.Builder(purchase).build());
                            }
                        }
                        return purchaseDetailsList;
                    }
                });
    }

    /**
     * Creates the order of a web pay page's choice with the server.
     */
    public Observable<InlineWebPayOrderResult> createInlinePayOrder(String productKey, String roleId, String serverId,
                                                                    String clientId, String country, String channel,
                                                                    String paymentType, String gameOrderId, String gameExt) {
        // The arguments go into InlineWebPayOrderParams in the order they are declared.
        return paymentService.createInlinePayOrder(new InlineWebPayOrderParams(productKey, roleId, serverId,
                clientId, country, channel, paymentType, gameOrderId, gameExt));
    }

    /**
     * The server's state of a web pay order.
     */
    public Observable<InlineWebPayResultInfo> queryOrderInfo(String clientId, String orderId) {
        return paymentService.queryOrderInfo(clientId, orderId);
    }

    /**
     * Fetches the refund list from the server, then fills in each entry's display price. Product
     * ids of entries whose platform is "Android" are priced through the store; if that query
     * fails, the chain continues with an empty price map instead of failing.
     */
    public Observable<RefundDetailsWrapper> fetchRefundList() {
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        }

        return paymentService.fetchRefundList().flatMap(new Func1<RefundDetailsWrapper, Observable<? extends RefundDetailsWrapper>>() {
            @Override
            public Observable<? extends RefundDetailsWrapper> call(RefundDetailsWrapper refundDetailsWrapper) {
                final String userId = refundDetailsWrapper.userId;
                final List<RefundDetails> refundDetailsList = refundDetailsWrapper.refundDetailsList;
                List<String> productIdList = new ArrayList<>();
                for (int i = 0; i < refundDetailsList.size(); i++){
                    // Only Android entries are queried; entries of other platforms fall through to
                    // the currency-and-amount text in the next step.
                    if (refundDetailsList.get(i).platform.equals("Android")) {
                        productIdList.add(refundDetailsList.get(i).productId);
                    }
                }
                return walletManager
                    .queryWithProducts(productIdList)
                    .map(new Func1<SkusWrapper, RefundDetailsWrapper>() {
                        @Override
                        public RefundDetailsWrapper call(SkusWrapper skusWrapper) {
                            Map<String, String> skuPriceMap = new HashMap<>();
                            if (skusWrapper.skuDetailsList != null) {
                                for (SkuDetails details : skusWrapper.skuDetailsList) {
                                    // The map holds the store's formatted price string per sku,
                                    // not the micros value.
                                    skuPriceMap.put(details.getSku(), details.getPrice());
                                }
                            }
                            return new RefundDetailsWrapper(userId, refundDetailsList, skuPriceMap);
                        }
                    })
                    .onErrorResumeNext(new Func1<Throwable, Observable<? extends RefundDetailsWrapper>>() {
                        @Override
                        public Observable<? extends RefundDetailsWrapper> call(Throwable throwable) {
                            // The store query failing is swallowed here, so every entry gets the
                            // fallback price text.
                            return Observable.just(new RefundDetailsWrapper(userId, refundDetailsList, new HashMap<>()));
                        }
                    });
                }
        }).map(new Func1<RefundDetailsWrapper, RefundDetailsWrapper>() {
            @Override
            public RefundDetailsWrapper call(RefundDetailsWrapper refundDetailsWrapper) {
                final String userId = refundDetailsWrapper.userId;
                final List<RefundDetails> refundDetailsList = refundDetailsWrapper.refundDetailsList;
                final Map<String, String> skuPriceMap = refundDetailsWrapper.skuPriceMap;
                // Each RefundDetails is changed in place: it gets the store price when one is
                // known, otherwise currency, a dollar sign and amount joined, e.g. currency USD
                // and amount 4.99 give "USD$4.99".
                for (int i = 0; i < refundDetailsList.size(); i++){
                    RefundDetails refundDetails = refundDetailsList.get(i);
                    if (skuPriceMap.containsKey(refundDetails.productId)) {
                        refundDetails.price = skuPriceMap.get(refundDetails.productId);
                    }else{
                        refundDetails.price = refundDetails.currency + "$" + refundDetails.amount;
                    }
                }
                return new RefundDetailsWrapper(userId, refundDetailsList, skuPriceMap);
            }
        });
    }
}
