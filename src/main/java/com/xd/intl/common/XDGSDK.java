/*
 * Static entry to the SDK. init sets up storage and ids and reads the config, then waits for the
 * agreement check before start brings up ads, analytics, tracking and the registered modules and
 * sets the initialized flag. The other methods use the shared config and the top activity to open
 * pages, pass tracking calls to XDGTrackerManager, or reach the agreement data. A refused
 * agreement ends init as a failure and goes through the exit handler.
 */
package com.xd.intl.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.xdg.architecture.utils.GUIDHelper;
import com.tds.xdg.architecture.utils.SP;
import com.xd.intl.common.agreement.AgreementManager;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.IExitCallback;
import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.intl.common.entities.SubAgreement;
import com.xd.intl.common.entities.TapDBConfig;
import com.xd.intl.common.net.CommonParameterManager;
import com.xd.intl.common.tracker.XDGTrackerManager;
import com.xd.intl.common.tracker.ads.ADsSdkHelper;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.LocationUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDGBHelper;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.web.WebRequest;
import com.xd.intl.web.bean.WebParams;

import java.util.List;
import java.util.Map;

/**
 * The global SDK's entry: init (config file, server config, agreement), language, tracking,
 * region, the report and store pages, the exit handler and the agreements.
 */
public final class XDGSDK {
    public static final String VERSION_NAME = "6.28.2";

    /**
     * Set only at the end of start; volatile so any thread sees it once written.
     */
    private static volatile boolean initialized;
    /**
     * Replaced by each setExitHandler call; null until then.
     */
    private static IExitCallback exitCallback;

    private XDGSDK() {
    }

    /**
     * Reads the config file, fetches the server config, shows the agreement when the region needs
     * it and then starts the SDK's parts. The callback tells success, or the failure's message.
     */
    public static void init(final Activity activity, final XDGInitCallback callback) {
        // Lifecycle tracking, preferences and the device id are set up first, synchronously,
        // before the config read starts.
        LifeUtil.init(activity);
        SP.initialize(activity.getApplicationContext());
        GUIDHelper.INSTANCE.init(activity.getApplicationContext());
        XDConfigManager.getInstance().init(activity, null, () -> {
            XDConfig config = XDConfigManager.getInstance().getXdConfig();
            // A missing or unreadable config file ends init with a failure naming that file; the
            // agreement is then never checked.
            if (config == null) {
                callback.initCallback(false, "init failed: can't read config file " + EnvHelper.getConfigFileName());
                return;
            }
            // The agreement check also fetches the agreement config; it answers agreed when the
            // fetch fails or nothing needs showing.
            AgreementManager.getInstance().checkAgreement(activity, agreed -> {
                // Refusal reports failure first and then exits through the handler or by finishing
                // the activity.
                if (!agreed) {
                    callback.initCallback(false, "init failed: agreement not accepted");
                    onExit(activity);
                    return;
                }
                // start runs before the success callback, so the game sees isInitialized true when
                // told of success.
                start(activity, config);
                callback.initCallback(true, "init success");
            });
        });
    }

    private static void start(Activity activity, XDConfig config) {
        // Common request parameters are completed first, now that the agreement is accepted.
        CommonParameterManager.getInstance().initAfterAgreementAgreed();
        ADsSdkHelper.setLoggable(EnvHelper.isLogDebuggable());
        ADsSdkHelper.initADsSDK(activity.getApplicationContext());
        // The ads SDK's channel wins; when it is empty, the channel in the config's tapDBConfig is
        // used, and if that config is missing the channel stays empty.
        String channel = ADsSdkHelper.getChannelName(activity);
        if (TextUtils.isEmpty(channel) && config.tapSdkConfig != null && config.tapSdkConfig.tapDBConfig != null) {
            TapDBConfig tapDBConfig = config.tapSdkConfig.tapDBConfig;
            channel = tapDBConfig.channel;
        }
        // onCreate comes before init on the same helper instance.
        XDGBHelper.Companion.getInstance().onCreate(activity.getApplicationContext());
        XDGBHelper.Companion.getInstance().init(activity, channel);
        XDGTrackerManager.getInstance().init(activity);
        // Modules are registered before initialized is set and before the payment init, which is
        // looked up through the same service registry.
        registerModules();
        initialized = true;
        // The payment module, when the game ships it, starts with the SDK on the game's activity.
        try {
            // A missing payment service only logs a warning; init still reports success.
            IscServiceManager.service("XDPayment").method("init").call(activity);
        } catch (IscException e) {
            XDLogger.w("payment module not started: " + e.getMessage());
        }
    }

