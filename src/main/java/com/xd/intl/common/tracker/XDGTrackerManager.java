/*
 * Forwards tracking events to an optional module loaded by reflection. init looks the class up by
 * name, takes its getInstance result and calls its init. Later calls go through invoke, which
 * finds a public method by name and parameter types on that object. Until init succeeds every call
 * is a quiet no-op, and failures inside the module are logged, never thrown, so the game runs with
 * or without it. The event helpers only fill maps with fixed keys and pass them to trackEvent.
 */
package com.xd.intl.common.tracker;

import android.app.Activity;

import com.xd.intl.common.utils.XDLogger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's tracking events, handed to the third-party tracking module (AppsFlyer, Firebase and
 * Adjust) when the game ships it. The module is found by name, as an optional part.
 */
public final class XDGTrackerManager {
    private static final String THIRD_TRACK_CLASS = "com.xd.thrid.track.XDThirdTrackCore";

    public static final String EVENT_USER_BY_ID = "tds_user_with_id";
    public static final String EVENT_USER = "tds_user";
    public static final String EVENT_ACHIEVEMENT = "tds_archivement";
    public static final String EVENT_TUTORIAL_COMPLETION = "tds_tutorial_completion";
    public static final String EVENT_CREATE_ROLE = "tds_create_role";
    public static final String EVENT_PURCHASE = "TDSG_ADJ_REVENUE";

    private static volatile XDGTrackerManager sInstance;
    /**
     * Null before init or when the module is absent; invoke checks it on every call.
     */
    private Object thirdTrack;

    private XDGTrackerManager() {
    }

    public static XDGTrackerManager getInstance() {
        if (sInstance == null) {
            synchronized (XDGTrackerManager.class) {
                if (sInstance == null) {
                    sInstance = new XDGTrackerManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Activity activity) {
        try {
            // getInstance is static, so it is invoked with a null receiver.
            thirdTrack = Class.forName(THIRD_TRACK_CLASS).getMethod("getInstance").invoke(null);
            // invoke logs its own errors, so a failing init leaves thirdTrack set; only a missing
            // class or a getInstance failure reaches the catch.
            invoke("init", new Class[]{Activity.class}, activity);
        } catch (Throwable e) {
            thirdTrack = null;
            XDLogger.w("third track module not available: " + e);
        }
    }

    public void trackUser(String userId) {
        Map<String, Object> p = new HashMap<>();
        p.put("tds_key_user_id", userId);
        trackEvent(EVENT_USER_BY_ID, p);
    }

    public void trackRole(String serverId, String roleId, String roleName, int level) {
        Map<String, Object> p = new HashMap<>();
        p.put("tds_key_server_id", serverId);
        p.put("tds_key_role_id", roleId);
        p.put("tds_key_role_name", roleName);
        // The level is boxed as an Integer, unlike the other values, which are strings.
        p.put("tds_key_level", level);
        trackEvent(EVENT_USER, p);
    }

    public void trackAchievement() {
        trackEvent(EVENT_ACHIEVEMENT, new HashMap<>());
    }

    public void eventCompletedTutorial() {
        trackEvent(EVENT_TUTORIAL_COMPLETION, new HashMap<>());
    }

    public void eventCreateRole() {
        trackEvent(EVENT_CREATE_ROLE, new HashMap<>());
    }

    public void trackPurchaseEvent(String orderId, String productId, String revenue, String currency, String quantity) {
        Map<String, Object> p = new HashMap<>();
        p.put("xdg_key_order_id", orderId);
        p.put("xdg_key_product_id", productId);
        p.put("xdg_key_revenue", revenue);
        p.put("xdg_key_currency", currency);
        p.put("xdg_key_quantity", quantity);
        trackEvent(EVENT_PURCHASE, p);
    }

    public void setAFCustomerId(String customerId) {
        invoke("setAFCustomerId", new Class[]{String.class}, customerId);
    }

    public void trackEvent(String eventName, Map<String, Object> properties) {
        XDLogger.i("track event: " + eventName + " " + properties);
        // A null map becomes an empty one, so the module never receives null.
        invoke("trackThirdEvent", new Class[]{String.class, Map.class}, eventName,
                properties == null ? new HashMap<String, Object>() : properties);
    }

    private void invoke(String name, Class<?>[] types, Object... args) {
        if (thirdTrack == null) {
            return;
        }
        try {
            // getMethod needs a public method whose declared parameter types are exactly these,
            // e.g. (String, Map) for trackThirdEvent.
            Method method = thirdTrack.getClass().getMethod(name, types);
            method.invoke(thirdTrack, args);
        } catch (Throwable e) {
            XDLogger.w("third track " + name + " failed: " + e);
        }
    }
}
