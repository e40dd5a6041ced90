/*
 * Fans each analytics call out to up to four vendor SDKs from one process-wide instance. init must
 * run once first: it stores the global info, starts AppsFlyer and Adjust when their configs exist,
 * enables TapDB and copies the Firebase flag, and those four flags decide which vendors later
 * events reach. Public helpers build a map of tds_ or xdg_ keys and pass it to trackEvent.
 * trackEvent hands the same name and map to each enabled vendor's private method in turn, and each
 * one turns known names into that vendor's own events and keys and forwards other names as they
 * are.
 */
package com.tds.xdg.core.tracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tds.TdsInitializer;
import com.tds.tapdb.sdk.TapDB;
import com.tds.xdg.architecture.entity.TDSConfig;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.architecture.utils.Utils;
import com.tds.xdg.core.entities.AdjustEvent;
import com.tds.xdg.core.entities.TDSGlobalInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 将埋点事件分发到 TapDB、AppsFlyer、Firebase 和 Adjust
 */
public class TrackerManager {

    /**
     * Set once by init; every AppsFlyer and Firebase call uses it as its context.
     */
    private Application app = null;
    /**
     * Guards both ends: a second init throws, and trackEvent before init logs and drops the event
     * without queuing it.
     */
    private boolean initialized = false;

    /**
     * Each flag is fixed by init and read by trackEvent to choose the vendors; all stay false
     * until init runs.
     */
    private boolean enableAppsFlyerTrack = false;
    private boolean enableFirebaseTrack = false;
    private boolean enableAdjustTrack = false;
    private boolean enableTapDB = false;

    /**
     * Kept for adjustRealTrack, which looks up the per-event Adjust token in its adjustConfig on
     * every call.
     */
    private TDSGlobalInfo tdsGlobalInfo;

    /** The role and server last given to trackUser; store orders go out for them. */
    public String roleId;
    public String serverId;

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class TrackerManagerHolder {
        public static TrackerManager INSTANCE = new TrackerManager();
    }

    private TrackerManager() {}

    public static TrackerManager getInstance() {
        return TrackerManagerHolder.INSTANCE;
    }