    /**
     * The SDK's modules the game ships register their services for the others to find by name.
     */
    private static void registerModules() {
        // Each name is loaded by reflection; a class the build lacks throws
        // ClassNotFoundException, which is logged so the others still register.
        for (String module : new String[]{"com.xd.intl.account.IscXDAccountService", "com.xd.intl.account.IscXDThirdLoginCNService", "com.xd.intl.account.IscXDThirdLoginService", "com.xd.intl.payment.IscXDPaymentService"}) {
            try {
                IscServiceManager.register(Class.forName(module));
            } catch (ClassNotFoundException | IscException e) {
                XDLogger.w("module not registered: " + module + " " + e.getMessage());
            }
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setLanguage(int langType) {
        Res.INSTANCE.init(langType);
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    /**
     * Opens the report page of the config for the given role.
     */
    public static void report(String serverId, String roleId, String roleName) {
        Activity activity = LifeUtil.getTopActivity();
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        // Without a top activity, a config or a report address nothing opens; only a warning is
        // logged.
        if (activity == null || config == null || TextUtils.isEmpty(config.reportUrl)) {
            XDLogger.w("report failed: no activity or report url");
            return;
        }
        // Role values are appended as encoded query parameters to the configured address.
        Uri url = Uri.parse(config.reportUrl).buildUpon()
                .appendQueryParameter("serverId", serverId)
                .appendQueryParameter("roleId", roleId)
                .appendQueryParameter("roleName", roleName)
                .build();
        // The common parameters are added with the current time in milliseconds.
        String pageUrl = CommonParameterManager.getInstance()
                .buildNewRequestUrlString(url.toString(), System.currentTimeMillis());
        WebRequest.openWebPage(WebParams.newBuilder().activity(activity).url(pageUrl).build());
    }

    /**
     * Opens the game's page in the app store, or in the browser when no store app is there.
     */
    public static void storeReview() {
        Activity activity = LifeUtil.getTopActivity();
        if (activity == null) {
            return;
        }
        String packageName = activity.getPackageName();
        try {
            // The store scheme opens an installed store app; when none can handle it,
            // ActivityNotFoundException falls back to the web store page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void getRegionInfo(Callback<XDGRegionInfo> callback) {
        // Answers at once on the calling thread, with a null second argument.
        callback.onCallback(LocationUtils.INSTANCE.getLocalLocationParam(LifeUtil.getApp()), null);
    }

    public static void trackUser(String userId) {
        XDGTrackerManager.getInstance().trackUser(userId);
    }

    public static void trackRole(String serverId, String roleId, String roleName, int level) {
        XDGTrackerManager.getInstance().trackRole(serverId, roleId, roleName, level);
    }

    public static void trackAchievement() {
        XDGTrackerManager.getInstance().trackAchievement();
    }

    public static void eventCompletedTutorial() {
        XDGTrackerManager.getInstance().eventCompletedTutorial();
    }

    public static void eventCreateRole() {
        XDGTrackerManager.getInstance().eventCreateRole();
    }

    public static void trackEvent(String eventName) {
        // Same as the two-argument form with no properties.
        XDGTrackerManager.getInstance().trackEvent(eventName, null);
    }

    public static void trackEvent(String eventName, Map<String, Object> properties) {
        XDGTrackerManager.getInstance().trackEvent(eventName, properties);
    }

    public static void setAFCustomerId(String customerId) {
        XDGTrackerManager.getInstance().setAFCustomerId(customerId);
    }

    /**
     * The handler runs when the player chooses to leave the game; without one the activity
     * finishes.
     */
    public static void setExitHandler(IExitCallback callback) {
        exitCallback = callback;
    }

    /**
     * Called by init when the agreement is refused.
     */
    private static void onExit(Activity activity) {
        if (exitCallback != null) {
            exitCallback.onExit();
        } else {
            activity.finish();
        }
    }

    public static List<SubAgreement> getAgreementList() {
        return AgreementManager.getInstance().getAgreementList();
    }

    /**
     * Opens the agreement of that type.
     */
    public static void showDetailAgreement(String agreementKey) {
        Activity activity = LifeUtil.getTopActivity();
        String url = AgreementManager.getInstance().getAgreementUrl(agreementKey);
        // The address is empty until the agreement config has been fetched, since the lookup then
        // finds no agreement.
        if (activity == null || TextUtils.isEmpty(url)) {
            XDLogger.w("showDetailAgreement: no agreement " + agreementKey);
            return;
        }
        WebRequest.openWebPage(WebParams.newBuilder().activity(activity).url(url).build());
    }
}
