/*
 * The implementation behind AbstractTDS that the game drives. init loads the asset config and
 * registers the HTTP services with a per-request header builder. It then fetches the server
 * config, and only after that builds the components and runs the privacy step that sets
 * initialized; sign-in, logout, account and report calls check that flag. The activity given to
 * init is kept and used for every later dialog and intent. Network work is subscribed on the io
 * scheduler and observed on the main thread, so callbacks reach the game on the main thread.
 */
package com.tds.xdg.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.reactor.subjects.PublishSubject;
import com.taptap.skynet.Skynet;
import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.async.AbstractSubscriber;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.entity.TDSConfig;
import com.tds.xdg.architecture.entity.Token;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.FileUtils;
import com.tds.xdg.architecture.utils.GUIDHelper;
import com.tds.xdg.architecture.utils.Lang;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.SP;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;
import com.tds.xdg.core.component.account.view.AccountSafeFragment;
import com.tds.xdg.core.component.account.view.AccountSignInFragment;
import com.tds.xdg.core.component.payment.repay.RepayProductListDialogFragment;
import com.tds.xdg.core.component.payment.web.InlineWebPayDialogFragment;
import com.tds.xdg.core.component.payment.repay.entities.TDSGlobalTransactionInfo;
import com.tds.xdg.core.constants.Constants;
import com.tds.xdg.core.entities.TDSGlobalInfo;
import com.tds.xdg.core.firebase.FirebaseConfig;
import com.tds.xdg.core.net.CheckNetworkManager;
import com.tds.xdg.core.net.HostManager;
import com.tds.xdg.core.net.client.ArgumentsLoader;
import com.tds.xdg.core.privacy.PrivacyDialogFragment;
import com.tds.xdg.core.service.TDSGlobalCoreService;
import com.tds.xdg.core.tracker.TrackerManager;
import com.tds.xdg.core.utils.PrivacyUtils;
import com.tds.xdg.core.widget.ReportDialogFragment;
import com.tds.xdg.core.widget.TDSToastManager;
import com.tds.xdg.pay.TDSGlobalPaymentCallback;
import com.tds.xdg.pay.TDSGlobalPaymentComponent;
import com.tds.xdg.pay.entities.XDGPurchaseEventParametersBean;
import com.tds.xdg.pay.models.TDSOrderUpdateAction;
import com.tds.xdg.pay.models.TDSPurchasePrepareAction;
import com.tds.xdg.pay.models.TDSPurchaseUpdateAction;
import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.entities.OrderInfo;
import com.tds.xdg.pay.wallet.entities.PurchaseDetails;
import com.tds.xdg.pay.wallet.entities.TDSGlobalSkuDetails;
import com.tds.xdg.share.TDSGlobalShareCallback;
import com.tds.xdg.share.TDSGlobalShareComponent;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK behind {@link AbstractTDS}: init reads TDSGlobal_info.json from the assets, fetches the
 * client config from the SDK server and then sets up the account, authorization, payment, share
 * and tracker components; every other call hands on to one of them.
 */
public class TDSGlobalCore extends AbstractTDS {

    /**
     * Asset file that init parses for the client id, domain, channel, third-party keys and web pay
     * URL.
     */
    private static final String TDS_GLOBAL_INFO = "TDSGlobal_info.json";
    /**
     * Sent as the SDK version on every request's headers.
     */
    private static final String SDK_VERSION = "1.3.0";
    private static final String OSS_SERVICE = "xdg_oss_retrofit";

    /**
     * The activity from the latest init. Every dialog, intent and resource lookup here uses it, so
     * it must remain the game's live activity.
     */
    private Activity activity;
    /**
     * Parsed from the asset file. The header builder and several calls read its fields, so it is
     * only usable after init has parsed it.
     */
    private TDSGlobalInfo info;
    /**
     * The server config. It is null until the fetch in init succeeds, which is why the components
     * and the privacy step start only from that callback.
     */
    private TDSConfig config;
    /**
     * Stays -1 until setLanguage runs. It feeds the language header through Lang.langDefToLocale,
     * and ComponentConfig.lang reads it live, so a later change reaches components that are
     * already built.
     */
    private int langType = -1;
    /**
     * Volatile because game calls and network callbacks may read it on different threads. It is
     * cleared at the start of each init and set only in initDone.
     */
    private volatile boolean initialized;
    /**
     * Set after the first successful config fetch. A failed fetch leaves it false, so a later init
     * still starts the trackers.
     */
    private boolean trackerStarted;
    /**
     * Guarded by synchronizing on the list itself, since the game may add listeners while a change
     * is being delivered.
     */
    private final List<TDSGlobalUserStatusChangeCallback> userStatusChangeCallbacks = new ArrayList<>();

