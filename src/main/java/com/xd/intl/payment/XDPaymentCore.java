/*
 * Routes in-app payment requests either to the global store flow run by TDSGlobalPaymentComponent
 * or to the CN flows: QR-code scan, a native app pay task, or a web payment dialog. init stores
 * the host activity weakly, subscribes to a purchase-update subject, hands that subject to the
 * global component and sets the initialized flag that most entry points check. Each entry point
 * first runs an anti-shake click guard, then validates region, login and parameters, and reports
 * any failure through XDGPaymentCallback with a message and a logged payment failure. Before a
 * flow starts, the callback receives its order info and an inner callback that shows the result on
 * screen. Network and billing work is subscribed on background schedulers and observed on the
 * Android main thread, so every callback and dialog runs on the UI thread.
 */
package com.xd.intl.payment;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.cct.CustomTabUtils;
import com.xd.intl.common.entities.ADsPurchaseBean;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.net.NetworkError;
import com.xd.intl.common.net.NetworkObserver;
import com.xd.intl.common.net.rest.SignHelper;
import com.xd.intl.common.tracker.ads.ADsSdkHelper;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.tds.xdg.architecture.utils.AppUtils;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.StringUtils;
import com.xd.intl.common.utils.TapSDKHelper;
import com.xd.intl.common.utils.WeChatUtils;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;
import com.tds.xdg.core.widget.TDSToastManager;
import com.xd.intl.payment.api.AbsPayTask;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.api.PaymentParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.tds.xdg.pay.constants.Constants;
import com.xd.intl.payment.entities.ADPurchaseEventParamsBean;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.GoogleProductDetails;
import com.xd.intl.payment.entities.PayChannelTypeBean;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.PurchaseDetails;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.XDGOrderInfo;
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.intl.payment.entities.XDGTransactionInfo;
import com.xd.intl.payment.impl.CNPaymentComponent;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.impl.alipay.AlipayTaskImpl;
import com.xd.intl.payment.impl.wechatpay.WechatPayTaskImpl;
import com.xd.intl.payment.models.TDSInternalOrderUpdateAction;
import com.xd.intl.payment.models.TDSOrderUpdateAction;
import com.tds.xdg.pay.models.TDSPurchasePrepareAction;
import com.tds.xdg.pay.models.TDSPurchaseUpdateAction;
import com.xd.intl.payment.ui.CNWebPayDialogFragment;
import com.xd.intl.payment.ui.WebPaymentFragment;
import com.xd.intl.payment.ui.checkout.CheckoutDialog;
import com.xd.intl.payment.ui.repay.RepayProductListDialogFragment;
import com.xd.intl.payment.utils.AlipayApiHelper;
import com.xd.intl.payment.utils.IncompleteTransactionManager;
import com.xd.intl.payment.utils.PaymentApiManager;
import com.xd.intl.payment.utils.WXPayApiHelper;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Lazily created singleton implementing the AbsPaymentLib entry points. The two subjects and the
 * weak activity reference are shared by every flow, and the initialized flag is set once by init
 * and never cleared in this class.
 */
class XDPaymentCore extends AbsPaymentLib {
    /**
     * volatile is required for the double-checked locking in getInstance, so that another thread
     * never sees a non-null reference to an object that is only partly constructed.
     */
    private static volatile XDPaymentCore instance;

    /**
     * Carries order, prepare and internal-order update actions. init passes it to
     * TDSGlobalPaymentComponent, and listenToTDSPurchaseUpdate observes it on the main thread to
     * drive the loading overlay and repay refreshes.
     */
    private final PublishSubject<TDSPurchaseUpdateAction> tdsPurchaseUpdatePublishSubject = PublishSubject.create();
    /**
     * Relays order info from internal-order updates to a RepayProductListDialogFragment bound in
     * checkRefundStatusWithUI. Because it is a PublishSubject, events that arrive while no dialog
     * is subscribed are dropped and not replayed.
     */
    private final PublishSubject<XDGOrderInfo> updateRepaySubject = PublishSubject.create();

    /**
     * The first null check avoids taking the lock once the instance exists. The second check
     * inside the lock stops two threads that both passed the first check from each creating an
     * instance.
     */
    public static XDPaymentCore getInstance() {
        if (instance == null) {
            synchronized (XDPaymentCore.class) {
                if (instance == null) {
                    instance = new XDPaymentCore();
                }
            }
        }
        return instance;
    }

    /**
     * Weak, so the singleton does not keep a finished activity alive. get() can return null once
     * the activity is collected, and that value is then passed into loading, dialog and pay-task
     * calls.
     */
    private WeakReference<Activity> mWeakRefActivity;
    /**
     * Set to true only at the end of the main part of init, before the optional CN module
     * registration, so a failure to register that module does not leave the core uninitialized.
     */
    private boolean initialized;

