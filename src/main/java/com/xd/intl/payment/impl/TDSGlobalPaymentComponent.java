/*
 * Runs in-app payments through one process-wide instance. It creates a server order, opens the
 * Play Billing purchase, uploads the returned purchase token to the server and only then
 * acknowledges or consumes it. It also answers product, purchase and refund queries, and runs a
 * pay-URL flow driven by an AbsPayTask. Store results arrive through purchaseUpdatePublishSubject
 * into listenToPurchaseUpdate; failed uploads go to dealLegacyOrderPublishSubject and are retried
 * after five seconds. The running flow lives in shared fields such as paymentCallback and
 * currentPayActivityReference, so starting a flow replaces the previous one. init(PublishSubject)
 * must run before the guarded entry points.
 */
package com.xd.intl.payment.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.tracker.XDGTrackerManager;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.tds.xdg.architecture.utils.ActivityUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.RxLoadingTransformer;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.common.widget.AbstractAlertDialog;
import com.tds.xdg.core.widget.TDSToastManager;
import com.xd.intl.common.widget.XDCommonDialog;
import com.xd.intl.payment.api.AbsPayTask;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.tds.xdg.pay.constants.Constants;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.GoogleProductWrapper;
import com.xd.intl.payment.entities.IncompleteTransactionBean;
import com.xd.intl.payment.entities.InlineWebPayResultInfo;
import com.xd.intl.payment.entities.LegacyOrder;
import com.xd.intl.payment.entities.PayResult;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.PurchaseUpdateResult;
import com.xd.intl.payment.entities.PurchasesResultWrapper;
import com.xd.intl.payment.entities.RefundDetails;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.SubmitOrderResult;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.intl.payment.models.ConsumePurchaseParams;
import com.xd.intl.payment.models.DealLegacyOrderAction;
import com.xd.intl.payment.models.PaymentService;
import com.xd.intl.payment.models.TDSInternalOrderUpdateAction;
import com.xd.intl.payment.models.TDSOrderUpdateAction;
import com.tds.xdg.pay.models.TDSPurchasePrepareAction;
import com.tds.xdg.pay.models.TDSPurchaseUpdateAction;
import com.xd.intl.payment.ui.PromotionExchangeDialog;
import com.xd.intl.payment.utils.AlipayApiHelper;
import com.xd.intl.payment.utils.IncompleteTransactionManager;
import com.xd.intl.payment.wallet.GoogleBillingPayImpl;
import com.xd.intl.payment.wallet.PurchaseResultSubscriber;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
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

import kotlin.jvm.functions.Function0;

/**
 * PaymentComponent encapsulates and provides
 * related interfaces for reading, querying
 * and initiating payment processes of product lists
 */
public class TDSGlobalPaymentComponent {

    /**
     * Set once by the private init(). lostOrderSupply, submitOrder, startPaymentProcess,
     * queryWithProducts, fetchRefundList and queryAllPurchase refuse to work while it is false. It
     * is never reset, so a second call to init(PublishSubject) keeps the existing subject
     * subscriptions and only replaces tdsPurchaseUpdatePublishSubject.
     */
    private boolean initialized = false;
    /**
     * Created lazily by getGoogleBillingPayImpl, which also hands it purchaseUpdatePublishSubject.
     * Go through that getter rather than this field, so the wrapper is never used before it is
     * wired to the update stream.
     */
    private GoogleBillingPayImpl googleBillingPay;

    /**
     * Activity of the current flow, held weakly so a finished activity can still be collected.
     * startPaymentProcess and startCNNativePayProcess replace it, and it is passed along in the UI
     * actions pushed to tdsPurchaseUpdatePublishSubject.
     */
    private WeakReference<Activity> currentPayActivityReference;

    /**
     * Network client for order creation, token upload, refund and product requests. It is created
     * by init or, on first use, by getPaymentService.
     */
    private PaymentService paymentService;

    /**
     * Outbound UI event stream supplied by the caller of init. It receives prepare START/END
     * actions around loading, PROCESSING order updates and legacy-order completion. It may be
     * null, so every emission is guarded by a null check.
     */
    private PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject = null;

    /**
     * Callback of the flow currently in progress. startPaymentProcess and submitOrder store it,
     * and listenToPurchaseUpdate, startGooglePay and the promotion dialog read it later. Terminal
     * results set it back to null. A new flow overwrites it, so a late result is reported through
     * whatever callback is stored at that moment.
     */
    private XDGPaymentCallback<Object> paymentCallback;

    /**
     * 促销订单（没有 orderId）的 purchaseToken，避免重复兑换
     */
    private final Set<String> promotionTokenSet = new HashSet<>();

    /**
     * 正在提交凭证的 purchaseToken，避免重复提交
     */
    private final Map<String, String> processingPurchaseMap = new ConcurrentHashMap<>();

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE exactly once, when getInstance
     * first touches Holder, with no explicit locking.
     */
    private static class Holder {
        private static final TDSGlobalPaymentComponent INSTANCE = new TDSGlobalPaymentComponent();
    }

    public static TDSGlobalPaymentComponent getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Price in major currency units and its currency code, taken from the most recent product
     * lookup in submitOrder and read back into the purchase event on success. Because these are
     * instance fields, overlapping submissions share them. The defaults 0 and "USD" apply until an
     * offer price has been found.
     */
    private double skuDetailsPrice = 0;
    private String skuDetailsCurrency = "USD";

    /**
     * Subscribes both internal PublishSubjects exactly once. A PublishSubject delivers only to
     * subscribers present at emission time, so these subscriptions must exist before any billing
     * result or failed upload is emitted, or that event is lost.
     */
    private void init() {
        if (!initialized) {
            initialized = true;
            paymentService = new PaymentService();
            listenToPurchaseUpdate();
            listenToLegacyOrder();
        }
    }

    /**
     * Stores the UI event subject, then runs the one-time initialisation. Calling it again only
     * swaps the subject.
     */
    public void init(PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject) {
        this.tdsPurchaseUpdatePublishSubject = tdsPurchaseUpdatePublishSubject;
        init();
    }