    /**
     * Stores the global info before anything else because adjustRealTrack reads it later; a second
     * call throws IllegalStateException.
     */
    public void init(
            Activity activity, TDSConfig config, Application app, TDSGlobalInfo tdsGlobalInfo) {
        if (initialized) {
            throw new IllegalStateException("init should called only once");
        }
        this.tdsGlobalInfo = tdsGlobalInfo;
        initialized = true;
        this.app = app;
        String appsflyerDevKey = null;
        // AppsFlyer counts as enabled whenever its config exists; the dev key check below gates
        // only starting the SDK and the install event, so later events still go to AppsFlyer when
        // the key is empty.
        enableAppsFlyerTrack = null != tdsGlobalInfo.appsFlyerConfig;
        if (enableAppsFlyerTrack) {
            appsflyerDevKey = tdsGlobalInfo.appsFlyerConfig.devKey;
        }
        if (!TextUtils.isEmpty(appsflyerDevKey) && enableAppsFlyerTrack) {
            AppsFlyerLib.getInstance().setDebugLog(true);
            AppsFlyerLib.getInstance().startTracking(app, appsflyerDevKey);
            Map<String, Object> eventValue = new HashMap<>();
            // The install event uses "install" as its name and as its single key and value.
            eventValue.put(
                    TrackerManager.DefaultTrackEvent.TRACK_EVENT_APPSFLYER_INSTALL,
                    TrackerManager.DefaultTrackEvent.TRACK_EVENT_APPSFLYER_INSTALL);
            AppsFlyerLib.getInstance()
                    .trackEvent(
                            app,
                            TrackerManager.DefaultTrackEvent.TRACK_EVENT_APPSFLYER_INSTALL,
                            eventValue);
        }
        // Unlike the other three, the Firebase switch comes from the TDSConfig argument rather
        // than the global info.
        enableFirebaseTrack = config.enableFirebaseTrack;
        // Adjust starts in the production environment with the config's appToken; the tokens for
        // single events are looked up later in adjustRealTrack.
        enableAdjustTrack = null != tdsGlobalInfo.adjustConfig;
        if (enableAdjustTrack) {
            String appToken = tdsGlobalInfo.adjustConfig.appToken;
            AdjustConfig adjustConfig = new AdjustConfig(app, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
            adjustConfig.setLogLevel(LogLevel.VERBOSE);
            Adjust.onCreate(adjustConfig);
        }
        // TapDB needs both a tapSdkConfig and its enableTapDB flag set to true.
        enableTapDB = (tdsGlobalInfo.tapSdkConfig != null) && tdsGlobalInfo.tapSdkConfig.enableTapDB;
        if (enableTapDB) {
            String tapDBChannel = tdsGlobalInfo.tapSdkConfig.tapDBChannel;
            String channel = tdsGlobalInfo.channel;
            // Channel fallback: the TapDB channel if set, else the global channel, else an empty
            // string; e.g. a null tapDBChannel with channel "abc" gives "abc".
            if (TextUtils.isEmpty(tapDBChannel)) {
                tapDBChannel = !TextUtils.isEmpty(channel) ? channel : "";
            }
            TdsInitializer.enableTapDB(activity, "", tapDBChannel);
        }
    }

    /**
     * 上报用户id
     */
    public void trackUser(String userId) {
        // TapDB turns this into setUser, and a null id reaches it as the text "null"; the other
        // vendors get it as a general event under this name.
        Map<String, Object> p = new HashMap<>();
        p.put(TrackerManager.DefaultTrackEvent.TRACK_KEY_USER_ID, userId);
        trackEvent(TrackerManager.DefaultTrackEvent.TRACK_EVENT_USER_BY_ID, p);
    }

    /**
     * 上报角色信息
     */
    public void trackUser(String roleId, String roleName, String serviceId, int level) {
        // Role and server are stored before dispatch, so they are kept even when no vendor is
        // enabled. TapDB uses only the server and level from this map, and AppsFlyer and Firebase
        // only the level.
        this.roleId = roleId;
        this.serverId = serviceId;
        Map<String, Object> p = new HashMap<>();
        p.put(TrackerManager.DefaultTrackEvent.TRACK_KEY_ROLE_ID, roleId);
        p.put(TrackerManager.DefaultTrackEvent.TRACK_KEY_ROLE_NAME, roleName);
        p.put(TrackerManager.DefaultTrackEvent.TRACK_KEY_SERVER_ID, serviceId);
        // level is boxed to an Integer here; the vendor methods unbox it and use 0 if the entry is
        // not an Integer.
        p.put(TrackerManager.DefaultTrackEvent.TRACK_KEY_LEVEL, level);
        trackEvent(TrackerManager.DefaultTrackEvent.TRACK_EVENT_USER, p);
    }

    public void trackAchievement() {
        // No vendor branch matches this name, so TapDB, AppsFlyer and Firebase each send it as a
        // general event under the name itself.
        trackEvent(DefaultTrackEvent.TRACK_EVENT_ARCHIVEMENT);
    }

    public void eventCompletedTutorial() {
        Map<String, Object> p = new HashMap<>();
        // With this empty map AppsFlyer falls back to the "TUTORIAL_ID" placeholder, and TapDB
        // ignores the event.
        trackEvent(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION, p);
    }

    public void eventCreateRole() {
        Map<String, Object> p = new HashMap<>();
        // TapDB ignores role creation, and AppsFlyer sends it as its create-role event with this
        // empty map.
        trackEvent(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE, p);
    }

    public void trackEvent(String eventName) {
        // A fresh map is passed so the vendor methods can read and forward it without null checks.
        trackEvent(eventName, new HashMap<>());
    }

    /**
     * Vendors are called in a fixed order, TapDB, AppsFlyer, Firebase, Adjust, each with the same
     * map instance. Names are not validated: a name with no special branch is forwarded by TapDB,
     * AppsFlyer and Firebase, while Adjust needs a configured token.
     */
    public void trackEvent(String eventName, Map<String, Object> value) {
        if (!initialized) {
            TDSLogger.e("trackerManager not initialized");
            return;
        }
        if (enableTapDB) {
            tapDBRealTrack(eventName, value);
        }
        if (enableAppsFlyerTrack) {
            appsFlyerRealTrack(eventName, value);
        }
        if (enableFirebaseTrack) {
            firebaseRealTrack(eventName, value);
        }
        if (enableAdjustTrack) {
            adjustRealTrack(eventName, value);
        }
    }

    /**
     * Price stays a decimal string here; TapDB parses it into cents, while AppsFlyer and Firebase
     * get the map with its tds_ keys as they are.
     */
    public void trackPaymentSuccess(
            String productId, String price, String orderId, String currency) {
        Map<String, Object> p = new HashMap<>();
        p.put(TrackerManager.DefaultTrackEvent.TRACK_KEY_PRODUCT_ID, productId);
        p.put(TrackerManager.DefaultTrackEvent.TRACK_KEY_PRICE, price);
        p.put(TrackerManager.DefaultTrackEvent.TRACK_KEY_ORDER_ID, orderId);
        p.put(TrackerManager.DefaultTrackEvent.TRACK_KEY_CURRENCY, currency);
        trackEvent(TrackerManager.DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS, p);
    }

    /**
     * Uses the xdg_ keys and the TDSG_ADJ_REVENUE name. TapDB and Firebase skip this event,
     * AppsFlyer renames the keys to its purchase keys, and Adjust adds the order id and revenue.
     */
    public void trackPurchaseEvent(
            String orderId, String productId, String revenue, String currency, String quantity) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put(XDGAppEventParameterName.EVENT_PARAM_ORDER_ID, orderId);
        eventValue.put(XDGAppEventParameterName.EVENT_PARAM_PRODUCT_ID, productId);
        eventValue.put(XDGAppEventParameterName.EVENT_PARAM_REVENUE, revenue);
        eventValue.put(XDGAppEventParameterName.EVENT_PARAM_CURRENCY, currency);
        eventValue.put(XDGAppEventParameterName.EVENT_PARAM_QUANTITY, quantity);
        trackEvent(XDGAppEventType.XDG_EVENT_ADJ_PURCHASE, eventValue);
    }