    @Override
    public void init(Activity activity, TDSGlobalInitCallback callback) {
        // Cleared first, so a repeated init reports not-initialized until it succeeds again.
        initialized = false;
        this.activity = activity;
        // SP and the device-id helper are set up first because requestHeaders reads the device id
        // for every call, including the config fetch below.
        SP.initialize(activity);
        GUIDHelper.INSTANCE.init(activity);
        // Gson returns null for null or empty text, which the check below turns into a failed
        // init.
        info = new Gson().fromJson(FileUtils.getJsonFromAssetsFile(activity, TDS_GLOBAL_INFO), TDSGlobalInfo.class);
        if (info == null || TextUtils.isEmpty(info.clientId)) {
            TDSLogger.e("TDSGlobal_info.json with a client_id is missing from the assets");
            // Fails synchronously, before any network call is made.
            callback.initCallback(false);
            return;
        }
        // HostManager gets the application and the domain before poll supplies the base URL that
        // both registrations use.
        HostManager.app = activity.getApplication();
        HostManager.getInstance().init(info.domain);
        // requestHeaders is handed over as the header source for this service; it receives the
        // method and URL of each request.
        Skynet.register(Constants.RETROFIT_NAME, HostManager.getInstance().poll().baseUrl, this::requestHeaders);
        // The SDK's static config storage (web pay schemes) sits on the same host.
        Skynet.register(OSS_SERVICE, HostManager.getInstance().poll().baseUrl, null);
        CheckNetworkManager.getInstance().checkNetwork();
        // The fetch is subscribed on io and observed on the main thread, so initComponents and the
        // privacy dialog run there.
        Skynet.getService(Constants.RETROFIT_NAME, TDSGlobalCoreService.class)
                .fetchTDSCoreConfig(info.clientId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new Callback<TDSConfig>() {
                    @Override
                    public void onCallback(TDSConfig tdsConfig, TDSGlobalError e) {
                        // A null config means the fetch failed. Init then ends with false, and no
                        // component is built.
                        if (tdsConfig == null) {
                            TDSLogger.e("fetch config failed: " + (e == null ? "" : e.getMessage()));
                            callback.initCallback(false);
                            return;
                        }
                        // Stored before initComponents because ComponentConfig, the tracker and
                        // claimPrivacy all read it.
                        config = tdsConfig;
                        initComponents();
                        // initialized becomes true only once the privacy step finishes, not here.
                        claimPrivacy(callback);
                    }
                }));
    }

    private void initComponents() {
        // One anonymous ComponentConfig is shared by all components. Its methods read this
        // object's fields when called, so later changes to langType or config show through without
        // rebuilding it.
        ComponentConfig componentConfig = new ComponentConfig() {
            @Override
            public String host() {
                return Constants.RETROFIT_NAME;
            }

            @Override
            public Context context() {
                // Returns the application rather than the activity, so components that keep the
                // context don't keep the activity alive.
                return activity.getApplication();
            }

            @Override
            public int lang() {
                return langType;
            }

            @Override
            public void openClientReport(String path) {
                // Plain string concatenation, so the path must supply any separator that the
                // report URL lacks.
                openReport(config.reportUrl + path);
            }

            @Override
            public String twitterKeySecret() {
                // Null when info has no twitterConfig; the lineConfig lookup below works the same
                // way.
                return info.twitterConfig == null ? null : info.twitterConfig.consumerSecret;
            }

            @Override
            public String twitterClientId() {
                return info.twitterConfig == null ? null : info.twitterConfig.consumerKey;
            }

            @Override
            public String lineChannelId() {
                return info.lineConfig == null ? null : info.lineConfig.channelId;
            }

            @Override
            public TDSConfig config() {
                return config;
            }

            @Override
            public boolean enableTapDB() {
                return config.enableTapDBTrack;
            }
        };
        TDSGlobalAccountComponent.INSTANCE.init(componentConfig);
        TDSXDGAuthorizationComponent.INSTANCE.init(componentConfig);
        TDSGlobalShareComponent.INSTANCE.init(componentConfig);
        // The payment component publishes purchase progress on this subject. Observing it on the
        // main thread lets onPurchaseUpdate touch views.
        PublishSubject<TDSPurchaseUpdateAction> purchaseUpdates = PublishSubject.create();
        purchaseUpdates.observeOn(AndroidSchedulers.mainThread()).subscribe(this::onPurchaseUpdate);
        // Subscribed before the component receives it, because a PublishSubject drops items sent
        // while nobody is subscribed.
        TDSGlobalPaymentComponent.getInstance().init(componentConfig, purchaseUpdates);
        // The tracker SDKs start once per process, however often the game calls init.
        if (!trackerStarted) {
            TrackerManager.getInstance().init(activity, config, activity.getApplication(), info);
            trackerStarted = true;
        }
    }

    /**
     * The payment component tells when a purchase is being prepared or its order submitted; the
     * player waits on a loading indicator meanwhile.
     */
    private void onPurchaseUpdate(TDSPurchaseUpdateAction action) {
        // The action may carry its own activity through a weak reference. A missing or cleared
        // reference falls back to the activity from init.
        Activity current = action.contextWeakReference == null ? null : action.contextWeakReference.get();
        // Busy only for a prepare action at START or an order update in PROCESSING. Every other
        // action, including the other stages and statuses, dismisses the indicator.
        boolean busy = (action instanceof TDSPurchasePrepareAction
                && ((TDSPurchasePrepareAction) action).stage == com.tds.xdg.pay.constants.Constants.PurchasePrepareStage.START)
                || (action instanceof TDSOrderUpdateAction
                && ((TDSOrderUpdateAction) action).orderStatus == com.tds.xdg.pay.constants.Constants.OrderStatus.PROCESSING);
        if (busy) {
            TDSToastManager.instance().showLoading(current != null ? current : activity);
        } else {
            TDSToastManager.instance().dismiss();
        }
    }

    /**
     * Init ends once the current terms are agreed; terms agreed before are not asked again.
     */
    private void claimPrivacy(TDSGlobalInitCallback callback) {
        // A URL the config leaves out counts as "", as the dialog shows it.
        String terms = TextUtils.isEmpty(config.serviceTermsUrl) ? "" : config.serviceTermsUrl;
        String privacy = TextUtils.isEmpty(config.serviceAgreementUrl) ? "" : config.serviceAgreementUrl;
        String california = TextUtils.isEmpty(config.californiaPrivacyUrl) ? "" : config.californiaPrivacyUrl;
        // When no dialog is needed, init completes at once, still inside the config callback.
        if (!PrivacyUtils.needPopPrivacyDialog(config.appId, config.gameName, terms, privacy, california)) {
            initDone(callback);
            return;
        }
        PrivacyDialogFragment dialog = PrivacyDialogFragment.newInstance(config.region, terms, privacy, california);
        // Init completes only through this callback, after the claim is recorded with the same app
        // id, name and URLs that were checked.
        dialog.setAgreePrivacyClaimCallback(() -> {
            PrivacyUtils.claimPrivacy((long) config.appId, config.gameName, terms, privacy, california);
            initDone(callback);
        });
        dialog.show(activity.getFragmentManager(), PrivacyDialogFragment.class.getSimpleName());
    }

    private void initDone(TDSGlobalInitCallback callback) {
        // The flag is set before the callback so the game can call login from inside it.
        initialized = true;
        callback.initCallback(true);
    }

    /**
     * The common headers of every call, and for a signed-in user a MAC authorization over the
     * request (id, ts, nonce and the HMAC of "ts\nnonce\nMETHOD\npath\nhost\nport\n\n").
     */
    private Map<String, String> requestHeaders(String method, String url) {
        // Built fresh on every call, so a language change shows in the next request.
        Map<String, String> headers = new ArgumentsLoader.Builder()
                .clientId(info.clientId)
                .channel(info.channel)
                .sdkVersion(SDK_VERSION)
                .language(Lang.langDefToLocale(langType))
                .did(GUIDHelper.INSTANCE.getUID())
                .platform("Android")
                .osVersion(Build.VERSION.RELEASE)
                .packageName(activity.getPackageName())
                .build()
                .convertToHeadMap();
        // The account component is asked only once it is initialized, because requests such as the
        // config fetch run before initComponents.
        TDSAccessToken token = TDSGlobalAccountComponent.INSTANCE.initialized()
                ? TDSGlobalAccountComponent.INSTANCE.getAccessToken() : null;
        if (token != null) {
            Uri uri = Uri.parse(url);
            // Whole seconds, cut down by integer division; for example 12345 ms gives "12".
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            // A random 64-bit value written as unsigned hex; for example -1 becomes
            // "ffffffffffffffff".
            String nonce = Long.toHexString(new SecureRandom().nextLong());
            // Without an explicit port the scheme's default is signed: 443 for https and 80 for
            // anything else.
            int port = uri.getPort() != -1 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
            // The encoded path, followed by '?' and the encoded query when there is one; for
            // example "/a?x=1", or just "/a".
            String path = uri.getEncodedQuery() == null ? uri.getEncodedPath()
                    : uri.getEncodedPath() + "?" + uri.getEncodedQuery();
            // For example, ts 12, nonce ab and GET to path /p on host h at port 443 give
            // "12\nab\nGET\n/p\nh\n443\n\n".
            String text = ts + "\n" + nonce + "\n" + method + "\n" + path + "\n" + uri.getHost() + "\n" + port + "\n\n";
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                // The UTF-8 bytes of mac_key form the HMAC key. A token without a mac_key throws
                // here, and the catch below handles it.
                mac.init(new SecretKeySpec(token.getMacKey().getBytes("UTF-8"), "HmacSHA1"));
                // NO_WRAP keeps the Base64 signature on one line, because a header value cannot
                // hold line breaks.
                String sign = Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
                // The token's access token goes in as the id, followed by ts, nonce and the
                // signature.
                headers.put(Constants.HTTP_COMMON_HEADERS.HEAD_AUTHUORATIONS, String.format(
                        "MAC id=\"%s\",ts=\"%s\",nonce=\"%s\",mac=\"%s\"", token.getAccessToken(), ts, nonce, sign));
            } catch (Exception e) {
                // On failure the request still goes out, carrying only the common headers.
                TDSLogger.e(e.getMessage());
            }
        }
        return headers;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setLanguage(int langType) {
        // Kept for the request headers and for ComponentConfig.lang, then passed on to Res and the
        // authorization component.
        this.langType = langType;
        Res.setLanguage(langType);
        TDSXDGAuthorizationComponent.INSTANCE.setLanguage(langType);
    }

    /**
     * A saved session is refreshed from the server; without one the sign-in screen shows the
     * entries the config lists.
     */
    @Override
    public void login(Callback<TDSGlobalUser> callback) {
        // Before init the callback gets an error at once, and nothing else happens.
        if (!checkInit(callback)) {
            return;
        }
        // A saved token leads to a profile fetch. Any failure of that fetch opens the sign-in
        // screen instead of reporting an error.
        if (TDSGlobalAccountComponent.INSTANCE.getAccessToken() != null) {
            TDSGlobalAccountComponent.INSTANCE.getUserInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AbstractSubscriber<>(new Callback<TDSGlobalUser>() {
                        @Override
                        public void onCallback(TDSGlobalUser user, TDSGlobalError e) {
                            if (user != null) {
                                repayBeforeSignIn(user, callback);
                            } else {
                                showSignIn(callback);
                            }
                        }
                    }));
            return;
        }
        showSignIn(callback);
    }

    /**
     * The entries the screen offers come from config.loginEntryList, so this needs a fetched
     * config.
     */
    private void showSignIn(Callback<TDSGlobalUser> callback) {
        // Only a signed-in user goes on to the refund check. Any other outcome of the screen
        // reaches the game with its error.
        AccountSignInFragment.newInstance(new CallbackStub<TDSGlobalUser>() {
            @Override
            public void onCallback(TDSGlobalUser user, TDSGlobalError e) {
                if (user != null) {
                    repayBeforeSignIn(user, callback);
                } else {
                    callback.onCallback(null, e);
                }
            }
        }, config.loginEntryList.toArray(new String[0]))
                .show(activity.getFragmentManager(), AccountSignInFragment.TAG);
    }

    /**
     * Signs in with one provider without the sign-in screen.
     */
    @Override
    public void loginByType(int loginType, Callback<TDSGlobalUser> callback) {
        if (!checkInit(callback)) {
            return;
        }
        // The provider sign-in yields a third-party token. The account component's login takes
        // that token and answers with the SDK user.
        TDSXDGAuthorizationComponent.INSTANCE.with(activity).signIn(loginType, new AuthorizationSaveThirdTokenStub() {
            @Override
            public void signInStart() {
            }

            @Override
            public void signInSuccess(int signType, Token token) {
                // Each override calls super first, so the stub's own handling runs before the game
                // hears anything.
                super.signInSuccess(signType, token);
                TDSGlobalAccountComponent.INSTANCE.login(token, new CallbackStub<TDSGlobalUser>() {
                    @Override
                    public void onCallback(TDSGlobalUser user, TDSGlobalError e) {
                        if (user != null) {
                            // The login type the server sent is replaced by the provider the
                            // player used, and the user is saved with it.
                            user.setLoginType(signType);
                            TDSGlobalAccountComponent.INSTANCE.saveTDSUser(user);
                            repayBeforeSignIn(user, callback);
                        } else {
                            callback.onCallback(null, e);
                        }
                    }
                });
            }

            @Override
            public void signInFailed(int signType, String errorMessage) {
                super.signInFailed(signType, errorMessage);
                // The provider's sign-in type doubles as the error code.
                callback.onCallback(null, new TDSGlobalError(signType, errorMessage));
            }

            @Override
            public void signInCancel(int signType) {
                super.signInCancel(signType);
                // A cancel reaches the game as an error carrying the localized
                // tds_authorization_cancel text.
                callback.onCallback(null, new TDSGlobalError(signType,
                        Res.getStringValue(activity, "tds_authorization_cancel")));
            }
        });
    }

    /**
     * A user with refunded store orders repays them on the repay screen before the game gets the
     * user; a failed refund query lets the user in.
     */
    private void repayBeforeSignIn(TDSGlobalUser user, Callback<TDSGlobalUser> callback) {
        // Every sign-in path ends here: a saved session, the sign-in screen and loginByType.
        TDSGlobalPaymentComponent.getInstance().fetchRefundList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refunds -> {
                    // With no refunds the user goes straight to the game.
                    if (refunds == null || refunds.refundDetailsList == null || refunds.refundDetailsList.isEmpty()) {
                        callback.onCallback(user, null);
                        return;
                    }
                    RepayProductListDialogFragment repay = RepayProductListDialogFragment.newInstance(config.region);
                    // The game gets the user only once the repay screen reports completion.
                    repay.setRepayCompleteCallback(() -> callback.onCallback(user, null));
                    repay.show(activity.getFragmentManager(), RepayProductListDialogFragment.TAG);
                }, e -> callback.onCallback(user, null));
    }

    private boolean checkInit(Callback<TDSGlobalUser> callback) {
        if (!initialized) {
            // Error code -1. The caller returns as soon as this yields false.
            callback.onCallback(null, new TDSGlobalError(-1, "TDS must be init before login!"));
        }
        return initialized;
    }

    @Override
    public void logout() {
        if (!initialized) {
            return;
        }
        // Both token stores are cleared before the listeners are told, with an empty user JSON.
        TDSGlobalAccountComponent.INSTANCE.clearToken();
        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
        getUserStatusChangeCallback().userStatusChange(Constants.USER_STATUS_RESULT.LOGOUT_CODE, "");
    }

    @Override
    public void addUserStatusChangeCallback(TDSGlobalUserStatusChangeCallback callback) {
        synchronized (userStatusChangeCallbacks) {
            // Duplicates are kept, so a callback added twice is called twice for each change.
            userStatusChangeCallbacks.add(callback);
        }
    }

    /**
     * One callback that hands each change to every callback added.
     */
    @Override
    public TDSGlobalUserStatusChangeCallback getUserStatusChangeCallback() {
        // A new lambda is made per call but holds no state, so every one reaches the same list.
        return (status, userJson) -> {
            List<TDSGlobalUserStatusChangeCallback> callbacks;
            synchronized (userStatusChangeCallbacks) {
                // A snapshot is copied under the lock and iterated outside it, so a listener may
                // add listeners without a ConcurrentModificationException. A listener added
                // meanwhile misses the current change.
                callbacks = new ArrayList<>(userStatusChangeCallbacks);
            }
            for (TDSGlobalUserStatusChangeCallback callback : callbacks) {
                callback.userStatusChange(status, userJson);
            }
        };
    }

    @Override
    public void openAccountSafeCenter() {
        // Silently ignored before init.
        if (!initialized) {
            return;
        }
        AccountSafeFragment.newInstance().show(activity.getFragmentManager(), AccountSafeFragment.TAG);
    }

    @Override
    public void getUser(Callback<TDSGlobalUser> callback) {
        // Before init the account component is not asked at all.
        TDSGlobalUser user = initialized ? TDSGlobalAccountComponent.INSTANCE.getTDSUser() : null;
        // A saved profile without a token counts as signed out.
        if (user == null || TDSGlobalAccountComponent.INSTANCE.getAccessToken() == null) {
            callback.onCallback(null, new TDSGlobalError(-1, "no user signed in"));
            return;
        }
        callback.onCallback(user, null);
    }

    @Override
    public void share(int shareType, String shareContent, TDSGlobalShareCallback callback) {
        // Each share builds a fresh request on the init activity. Here the content is added as a
        // URI.
        TDSGlobalShareComponent.INSTANCE.share(activity).addUri(shareContent).share(shareType, callback);
    }

    @Override
    public void share(int shareType, String shareContent, String shareTitle, TDSGlobalShareCallback callback) {
        // The content and the title go in together as a description.
        TDSGlobalShareComponent.INSTANCE.share(activity).addDescription(shareContent, shareTitle).share(shareType, callback);
    }

    @Override
    public void share(int shareType, Bitmap image, TDSGlobalShareCallback callback) {
        TDSGlobalShareComponent.INSTANCE.share(activity).addBitmap(image).share(shareType, callback);
    }

    @Override
    public void share(int shareType, Uri videoUri, TDSGlobalShareCallback callback) {
        // The video URI is passed through setImageUri.
        TDSGlobalShareComponent.INSTANCE.share(activity).setImageUri(videoUri).share(shareType, callback);
    }

    /**
     * The store sets the price and currency; the server order goes out for the role and server the
     * game last tracked, with the promotion code as its ext; a purchase the server accepted is
     * reported to the trackers.
     */
    @Override
    public void payWithChannel(String orderId, String productId, String price, String currency, String promotionCode, TDSGlobalPaymentCallback<Object> callback) {
        // price and currency are not passed on. The role and server are TrackerManager's fields at
        // the time of the call.
        payWithProduct(orderId, productId, TrackerManager.getInstance().roleId, TrackerManager.getInstance().serverId, promotionCode, callback);
    }

    @Override
    public void payWithProduct(String orderId, String productId, String roleId, String serverId, String ext, TDSGlobalPaymentCallback<Object> callback) {
        // The order is filled in before payment starts, with the normal type and sub-type and 0 as
        // its first value; restorePurchase differs only in its sub-type.
        callback.fillOrderInfo(new OrderInfo(0L, productId, roleId, serverId, ext,
                TDSGlobalPaymentComponent.OrderType.TYPE_NORMAL, TDSGlobalPaymentComponent.OrderType.SUB_TYPE_NORMAL,
                orderId, false));
        // The inner callback closes any loading indicator that onPurchaseUpdate showed. It tracks
        // a purchase only when its data is an XDGPurchaseEventParametersBean; any other result is
        // not tracked.
        callback.setInnerCallBack((result, data) -> {
            TDSToastManager.instance().dismiss();
            if (data instanceof XDGPurchaseEventParametersBean) {
                XDGPurchaseEventParametersBean purchase = (XDGPurchaseEventParametersBean) data;
                // Revenue reaches the tracker as its String.valueOf text.
                TrackerManager.getInstance().trackPurchaseEvent(purchase.orderId, purchase.productId,
                        String.valueOf(purchase.revenue), purchase.currency, purchase.quantity);
            }
        });
        TDSGlobalPaymentComponent.getInstance().payWithProduct(activity, productId, callback);
    }

    /**
     * The SDK's web pay page for the game's role on its server (the bridge service passes
     * serverId, roleId).
     */
    @Override
    public void payWithWeb(String serverId, String roleId, TDSGlobalPaymentCallback<Object> callback) {
        // A path is the web pay page of the SDK server.
        String webPayUrl = info.webPayUrl != null && info.webPayUrl.startsWith("/")
                ? HostManager.getInstance().poll().baseUrl + info.webPayUrl : info.webPayUrl;
        // A null or absolute webPayUrl passes unchanged; only one starting with '/' gets the
        // polled base URL put in front.
        InlineWebPayDialogFragment.newInstance(webPayUrl, null, roleId, serverId, info.clientId, null, callback)
                .show(activity.getFragmentManager(), InlineWebPayDialogFragment.class.getSimpleName());
    }

    @Override
    public void queryWithProductIds(List<String> productIds, TDSGlobalPaymentCallback<List<TDSGlobalSkuDetails>> callback) {
        // Both outcomes reach onPaymentCallbackReal on the main thread: OK with the details, or
        // ERROR with null. String.valueOf turns a null exception message into "null".
        TDSGlobalPaymentComponent.getInstance().queryWithProducts(productIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(details -> callback.onPaymentCallbackReal(
                        new TDSGlobalPaymentResult(TDSGlobalPaymentComponent.PaymentResponseCode.OK, ""), details),
                        e -> callback.onPaymentCallbackReal(new TDSGlobalPaymentResult(
                                TDSGlobalPaymentComponent.PaymentResponseCode.ERROR, String.valueOf(e.getMessage())), null));
    }

    @Override
    public void queryRestoredPurchases(TDSGlobalPaymentCallback<List<TDSGlobalTransactionInfo>> callback) {
        TDSGlobalPaymentComponent.getInstance().queryAllPurchase()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(purchases -> {
                    // Each store purchase is wrapped in a TDSGlobalTransactionInfo. An empty store
                    // list still gives OK, with an empty list.
                    List<TDSGlobalTransactionInfo> infos = new ArrayList<>();
                    for (PurchaseDetails purchase : purchases) {
                        infos.add(new TDSGlobalTransactionInfo.Builder(purchase).build());
                    }
                    callback.onPaymentCallbackReal(new TDSGlobalPaymentResult(
                            TDSGlobalPaymentComponent.PaymentResponseCode.OK, ""), infos);
                }, e -> callback.onPaymentCallbackReal(new TDSGlobalPaymentResult(
                        TDSGlobalPaymentComponent.PaymentResponseCode.ERROR, String.valueOf(e.getMessage())), null));
    }

    /**
     * Hands the store's purchase with the token found by queryRestoredPurchases to the server for
     * the given order.
     */
    @Override
    public void restorePurchase(TDSGlobalTransactionInfo warpInfo, String orderId, String productId, String roleId, String serverId, String ext, TDSGlobalPaymentCallback<Object> callback) {
        // Filled like payWithProduct, but with SUB_TYPE_LOST.
        callback.fillOrderInfo(new OrderInfo(0L, productId, roleId, serverId, ext,
                TDSGlobalPaymentComponent.OrderType.TYPE_NORMAL, TDSGlobalPaymentComponent.OrderType.SUB_TYPE_LOST,
                orderId, false));
        // The store is queried afresh, so the token must still be among the current purchases.
        TDSGlobalPaymentComponent.getInstance().queryAllPurchase()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(purchases -> {
                    for (PurchaseDetails purchase : purchases) {
                        // Matched by purchase token alone. The first match is submitted and ends
                        // the method, and no match ends in PURCHASE_LOST.
                        if (TextUtils.equals(purchase.purchaseToken, warpInfo.purchaseToken)) {
                            TDSGlobalPaymentComponent.getInstance().submitOrder(purchase, callback, true);
                            return;
                        }
                    }
                    callback.onPaymentCallbackReal(new TDSGlobalPaymentResult(
                            TDSGlobalPaymentComponent.PaymentResponseCode.PURCHASE_LOST, "no such purchase"), null);
                }, e -> callback.onPaymentCallbackReal(new TDSGlobalPaymentResult(
                        TDSGlobalPaymentComponent.PaymentResponseCode.ERROR, String.valueOf(e.getMessage())), null));
    }

    /**
     * Opens the report page of the config for the signed-in user, with the given fields.
     */
    @Override
    public void report(String key, String extraJson, String value, String extra) {
        // Ignored before init and when the config has no report URL.
        if (!initialized || TextUtils.isEmpty(config.reportUrl)) {
            return;
        }
        // The four fields are appended as encoded query parameters, in this order, after any
        // parameters the report URL already has.
        Uri.Builder url = Uri.parse(config.reportUrl).buildUpon()
                .appendQueryParameter("key", key)
                .appendQueryParameter("extra_json", extraJson)
                .appendQueryParameter("value", value)
                .appendQueryParameter("extra", extra);
        TDSGlobalUser user = TDSGlobalAccountComponent.INSTANCE.getTDSUser();
        // user_id is added only when the account component holds a profile.
        if (user != null) {
            url.appendQueryParameter("user_id", String.valueOf(user.getId()));
        }
        openReport(url.build().toString());
    }

    private void openReport(String url) {
        // The dialog title is the localized tds_report string; Res gives an empty title when that
        // name is unknown.
        ReportDialogFragment.newInstance(Res.getStringValue(activity, "tds_report"), url)
                .show(activity.getFragmentManager(), ReportDialogFragment.class.getSimpleName());
    }

    /**
     * The flag is kept per user id in the push settings (FirebaseConfig).
     */
    @Override
    public void setCurrentUserPushServiceEnable(boolean pushServiceEnable) {
        // With no user the id is empty, so setting and reading while signed out use the same
        // entry.
        FirebaseConfig.getInstance().enableFirebaseMessage(currentUserId(), pushServiceEnable);
    }

    @Override
    public boolean isCurrentUserPushServiceEnable() {
        return FirebaseConfig.getInstance().isFirebaseMessageEnabled(currentUserId());
    }

    private String currentUserId() {
        TDSGlobalUser user = TDSGlobalAccountComponent.INSTANCE.initialized()
                ? TDSGlobalAccountComponent.INSTANCE.getTDSUser() : null;
        // The numeric id as decimal text; for example 42 gives "42".
        return user == null ? "" : String.valueOf(user.getId());
    }

    @Override
    public void trackRole(String roleId, String roleName, String accountId, int userLevel) {
        // Goes to TrackerManager's four-argument trackUser; trackUser below uses the one-argument
        // form.
        TrackerManager.getInstance().trackUser(roleId, roleName, accountId, userLevel);
    }

    @Override
    public void trackUser(String userId) {
        TrackerManager.getInstance().trackUser(userId);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> extra) {
        // Passed straight to TrackerManager, which needs neither this object's init flag nor a
        // user.
        TrackerManager.getInstance().trackEvent(eventName, extra);
    }

    @Override
    public void trackEvent(String eventName) {
        TrackerManager.getInstance().trackEvent(eventName);
    }

    @Override
    public void eventCompletedTutorial() {
        TrackerManager.getInstance().eventCompletedTutorial();
    }

    @Override
    public void eventCreateRole() {
        TrackerManager.getInstance().eventCreateRole();
    }

    @Override
    public void trackAchievement() {
        TrackerManager.getInstance().trackAchievement();
    }

    /**
     * Opens the game's page in the store app, or in the browser when no store app is there.
     */
    @Override
    public void storeReview() {
        // Nothing happens until init has stored an activity.
        if (activity == null) {
            return;
        }
        String packageName = activity.getPackageName();
        try {
            // Both intents carry the game's own package name, so each opens this game's listing.
            // ActivityNotFoundException here means no app handles the store scheme.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