    /**
     * Maps each update action to a UI effect on the main thread. Order updates show the loading
     * overlay only while the status is PROCESSING, prepare updates show it only at stage START,
     * and internal-order updates forward their orderInfo to the repay subject. Any other value is
     * logged with the XDGError message, or "unknown error" when that error is null.
     */
    private void listenToTDSPurchaseUpdate() {
        tdsPurchaseUpdatePublishSubject.
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new AbstractSubscriber<>(new Callback<TDSPurchaseUpdateAction>() {
                    @Override
                    public void onCallback(TDSPurchaseUpdateAction tdsPurchaseUpdateAction, XDGError xdgError) {
                        // internal callback process, client can not receive any result in this callback.
                        if (tdsPurchaseUpdateAction instanceof TDSOrderUpdateAction) {
                            TDSOrderUpdateAction tdsOrderUpdateAction = (TDSOrderUpdateAction) tdsPurchaseUpdateAction;
                            // Any status other than PROCESSING hides the overlay, so it comes down
                            // as soon as the order leaves processing, whatever the final outcome
                            // is.
                            if (tdsOrderUpdateAction.orderStatus == Constants.OrderStatus.PROCESSING) {
                                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                            } else {
                                TDSToastManager.instance().dismiss();
                            }
                        } else if (tdsPurchaseUpdateAction instanceof TDSPurchasePrepareAction) {
                            TDSPurchasePrepareAction action = (TDSPurchasePrepareAction) tdsPurchaseUpdateAction;
                            // Same rule as for order updates: START shows the overlay and any
                            // later stage dismisses it.
                            if (action.stage == Constants.PurchasePrepareStage.START) {
                                TDSToastManager.instance().showLoading(mWeakRefActivity.get());
                            } else {
                                TDSToastManager.instance().dismiss();
                            }
                        } else if (tdsPurchaseUpdateAction instanceof TDSInternalOrderUpdateAction) {
                            TDSInternalOrderUpdateAction internalOrderUpdateAction = (TDSInternalOrderUpdateAction) tdsPurchaseUpdateAction;
                            // Feeds the repay dialog so it can react to the updated order. With no
                            // dialog bound the value is simply dropped.
                            updateRepaySubject.onNext(internalOrderUpdateAction.orderInfo);
                        } else {
                            XDLogger.e("tdsPurchaseUpdatePublishSubject error: " + (xdgError == null ? "unknown error" : xdgError.getMessage()));
                        }
                    }
                }));
    }

    /**
     * Sets up shared state in a fixed order: the activity reference, the subject subscription, the
     * global component, the incomplete-transaction manager, and finally the initialized flag. In
     * CN region it then tries to register an optional payment service by reflection.
     */
    @Override
    public void init(Activity activity) {
        // The weak reference is rebuilt only when it is missing, was cleared, or points at another
        // activity. Calling init again with the same live activity keeps the existing reference.
        if (mWeakRefActivity == null || mWeakRefActivity.get() != activity) {
            mWeakRefActivity = new WeakReference<>(activity);
        }
        // The subscription is made before the global component receives the subject because a
        // PublishSubject does not replay. Updates emitted before subscribing would never reach the
        // overlay or repay logic.
        listenToTDSPurchaseUpdate();
        TDSGlobalPaymentComponent.getInstance().init(this.tdsPurchaseUpdatePublishSubject);
        IncompleteTransactionManager.getInstance().init();
        initialized = true;

        // The UPPay implementation is loaded by class name, so the SDK still works when that
        // module is absent. A ClassNotFoundException or a registration error is caught and logged,
        // and pay with "CloudQuickPay" then finds no task and reports an error.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            try {
                Class impl = Class.forName("com.xd.sdk.payment.uppay.isc.IscPaymentUPPay");
                IscServiceManager.register(impl);
            } catch (Exception e) {
                XDLogger.e("register IscServiceManager error: " + e.getMessage());
            }
        }
    }

    /**
     * Starts a global store purchase from PaymentParams. The guards run in a fixed order, each
     * logging a payment failure and reporting its own code: 60002 when uninitialized, 60030 in CN
     * region, 60020 for missing params or product id, and -1 when no user is logged in. After the
     * guards pass, it builds the order, installs the inner callback and starts the global payment
     * process.
     */
    @Override
    public void initiatePayment(Activity activity, PaymentParams paymentParams, XDGPaymentCallback<Object> paymentCallback) {
        // prevent shake click
        if (CheckClickHelper.antiShakeClickWithTips()) {
            // Returning here sends nothing to the callback, so a suppressed repeat click produces
            // no result at all.
            return;
        }

        // The id is read before validation so the start log always receives a string. Null params
        // or an empty id become "".
        String productId = (paymentParams == null || TextUtils.isEmpty(paymentParams.getProductId())) ? "" : paymentParams.getProductId();
        // The second argument differs by entry point: 0 here and in payWithProduct, 1 in
        // payWithWeb, 2 in checkPaymentEnvAvailable and 3 in restorePurchase.
        PaymentLogger.getInstance().paymentStart(productId, 0);

        if (!initialized) {
            PaymentLogger.getInstance().paymentFailed("-1", "payment module uninitialized");
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(
                        new XDGPaymentResult(60002, "SDK has not been initialized yet. Please initialize it first."),
                        null);
            }
            return;
        }
        // Region is checked before params, so a CN caller with bad params gets 60030 and not
        // 60020.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            PaymentLogger.getInstance().paymentFailed("-1", "invalid regionType");
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(
                        new XDGPaymentResult(
                                60030, "your regionType is CN, Google Payment is not support."),
                        null);
            }
            return;
        }
        if (paymentParams == null || TextUtils.isEmpty(paymentParams.getProductId())) {
            PaymentLogger.getInstance().paymentFailed("-1", "invalid params");
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(
                        new XDGPaymentResult(60020, "invalid paymentParams, please check!"),
                        null);
            }
            return;
        }

        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            PaymentLogger.getInstance().paymentFailed("-1", "user hasn't logged in");
            if (paymentCallback != null) {
                paymentCallback.onPaymentCallback(
                        new XDGPaymentResult(
                                -1, "user is null, please login first!"),
                        null);
            }
            return;
        }
        // A missing game order id is replaced by a random UUID so the order always carries an id.
        // Empty and null are treated alike by TextUtils.isEmpty.
        String gameOrderId = paymentParams.getGameOrderId();
        if (TextUtils.isEmpty(gameOrderId)) {
            gameOrderId = UUID.randomUUID().toString();
        }
        // Product, role, server and ext come from params. The first argument is empty and the last
        // flag is false here, whereas restorePurchase passes "0" and true.
        XDGOrderInfo orderInfo = new XDGOrderInfo("", paymentParams.getProductId(), paymentParams.getRoleId(), paymentParams.getServerId(), paymentParams.getExt(), 0, 0, gameOrderId, false);
        // The order info and the inner callback are attached before startPaymentProcess, so both
        // are in place before the global component can report anything.
        paymentCallback.fillOrderInfo(orderInfo);
        // An explicit activity wins; otherwise the activity stored by init is used. The same
        // activity then hosts the flow and shows its result.
        Activity tempActivity = activity != null ? activity : mWeakRefActivity.get();
        // On any result the overlay is dismissed and the global component shows the purchase
        // result on the activity the flow started on.
        paymentCallback.setInnerCallBack(new XDGPaymentCallback.InnerCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, Object data) {
                TDSToastManager.instance().dismiss();
                TDSGlobalPaymentComponent.getInstance().showPurchaseResult(tempActivity, paymentResult, data);
            }
        });
        TDSGlobalPaymentComponent.getInstance().startPaymentProcess(tempActivity, paymentParams.getProductId(), paymentCallback);
    }

    /**
     * Older global purchase entry that takes loose arguments. It checks initialization, region and
     * login, reporting -1 for each failure, then shows a loading overlay, fills the order info,
     * installs the inner callback and starts the process on the stored activity.
     */
    @Override
    public void payWithProduct(String gameOrderId, String productId, String roleId, String serverId, String ext, final XDGPaymentCallback<Object> paymentCallback) {
        // prevent shake click
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        PaymentLogger.getInstance().paymentStart(productId, 0);

        if (!initialized) {
            PaymentLogger.getInstance().paymentFailed("-1", "you must init sdk first!");
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "you must init sdk first!"), null);
            return;
        }
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            PaymentLogger.getInstance().paymentFailed("-1", "your regionType is CN, Google Payment is not support.");
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "your regionType is CN, Google Payment is not support."), null);
            return;
        }
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            PaymentLogger.getInstance().paymentFailed("-1", "user is null, please login first!");
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "user is null, please login first!"), null);
            return;
        }

        // Integer.MAX_VALUE is passed as the second argument to showLoading. The overlay is
        // dismissed by the inner callback below, or by a non-processing update that arrives
        // through the purchase-update subject.
        TDSToastManager.instance().showLoading(mWeakRefActivity.get(), Integer.MAX_VALUE);

        // The parameter is copied into a local so a generated UUID can replace an empty value
        // without reassigning the argument.
        String _gameOrderId = gameOrderId;
        if (TextUtils.isEmpty(_gameOrderId)) {
            _gameOrderId = UUID.randomUUID().toString();
        }
        XDGOrderInfo orderInfo = new XDGOrderInfo("", productId, roleId, serverId, ext, 0, 0, _gameOrderId, false);
        paymentCallback.fillOrderInfo(orderInfo);
        paymentCallback.setInnerCallBack(new XDGPaymentCallback.InnerCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, Object data) {
                TDSToastManager.instance().dismiss();
                TDSGlobalPaymentComponent.getInstance().showPurchaseResult(mWeakRefActivity.get(), paymentResult, data);
            }
        });
        // Unlike initiatePayment, this entry always uses the activity stored by init.
        TDSGlobalPaymentComponent.getInstance().startPaymentProcess(mWeakRefActivity.get(), productId, paymentCallback);
    }

    /**
     * Builds a signed web payment URL from order, product, role, region, language, environment and
     * SDK fields, then opens it in a dialog: CNWebPayDialogFragment in CN region,
     * WebPaymentFragment elsewhere. Dialog outcomes map to result codes: 0 completed, 1 cancelled,
     * -1 failed, each followed by dismissing the loading overlay. checkPaymentEnvAvailable also
     * calls this method as the web fallback for the CN pay entries.
     */
    @Override
    public void payWithWeb(String orderId, String productId, String productName, double amount, String roleId, String serverId, String extras, final XDGPaymentCallback<Object> tempCallback) {
        // prevent shake click
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        PaymentLogger.getInstance().paymentStart(productId, 1);

        if (!initialized) {
            PaymentLogger.getInstance().paymentFailed("-1", "you must init sdk first!");
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1, "you must init sdk first!"), null);
            }
            return;
        }
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            PaymentLogger.getInstance().paymentFailed("-1", "user is null, please login first!");
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1, "user is null, please login first!"), null);
            }
            return;
        }
        // Server and role are required because both are sent as URL parameters and hashed into the
        // sign value.
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1, "payWithWeb params exception, serverId or roleId is empty."), null);
            }
            return;
        }
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        // Without config there is no app id, client id or URL to build from, so the method stops
        // here after logging.
        if (xdConfig == null) {
            XDLogger.e("xd config is null, error open web pay!");
            return;
        }
        // A configured webPayUrl takes priority; only an empty value falls back to the region
        // default.
        String url = xdConfig.webPayUrl;
        if (TextUtils.isEmpty(url)) {
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                url = "https://webpay-cn.example";
            } else {
                url = "https://webpay.example";
            }
        }
        Uri uri = null;
        // The host is first rewritten by HostManager. Any exception during rewriting or parsing
        // leaves uri null, which is reported below with code -1.
        try {
            uri = Uri.parse(HostManager.getReplacedHost(url));
        } catch (Exception e) {
            XDLogger.e(e.getMessage());
        }
        if (uri == null) {
            XDLogger.e("parse webPayUrl error, uri is null.");
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1, "parse webPayUrl error, please check!"), null);
            }
            return;
        }
        // The overlay stays up while the dialog is open and is dismissed by each dialog callback.
        if (mWeakRefActivity != null) {
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
        }

        // All values go into one map and HttpUtils.buildUri attaches them to the parsed URI. A
        // HashMap gives no fixed parameter order.
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("productName", productName);
        // Double.toString keeps the decimal form, so 6 becomes "6.0" and 0.99 becomes "0.99".
        params.put("payAmount", Double.toString(amount));
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        // region is added only when a target country or region is known; an empty code leaves the
        // key out entirely.
        String regionCode = EnvHelper.getTargetCountryOrRegion();
        if (!TextUtils.isEmpty(regionCode)) {
            params.put("region", regionCode);
        }
        params.put("appId", xdConfig.appId);
        params.put("lang", Res.INSTANCE.getLang());
        params.put("productSkuCode", productId);
        params.put("extras", extras);
        // Passes the payment logger's session id so the web flow can be tied to the same logged
        // session.
        params.put("eventSessionId", PaymentLogger.getInstance().getEvent_session_id());

        // add platform
        params.put("platform", "Android");
        // add sdk version
        params.put("sdkVer", "6.28.2");
        // wx app param
        params.put("wxApp", WeChatUtils.isWeChatAppInstalled(mWeakRefActivity.get()) ? "1" : "0");

        // Whole seconds since the epoch; for example 1234567890123 ms becomes "1234567890".
        String gmtRequest = String.valueOf(System.currentTimeMillis() / 1000);
        // sign is the MD5 of productId + roleId + serverId + timestamp + clientId, followed by a
        // comma and the same timestamp. For "p1", "r1", "s1" and "1234567890" the hashed text is
        // "p1r1s11234567890" plus the client id, and the value ends with ",1234567890".
        params.put("sign", SignHelper.md5(productId + roleId + serverId + gmtRequest + xdConfig.clientId) + "," + gmtRequest);

        // redirect_uri is sent only outside CN, using the custom-tab redirect address.
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            params.put("redirect_uri", CustomTabUtils.getCCTRedirectUrl());
        }

        // Cloud takes precedence over sandbox; when neither applies the environment is reported as
        // "local".
        if (TapSDKHelper.isRunInCloud()) {
            params.put("env", "cloud");
        } else {
            if (TapSDKHelper.isRunInSandbox()) {
                params.put("env", "sandbox");
            } else {
                params.put("env", "local");
            }
        }

        Uri fullUrl = HttpUtils.buildUri(uri, params);

        // The full URL, including the sign and ids, is logged only when debug logging is enabled.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("PayWithWeb load web url: " + fullUrl.toString());
        }

        // CN dialogs get a title read from the "tds_payment_center" string resource; the global
        // fragment takes only the URL and its callback.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            CNWebPayDialogFragment dialogFragment = CNWebPayDialogFragment.newInstance(Res.getStringValue(mWeakRefActivity.get(), "tds_payment_center"), fullUrl.toString());
            dialogFragment.setWebPayCallback(new CNWebPayDialogFragment.WebPayCallback() {
                @Override
                public void payCompleted() {
                    PaymentLogger.getInstance().paymentComplete();
                    if (tempCallback != null) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(0, "payment completed."), null);
                    }
                    TDSToastManager.instance().dismiss();
                }

                @Override
                public void payCancel() {
                    // A CN cancel logs "-1" as the failure code while the global cancel logs "1",
                    // but both report result code 1 to the caller.
                    PaymentLogger.getInstance().paymentFailed("-1", "user cancel");
                    if (tempCallback != null) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(1, "payment cancelled"), null);
                    }
                    TDSToastManager.instance().dismiss();
                }

                @Override
                public void payFailed(int errCode, String errMsg) {
                    // The dialog's numeric error code goes only to the payment log; the caller
                    // always receives -1 with the dialog's message.
                    PaymentLogger.getInstance().paymentFailed(String.valueOf(errCode), errMsg);
                    if (tempCallback != null) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(-1, errMsg), null);
                    }
                    TDSToastManager.instance().dismiss();
                }
            });
            // Shown through the framework FragmentManager of the android.app Activity held by the
            // weak reference.
            dialogFragment.show(mWeakRefActivity.get().getFragmentManager(), "CNWebPayDialogFragment");
        } else {
            WebPaymentFragment dialogFragment = WebPaymentFragment.newInstance(fullUrl.toString(), new WebPaymentFragment.WebPayCallback() {
                @Override
                public void payCompleted() {
                    PaymentLogger.getInstance().paymentComplete();
                    if (tempCallback != null) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(0, "payment completed."), null);
                    }
                    TDSToastManager.instance().dismiss();
                }

                @Override
                public void payCancel() {
                    PaymentLogger.getInstance().paymentFailed("1", "user cancel");
                    if (tempCallback != null) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(1, "payment cancelled"), null);
                    }
                    TDSToastManager.instance().dismiss();
                }

                @Override
                public void payError(String errorMessage) {
                    PaymentLogger.getInstance().paymentFailed("-1", "web pay error: " + errorMessage);
                    if (tempCallback != null) {
                        tempCallback.onPaymentCallback(new XDGPaymentResult(-1, errorMessage), null);
                    }
                    TDSToastManager.instance().dismiss();
                }
            });
            dialogFragment.show(mWeakRefActivity.get().getFragmentManager(), "WebPaymentFragment");
        }
    }

    /**
     * Fetches global store product details for the given SKUs on a new thread and delivers them on
     * the main thread. Success reports code 0 with the list, and an error reports -1 with the
     * throwable's message.
     */
    @Override
    public void queryWithProductIds(List<String> skuList, final XDGPaymentCallback<List<GoogleProductDetails>> paymentCallback) {
        // prevent shake click
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "you must init sdk first!"), null);
            return;
        }
        TDSGlobalPaymentComponent.getInstance().queryWithProducts(skuList).
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new DisposableSingleObserver<List<GoogleProductDetails>>() {
                    @Override
                    public void onSuccess(List<GoogleProductDetails> productList) {
                        // A non-null list is passed on as is, even when it is empty.
                        if (productList != null) {
                            XDGPaymentResult paymentResult = new XDGPaymentResult(0, "获取商品列表成功");
                            paymentCallback.onPaymentCallback(paymentResult, productList);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        XDLogger.e("queryWithProductIds error:" + error.getMessage());
                        XDGPaymentResult paymentResult = new XDGPaymentResult(-1, error.getMessage());
                        paymentCallback.onPaymentCallback(paymentResult, null);
                    }
                });
    }

    /**
     * Lists restorable purchases: the global component's purchases are flattened into single
     * items, filtered on purchaseState, gathered back into one list and converted to
     * XDGTransactionInfo through its Builder. The result is delivered on the main thread as code 0
     * with the list, or -1 with an error message.
     */
    @Override
    public void queryRestoredPurchases(final XDGPaymentCallback<List<XDGTransactionInfo>> paymentCallback) {
        // prevent shake click
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "you must init sdk first!"), null);
            return;
        }
        TDSGlobalPaymentComponent.getInstance()
                .queryAllPurchase()
                .flatMap(new Function<List<PurchaseDetails>, ObservableSource<PurchaseDetails>>() {
                    @Override
                    public ObservableSource<PurchaseDetails> apply(List<PurchaseDetails> purchaseDetails) throws Exception {
                        // Splits the list so the filter below can test each purchase on its own.
                        return Observable.fromIterable(purchaseDetails);
                    }
                })
                .filter(new Predicate<PurchaseDetails>() {
                    @Override
                    public boolean test(PurchaseDetails purchaseDetails) throws Exception {
                        // Only purchases whose purchaseState equals 1 are kept; states [1, 0, 1]
                        // yield two transaction infos.
                        return purchaseDetails.purchaseState == 1;
                    }
                })
                .toList()
                .toObservable()
                .map(new Function<List<PurchaseDetails>, List<XDGTransactionInfo>>() {
                    @Override
                    public List<XDGTransactionInfo> apply(List<PurchaseDetails> purchaseDetails) {
                        // toList emits an empty list when nothing passes the filter, so the caller
                        // then gets code 0 with an empty list rather than an error.
                        List<XDGTransactionInfo> result = new ArrayList<>();
                        if (purchaseDetails != null) {
                            for (int i = 0; i < purchaseDetails.size(); i++) {
                                XDGTransactionInfo build = new XDGTransactionInfo.Builder(purchaseDetails.get(i)).build();
                                result.add(build);
                            }
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<List<XDGTransactionInfo>>(new Callback<List<XDGTransactionInfo>>() {
                    @Override
                    public void onCallback(List<XDGTransactionInfo> autoConsumeableResult, XDGError xdgError) {
                        // A null result is treated as failure, and the message is built from
                        // xdgError, or "unknown error" when that error is also missing.
                        if (autoConsumeableResult != null) {
                            XDGPaymentResult paymentResult = new XDGPaymentResult(0, "获取购买列表成功");
                            paymentCallback.onPaymentCallback(paymentResult, autoConsumeableResult);
                        } else {
                            String errMsg;
                            if (xdgError != null) {
                                errMsg = "获取商品列表失败: " + xdgError.getMessage();
                            } else {
                                errMsg = "获取商品列表失败: unknown error";
                            }

                            XDLogger.e("queryRestoredPurchases error: " + errMsg);
                            XDGPaymentResult paymentResult = new XDGPaymentResult(-1, errMsg);
                            paymentCallback.onPaymentCallback(paymentResult, null);
                        }
                    }
                }));
    }

    /**
     * Re-submits an existing store purchase as a new internal order. After the guards, it chooses
     * purchase details from the transaction, looks up product details for that purchase's product
     * id, creates an internal order carrying the price data, records the returned trade number,
     * and finally submits the purchase. Guard failures go through handleRestorePurchaseError, and
     * later failures go through onPaymentCallbackReal.
     */
    @Override
    public void restorePurchase(XDGTransactionInfo transactionInfo, String gameOrderId, String productId, String roleId, String serverId, String ext, final XDGPaymentCallback<Object> targetPaymentCallback) {
        // prevent shake click
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        // Logs the start with the restore value 3, then marks the restore start separately.
        PaymentLogger.getInstance().paymentStart(productId, 3);
        PaymentLogger.getInstance().restoreStart();

        if (!initialized) {
            handleRestorePurchaseError(targetPaymentCallback, "you must init sdk first!");
            return;
        }
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            handleRestorePurchaseError(targetPaymentCallback, "your regionType is CN, restore Google Purchase is not support.");
            return;
        }
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            handleRestorePurchaseError(targetPaymentCallback, "user is null, please login first!");
            return;
        }
        if (transactionInfo == null) {
            handleRestorePurchaseError(targetPaymentCallback, "your transactionInfo is null, please check!");
            return;
        }
        // The original purchase details are preferred; the replenishment-order details are used
        // only when the original is null.
        PurchaseDetails purchase = transactionInfo.getOriginPurchaseDetails();
        if (purchase == null) {
            purchase = transactionInfo.replenishmentOrderPurchaseDetails;
        }
        if (purchase == null) {
            handleRestorePurchaseError(targetPaymentCallback, "your transactionInfo's purchase is null, please check!");
            return;
        }
        if (TextUtils.isEmpty(purchase.productId)) {
            handleRestorePurchaseError(targetPaymentCallback, "your purchase details productId is null, please check!");
            return;
        }
        // As in the other entries, an empty game order id becomes a random UUID.
        String _gameOrderId = gameOrderId;
        if (TextUtils.isEmpty(_gameOrderId)) {
            _gameOrderId = UUID.randomUUID().toString();
        }
        // Order id "0" and a true final flag set this order apart from the fresh purchases built
        // in the other entries.
        XDGOrderInfo orderInfo = new XDGOrderInfo("0", productId, roleId, serverId, ext, 0, 0, _gameOrderId, true);
        targetPaymentCallback.fillOrderInfo(orderInfo);
        // This inner callback only shows the result. No loading overlay is raised in this flow, so
        // there is none to dismiss.
        targetPaymentCallback.setInnerCallBack(new XDGPaymentCallback.InnerCallback<Object>() {
            @Override
            public void onPaymentCallback(XDGPaymentResult paymentResult, Object data) {
                TDSGlobalPaymentComponent.getInstance().showPurchaseResult(mWeakRefActivity.get(), paymentResult, data);
            }
        });

        // when restore purchase, first query product details for create order, then submit order.
        PurchaseDetails targetPurchaseDetails = purchase;
        TDSGlobalPaymentComponent.getInstance()
                .queryWithProducts(Collections.singletonList(purchase.productId))
                .flatMapObservable(new Function<List<GoogleProductDetails>, ObservableSource<GoogleProductDetails>>() {
                    @Override
                    public ObservableSource<GoogleProductDetails> apply(List<GoogleProductDetails> googleProductDetails) throws Exception {
                        // Picks the first detail whose product id equals the purchase's. An empty
                        // list or no match becomes an XDGError, which reaches onFailure below.
                        if (googleProductDetails != null && !googleProductDetails.isEmpty()) {
                            for (GoogleProductDetails item : googleProductDetails) {
                                if (TextUtils.equals(item.getProductId(), targetPurchaseDetails.productId)) {
                                    return Observable.just(item);
                                }
                            }
                        }
                        return Observable.error(new XDGError(-1, "restorePurchase error: can't find product details with product id: " + targetPurchaseDetails.productId));
                    }
                })
                .flatMap(new Function<GoogleProductDetails, ObservableSource<PurchaseDetails>>() {
                    @Override
                    public ObservableSource<PurchaseDetails> apply(GoogleProductDetails googleProductDetails) throws Exception {
                        // Defaults used when the product has no one-time offer details: currency
                        // "USD" and both prices "0". An offer with 990000 micros is sent as
                        // "990000".
                        String priceCurrencyCode = "USD";
                        String formattedPrice = "0";
                        String priceAmountMicros = "0";

                        if (googleProductDetails != null) {
                            GoogleProductDetails.GoogleOneTimePurchaseOfferDetails googleOneTimePurchaseOfferDetails = googleProductDetails.getGoogleOneTimePurchaseOfferDetails();
                            if (googleOneTimePurchaseOfferDetails != null) {
                                priceCurrencyCode = googleOneTimePurchaseOfferDetails.getPriceCurrencyCode();
                                formattedPrice = googleOneTimePurchaseOfferDetails.getFormattedPrice();
                                priceAmountMicros = String.valueOf(googleOneTimePurchaseOfferDetails.getPriceAmountMicros());
                            }
                        }

                        // Most order fields come from orderInfo built above, and the user id is
                        // read again from the global store. The login was checked at the start,
                        // before any of these asynchronous steps.
                        return TDSGlobalPaymentComponent.getInstance()
                                .createInternalOrder(orderInfo.roleId, orderInfo.serverId, 2, priceCurrencyCode, orderInfo.orderType, orderInfo.gameOrderId, 0, orderInfo.productId, orderInfo.ext, GlobalUserStore.INSTANCE.getCurrentXDUser().getId(),
                                        orderInfo.orderId, PaymentLogger.getInstance().getEvent_session_id(), formattedPrice, priceAmountMicros)
                                .flatMap(new Function<CheckPayResult, ObservableSource<? extends PurchaseDetails>>() {
                                    @Override
                                    public ObservableSource<? extends PurchaseDetails> apply(CheckPayResult checkPayResult) throws Exception {
                                        if (checkPayResult != null) {
                                            // The trade number from order creation becomes the
                                            // order id in the callback's original order info and
                                            // is recorded in the payment log before the order is
                                            // marked created.
                                            if (targetPaymentCallback.originOrderInfo != null) {
                                                targetPaymentCallback.originOrderInfo.orderId = checkPayResult.tradeNo;
                                            }
                                            PaymentLogger.getInstance().setPaymentProcessTradeNo(checkPayResult.tradeNo);
                                            PaymentLogger.getInstance().orderCreateSuccess();
                                            // return purchase details that matched order product id
                                            return Observable.just(targetPurchaseDetails);
                                        } else {
                                            PaymentLogger.getInstance().orderCreateFailed("-1", "createInternalOrder error, checkPayResult is null");
                                            return Observable.error(new XDGError(-1, "restorePurchase error: createInternalOrder error, checkPayResult is null"));
                                        }
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<PurchaseDetails>() {
                    @Override
                    public void onSuccess(PurchaseDetails purchaseDetails) {
                        if (purchaseDetails != null) {
                            // The submit uses the caller's callback, so its inner callback shows
                            // the final result.
                            TDSGlobalPaymentComponent.getInstance().submitOrder(purchaseDetails, targetPaymentCallback, false);
                        } else {
                            targetPaymentCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, "restorePurchase error: purchaseDetails is null"), null);
                        }
                    }

                    @Override
                    public void onFailure(int code, XDGError xdgError) {
                        // Receives the product-lookup error, the order-creation error and any
                        // network failure along the chain, each reported as -1 with the error's
                        // message.
                        XDLogger.e("restorePurchase error:" + xdgError.getMessage());
                        XDGPaymentResult result = new XDGPaymentResult(-1, xdgError.getMessage());
                        targetPaymentCallback.onPaymentCallbackReal(result, null);
                    }
                }));
    }

    /**
     * Refund checking always goes through the UI variant below.
     */
    @Override
    public void checkRefundStatus(final XDGPaymentCallback<Object> paymentCallback) {
        checkRefundStatusWithUI(paymentCallback);
    }

    /**
     * Looks up orders that need repayment. CN region queries CNPaymentComponent and other regions
     * ask the global component. An empty list reports 0 "no repay list", a non-empty list opens
     * the repay dialog, which later reports 0 "repay complete", and a null wrapper or a failure
     * reports -1.
     */
    @Override
    public void checkRefundStatusWithUI(final XDGPaymentCallback<Object> paymentCallback) {
        // prevent shake click
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "you must init sdk first!"), null);
            return;
        }
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "user is null, please login first!"), null);
            return;
        }

        Observable<RefundDetailsWrapper> observable;
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            observable = CNPaymentComponent.queryRefundList();
        } else {
            observable = TDSGlobalPaymentComponent.getInstance().fetchRefundList();
        }

        // The request runs on the io scheduler, and results come back on the main thread so the
        // dialog can be shown directly.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<RefundDetailsWrapper>() {
                    @Override
                    public void onSuccess(RefundDetailsWrapper result) {
                        if (result != null) {
                            if (result.refundDetailsList.isEmpty()) {
                                XDGPaymentResult paymentResult = new XDGPaymentResult(0, "no repay list");
                                paymentCallback.onPaymentCallback(paymentResult, null);
                            } else {
                                // go to repay page
                                RepayProductListDialogFragment fragment = RepayProductListDialogFragment.newInstance(XDConfigManager.getInstance().getCountryOrRegion());
                                // The dialog is shown first and then bound to the repay subject
                                // and completion callback on the same instance, so internal-order
                                // updates from listenToTDSPurchaseUpdate reach it.
                                fragment.show(mWeakRefActivity.get().getFragmentManager(), RepayProductListDialogFragment.TAG);
                                fragment.bindUpdateRepaySubject(updateRepaySubject);
                                fragment.setRepayCompleteCallback(new RepayProductListDialogFragment.RepayCompleteCallback() {
                                    @Override
                                    public void onComplete() {
                                        XDGPaymentResult paymentResult = new XDGPaymentResult(0, "repay complete");
                                        paymentCallback.onPaymentCallback(paymentResult, null);
                                    }
                                });
                            }
                        } else {
                            XDLogger.e("checkRefundStatusWithUI error: refundDetailsWrapper is null");
                            XDGPaymentResult paymentResult = new XDGPaymentResult(-1, "refundDetailsWrapper is null");
                            paymentCallback.onPaymentCallback(paymentResult, null);
                        }
                    }

                    @Override
                    public void onFailure(int code, XDGError xdgError) {
                        String errMsg = xdgError.getMessage();
                        XDLogger.e("checkRefundStatusWithUI error: " + errMsg);
                        XDGPaymentResult paymentResult = new XDGPaymentResult(-1, errMsg);
                        paymentCallback.onPaymentCallback(paymentResult, null);
                    }
                }));
    }

    /**
     * Fetches SKU info for the given product ids through PaymentApiManager on the io scheduler.
     * The loading overlay is shown when an activity reference exists and is dismissed in both the
     * success and the failure branch before the caller is notified.
     */
    @Override
    public void queryProductList(List<String> productIds, final XDGPaymentCallback<List<ProductSkuInfo>> paymentCallback) {
        // prevent shake click
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!initialized) {
            paymentCallback.onPaymentCallback(new XDGPaymentResult(-1, "you must init sdk first!"), null);
            return;
        }
        if (mWeakRefActivity != null) {
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
        }
        PaymentApiManager.queryGameProductSkuInfoV2(productIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkObserver<List<ProductSkuInfo>>() {
                    @Override
                    public void onRequestSuccess(List<ProductSkuInfo> result) {
                        // Dismissed before notifying, so the caller's own UI is not left under the
                        // overlay.
                        TDSToastManager.instance().dismiss();
                        XDGPaymentResult paymentResult = new XDGPaymentResult(0, "获取商品列表成功");
                        paymentCallback.onPaymentCallback(paymentResult, result);
                    }

                    @Override
                    public void onRequestFailure(NetworkError networkError) {
                        TDSToastManager.instance().dismiss();
                        String errMsg = networkError.getMessage();
                        XDLogger.e("queryProductList error: " + errMsg);
                        XDGPaymentResult paymentResult = new XDGPaymentResult(-1, "获取商品列表失败: " + errMsg);
                        paymentCallback.onPaymentCallback(paymentResult, null);
                    }
                });
    }

    /**
     * CN pay without a chosen channel. checkPaymentEnvAvailable runs with a null payType; outside
     * sandbox and cloud, needScanQRCodePay(null) returns true, so the check passes and this method
     * fetches the SKU and opens CheckoutDialog. In sandbox or cloud, needUseWebPay returns true
     * first, so the check hands off to payWithWeb and returns false.
     */
    @Override
    public void pay(final PayDetailsParams tempParams, final XDGPaymentCallback<Object> tempCallback) {
        // prevent shake click
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!checkPaymentEnvAvailable(null, tempParams, tempCallback)) {
            return;
        }
        TDSGlobalPaymentComponent.getInstance()
                .queryGameProductSkuInfo(Collections.singletonList(tempParams.getProductId()), EnvHelper.getTargetCountryOrRegion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<List<ProductSkuInfo>>() {
                    @Override
                    public void onSuccess(List<ProductSkuInfo> result) {
                        if (result == null || result.isEmpty()) {
                            if (tempCallback != null) {
                                tempCallback.onPaymentCallbackReal(new XDGPaymentResult(
                                                -1, "start pay process error, query product sku info result is null or empty."),
                                        null);
                            }
                            return;
                        }
                        // Only the first SKU is used, because the query asked for a single product
                        // id.
                        ProductSkuInfo targetSkuInfo = result.get(0);
                        CheckoutDialog checkoutDialog = CheckoutDialog.newInstance(tempParams, targetSkuInfo, tempCallback);
                        // The dialog is shown only when it is not already attached, using the
                        // activity stored by init.
                        if (!checkoutDialog.isAdded()) {
                            checkoutDialog.show(mWeakRefActivity.get().getFragmentManager(), "CheckoutDialog");
                        }
                    }

                    @Override
                    public void onFailure(int code, XDGError xdgError) {
                        if (tempCallback != null) {
                            tempCallback.onPaymentCallbackReal(new XDGPaymentResult(
                                            -1, xdgError.getMessage()),
                                    null);
                        }
                    }
                }));
    }

    /**
     * CN pay with an explicit channel. After the shared environment check, the payType must be
     * "Alipay", "WeChatPay" or "CloudQuickPay". When the channel's app is missing, the QR-code
     * flow runs; otherwise a matching AbsPayTask is built and driven by startCNNativePayProcess
     * after the SKU lookup.
     */
    @Override
    public void pay(final String payType, final PayDetailsParams tempParams, final XDGPaymentCallback<Object> tempCallback) {
        // prevent shake click
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }

        if (!checkPaymentEnvAvailable(payType, tempParams, tempCallback)) {
            return;
        }

        // This check runs after the environment check. An unsupported type such as "Foo" is
        // rejected here in a normal environment, but in sandbox or cloud needUseWebPay has already
        // sent it to payWithWeb.
        if (!("Alipay".equals(payType) || "WeChatPay".equals(payType) || "CloudQuickPay".equals(payType))) {
            String errMsg = "unsupported payType:" + payType + ", please use defined type PayType.ALIPAY or PayType.WECHAT_PAY instead";
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1, errMsg), null);
            }
            XDLogger.e(errMsg);
            PaymentLogger.getInstance().paymentFailed("-1", errMsg);
            return;
        }
        // The chosen channel is recorded in the payment log before any branch runs, so every later
        // log entry in this flow carries it.
        PaymentLogger.getInstance().setPaymentProcessChooseChannel(payType);
        // QR scanning is used when the selected channel's app is not installed and the environment
        // is neither sandbox nor cloud.
        if (needScanQRCodePay(payType)) {
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
            TDSGlobalPaymentComponent.getInstance()
                    .queryGameProductSkuInfo(Collections.singletonList(tempParams.getProductId()), EnvHelper.getTargetCountryOrRegion())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetRespObserver<>(new OnNetReqResultListener<List<ProductSkuInfo>>() {
                        @Override
                        public void onSuccess(List<ProductSkuInfo> result) {
                            TDSToastManager.instance().dismiss();
                            if (result == null || result.isEmpty()) {
                                if (tempCallback != null) {
                                    tempCallback.onPaymentCallbackReal(new XDGPaymentResult(
                                                    -1, "start pay process error, query product sku info result is null or empty."),
                                            null);
                                }
                                return;
                            }
                            ProductSkuInfo targetSkuInfo = result.get(0);
                            // Receives the stored activity, the first SKU, a channel bean from
                            // payType, and a purchase event bean with game order id, product id,
                            // sale price parsed as a double, currency and quantity "1".
                            CNPaymentComponent.startScanQRCodePaymentProcess(
                                    mWeakRefActivity.get(),
                                    tempParams,
                                    targetSkuInfo,
                                    PayChannelTypeBean.generateByPayType(payType),
                                    new XDGPurchaseEventParametersBean(tempParams.getGameOrderId(), tempParams.getProductId(), StringUtils.toDouble(targetSkuInfo.salePrice), targetSkuInfo.currency, "1"),
                                    tempCallback);
                        }

                        @Override
                        public void onFailure(int code, XDGError xdgError) {
                            TDSToastManager.instance().dismiss();
                            String errorMsg = xdgError.getMessage();
                            if (tempCallback != null) {
                                tempCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, errorMsg), null);
                            }
                        }
                    }));
        } else {
            AbsPayTask targetPayTaskImpl = null;
            // A missing WeChat app ends the flow with -1. If the install check itself throws, the
            // error is only logged and WechatPayTaskImpl is still used.
            if ("WeChatPay".equals(payType)) {
                try {
                    if (!WXPayApiHelper.Companion.getInstance().isWXAppInstalled(mWeakRefActivity.get())) {
                        String err = "WeChat App not installed";
                        if (tempCallback != null) {
                            tempCallback.onPaymentCallback(new XDGPaymentResult(-1, err), null);
                        }
                        XDLogger.e("check wechat app installed status error: " + err);
                        PaymentLogger.getInstance().paymentFailed("-1", err);
                        return;
                    }
                } catch (Throwable throwable) {
                    XDLogger.e("check wechat app installed status error: " + throwable.getMessage());
                }
                targetPayTaskImpl = new WechatPayTaskImpl();
            } else if ("Alipay".equals(payType)) {
                targetPayTaskImpl = new AlipayTaskImpl();
            } else if ("CloudQuickPay".equals(payType)) {
                // The task comes from the "XDPaymentUPPay" service registered in init. An
                // IscException leaves the task null, which the next check reports as an error.
                try {
                    targetPayTaskImpl = (AbsPayTask) IscServiceManager.service("XDPaymentUPPay")
                            .method("getUPPayTaskImpl")
                            .call();
                } catch (IscException e) {
                    XDLogger.e("getUPPayTaskImpl error: " + e.getMessage());
                }
            }
            // A final copy is needed so the anonymous observer below can capture the selected
            // task.
            final AbsPayTask _targetPayTaskImpl = targetPayTaskImpl;
            if (_targetPayTaskImpl == null) {
                String errMsg = "get pay task impl error, payType: " + payType;
                if (tempCallback != null) {
                    tempCallback.onPaymentCallback(new XDGPaymentResult(-1, errMsg), null);
                }
                XDLogger.e(errMsg);
                PaymentLogger.getInstance().paymentFailed("-1", errMsg);
                return;
            }
            TDSGlobalPaymentComponent.getInstance()
                    .queryGameProductSkuInfo(Collections.singletonList(tempParams.getProductId()), EnvHelper.getTargetCountryOrRegion())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetRespObserver<>(new OnNetReqResultListener<List<ProductSkuInfo>>() {
                        @Override
                        public void onSuccess(List<ProductSkuInfo> result) {
                            if (result == null || result.isEmpty()) {
                                if (tempCallback != null) {
                                    tempCallback.onPaymentCallbackReal(new XDGPaymentResult(
                                                    -1, "start pay process error, query product sku info result is null or empty."),
                                            null);
                                }
                                return;
                            }
                            ProductSkuInfo targetSkuInfo = result.get(0);
                            // set purchase event bean
                            _targetPayTaskImpl.setPurchaseEventParametersBean(
                                    new ADPurchaseEventParamsBean(tempParams.getGameOrderId(),
                                            tempParams.getProductId(), StringUtils.toDouble(targetSkuInfo.salePrice), targetSkuInfo.currency, "1", targetSkuInfo.productSkuName, payType)
                            );
                            // use same callback
                            TDSGlobalPaymentComponent.getInstance().startCNNativePayProcess(mWeakRefActivity.get(), _targetPayTaskImpl, tempParams, targetSkuInfo, tempCallback);
                        }

                        @Override
                        public void onFailure(int code, XDGError xdgError) {
                            String errMsg = xdgError.getMessage();
                            if (tempCallback != null) {
                                tempCallback.onPaymentCallbackReal(new XDGPaymentResult(-1, errMsg), null);
                            }
                        }
                    }));
        }
    }

    /**
     * Shared pre-flight check for both pay overloads. It logs the start with value 2, then checks
     * the user, the config, CN region, the params, and server and role ids, reporting -1 for the
     * first that fails. It then installs the order info and the inner callback. It returns true
     * when the caller should continue with QR or native pay, and false when it has already
     * reported an error or handed off to payWithWeb.
     */
    private boolean checkPaymentEnvAvailable(final String payType, final PayDetailsParams tempParams, final XDGPaymentCallback<Object> tempCallback) {
        // Null params become "" here so the start log can run before the explicit null check
        // further down.
        String productId = tempParams == null ? "" : tempParams.getProductId();
        PaymentLogger.getInstance().paymentStart(productId, 2);

        if (GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1, "user is null, please login first!"), null);
            }
            XDLogger.e("user is null, please login first!");
            PaymentLogger.getInstance().paymentFailed("-1", "user is null, please login first!");
            return false;
        }
        if (XDConfigManager.getInstance().getXdConfig() == null) {
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1, "XDConfig is null, please check your XDConfig.json file"), null);
            }
            XDLogger.e("XDConfig is null, please check your XDConfig.json file");
            PaymentLogger.getInstance().paymentFailed("-1", "XDConfig is null, please check your XDConfig.json file");
            return false;
        }
        // These pay entries accept only the CN region, the opposite of the global entries, which
        // reject CN.
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1, "current regionType is not supported except RegionType.CN"), null);
            }
            XDLogger.e("current regionType is not supported except RegionType.CN");
            PaymentLogger.getInstance().paymentFailed("-1", "current regionType is not supported except RegionType.CN");
            return false;
        }
        if (tempParams == null) {
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1, "PayDetailsParams is null, please check"), null);
            }
            XDLogger.e("PayDetailsParams is null, please check");
            PaymentLogger.getInstance().paymentFailed("-1", "PayDetailsParams is null, please check");
            return false;
        }
        String serverId = tempParams.getServerId();
        String roleId = tempParams.getRoleId();
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)) {
            if (tempCallback != null) {
                tempCallback.onPaymentCallback(new XDGPaymentResult(-1, "pay params exception, serverId or roleId is empty."), null);
            }
            PaymentLogger.getInstance().paymentFailed("-1", "serverId or roleId is empty.");
            return false;
        }
        if (tempCallback != null) {
            // Unlike the global entries, an empty game order id is kept as is here and not
            // replaced by a UUID.
            XDGOrderInfo orderInfo = new XDGOrderInfo("",
                    tempParams.getProductId(),
                    tempParams.getRoleId(),
                    tempParams.getServerId(),
                    tempParams.getExt(),
                    3,
                    1,
                    tempParams.getGameOrderId(),
                    false);
            tempCallback.fillOrderInfo(orderInfo);
            tempCallback.setInnerCallBack(new XDGPaymentCallback.InnerCallback<Object>() {
                @Override
                public void onPaymentCallback(XDGPaymentResult paymentResult, Object data) {
                    // On code 0 the completion is logged, and an ads purchase event is sent when
                    // the data is an ADPurchaseEventParamsBean. Quantity is parsed with
                    // StringUtils.toInt, and the int cast drops any fraction from the revenue, so
                    // 6.99 becomes 6.
                    if (paymentResult != null && paymentResult.code == 0) {
                        PaymentLogger.getInstance().paymentComplete();
                        if (data instanceof ADPurchaseEventParamsBean) {
                            ADPurchaseEventParamsBean bean = (ADPurchaseEventParamsBean) data;
                            try {
                                ADsSdkHelper.logPurchaseEvent(
                                        new ADsPurchaseBean(
                                                "",
                                                bean.getProductName(),
                                                bean.getProductID(),
                                                StringUtils.toInt(bean.getQuantity()),
                                                bean.getPaymentChannel(),
                                                bean.getCurrency(),
                                                true,
                                                (int) bean.getRevenue()
                                        ));
                            } catch (Exception e) {
                                // A failure in ads logging is only logged as a warning, so the
                                // purchase result below is still shown.
                                XDLogger.w("ADsSdkHelper logPurchaseEvent error: " + e.getMessage());
                            }
                        }

                    }
                    // Runs for every result, success or not, so the caller's outcome is always
                    // shown on the stored activity.
                    TDSGlobalPaymentComponent.getInstance().showPurchaseResult(mWeakRefActivity.get(), paymentResult, data);
                }
            });
        }

        // QR is checked before web pay, so a missing channel app in a normal environment leads to
        // QR scanning rather than the web page. In sandbox and cloud needScanQRCodePay is false,
        // so the web check decides.
        if (needScanQRCodePay(payType)) {
            return true;
        }

        // Hands off to the web flow using the game order id as the order id and the params'
        // product name and amount. It returns false so the calling pay method does nothing more,
        // since payWithWeb reports through the same callback.
        if (needUseWebPay(payType)) {
            payWithWeb(tempParams.getGameOrderId(), tempParams.getProductId(), tempParams.getProductName(), tempParams.getPayAmount(), tempParams.getRoleId(), tempParams.getServerId(), tempParams.getExt(), tempCallback);
            return false;
        }

        return true;
    }

    /**
     * QR scanning is never chosen in sandbox or cloud. Otherwise it is chosen when the selected
     * channel's app is missing, or when no channel is given, as with the checkout entry. For
     * example, "Alipay" with the Alipay app installed returns false.
     */
    private boolean needScanQRCodePay(String payType) {
        if (TapSDKHelper.isRunInSandbox()) {
            return false;
        }
        if (TapSDKHelper.isRunInCloud()) {
            return false;
        }
        if ("WeChatPay".equals(payType) && !WeChatUtils.isWeChatAppInstalled(mWeakRefActivity.get())) {
            return true;
        }
        if ("Alipay".equals(payType) && !AlipayApiHelper.isAlipayInstalledNative(mWeakRefActivity.get())) {
            return true;
        }
        // For "CloudQuickPay" the check looks for the "com.unionpay" package on the device.
        if ("CloudQuickPay".equals(payType) && !AppUtils.checkApkExist(mWeakRefActivity.get(), "com.unionpay")) {
            return true;
        }
        return payType == null;
    }

    /**
     * Decides whether the flow falls back to the web page. Sandbox and cloud always fall back, and
     * so does a selected channel whose native payment is reported unavailable.
     */
    private boolean needUseWebPay(String payType) {
        // sandbox and cloud environments always go through web pay
        if (TapSDKHelper.isRunInSandbox()) {
            return true;
        }
        if (TapSDKHelper.isRunInCloud()) {
            return true;
        }
        if ("WeChatPay".equals(payType) && !WXPayApiHelper.Companion.getInstance().isWXPayEnable(mWeakRefActivity.get())) {
            return true;
        }
        if ("Alipay".equals(payType) && !AlipayApiHelper.isAlipayEnable()) {
            return true;
        }
        // Computed before the channel checks because both the "CloudQuickPay" case and the null
        // case below use it.
        boolean unionInstalled = AppUtils.checkApkExist(mWeakRefActivity.get(), "com.unionpay");
        if ("CloudQuickPay".equals(payType) && !unionInstalled) {
            return true;
        }
        // With a null payType, web pay is chosen only when WeChat pay and Alipay are both disabled
        // and the UnionPay package is absent; any one of them being available returns false.
        return payType == null && !WXPayApiHelper.Companion.getInstance().isWXPayEnable(mWeakRefActivity.get()) && !AlipayApiHelper.isAlipayEnable() && !unionInstalled;
    }

    /**
     * Shared failure path for restorePurchase's guard checks: it reports -1 to the callback when
     * one is given, logs the failure with code "-1", and writes the message to the error log with
     * a restorePurchase prefix.
     */
    private static void handleRestorePurchaseError(XDGPaymentCallback<Object> targetCallback, String errMsg) {
        if (targetCallback != null) {
            targetCallback.onPaymentCallback(new XDGPaymentResult(-1, errMsg), null);
        }
        PaymentLogger.getInstance().paymentFailed("-1", errMsg);
        XDLogger.e("restorePurchase error: " + errMsg);
    }
}