    /**
     * 丢单补货：查询已购买的同一商品，找到后重新提交订单
     * ***/
    public void lostOrderSupply(XDGPaymentCallback<Object> _paymentCallback) {
        // An uninitialised call ends immediately with code -1. The shared paymentCallback is
        // cleared as well, even though this method did not set it.
        if (!initialized) {
            XDLogger.i("------paycomponent not inited------");
            _paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "支付模块未初始化"), null);
            paymentCallback = null;
            return;
        }
        // Every exit path below sends a matching END action. The no-purchase path sends it from
        // inside map, just before throwing.
        if (tdsPurchaseUpdatePublishSubject != null) {
            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                    currentPayActivityReference,
                    Constants.PurchasePrepareStage.START));
            // 让前端开始 loading
        }
        // The product to recover comes from the callback's original order info, so the callback
        // must carry originOrderInfo with a productId.
        XDGOrderInfo orderInfo = _paymentCallback.originOrderInfo;
        // Queries owned one-time (INAPP) purchases on a new thread and looks for a PURCHASED one
        // whose first product id equals the order's product. The loop does not stop at a match, so
        // when several qualify, the last one in the list is used. Unlike checkPromotion, purchases
        // that have an order id also qualify here.
        getGoogleBillingPayImpl().queryPurchases(BillingClient.SkuType.INAPP).
                map(purchasesResultWrapper -> {
                    PurchaseDetails purchaseDetails = null;
                    if (purchasesResultWrapper != null) {
                        List<Purchase> purchases = purchasesResultWrapper.getPurchasesList();
                        for (int i = 0; i < purchases.size(); i++) {
                            Purchase purchase = purchases.get(i);
                            if (purchase != null) {
                                XDLogger.i("checkPromotion productId:" + orderInfo.productId
                                        + ",state:" + purchase.getPurchaseState() +
                                        ",orderId:" + purchase.getOrderId() +
                                        ", purchaseToken:" + purchase.getPurchaseToken());
                                if (purchase.getProducts().get(0).equals(orderInfo.productId)
                                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                ) {
                                    purchaseDetails = new PurchaseDetails.Builder(purchase).build();
                                }
                            }
                        }
                    }
                    // No match is signalled by an XDGError whose message is the NO_PURCHASE
                    // marker. onError recognises that marker and reports code 2 instead of a
                    // generic -1.
                    if (purchaseDetails == null) {
                        if (tdsPurchaseUpdatePublishSubject != null) {
                            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                                    TDSGlobalPaymentComponent.this.currentPayActivityReference,
                                    Constants.PurchasePrepareStage.END
                            ));
                        }
                        throw new XDGError(1028, NO_PURCHASE);
                    } else {
                        return purchaseDetails;
                    }
                }).
                subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<PurchaseDetails>() {

                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@io.reactivex.annotations.NonNull PurchaseDetails purchaseDetails) {
                        // Loading ends before the resubmission, which then emits its own
                        // PROCESSING order action.
                        if (tdsPurchaseUpdatePublishSubject != null) {
                            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                                    currentPayActivityReference,
                                    Constants.PurchasePrepareStage.END));
                        }
                        // Resubmits with isSupplyOrder set to true, which bypasses the
                        // duplicate-token check in submitOrder. Otherwise a token already marked
                        // as processing would be refused with -3.
                        submitOrder(purchaseDetails, _paymentCallback, true);
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // Matching on both the type and the message separates the deliberate
                        // no-purchase signal from other XDGErrors raised by the billing query.
                        if (e instanceof XDGError && NO_PURCHASE.equals(e.getMessage())) {
                            _paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(2, "票据已经使用"), null);
                        } else {
                            _paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "提交订单失败: " + e.getMessage()), null);
                        }
                        // After either result is reported, the stored callback is dropped and the
                        // loading state is ended.
                        paymentCallback = null;
                        if (tdsPurchaseUpdatePublishSubject != null) {
                            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                                    TDSGlobalPaymentComponent.this.currentPayActivityReference,
                                    Constants.PurchasePrepareStage.END
                            ));
                        }
                    }
                });
    }

    /**
     * 上传凭证
     * ***/
    public void submitOrder(PurchaseDetails purchaseDetails, XDGPaymentCallback<Object> _paymentCallback, boolean isSupplyOrder) {
        XDLogger.i("------start submitOrder------ " + "isSupplyOrder:" + isSupplyOrder);
        // Unlike lostOrderSupply, this early exit leaves paymentCallback untouched.
        if (!initialized) {
            XDLogger.i("------pay component not inited------");
            _paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "支付模块未初始化"), null);
            return;
        }
        XDLogger.i("------pay component inited------");
        XDGOrderInfo orderInfo = _paymentCallback.originOrderInfo;
        XDLogger.i("------ tdsPurchaseUpdatePublishSubject " + "pre" + " ------");
        // 促销订单没有 orderId，记录其 token
        if (TextUtils.isEmpty(purchaseDetails.orderId)) {
            // Recording the token makes checkPromotion return an empty result for this purchase.
            // The null-body and onFailure paths below remove it again, so the purchase can be
            // offered later.
            promotionTokenSet.add(purchaseDetails.purchaseToken);
        }
        // 丢单补货不做重复提交校验
        boolean result;
        // Outside supply mode, a token already present in processingPurchaseMap is refused.
        // Otherwise the token is put into the map, and it stays there. A later non-supply call
        // with the same token, for example a repeated purchase update, is therefore answered with
        // -3.
        if (!isSupplyOrder && processingPurchaseMap.containsKey(purchaseDetails.purchaseToken)) {
            result = false;
        } else {
            result = true;
            processingPurchaseMap.put(purchaseDetails.purchaseToken, "");
        }
        // The refusal path ends the loading state and reports -3 without touching paymentCallback,
        // so a flow that is already uploading keeps its callback.
        if (!result) {
            if (tdsPurchaseUpdatePublishSubject != null) {
                tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                        currentPayActivityReference,
                        Constants.PurchasePrepareStage.END));
            }
            _paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-3, "订单处理中"), null);
            return;
        }
        // Tells the UI that the order is PROCESSING before the network work starts.
        if (tdsPurchaseUpdatePublishSubject != null) {
            tdsPurchaseUpdatePublishSubject.onNext(new TDSOrderUpdateAction(
                    currentPayActivityReference,
                    purchaseDetails, Constants.OrderStatus.PROCESSING
            ));
        }
        XDLogger.i("------start submitOrder internal ------");
        // Stored so that other handlers treat this as the current flow. It is cleared once the
        // upload has a result.
        paymentCallback = _paymentCallback;
        // Looks the product up again only to capture its price for the purchase event, then
        // uploads the token. The upload uses the order info's own productId and orderId (the
        // server trade number set in startPaymentProcess), together with the purchase's token and
        // store order id.
        getGoogleBillingPayImpl().queryWithProduct(purchaseDetails.productId).
                flatMapObservable(new Function<GoogleProductDetails, ObservableSource<SubmitOrderResult>>() {
                    @Override
                    public ObservableSource<SubmitOrderResult> apply(@io.reactivex.annotations.NonNull GoogleProductDetails googleProductDetails) throws Exception {
                        if (googleProductDetails != null) {
                            GoogleProductDetails.GoogleOneTimePurchaseOfferDetails googleOneTimePurchaseOfferDetails = googleProductDetails.getGoogleOneTimePurchaseOfferDetails();
                            if (googleOneTimePurchaseOfferDetails != null) {
                                // Prices arrive in micros. Dividing by 1,000,000 to two decimals
                                // with HALF_UP turns 4990000 into 4.99, and 1235000 into 1.24
                                // because 1.235 rounds up. When there is no offer, the values from
                                // the previous lookup stay in the fields.
                                BigDecimal costAmountMicros = new BigDecimal(googleOneTimePurchaseOfferDetails.getPriceAmountMicros());
                                skuDetailsPrice = costAmountMicros.divide(BigDecimal.valueOf(1000000L), 2, RoundingMode.HALF_UP).doubleValue();
                                skuDetailsCurrency = googleOneTimePurchaseOfferDetails.getPriceCurrencyCode();
                            }
                        }
                        return uploadPayCertificate(
                                orderInfo.gameOrderId,
                                orderInfo.productId,
                                purchaseDetails.purchaseToken,
                                orderInfo.orderId,
                                purchaseDetails.orderId,
                                orderInfo.orderType,
                                orderInfo.serverId,
                                orderInfo.roleId,
                                orderInfo.ext
                        );
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<SubmitOrderResult>() {
                    @Override
                    public void onSuccess(SubmitOrderResult data) {
                        // On server success the upload is logged and code 0 is reported with the
                        // event bean. Only after that is the purchase acknowledged or consumed, so
                        // a token the server did not confirm is never consumed on this path.
                        if (data != null) {
                            if (data.isSuccess) {
                                PaymentLogger.getInstance().uploadPurchaseTokenSuccess(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId);
                                // Quantity defaults to "1" when the details were not built from a
                                // store Purchase object; otherwise it comes from
                                // Purchase.getQuantity.
                                String quantity = "1";
                                if (purchaseDetails.originPurchase != null) {
                                    quantity = String.valueOf(purchaseDetails.originPurchase.getQuantity());
                                }
                                _paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(0, "上传凭证成功"),
                                        new XDGPurchaseEventParametersBean(
                                                orderInfo.gameOrderId,
                                                orderInfo.productId,
                                                skuDetailsPrice,
                                                skuDetailsCurrency,
                                                quantity
                                        ));
                                // ConsumePurchaseParams carries the server trade number, the store
                                // order id, the token, the purchase state, the product id and the
                                // acknowledged flag.
                                getGoogleBillingPayImpl().acknowledgeOrConsumePurchase(new ConsumePurchaseParams(
                                        orderInfo.orderId,
                                        purchaseDetails.orderId,
                                        purchaseDetails.purchaseToken,
                                        purchaseDetails.purchaseState,
                                        purchaseDetails.productId,
                                        purchaseDetails.isAcknowledged
                                ));
                            } else {
                                // isSuccess false is treated like a failed upload: code -3 is
                                // reported, then the order is queued on
                                // dealLegacyOrderPublishSubject for another attempt five seconds
                                // later.
                                PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId, "-1", "submitOrderResult's isSuccess value is false");
                                _paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-3, "上传凭证失败"), null);
                                // 如果失败了，交给丢单补货链路去完成提交
                                dealLegacyOrderPublishSubject.onNext(
                                        new DealLegacyOrderAction(new LegacyOrder(
                                                orderInfo,
                                                purchaseDetails
                                        ))
                                );
                            }
                        } else {
                            PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId, "-1", "submitOrderResult is null");
                            _paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-3, "上传凭证失败"), null);
                            // 如果失败了，交给丢单补货链路去完成提交
                            dealLegacyOrderPublishSubject.onNext(
                                    new DealLegacyOrderAction(new LegacyOrder(
                                            orderInfo,
                                            purchaseDetails
                                    ))
                            );
                            // A null body also releases the promotion token, so checkPromotion can
                            // offer this purchase again.
                            paymentCallback = null;
                            promotionTokenSet.remove(purchaseDetails.purchaseToken);
                        }
                        // Every onSuccess outcome ends the flow, so the stored callback is dropped
                        // here.
                        paymentCallback = null;
                    }

                    @Override
                    public void onFailure(int httpCode, XDGError e) {
                        // The XDGError's code and message go to the payment logger before the user
                        // sees the -3 result.
                        String status = String.valueOf(e.getCode());
                        String message = e.getMessage();
                        PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId, status, message);
                        _paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-3, "上传凭证失败"), null);
                        // 如果失败了，交给丢单补货链路去完成提交
                        dealLegacyOrderPublishSubject.onNext(
                                new DealLegacyOrderAction(new LegacyOrder(
                                        orderInfo,
                                        purchaseDetails
                                ))
                        );
                        // As with a null body, a failure releases the promotion token and ends the
                        // flow. The queued retry then continues without any callback.
                        paymentCallback = null;
                        promotionTokenSet.remove(purchaseDetails.purchaseToken);
                    }
                }));
    }

    /**
     * Looks for an out-of-app promotional purchase of productId: an owned INAPP purchase in
     * PURCHASED state with an empty order id. The first such purchase decides the result. If its
     * token is already in promotionTokenSet, an empty PurchaseDetails is returned instead. No
     * match also yields the empty value, so the Single fails only when the billing query fails. It
     * runs without the initialized check.
     */
    public Single<PurchaseDetails> checkPromotion(String productId) {
        return getGoogleBillingPayImpl().queryPurchases(BillingClient.SkuType.INAPP).
                        map(new Function<PurchasesResultWrapper, PurchaseDetails>() {
                    @Override
                    public PurchaseDetails apply(@io.reactivex.annotations.NonNull PurchasesResultWrapper purchasesResultWrapper) throws Exception {
                        PurchaseDetails purchaseDetails = null;
                        if (purchasesResultWrapper != null) {
                            List<Purchase> purchases = purchasesResultWrapper.getPurchasesList();
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase purchase = purchases.get(i);
                                XDLogger.i("checkPromotion productId:" + productId
                                        + ",state:" + purchase.getPurchaseState() +
                                        ",orderId:" + purchase.getOrderId());
                                if (purchase.getProducts().get(0).equals(productId)
                                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                        && TextUtils.isEmpty(purchase.getOrderId())
                                ) {
                                    // 说明存在有应用外的促销订单
                                    if (!(promotionTokenSet.contains(purchase.getPurchaseToken()))) {
                                        purchaseDetails = new PurchaseDetails.Builder(purchase).build();
                                    } else {
                                        purchaseDetails = PurchaseDetails.empty();
                                    }
                                    break;
                                }
                            }
                        }
                        if (purchaseDetails == null) {
                            purchaseDetails = PurchaseDetails.empty();
                        }
                        return purchaseDetails;
                    }
                });
    }

    /**
     * 开始支付流程：查询商品详情、创建内部订单、检查促销订单，然后拉起 Google 支付
     *
     * @param activity 当前activity
     */
    public void startPaymentProcess(Activity activity, String productId, XDGPaymentCallback<Object> _paymentCallback) {
        // An uninitialised call is logged as a payment failure and answered with -1 before any
        // state is stored.
        if (!initialized) {
            PaymentLogger.getInstance().paymentFailed("-1", "payment module not initialized yet");
            _paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "支付模块未初始化"), null);
            return;
        }
        // Replaces the previous activity reference and callback. From here on, this call is the
        // flow that the purchase-update listener reports to.
        if (currentPayActivityReference != null) {
            currentPayActivityReference.clear();
        }
        currentPayActivityReference = new WeakReference<>(activity);
        paymentCallback = _paymentCallback;
        XDGOrderInfo orderInfo = _paymentCallback.originOrderInfo;
        // The bean is built now, but it is registered with IncompleteTransactionManager only when
        // the billing screen is about to open, after its trade number has been filled in below.
        IncompleteTransactionBean incompleteTransactionBean = new IncompleteTransactionBean(orderInfo);
        // The chain runs the product lookup, then server order creation with the store price, then
        // the promotion check, all on the io scheduler. Results are delivered on the main thread.
        getGoogleBillingPayImpl().queryWithProduct(productId).
                flatMapObservable(new Function<GoogleProductDetails, ObservableSource<CheckPayResult>>() {
                    @io.reactivex.annotations.NonNull
                    @Override
                    public ObservableSource<CheckPayResult> apply(@io.reactivex.annotations.NonNull GoogleProductDetails googleProductDetails) throws Exception {
                        // The defaults "USD", "0" and "0" are sent when the lookup returns no
                        // one-time offer, so an order is still created with those values.
                        String currencyCode = "USD";
                        String salePrice = "0";
                        String costAmountMicros = "0";
                        if (googleProductDetails != null) {
                            GoogleProductDetails.GoogleOneTimePurchaseOfferDetails googleOneTimePurchaseOfferDetails = googleProductDetails.getGoogleOneTimePurchaseOfferDetails();
                            if (googleOneTimePurchaseOfferDetails != null) {
                                currencyCode = googleOneTimePurchaseOfferDetails.getPriceCurrencyCode();
                                salePrice = googleOneTimePurchaseOfferDetails.getFormattedPrice();
                                costAmountMicros = String.valueOf(googleOneTimePurchaseOfferDetails.getPriceAmountMicros());
                            }
                        }
                        // Passes channel 2 and account mode 0 as fixed values, along with the
                        // current user's id, the logger's event session id, and the store's
                        // formatted price and micros as strings.
                        return createInternalOrder(orderInfo.roleId, orderInfo.serverId, 2, currencyCode, orderInfo.orderType, orderInfo.gameOrderId, 0, orderInfo.productId, orderInfo.ext, GlobalUserStore.INSTANCE.getCurrentXDUser().getId(), orderInfo.orderId, PaymentLogger.getInstance().getEvent_session_id(), salePrice, costAmountMicros);
                    }
                }).flatMapSingle(new Function<CheckPayResult, SingleSource<PurchaseDetails>>() {
                    @io.reactivex.annotations.NonNull
                    @Override
                    public SingleSource<PurchaseDetails> apply(@io.reactivex.annotations.NonNull CheckPayResult checkPayResult) throws Exception {
                        // The server trade number replaces originOrderInfo.orderId, so the later
                        // token upload uses the server's number. It is also stored in the
                        // incomplete-transaction bean and in the logger.
                        if (checkPayResult != null) {
                            // 拿到 tradeNo，加入到实体订单中
                            incompleteTransactionBean.setXdTradeNo(checkPayResult.tradeNo);
                            if (_paymentCallback.originOrderInfo != null) {
                                _paymentCallback.originOrderInfo.orderId = checkPayResult.tradeNo;
                            }
                            PaymentLogger.getInstance().setPaymentProcessTradeNo(checkPayResult.tradeNo);
                            PaymentLogger.getInstance().orderCreateSuccess();
                            // The promotion result decides the next step in onNext.
                            return checkPromotion(productId);
                        } else {
                            PaymentLogger.getInstance().orderCreateFailed("-1", "error create internal order, checkPayResult is null");
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<PurchaseDetails>() {

                    @Override
                    protected void onStart() {
                        // Called once on subscription, before any network step emits, so the
                        // loading state starts first. A fresh weak reference to the same activity
                        // is sent, not the shared field.
                        XDLogger.i("startPaymentProcess ---> onStart");
                        super.onStart();
                        if (tdsPurchaseUpdatePublishSubject != null) {
                            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                                    new WeakReference<>(activity),
                                    Constants.PurchasePrepareStage.START));
                        }
                    }

                    @Override
                    public void onNext(PurchaseDetails purchaseDetails) {
                        XDLogger.i("startPaymentProcess ---> onNext " + purchaseDetails);
                        // A purchase object in the result means an unclaimed promotional purchase
                        // exists, so the user is asked to claim it instead of buying again.
                        // Otherwise the transaction is recorded as incomplete and the billing
                        // screen is opened.
                        if (purchaseDetails != null && purchaseDetails.originPurchase != null) {
                            showPromotionExchangeDialog(activity, purchaseDetails);
                        } else {
                            IncompleteTransactionManager.getInstance().addTransaction(incompleteTransactionBean);
                            if (_paymentCallback != null) {
                                // The callback keeps the bean so the cancel and failure branches
                                // of listenToPurchaseUpdate can remove it from
                                // IncompleteTransactionManager.
                                _paymentCallback.currentIncompleteTransactionBean = incompleteTransactionBean;
                            }
                            startGooglePay(activity, productId);
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        XDLogger.e("startPaymentProcess ---> onError: " + e);
                        // Connection and DNS failures map to -2. Everything else, including server
                        // errors from order creation, maps to -1.
                        if (e instanceof ConnectException || e instanceof UnknownHostException) {
                            // 网络问题
                            _paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-2, "启动购买失败:" + e.getMessage()), null);
                        } else {
                            _paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "启动购买失败:" + e.getMessage()), null);
                        }
                        paymentCallback = null;
                        if (tdsPurchaseUpdatePublishSubject != null) {
                            tdsPurchaseUpdatePublishSubject.onNext(new TDSPurchasePrepareAction(
                                    new WeakReference<>(activity),
                                    Constants.PurchasePrepareStage.END));
                        }
                    }

                    @Override
                    public void onComplete() {
                        XDLogger.i("startPaymentProcess ---> onComplete");
                    }
                });
    }

    /**
     * 创建内部订单
     **/
    public Observable<CheckPayResult> createInternalOrder(String roleId, String serverId, int payChannel, String currencyCode, int orderType, String code, int accountMode, String productId, String ext, String custId, String orderId, String eventSessionId, String salePrice, String costAmountMicros) {
        // Counts an order-creation attempt in the payment logger before the request is made. This
        // also happens for the CN native path.
        PaymentLogger.getInstance().createOrder();
        Observable<CheckPayResult> ret = getPaymentService().createInternalOrder(roleId, serverId, payChannel, currencyCode, orderType, code,
                accountMode, productId, ext, custId, orderId, eventSessionId, salePrice, costAmountMicros);
        // The error handler only logs: it re-emits the same throwable, so subscribers receive the
        // original error. An XDGError is logged with its code and debug message; anything else is
        // logged with -1 and its message.
        ret = ret.onErrorResumeNext(new Function<Throwable, ObservableSource<? extends CheckPayResult>>() {
            @Override
            public ObservableSource<? extends CheckPayResult> apply(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                XDLogger.e("createInternalOrder error: " + throwable.getMessage());
                if (throwable instanceof XDGError) {
                    XDGError error = (XDGError) throwable;
                    PaymentLogger.getInstance().orderCreateFailed(Integer.toString(error.getCode()), error.getDetailDebugMsg());
                } else {
                    PaymentLogger.getInstance().orderCreateFailed("-1", throwable.getMessage());
                }
                return Observable.error(throwable);
            }
        });
        return ret;
    }

    /**
     * Asks whether to claim the promotional purchase. Both buttons read the paymentCallback field
     * as it is at click time, not a value captured when the dialog opened.
     */
    private void showPromotionExchangeDialog(Activity activity, PurchaseDetails purchaseDetails) {
        try {
            PromotionExchangeDialog.newInstance(Res.getStringValue(activity, "tds_promotion_exchange_title"),
                    Res.getStringValue(activity, "tds_promotion_exchange_desc"),
                    Res.getStringValue(activity, "tds_cancel_claim"),
                    Res.getStringValue(activity, "tds_button_confirm"),
                    new AbstractAlertDialog.AlertClickCallback() {
                        @Override
                        public void onCloseClick() {

                        }

                        @Override
                        public void onLeftClick() {
                            // Declining reports code 1, the same code as a cancelled billing flow,
                            // and leaves the callback stored.
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(1, "用户取消"), null);
                        }

                        @Override
                        public void onRightClick() {
                            // Marks originOrderInfo as a promotion, then submits the existing
                            // purchase through the normal duplicate-checked path instead of
                            // starting a new billing flow.
                            if (paymentCallback.originOrderInfo != null) {
                                paymentCallback.originOrderInfo.promotion = true;
                            }
                            getInstance().submitOrder(purchaseDetails, paymentCallback, false);
                        }
                    }).show(activity.getFragmentManager(), PromotionExchangeDialog.TAG);
        } catch (Exception e) {
            // If the dialog cannot be created or shown, any visible toast is dismissed and the
            // exception message is logged.
            TDSToastManager.instance().dismiss();
            XDLogger.e(e.getMessage());
        }
    }

    /**
     * Launches the store purchase screen. A successful launch only logs; the purchase outcome
     * arrives later through purchaseUpdatePublishSubject and listenToPurchaseUpdate.
     */
    private void startGooglePay(Activity activity, String productId) {
        getGoogleBillingPayImpl().startPayWithProduct(activity, productId, "").
                subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<PayResult>() {
                    @Override
                    public void onSuccess(PayResult payResult) {
                        XDLogger.i("pay with product start");
                        // Launch failures map SERVICE_UNAVAILABLE to -2, ITEM_ALREADY_OWNED to 2
                        // and every other non-OK code to -1, and each of them ends the flow.
                        if (payResult.billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            XDLogger.i("pay with product error");
                            // 启动支付失败了
                            int statusCode;
                            if (payResult.billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                                statusCode = -2;
                                XDLogger.i("pay with product " + "SERVICE_UNAVAILABLE");
                            } else if (payResult.billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                statusCode = 2;
                            } else {
                                statusCode = -1;
                            }
                            // The message text is the same for all three codes. showPurchaseResult
                            // later picks the user-facing text from the code.
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(statusCode, "启动购买失败:未知错误"), null);
                            paymentCallback = null;
                        } else {
                            // 开始拉起google支付
                            PaymentLogger.getInstance().callPaymentPage();
                        }
                    }

                    // Errors from the launch call itself use the same -2/-1 split as
                    // startPaymentProcess, and they also end the flow.
                    @Override
                    public void onError(Throwable e) {
                        //启动付费失败
                        if (e instanceof ConnectException || e instanceof UnknownHostException) {
                            // 网络问题
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-2, "启动购买失败:" + e.getMessage()), null);
                        } else {
                            paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "启动购买失败:" + e.getMessage()), null);
                        }
                        paymentCallback = null;
                    }

                });
    }

    /**
     * Logs the upload attempt, then calls the service with the constants 2 and 0 placed around
     * cpNo. Callers pass the game order id as cpNo, the server trade number as tradeNo and the
     * store order id as orderId.
     */
    public Observable<SubmitOrderResult> uploadPayCertificate(String cpNo, String productId, String token, String tradeNo, String orderId, int orderType, String serverId, String roleId, String ext) {
        PaymentLogger.getInstance().uploadPurchaseToken(productId, tradeNo, orderId);
        return getPaymentService().uploadPayCertificate(2, cpNo, 0,
                productId, token, tradeNo, orderId, orderType, serverId, roleId, ext);
    }

    /**
     * Returns store product details for the given ids as one list. The billing wrapper answers
     * with either a ProductDetails or a SkuDetails wrapper. Both are converted element by element
     * into GoogleProductDetails, and any other wrapper type fails with a -1 XDGError.
     */
    public Single<List<GoogleProductDetails>> queryWithProducts(List<String> list) {
        if (!initialized) {
            return Single.error(new RuntimeException("支付模块未初始化"));
        } else {
            return getGoogleBillingPayImpl().queryWithProducts(list)
                    .filter(new Predicate<GoogleProductWrapper>() {
                        @Override
                        public boolean test(@io.reactivex.annotations.NonNull GoogleProductWrapper googleProductWrapper) throws Exception {
                            return googleProductWrapper != null;
                        }
                    })
                    .flatMapSingle(new Function<GoogleProductWrapper, SingleSource<List<GoogleProductDetails>>>() {
                        @Override
                        public SingleSource<List<GoogleProductDetails>> apply(@io.reactivex.annotations.NonNull GoogleProductWrapper googleProductWrapper) throws Exception {
                            if (googleProductWrapper instanceof GoogleProductWrapper.ProductDetailsWrapper) {
                                return Observable.fromIterable(((GoogleProductWrapper.ProductDetailsWrapper) googleProductWrapper).getList())
                                        .map(new Function<ProductDetails, GoogleProductDetails>() {
                                            @Override
                                            public GoogleProductDetails apply(@io.reactivex.annotations.NonNull ProductDetails details) throws Exception {
                                                return GoogleProductDetails.newBuilder(details).build();
                                            }
                                        }).toList();
                            } else if (googleProductWrapper instanceof GoogleProductWrapper.SkuDetailsWrapper) {
                                return Observable.fromIterable(((GoogleProductWrapper.SkuDetailsWrapper) googleProductWrapper).getList())
                                        .map(new Function<SkuDetails, GoogleProductDetails>() {
                                            @Override
                                            public GoogleProductDetails apply(@io.reactivex.annotations.NonNull SkuDetails details) throws Exception {
                                                return GoogleProductDetails.newBuilder(details).build();
                                            }
                                        }).toList();
                            }
                            return Single.error(new XDGError(-1,
                                    "queryWithProducts error, return unknown type: " + googleProductWrapper.toString()));
                        }
                    });
        }
    }

    /**
     * Fetches the refund list from the server, then asks the store for prices of the matching
     * products and writes a display price into each entry.
     */
    public Observable<RefundDetailsWrapper> fetchRefundList() {
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        } else {
            return getPaymentService().fetchRefundList()
                    .flatMap(new Function<RefundDetailsWrapper, ObservableSource<? extends RefundDetailsWrapper>>() {
                        @Override
                        public ObservableSource<? extends RefundDetailsWrapper> apply(@io.reactivex.annotations.NonNull RefundDetailsWrapper refundDetailsWrapper) throws Exception {
                            List<RefundDetails> list = refundDetailsWrapper.refundDetailsList;
                            List<String> productIds = new ArrayList<>();
                            // Only entries whose platform is 2 get a store lookup. All other
                            // entries fall back to the currency-plus-amount text below.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).platform == 2) {
                                    productIds.add(list.get(i).productId);
                                }
                            }
                            return getGoogleBillingPayImpl().queryWithProducts(productIds)
                                    .flatMapObservable(new Function<GoogleProductWrapper, ObservableSource<? extends RefundDetailsWrapper>>() {
                                        @Override
                                        public ObservableSource<? extends RefundDetailsWrapper> apply(@io.reactivex.annotations.NonNull GoogleProductWrapper googleProductWrapper)
                                                throws Exception {
                                            // Maps product id to the store's formatted price. A
                                            // ProductDetails without a one-time offer maps to "0".
                                            Map<String, String> skuPriceMap = new HashMap<>();
                                            if (googleProductWrapper instanceof GoogleProductWrapper.ProductDetailsWrapper) {
                                                List<ProductDetails> detailsList = ((GoogleProductWrapper.ProductDetailsWrapper) googleProductWrapper).getList();
                                                for (ProductDetails details : detailsList) {
                                                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                                                    if (offerDetails != null) {
                                                        skuPriceMap.put(details.getProductId(), offerDetails.getFormattedPrice());
                                                    } else {
                                                        skuPriceMap.put(details.getProductId(), "0");
                                                    }
                                                }
                                            } else if (googleProductWrapper instanceof GoogleProductWrapper.SkuDetailsWrapper) {
                                                List<SkuDetails> detailsList = ((GoogleProductWrapper.SkuDetailsWrapper) googleProductWrapper).getList();
                                                for (SkuDetails details : detailsList) {
                                                    skuPriceMap.put(details.getSku(), details.getPrice());
                                                }
                                            }
                                            return Observable.just(new RefundDetailsWrapper(list, skuPriceMap));
                                        }
                                    }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends RefundDetailsWrapper>>() {
                                        @Override
                                        public ObservableSource<? extends RefundDetailsWrapper> apply(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                                            return Observable.just(new RefundDetailsWrapper(list, new HashMap<>()));
                                        }
                                    });
                        }
                    }).map(new Function<RefundDetailsWrapper, RefundDetailsWrapper>() {
                        @Override
                        public RefundDetailsWrapper apply(@io.reactivex.annotations.NonNull RefundDetailsWrapper refundDetailsWrapper) throws Exception {
                            List<RefundDetails> list = refundDetailsWrapper.refundDetailsList;
                            Map<String, String> skuPriceMap = refundDetailsWrapper.skuPriceMap;
                            for (int i = 0; i < list.size(); i++) {
                                RefundDetails details = list.get(i);
                                // The store price is used when known. Otherwise the text is the
                                // currency, a dollar sign and the refund amount, so currency "USD"
                                // with amount 9.99 gives "USD$9.99". The entries are changed in
                                // place and wrapped again with the same map.
                                if (skuPriceMap.containsKey(details.productId)) {
                                    details.price = skuPriceMap.get(details.productId);
                                } else {
                                    details.price = details.currency + "$" + details.refundAmount;
                                }
                            }
                            return new RefundDetailsWrapper(list, skuPriceMap);
                        }
                    });
        }
    }

    /**
     * 查询所有的消耗型/非消耗型的购买历史列表
     * **/
    public Observable<List<PurchaseDetails>> queryAllPurchase() {
        return queryAllPurchase(BillingClient.SkuType.INAPP);
    }

    /**
     * Any skuType other than INAPP is treated as SUBS. A non-OK billing response becomes a
     * RuntimeException carrying the billing debug message. On OK, every returned Purchase is
     * wrapped in PurchaseDetails, so an empty list is a valid result.
     */
    public Observable<List<PurchaseDetails>> queryAllPurchase(@BillingClient.SkuType String skuType) {
        if (!initialized) {
            return Observable.error(new RuntimeException("支付模块未初始化"));
        } else {
            if (!skuType.equals(BillingClient.SkuType.INAPP)) {
                skuType = BillingClient.SkuType.SUBS;
            } else {
                skuType = BillingClient.SkuType.INAPP;
            }
            return getGoogleBillingPayImpl().queryPurchases(skuType)
                    .flatMapObservable(new Function<PurchasesResultWrapper, ObservableSource<? extends List<PurchaseDetails>>>() {
                        @Override
                        public ObservableSource<? extends List<PurchaseDetails>> apply(@io.reactivex.annotations.NonNull PurchasesResultWrapper purchasesResultWrapper) {
                            if (purchasesResultWrapper.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                List<PurchaseDetails> purchaseDetailsList = new ArrayList<>();
                                for (Purchase purchase : purchasesResultWrapper.getPurchasesList()) {
                                    PurchaseDetails tdsPurchase = new PurchaseDetails.Builder(purchase).build();
                                    purchaseDetailsList.add(tdsPurchase);
                                }
                                return Observable.just(purchaseDetailsList);
                            } else
                                return Observable.error(new RuntimeException(purchasesResultWrapper.getBillingResult().getDebugMessage()));
                        }
                    });
        }
    }

    /**
     * Creates an order through the service without the logging and error reporting that
     * createInternalOrder adds, and without the initialized check.
     */
    public Observable<CheckPayResult> createInlinePayOrder(String roleId, String serverId, int payChannel, String currencyCode, int orderType, String code, int accountMode, String productId, String ext, String custId, String orderId, String eventSessionId, String salePrice, String costAmountMicros) {
        return getPaymentService().createInlinePayOrder(roleId, serverId, payChannel, currencyCode, orderType, code,
                accountMode, productId, ext, custId, orderId, eventSessionId, salePrice, costAmountMicros);
    }

    public Observable<InlineWebPayResultInfo> queryOrderStatus(String orderId) {
        return getPaymentService().queryOrderStatus(orderId);
    }

    /**
     * Joins the ids with commas and no spaces, so [a, b, c] becomes "a,b,c". A null or empty list
     * sends an empty string.
     */
    public Observable<List<ProductSkuInfo>> queryGameProductSkuInfo(List<String> productIds, String appId) {
        String ids = "";
        if (productIds != null && productIds.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < productIds.size(); i++) {
                sb.append(productIds.get(i));
                if (i != productIds.size() - 1) {
                    sb.append(",");
                }
            }
            ids = sb.toString();
        }
        return getPaymentService().queryGameProductSkuInfo(ids, appId);
    }

    /**
     * Delegates the upload of stored incomplete transactions to IncompleteTransactionManager, with
     * no initialized check here.
     */
    public void checkIncompleteTransaction4Upload() {
        IncompleteTransactionManager.getInstance().checkIncompleteTransaction4Upload();
    }

    /**
     * Acknowledges or consumes a purchase outside any payment flow. It passes uid in the position
     * where the flow methods pass the server trade number, and uses the purchase's first product
     * id. Any exception, including one from the Purchase accessors, is logged as a warning and
     * swallowed.
     */
    public void consumeGooglePurchaseInBackground(String uid, Purchase purchase) {
        try {
            // 后台静默确认/消耗该购买
            getGoogleBillingPayImpl().acknowledgeOrConsumePurchase(
                    new ConsumePurchaseParams(uid,
                            purchase.getOrderId(),
                            purchase.getPurchaseToken(),
                            purchase.getPurchaseState(),
                            purchase.getProducts().get(0),
                            purchase.isAcknowledged()));
        } catch (Exception e) {
            XDLogger.w("IncompleteTransactionManager consumeGooglePurchaseInBackground error: " + e.getMessage());
        }
    }

    /**
     * Google 购买结果更新
     * **/
    private final PublishSubject<PurchaseUpdateResult> purchaseUpdatePublishSubject = PublishSubject.create();

    /**
     * Marker message that lets lostOrderSupply's onError tell its own no-match error apart from
     * other XDGErrors.
     */
    private static final String NO_PURCHASE = "no purchase";

    /**
     * Handles store purchase results on the main thread. A success is submitted only when a
     * callback is active and its productId equals the purchase's first product; otherwise it is
     * reported as -1 without clearing the callback. Cancel and ordinary failures drop the
     * incomplete transaction and end the flow, and ITEM_ALREADY_OWNED starts lostOrderSupply.
     */
    private void listenToPurchaseUpdate() {
        purchaseUpdatePublishSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PurchaseResultSubscriber(new Callback<PurchaseUpdateResult>() {
                    @Override
                    public void onCallback(PurchaseUpdateResult target, XDGError error) {
                        XDLogger.i("---- listenToPurchaseUpdate ----");
                        Purchase purchase = target.getPurchases();
                        if (purchase != null) {
                            // The store order id is recorded for logging before the result kind is
                            // checked, so it is kept for failures too.
                            PaymentLogger.getInstance().setPaymentProcessBankTradeNo(purchase.getOrderId());
                        }
                        if (target instanceof PurchaseUpdateResult.Success) {
                            PaymentLogger.getInstance().receivePurchaseToken();
                            // The product match is what ties an update to the current flow. An
                            // update for a different product, for example a purchase that finishes
                            // after another flow has started, is not submitted here.
                            if (purchase != null && paymentCallback != null
                                    && paymentCallback.originOrderInfo != null
                                    && paymentCallback.originOrderInfo.productId.equals(purchase.getProducts().get(0))
                            ) {
                                if (EnvHelper.isLogDebuggable()) {
                                    XDLogger.d("update action --> purchase: " + purchase);
                                }
                                submitOrder(new PurchaseDetails.Builder(purchase).build(), paymentCallback, false);
                            } else {
                                XDGOrderInfo originOrderInfo = paymentCallback != null
                                        && paymentCallback.originOrderInfo != null ? paymentCallback.originOrderInfo :
                                        null;
                                XDLogger.e(new StringBuilder("other error, purchase=").append(purchase != null ? purchase.toString() : "null")
                                        .append(", originOrderInfo=")
                                        .append(originOrderInfo != null ? originOrderInfo.toString() : "null").toString());
                                if (paymentCallback != null)
                                    paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "其它错误"), null);
                                else {
                                    paymentCallbackNullTips();
                                }
                            }
                        } else if (target instanceof PurchaseUpdateResult.Canceled) {
                            XDLogger.i("listenToPurchaseUpdate " + "BillingResponseCode.USER_CANCELED");
                            if (paymentCallback != null) {
                                IncompleteTransactionManager.getInstance().removeTransaction(paymentCallback.currentIncompleteTransactionBean);
                                paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(1, "用户取消"), null);
                                paymentCallback = null;
                            } else {
                                paymentCallbackNullTips();
                            }
                        } else if (target instanceof PurchaseUpdateResult.Failed) {
                            int responseCode = target.getRespCode();
                            // For ITEM_ALREADY_OWNED the incomplete transaction is kept, not
                            // removed, because the purchase still exists and is resubmitted.
                            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                XDLogger.i("listenToPurchaseUpdate " + "BillingResponseCode.ITEM_ALREADY_OWNED");
                                // Starts recovery with the current callback. Without a callback
                                // there is no flow to report to.
                                if (paymentCallback != null) {
                                    lostOrderSupply(paymentCallback);
                                } else {
                                    paymentCallbackNullTips();
                                }
                            } else {
                                if (paymentCallback != null) {
                                    IncompleteTransactionManager.getInstance().removeTransaction(paymentCallback.currentIncompleteTransactionBean);
                                    // Inside the failure branch, SERVICE_UNAVAILABLE is reported
                                    // as -2. Other codes go out as -1, with the response code and
                                    // debug message in the text.
                                    if (responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-2, "网络错误"), null);
                                    } else {
                                        paymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "其它错误, origin response code: " + responseCode + ", debug message: " + ((PurchaseUpdateResult.Failed) target).getDebugMsg()), null);
                                    }
                                    paymentCallback = null;
                                } else {
                                    paymentCallbackNullTips();
                                }
                                XDLogger.i("listenToPurchaseUpdate " + "BillingResponseCode Other Error code: " + responseCode + ", debug message: " + ((PurchaseUpdateResult.Failed) target).getDebugMsg());
                            }
                        } else {
                            // Reached when the result is none of the three known kinds. Only the
                            // error is logged, and the flow keeps its callback.
                            XDLogger.e("onPurchaseUpdate error: " + (error != null ? error.getDetailDebugMsg() : "unknown error"));
                        }
                    }
                }));
    }

    /**
     * 处理遗留订单，延迟 5 秒后重新提交凭证
     * ***/
    private final PublishSubject<DealLegacyOrderAction> dealLegacyOrderPublishSubject = PublishSubject.create();

    /**
     * Each queued order is delayed by five seconds on RxJava's default computation scheduler, then
     * resubmitted on the main thread. submitOrderInternal re-queues the order on any failure, so
     * it keeps cycling at five-second intervals until the server reports success.
     */
    private void listenToLegacyOrder() {
        dealLegacyOrderPublishSubject
                // 延迟 5 秒后重试
                .delay(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new Callback<DealLegacyOrderAction>() {
                    @Override
                    public void onCallback(DealLegacyOrderAction data, XDGError error) {
                        // When no order is delivered, only the error text is logged and nothing is
                        // resubmitted.
                        if (data != null) {
                            submitOrderInternal(data.legacyOrder);
                        } else {
                            XDLogger.e("lisenToLegacyOrder error:" + (error != null ? error.getDetailDebugMsg() : "unknown error"));
                        }
                    }
                }));
    }

    /**
     * 重新提交遗留订单的凭证，失败时再次交给丢单补货链路
     * ***/
    private void submitOrderInternal(LegacyOrder legacyOrder) {
        // Works without a callback or the duplicate-token map. Results go only to the logger, the
        // UI subject and the billing wrapper.
        PurchaseDetails purchaseDetails = legacyOrder.purchaseDetails;
        XDGOrderInfo orderInfo = legacyOrder.orderInfo;
        XDLogger.i("-------begin submitOrderInternal---------");
        // A null server trade number is sent as an empty string. The other fields are passed as
        // stored in the queued order.
        uploadPayCertificate(
                orderInfo.gameOrderId,
                orderInfo.productId,
                purchaseDetails.purchaseToken,
                orderInfo.orderId == null ? "" : orderInfo.orderId,
                purchaseDetails.orderId,
                orderInfo.orderType,
                orderInfo.serverId,
                orderInfo.roleId,
                orderInfo.ext
        ).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<SubmitOrderResult>() {
                    @Override
                    public void onSuccess(SubmitOrderResult data) {
                        if (data != null) {
                            if (data.isSuccess) {
                                PaymentLogger.getInstance().uploadPurchaseTokenSuccess(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId);
                                // On success the UI receives a TDSInternalOrderUpdateAction with
                                // the original order info, because the flow's callback was already
                                // answered with -3 when the first upload failed.
                                if (tdsPurchaseUpdatePublishSubject != null) {
                                    tdsPurchaseUpdatePublishSubject.onNext(new TDSInternalOrderUpdateAction(
                                            currentPayActivityReference,
                                            legacyOrder.orderInfo
                                    ));
                                }
                                // As in submitOrder, the purchase is acknowledged or consumed only
                                // after the server has accepted the token.
                                getGoogleBillingPayImpl().acknowledgeOrConsumePurchase(new ConsumePurchaseParams(
                                        orderInfo.orderId,
                                        purchaseDetails.orderId,
                                        purchaseDetails.purchaseToken,
                                        purchaseDetails.purchaseState,
                                        purchaseDetails.productId,
                                        purchaseDetails.isAcknowledged
                                ));
                            } else {
                                PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId, "-1", "submitOrderResult isSuccess false");
                                // 如果失败了，交给丢单补货链路去完成提交
                                dealLegacyOrderPublishSubject.onNext(
                                        new DealLegacyOrderAction(new LegacyOrder(
                                                orderInfo,
                                                purchaseDetails
                                        ))
                                );
                            }
                        } else {
                            PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId, "-1", "submitOrderResult is null");
                            // 如果失败了，交给丢单补货链路去完成提交
                            dealLegacyOrderPublishSubject.onNext(
                                    new DealLegacyOrderAction(new LegacyOrder(
                                            orderInfo,
                                            purchaseDetails
                                    ))
                            );
                        }
                    }

                    @Override
                    public void onFailure(int httpCode, XDGError e) {
                        String status = String.valueOf(e.getCode());
                        // The debug message is logged here, whereas submitOrder's failure path
                        // logs getMessage.
                        String message = e.getDetailDebugMsg();
                        PaymentLogger.getInstance().uploadPurchaseTokenFailed(orderInfo.productId, orderInfo.orderId, purchaseDetails.orderId, status, message);
                        // 如果失败了，交给丢单补货链路去完成提交
                        dealLegacyOrderPublishSubject.onNext(
                                new DealLegacyOrderAction(new LegacyOrder(
                                        orderInfo,
                                        purchaseDetails
                                ))
                        );
                    }
                })
        );
    }

    /**
     * Logs when a billing result arrives with no flow callback to report to.
     */
    private void paymentCallbackNullTips() {
        XDLogger.w("payment process callback has null value, can't callback result.");
    }

    // ------------------------------------------------------- 国内支付相关 ------------------------------------------------------

    /**
     * 拉起国内支付
     * **/
    public void startCNNativePayProcess(Activity activity, AbsPayTask absPayTask, PayDetailsParams payDetailsParams, ProductSkuInfo productBean, XDGPaymentCallback<Object> _paymentCallback) {
        // Starts a server-hosted payment. It creates an order in CNY with orderType 0 and an empty
        // trade number, then hands the returned pay URL to the AbsPayTask. It does not check
        // initialized and does not store the callback in paymentCallback; results go straight to
        // _paymentCallback.
        if (currentPayActivityReference != null) {
            currentPayActivityReference.clear();
        }
        currentPayActivityReference = new WeakReference<>(activity);
        // Micros are derived from salePrice with exact decimal arithmetic: "6" becomes "6000000",
        // and "6.50" becomes "6500000.00" because BigDecimal keeps the scale. A salePrice that is
        // not a decimal number throws before the request is made.
        createInternalOrder(payDetailsParams.getRoleId(), payDetailsParams.getServerId(), absPayTask.getPayChannelType(),
                "CNY", 0, payDetailsParams.getGameOrderId(), 0,
                payDetailsParams.getProductId(), payDetailsParams.getExt(), GlobalUserStore.INSTANCE.getCurrentXDUser().getId(), "",
                PaymentLogger.getInstance().getEvent_session_id(), productBean.salePrice,
                new BigDecimal(productBean.salePrice).multiply(BigDecimal.valueOf(1000000L)).toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLoadingTransformer.newAutoLoadingTransformer(currentPayActivityReference.get()))
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<CheckPayResult>() {
                    @Override
                    public void onSuccess(CheckPayResult data) {
                        // A response counts as usable only when it has a non-empty payUrl. A
                        // missing URL is reported as -1 even if an order was created.
                        if (data != null && !TextUtils.isEmpty(data.payUrl)) {
                            if (_paymentCallback != null && _paymentCallback.originOrderInfo != null) {
                                _paymentCallback.originOrderInfo.orderId = data.tradeNo;
                            }
                            PaymentLogger.getInstance().setPaymentProcessTradeNo(data.tradeNo);
                            PaymentLogger.getInstance().orderCreateSuccess();
                            // paymentEnvCode 1 selects the sandbox. The helper's environment is
                            // set only for pay channel type 4, and before the pay page is opened.
                            boolean isSandBox = data.paymentEnvCode == 1;
                            if (absPayTask.getPayChannelType() == 4) {
                                AlipayApiHelper.setEnv(isSandBox);
                            }
                            PaymentLogger.getInstance().callPaymentPage();
                            // The chosen channel name is saved locally before the hand-off, so it
                            // is remembered even if the payment itself fails.
                            LocalCacheManager.saveUserSelectedPayType(absPayTask.getPayChannelName());
                            absPayTask.goRealPay(currentPayActivityReference.get(), data.payUrl, _paymentCallback);
                        } else {
                            PaymentLogger.getInstance().orderCreateFailed("-1", "error create internal order, checkPayResult is null");
                            XDLogger.e("create order error, result is null");
                            if (_paymentCallback != null) {
                                XDGPaymentResult result = new XDGPaymentResult(-1, "create order error, result is null");
                                _paymentCallback.onPaymentCallbackReal(result, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int httpCode, XDGError e) {
                        String tips = e.getMessage();
                        //防沉迷限制打开弹窗
                        if (42902 == e.getCode() || 40023 == e.getCode()) {
                            // Title and content come from the error's data map, and a missing
                            // content falls back to the error message. If parsing throws, both
                            // strings stay empty, but the dialog is still shown; its handler
                            // reports -1 with the original message.
                            String title = "";
                            String errTips = "";
                            try {
                                Map<String, Object> paramMap = e.getErrorDataMap();
                                if (paramMap != null && !paramMap.isEmpty()) {
                                    title = (String) paramMap.get("title");
                                    errTips = (String) paramMap.get("content");
                                    if (errTips == null || errTips.isEmpty()) {
                                        errTips = e.getMessage();
                                    }

                                }
                            } catch (Exception ex) {
                                XDLogger.w("startCNNativePayProcess parse errorDataMap error: " + ex.getMessage());
                            }
                            showAntiAddictionPayLimitDialog(activity, title, errTips, tips, _paymentCallback);
                            return;
                        }
                        //其他常规提示
                        if (_paymentCallback != null) {
                            XDGPaymentResult result = new XDGPaymentResult(-1, tips);
                            _paymentCallback.onPaymentCallbackReal(result, null);
                        }
                        XDLogger.e(tips);
                    }
                }));
    }

    /**
     * Shows the user-facing toast for a result code and, on success, tracks the purchase event.
     * Any current toast is dismissed first, and a dead activity gets no message.
     */
    public void showPurchaseResult(Activity currentPayActivity, XDGPaymentResult result, Object bean) {
        TDSToastManager.instance().dismiss();
        if (ActivityUtils.isActivityNotAlive(currentPayActivity)) {
            //activity 已不可用，不提示
            return;
        }
        // Code 0 is success. When the bean is the purchase event, its order id, product id,
        // revenue, currency and quantity from submitOrder are forwarded to the tracker.
        if (result.code == 0) {
            TDSToastManager.instance().showShortMessage(currentPayActivity, Res.getStringValue(currentPayActivity, "tds_pay_success"));
            if (bean instanceof XDGPurchaseEventParametersBean) {
                XDGPurchaseEventParametersBean b = (XDGPurchaseEventParametersBean) bean;
                XDGTrackerManager.getInstance().trackPurchaseEvent(b.getOrderID(), b.getProductID(), String.valueOf(b.getRevenue()), b.getCurrency(), b.getQuantity());
            }
        } else {
            // Non-zero codes map to string resources: 1 cancel, -1 failure, -2 network failure, 2
            // processing, -3 safe-retry network error, -4 fatal error. Any other code shows
            // result.debugMessage as is. The failure is logged with the code and the original
            // debug message, not the localised text.
            Throwable throwable = new Throwable(result.debugMessage);
            int status = result.code;
            String message = throwable.getMessage();
            if (status == 1) {
                message = Res.getStringValue(currentPayActivity, "tds_pay_cancel");
            } else if (status == -1) {
                message = Res.getStringValue(currentPayActivity, "tds_pay_fail");
            } else if (status == -2) {
                message = Res.getStringValue(currentPayActivity, "tds_pay_net_fail");
            } else if (status == 2) {
                message = Res.getStringValue(currentPayActivity, "tds_purchase_processing");
            } else if (status == -3) {
                message = Res.getStringValue(currentPayActivity, "tds_network_error_safe_retry");
            } else if (status == -4) {
                message = Res.getStringValue(currentPayActivity, "tds_payment_fatal_error");
            }
            TDSToastManager.instance().showShortMessage(currentPayActivity, message);
            PaymentLogger.getInstance().paymentFailed(Integer.toString(status), throwable.getMessage());
        }
    }

    /**
     * Shows a one-button dialog with the server's title and content; its handler reports -1 with
     * msg and returns false. If the dialog cannot be shown, -1 is reported at once with the
     * exception text instead.
     */
    private void showAntiAddictionPayLimitDialog(Activity mActivity, String title, String tips, String msg, XDGPaymentCallback<Object> currentPaymentCallback) {
        try {
            XDCommonDialog.newInstance(
                    title,
                    tips,
                    true,
                    "",
                    "确定",
                    null,
                    null,
                    new Function0<Boolean>() {
                        @Override
                        public Boolean invoke() {
                            if (currentPaymentCallback != null) {
                                currentPaymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, msg), null);
                            }
                            return false;
                        }
                    }).show(mActivity.getFragmentManager(), "XDCommonDialog");
        } catch (Exception e) {
            String errMsg = "showAntiAddictionPayLimitDialog error: " + e.getMessage();
            XDLogger.w(errMsg);
            if (currentPaymentCallback != null) {
                currentPaymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, errMsg), null);
            }
        }
    }

    // ------------------------------------------------------------ 私有成员获取 ----------------------------------------------------------

    private PaymentService getPaymentService() {
        // Creates the service here when init has not run, which covers unguarded entry points such
        // as createInternalOrder.
        if (paymentService == null) {
            paymentService = new PaymentService();
        }
        return paymentService;
    }

    /**
     * Creates the billing wrapper on first use and connects it to purchaseUpdatePublishSubject in
     * the same step, so store results reach listenToPurchaseUpdate and an unconnected wrapper is
     * never returned.
     */
    private GoogleBillingPayImpl getGoogleBillingPayImpl() {
        if (googleBillingPay == null) {
            googleBillingPay = new GoogleBillingPayImpl();
            googleBillingPay.init(purchaseUpdatePublishSubject);
        }
        return googleBillingPay;
    }

}
