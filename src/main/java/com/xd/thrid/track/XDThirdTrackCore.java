/*
 * Routes the app's analytics events to AppsFlyer, Firebase Analytics and Adjust through one shared
 * singleton. init must run first. It stores a weak reference to the activity, reads the shared
 * XDConfig and sets one enable flag per SDK, and every later call reads those flags and that
 * reference. trackThirdEvent fans each event out to three private track methods. These translate a
 * few known tds_ and TDSG_ event names into each SDK's own event and parameter names and pass any
 * other name through unchanged. Errors from the SDK calls are caught and logged rather than thrown
 * to the caller.
 */
package com.xd.thrid.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.AdjustEvent;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.Utils;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;
import com.xd.thrid.track.lifecycle.AdjustLifecycleCallbacks;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XDThirdTrackCore extends AbsThirdTrackLib {

    /**
     * Held weakly so the singleton does not keep the activity alive. Every SDK call uses get() as
     * its context, so once the activity is collected those calls receive null. The field itself is
     * null until init runs, and getFirebaseAppInstanceId dereferences it directly.
     */
    private WeakReference<Activity> mWeakRefAty;

    /**
     * Each flag stays false until init (or setAFCustomerId, for AppsFlyer) finds the matching
     * config, and each track method does nothing while its flag is false.
     */
    private boolean enableAFTrack = false;
    private boolean enableFirebaseTrack = false;
    private boolean enableAdjustTrack = false;
    /**
     * Table from event name to Adjust token, taken from the Adjust config; only events listed here
     * are sent to Adjust.
     */
    private List<AdjustEvent> adjustEventList;

    /**
     * Filled asynchronously by the success listener in fetchFirebaseAppInstanceId; stays null
     * until that listener fires.
     */
    private String firebaseAppInstanceId;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance;
     * without it another thread could see the reference before construction finishes.
     */
    private volatile static XDThirdTrackCore instance = null;

    public static XDThirdTrackCore getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (XDThirdTrackCore.class) {
                if (instance == null) {
                    instance = new XDThirdTrackCore();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Activity activity) {
        // Must be assigned before initFirebase runs, because that method reads this reference to
        // fetch the instance id.
        mWeakRefAty = new WeakReference<>(activity);
        final XDConfig config = XDConfigManager.getInstance().getXdConfig();
        // With no config none of the SDKs is started, and all three flags keep their previous
        // values, which are false on first use.
        if (config != null) {
            initAppsFlyer(activity, config);
            initFirebase(config);
            initAdjust(activity, config);
        }
    }

    @Override
    public void setAFCustomerId(String customerId) {
        final XDConfig config = XDConfigManager.getInstance().getXdConfig();
        if (config != null) {
            // Recomputes the AppsFlyer flag from config, so this call can switch AppsFlyer
            // tracking on even before init; the customer id is set only when an AppsFlyer config
            // exists.
            enableAFTrack = config.appsFlyerConfig != null;
            if (enableAFTrack) {
                AppsFlyerLib.getInstance().setCustomerUserId(customerId);
                Log.i("AFCustomer", "AFCustomerId 设置成功: " + customerId);
            }
        }
    }

    @Override
    public void trackThirdEvent(String eventName, Map<String, Object> valueMap) {
        // Each call checks its own flag and catches its own errors, so a disabled or failing SDK
        // does not stop the other two.
        trackAFEvent(eventName, valueMap);
        trackFirebaseEvent(eventName, valueMap);
        trackAdjustEvent(eventName, valueMap);
    }

    @Override
    public String getAppsFlyerUID(Context context) {
        String uid = "";
        // Any Throwable from the SDK is swallowed, and the caller then gets the empty string
        // instead of an id.
        try {
            uid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        } catch (Throwable ignore) {
        }
        return uid;
    }

    @Override
    public String getFirebaseAppInstanceId() {
        // The lookup is asynchronous: a call made before the listener has fired returns null and
        // only starts a fetch, and a later call returns the id once the listener has stored it.
        if (firebaseAppInstanceId == null && mWeakRefAty.get() != null) {
            fetchFirebaseAppInstanceId(mWeakRefAty.get());
        }
        return firebaseAppInstanceId;
    }

    private void fetchFirebaseAppInstanceId(Context context) {
        try {
            // Only a success listener is attached, so a failed task leaves the field null and the
            // next getFirebaseAppInstanceId call tries again; the catch covers exceptions thrown
            // while starting the request.
            FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String s) {
                    firebaseAppInstanceId = s;
                }
            });
        } catch (Exception e) {
            XDLogger.w("fetchFirebaseAppInstanceId error: " + e.getMessage());
        }
    }

    private void initAppsFlyer(Activity activity, XDConfig config) {
        // The flag depends only on the config being present, so it is true even when devKey is
        // empty and the SDK is never initialized below.
        enableAFTrack = config.appsFlyerConfig != null;
        if (enableAFTrack) {
            String devKey = config.appsFlyerConfig.devKey;
            if (!TextUtils.isEmpty(devKey)) {
                AppsFlyerConversionListener conversionListener = null;
                // The conversion listener exists only to log attribution data in debuggable
                // builds; in other builds null is passed to init.
                if (EnvHelper.isLogDebuggable()) {
                    AppsFlyerLib.getInstance().setDebugLog(true);
                    conversionListener = new AppsFlyerConversionListener() {
                        @Override
                        public void onConversionDataSuccess(Map<String, Object> conversionData) {
                            for (String key : conversionData.keySet()) {
                                XDLogger.d("AppsFlyer---> onConversionDataSuccess attribute: " + key + " = " + conversionData.get(key));
                            }
                        }

                        @Override
                        public void onConversionDataFail(String errorMessage) {
                            XDLogger.d("AppsFlyer---> error getting conversion data: " + errorMessage);
                        }

                        @Override
                        public void onAppOpenAttribution(Map<String, String> attributionData) {
                            for (String key : attributionData.keySet()) {
                                XDLogger.d("AppsFlyer---> onAppOpenAttribution attribute: " + key + " = " + attributionData.get(key));
                            }
                        }

                        @Override
                        public void onAttributionFailure(String errorMessage) {
                            XDLogger.d("AppsFlyer---> error onAttributeFailure: " + errorMessage);
                        }
                    };
                }

                // init receives the application context and runs before start, which begins
                // tracking with this activity.
                AppsFlyerLib.getInstance().init(devKey, conversionListener, activity.getApplicationContext());
                AppsFlyerLib.getInstance().start(activity);

                // An install event is logged every time init runs with a non-empty devKey.
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("install", "install");
                AppsFlyerLib.getInstance().logEvent(activity, "install", eventValue);
            }
        }
    }

    private void initFirebase(XDConfig config) {
        // Firebase tracking needs both a firebase config and its enableTrack switch.
        enableFirebaseTrack = config.firebaseConfig != null && config.firebaseConfig.enableTrack;
        if (enableFirebaseTrack) {
            if (mWeakRefAty.get() != null) {
                //初始化FirebaseAppInstanceId
                fetchFirebaseAppInstanceId(mWeakRefAty.get());
            }
        }
    }

    private void initAdjust(Activity activity, XDConfig config) {
        if (config.adjustConfig != null) {
            adjustEventList = config.adjustConfig.adjustEventList;
            // An Adjust config with a null or empty event list leaves Adjust off entirely,
            // including Adjust.onCreate, since trackAdjustEvent could find no token to send.
            enableAdjustTrack = adjustEventList != null && adjustEventList.size() > 0;
            if (enableAdjustTrack) {
                // The environment is fixed to production and the log level to verbose, whatever
                // the build type.
                String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                String appToken = config.adjustConfig.appToken;
                AdjustConfig adjustConfig = new AdjustConfig(activity, appToken, environment);
                adjustConfig.setLogLevel(LogLevel.VERBOSE);
                adjustConfig.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                    @Override
                    public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                        XDLogger.i("Adjust", eventSuccessResponseData.toString());
                    }
                });

                adjustConfig.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
                    @Override
                    public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                        XDLogger.w("Adjust: --->" + eventFailureResponseData.toString());
                    }
                });
                Adjust.onCreate(adjustConfig);

                // The lifecycle callbacks are registered only when LifeUtil returns an
                // application; otherwise Adjust is started without them.
                Application application = LifeUtil.getApp();
                if (application != null) {
                    application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
                }
            }
        }
    }

    private void trackAFEvent(String eventName, Map<String, Object> valueMap) {
        if (enableAFTrack) {
            try {
                // tds_user becomes af_level_achieved with af_level. The level defaults to 0 and
                // stays 0 when the value is null or not an Integer, because the failed unboxing
                // cast is caught. For example, tds_key_level = 5 sends af_level = 5, while the
                // String "5" sends 0.
                if (eventName.equals("tds_user")) {
                    int level = 0;
                    Map<String, Object> afData = new HashMap<>();
                    // A null map throws at containsKey; the outer catch logs it, so nothing is
                    // sent for this event.
                    if (valueMap.containsKey("tds_key_level")) {
                        try {
                            level = (int) valueMap.get("tds_key_level");
                        } catch (Exception e) {
                            XDLogger.e(e.getMessage());
                        }
                    }
                    afData.put("af_level", level);
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(), "af_level_achieved", afData);
                } else if (eventName.equals("tds_tutorial_completion")) {
                    // The tutorial id defaults to the literal TUTORIAL_ID, which is also kept when
                    // the value is not a String. A key mapped to null leaves tutorialId null, and
                    // af_tutorial_id is then left out.
                    String tutorialId = "TUTORIAL_ID";
                    if (valueMap.containsKey("tds_key_tutorial_id")) {
                        try {
                            tutorialId = (String) valueMap.get("tds_key_tutorial_id");
                        } catch (ClassCastException e) {
                            XDLogger.e(e.getMessage());
                        }
                    }
                    Map<String, Object> afData = new HashMap<String, Object>();
                    if (tutorialId != null) {
                        afData.put("af_tutorial_id", tutorialId);
                    }
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(), "af_tutorial_completion", afData);
                } else if (eventName.equals("tds_create_role")) {
                    // Role creation and payment success keep the caller's parameters unchanged and
                    // only rename the event.
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(), "af_create_role", valueMap);
                } else if (eventName.equals("tds_payment_success")) {
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(), "af_purchase", valueMap);
                } else if (eventName.equals("TDSG_ADJ_REVENUE")) {
                    Map<String, Object> afData = new HashMap<String, Object>();
                    if (valueMap != null) {
                        if (valueMap.containsKey("xdg_key_order_id")) {
                            afData.put("af_order_id", valueMap.get("xdg_key_order_id"));
                        }
                        if (valueMap.containsKey("xdg_key_product_id")) {
                            afData.put("af_content_id", valueMap.get("xdg_key_product_id"));
                        }
                        if (valueMap.containsKey("xdg_key_revenue")) {
                            afData.put("af_revenue", valueMap.get("xdg_key_revenue"));
                        }
                        if (valueMap.containsKey("xdg_key_currency")) {
                            afData.put("af_currency", valueMap.get("xdg_key_currency"));
                        }
                        if (valueMap.containsKey("xdg_key_quantity")) {
                            afData.put("af_quantity", valueMap.get("xdg_key_quantity"));
                        }
                    }
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(), "af_purchase", afData);
                } else {
                    // Any other event name is forwarded to AppsFlyer unchanged, with the caller's
                    // map.
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(), eventName, valueMap);
                }
            } catch (Throwable t) {
                XDLogger.w("track appsflyer event error: " + t.getMessage());
            }
        }
    }

    private void trackFirebaseEvent(String eventName, Map<String, Object> valueMap) {
        if (enableFirebaseTrack) {
            try {
                // Uses the same level extraction as the AppsFlyer path, but this branch also
                // tolerates a null map; the int is widened to long for LEVEL_UP.
                if (eventName.equals("tds_user")) {
                    int level = 0;
                    if (valueMap != null && valueMap.containsKey("tds_key_level")) {
                        try {
                            level = (int) valueMap.get("tds_key_level");
                        } catch (Exception e) {
                            XDLogger.e(e.getMessage());
                        }
                    }

                    Bundle bundleLevel = new Bundle();
                    bundleLevel.putLong(FirebaseAnalytics.Param.LEVEL, level);
                    FirebaseAnalytics.getInstance(mWeakRefAty.get()).logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundleLevel);
                } else if (eventName.equals("tds_tutorial_completion")) {
                    // Tutorial and payment events map to Firebase's standard events, with the
                    // caller's map converted to a Bundle by Utils.mapToBundle.
                    FirebaseAnalytics.getInstance(mWeakRefAty.get()).logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, Utils.mapToBundle(valueMap));
                } else if (eventName.equals("tds_payment_success")) {
                    FirebaseAnalytics.getInstance(mWeakRefAty.get()).logEvent(FirebaseAnalytics.Event.PURCHASE, Utils.mapToBundle(valueMap));
                } else if (eventName.equals("TDSG_ADJ_REVENUE")) {
                    //结算
                    Bundle bundle = new Bundle();
                    // Each value is cast to String. The first non-String value throws, the
                    // remaining keys are skipped, and the purchase is still logged with whatever
                    // was copied. For example, a String order id followed by a Double product id
                    // leaves only TRANSACTION_ID in the bundle.
                    if (valueMap != null) {
                        try {
                            if (valueMap.containsKey("xdg_key_order_id")) {
                                bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, (String) valueMap.get("xdg_key_order_id"));
                            }
                            if (valueMap.containsKey("xdg_key_product_id")) {
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, (String) valueMap.get("xdg_key_product_id"));
                            }
                            if (valueMap.containsKey("xdg_key_revenue")) {
                                bundle.putString(FirebaseAnalytics.Param.PRICE, (String) valueMap.get("xdg_key_revenue"));
                            }
                            if (valueMap.containsKey("xdg_key_currency")) {
                                bundle.putString(FirebaseAnalytics.Param.CURRENCY, (String) valueMap.get("xdg_key_currency"));
                            }
                            if (valueMap.containsKey("xdg_key_quantity")) {
                                bundle.putString(FirebaseAnalytics.Param.QUANTITY, (String) valueMap.get("xdg_key_quantity"));
                            }
                        } catch (Exception e) {
                            XDLogger.w("track firebase event error: " + e.getMessage());
                        }
                    }
                    FirebaseAnalytics.getInstance(mWeakRefAty.get()).logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
                } else {
                    // Unmapped names are logged under their own name, with the map converted to a
                    // Bundle.
                    FirebaseAnalytics.getInstance(mWeakRefAty.get()).logEvent(eventName, Utils.mapToBundle(valueMap));
                }
            } catch (Throwable t) {
                XDLogger.w("track firebase event error: " + t.getMessage());
            }
        }
    }

    private void trackAdjustEvent(String eventName, Map<String, Object> valueMap) {
        if (enableAdjustTrack) {
            // An empty token means no match. The loop takes the first table entry whose name
            // equals eventName, so later duplicates are ignored.
            String token = "";
            for (AdjustEvent adjustEvent : adjustEventList) {
                if (adjustEvent.eventName.equals(eventName)) {
                    token = adjustEvent.token;
                    break;
                }
            }

            // Events without a configured token are skipped for Adjust with no log entry.
            if (!TextUtils.isEmpty(token)) {
                XDLogger.i("adjust upload eventName:" + eventName + " token:" + token);
                try {
                    com.adjust.sdk.AdjustEvent event = new com.adjust.sdk.AdjustEvent(token);
                    // Only TDSG_ADJ_REVENUE carries extra fields: the order id always, and revenue
                    // only when both amount and currency are present.
                    if (eventName.equals("TDSG_ADJ_REVENUE") && valueMap != null) {
                        try {
                            if (valueMap.containsKey("xdg_key_order_id")) {
                                event.setOrderId((String) valueMap.get("xdg_key_order_id"));
                            }
                            if (valueMap.containsKey("xdg_key_revenue") && valueMap.containsKey("xdg_key_currency")) {
                                // The revenue must be a numeric String; for example, "6.99" with
                                // "USD" gives setRevenue(6.99, "USD"). A non-numeric or non-String
                                // value throws and is logged, and the event is still tracked with
                                // the order id already set.
                                event.setRevenue(Double.parseDouble((String) valueMap.get("xdg_key_revenue")), (String) valueMap.get("xdg_key_currency"));
                            }
                        } catch (Exception e) {
                            XDLogger.e(e.getMessage());
                        }
                    }
                    Adjust.trackEvent(event);
                } catch (Throwable t) {
                    XDLogger.w("track adjust event error: " + t.getMessage());
                }
            }
        }
    }
}