    private void tapDBRealTrack(String eventName, Map<String, Object> value) {
        // Only a few names get special handling; the purchase event from trackPurchaseEvent is
        // skipped, and any other name goes to TapDB.track without properties, so its map is
        // dropped.
        if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID)) {
            TapDB.setUser(String.valueOf(value.get(DefaultTrackEvent.TRACK_KEY_USER_ID)));
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_USER)) {
            // The casts expect the types trackUser puts in; a wrong type throws
            // ClassCastException, caught below, and a setter already called stays applied.
            try {
                if (value.containsKey(DefaultTrackEvent.TRACK_KEY_SERVER_ID)) {
                    String serviceId = (String) value.get(DefaultTrackEvent.TRACK_KEY_SERVER_ID);
                    TapDB.setServer(serviceId);
                }
                if (value.containsKey(DefaultTrackEvent.TRACK_KEY_LEVEL)) {
                    Integer level = (Integer) value.get(DefaultTrackEvent.TRACK_KEY_LEVEL);
                    TapDB.setLevel(level);
                }
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
            }
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION)) {
            // not support in tapdb
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE)) {
            // not support in tapdb
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS)) {
            try {
                // The amount is price times 100, truncated to a long: "12.5" gives 1250. A missing
                // or non-numeric price throws, the error is logged, and no charge is sent.
                TapDB.onCharge(
                        (String) value.get(DefaultTrackEvent.TRACK_KEY_ORDER_ID),
                        (String) value.get(DefaultTrackEvent.TRACK_KEY_PRODUCT_ID),
                        (long)
                                (Float.parseFloat((String) value.get(DefaultTrackEvent.TRACK_KEY_PRICE))
                                        * 100),
                        (String) value.get(DefaultTrackEvent.TRACK_KEY_CURRENCY),
                        "");
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
            }
        } else if (!eventName.equals(XDGAppEventType.XDG_EVENT_ADJ_PURCHASE)) {
            // general events
            TapDB.track(eventName, null);
        }
    }

    private void appsFlyerRealTrack(String eventName, Map<String, Object> value) {
        // A role update becomes an AppsFlyer level-achieved event that carries only af_level.
        if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_USER)) {
            Map<String, Object> eventValues = new HashMap<>();
            int level = 0;
            if (value.containsKey(DefaultTrackEvent.TRACK_KEY_LEVEL)) {
                try {
                    // Unboxing cast: a null entry or a non-Integer throws, the catch logs it and
                    // level falls back to 0.
                    level = (int) value.get(DefaultTrackEvent.TRACK_KEY_LEVEL);
                } catch (java.lang.Exception e) {
                    TDSLogger.e(e.getMessage());
                    level = 0;
                }
            }
            eventValues.put("af_level", level);
            AppsFlyerLib.getInstance()
                    .trackEvent(app, AFInAppEventType.LEVEL_ACHIEVED, eventValues);
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION)) {
            // Default id when the map has no tutorial key; a key present with a null value leaves
            // tutorialId null, and then af_tutorial_id is left out.
            String tutorialId = "TUTORIAL_ID";
            if (value.containsKey(DefaultTrackEvent.TRACK_TUTORIAL_ID)) {
                try {
                    tutorialId = (String) value.get(DefaultTrackEvent.TRACK_TUTORIAL_ID);
                } catch (ClassCastException e) {
                    TDSLogger.e(e.getMessage());
                    tutorialId = "TUTORIAL_ID";
                }
            }

            Map<String, Object> eventValues = new HashMap<>();
            if (tutorialId != null) {
                eventValues.put("af_tutorial_id", tutorialId);
            }

            AppsFlyerLib.getInstance()
                    .trackEvent(app, AFInAppEventType.TUTORIAL_COMPLETION, eventValues);

        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE)) {
            // Create role and payment success pass the caller's map on with its tds_ keys
            // unchanged.
            AppsFlyerLib.getInstance().trackEvent(app, AFInAppEventType.CREATE_ROLE, value);
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS)) {
            AppsFlyerLib.getInstance().trackEvent(app, AFInAppEventType.PURCHASE, value);
        } else if (eventName.equals(XDGAppEventType.XDG_EVENT_ADJ_PURCHASE)) {
            // Each xdg_ key is copied to its AppsFlyer key only when present, e.g. xdg_key_revenue
            // "4.99" becomes af_revenue "4.99"; absent keys are left out rather than sent empty.
            Map<String, Object> eventValues = new HashMap<>();

            if (null != value) {
                if (value.containsKey(XDGAppEventParameterName.EVENT_PARAM_ORDER_ID)) {
                    eventValues.put(
                            AFInAppEventType.ORDER_ID,
                            value.get(XDGAppEventParameterName.EVENT_PARAM_ORDER_ID));
                }

                if (value.containsKey(XDGAppEventParameterName.EVENT_PARAM_PRODUCT_ID)) {
                    eventValues.put(
                            "af_content_id",
                            value.get(XDGAppEventParameterName.EVENT_PARAM_PRODUCT_ID));
                }

                if (value.containsKey(XDGAppEventParameterName.EVENT_PARAM_REVENUE)) {
                    eventValues.put(
                            "af_revenue",
                            value.get(XDGAppEventParameterName.EVENT_PARAM_REVENUE));
                }

                if (value.containsKey(XDGAppEventParameterName.EVENT_PARAM_CURRENCY)) {
                    eventValues.put(
                            "af_currency",
                            value.get(XDGAppEventParameterName.EVENT_PARAM_CURRENCY));
                }

                if (value.containsKey(XDGAppEventParameterName.EVENT_PARAM_QUANTITY)) {
                    eventValues.put(
                            "af_quantity",
                            value.get(XDGAppEventParameterName.EVENT_PARAM_QUANTITY));
                }
            }

            AppsFlyerLib.getInstance().trackEvent(app, AFInAppEventType.PURCHASE, eventValues);
        } else {
            // Any other name, such as the achievement or user-by-id event, is forwarded with its
            // map unchanged.
            AppsFlyerLib.getInstance().trackEvent(app, eventName, value);
        }
    }

    private void firebaseRealTrack(String eventName, Map<String, Object> value) {
        // The level falls back to 0 as in the AppsFlyer branch and is sent as a long.
        if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_USER)) {
            int level = 0;
            if (value.containsKey(DefaultTrackEvent.TRACK_KEY_LEVEL)) {
                try {
                    level = (int) value.get(DefaultTrackEvent.TRACK_KEY_LEVEL);
                } catch (java.lang.Exception e) {
                    TDSLogger.e(e.getMessage());
                    level = 0;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
            FirebaseAnalytics.getInstance(app).logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION)) {
            FirebaseAnalytics.getInstance(app)
                    .logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, Utils.mapToBundle(value));
        } else if (eventName.equals(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS)) {
            FirebaseAnalytics.getInstance(app)
                    .logEvent(FirebaseAnalytics.Event.PURCHASE_REFUND, Utils.mapToBundle(value));
        } else if (!eventName.equals(XDGAppEventType.XDG_EVENT_ADJ_PURCHASE)) {
            // The Adjust purchase event is left out of Firebase; every other unmatched name is
            // logged under its own name, with the map converted by Utils.mapToBundle.
            FirebaseAnalytics.getInstance(app).logEvent(eventName, Utils.mapToBundle(value));
        }
    }

    private void adjustRealTrack(String eventName, Map<String, Object> value) {
        // Adjust only gets names listed in adjustEventList: the first entry whose eventName equals
        // the name gives the token, and with no match or an empty token nothing is sent.
        if (tdsGlobalInfo.adjustConfig == null
                || tdsGlobalInfo.adjustConfig.adjustEventList == null) {
            return;
        }
        String token = "";
        boolean findToken = false;
        for (AdjustEvent event : tdsGlobalInfo.adjustConfig.adjustEventList) {
            if (event.eventName.equals(eventName)) {
                findToken = true;
                token = event.token;
                break;
            }
        }
        if (findToken && !TextUtils.isEmpty(token)) {
            TDSLogger.i("adjust upload eventName:" + eventName + " token:" + token);
            com.adjust.sdk.AdjustEvent adjustEvent = new com.adjust.sdk.AdjustEvent(token);

            // Purchase extras apply only to the xdg purchase event; revenue is set only when both
            // revenue and currency are present.
            if (eventName.equals(XDGAppEventType.XDG_EVENT_ADJ_PURCHASE) && value != null) {
                try {
                    if (value.containsKey(XDGAppEventParameterName.EVENT_PARAM_ORDER_ID)) {
                        adjustEvent.setOrderId(
                                (String) value.get(XDGAppEventParameterName.EVENT_PARAM_ORDER_ID));
                    }
                    if (value.containsKey(XDGAppEventParameterName.EVENT_PARAM_REVENUE)
                            && value.containsKey(XDGAppEventParameterName.EVENT_PARAM_CURRENCY)) {
                        // revenue 可能以数字或字符串形式传入
                        Object revenue = value.get(XDGAppEventParameterName.EVENT_PARAM_REVENUE);
                        // The string "4.99" from trackPurchaseEvent parses to 4.99 and an Integer
                        // 5 gives 5.0; text that does not parse throws, and the catch below logs
                        // it.
                        double revenueValue = revenue instanceof Number
                                ? ((Number) revenue).doubleValue()
                                : Double.parseDouble(String.valueOf(revenue));
                        adjustEvent.setRevenue(revenueValue,
                                (String) value.get(XDGAppEventParameterName.EVENT_PARAM_CURRENCY));
                    }
                } catch (Exception e) {
                    TDSLogger.e(e.getMessage());
                }
            }
            // Still sent when setting the extras threw, so the event is counted without its order
            // id or revenue.
            Adjust.trackEvent(adjustEvent);
        }
    }

    public interface TapLoginDelegate {
        void setUser(String userObjectId, String loginTapTapUserName, int loginTapTapUserAge);
    }

    /**
     * These values act as event names for trackEvent and as map keys; the vendor methods compare
     * against them with equals, so changing a value changes what every vendor receives.
     */
    public static class DefaultTrackEvent {
        public static final String TRACK_EVENT_APPSFLYER_INSTALL = "install";
        public static final String TRACK_EVENT_PAYMENT_SUCCESS = "tds_payment_success";
        public static final String TRACK_EVENT_CREATE_ROLE = "tds_create_role";
        public static final String TRACK_EVENT_USER = "tds_user";
        public static final String TRACK_EVENT_USER_BY_ID = "tds_user_with_id";
        public static final String TRACK_EVENT_ARCHIVEMENT = "tds_archivement";
        public static final String TRACK_EVENT_TUTORIAL_COMPLETION = "tds_tutorial_completion";
        public static final String TRACK_KEY_USER_ID = "tds_key_user_id";
        public static final String TRACK_KEY_ROLE_ID = "tds_key_role_id";
        public static final String TRACK_KEY_ROLE_NAME = "tds_key_role_name";
        public static final String TRACK_KEY_SERVER_ID = "tds_key_server_id";
        public static final String TRACK_KEY_LEVEL = "tds_key_level";
        public static final String TRACK_TUTORIAL_ID = "tds_key_tutorial_id";
        public static final String TRACK_KEY_ORDER_ID = "tds_key_order_id";
        public static final String TRACK_KEY_PRODUCT_ID = "tds_key_product_id";
        public static final String TRACK_KEY_PRICE = "tds_key_price";
        public static final String TRACK_KEY_CURRENCY = "tds_key_currency";
    }
}
