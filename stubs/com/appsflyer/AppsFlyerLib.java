// Stand-in for AppsFlyer's AppsFlyerLib (com.appsflyer:af-android-sdk). The served 6.x library
// lacks the startTracking/trackEvent calls the older callers make and 5.x lacks start/logEvent,
// so both forms are here. No attribution server is reached: the install id is made and kept on
// the device, a start answers the conversion listener with an organic install (first launch
// when the id was just made), and each event with a dev key is kept as sent.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer-data";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private volatile String devKey;
    private volatile AppsFlyerConversionListener conversionListener;
    private volatile boolean debugLog;
    private volatile boolean started;
    private volatile String customerUserId;
    private volatile String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        startTracking(context, devKey);
    }

    public void startTracking(Context context, String key) {
        if (key == null || key.isEmpty()) {
            Log.w(TAG, "ERROR: AppsFlyer dev key is missing, start is ignored");
            return;
        }
        devKey = key;
        boolean firstLaunch = !prefs(context).contains("uid");
        getAppsFlyerUID(context);
        started = true;
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            final Map<String, Object> conversion = new HashMap<>();
            conversion.put("af_status", "Organic");
            conversion.put("is_first_launch", firstLaunch);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onConversionDataSuccess(conversion);
                }
            });
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (devKey == null || devKey.isEmpty()) {
            Log.w(TAG, "ERROR: AppsFlyer dev key is missing, event " + eventName + " is dropped");
            return;
        }
        events.add(new Event(eventName, eventValues == null ? new HashMap<String, Object>() : new HashMap<>(eventValues),
                customerUserId));
        if (debugLog) {
            Log.d(TAG, "logEvent " + eventName + " " + eventValues);
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        logEvent(context, eventName, eventValues);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void updateServerUninstallToken(Context context, String token) {
        // The token is only stored here, while the library sends it to its servers for uninstall
        // measurement.
        uninstallToken = token;
    }

    public String getUninstallToken() {
        return uninstallToken;
    }

    /** The events sent so far, oldest first. */
    public List<Event> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Event and getLoggedEvents have no counterpart in the library; they exist here so that the
     * kept events can be read back.
     */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;
        public final String customerUserId;

        Event(String name, Map<String, Object> values, String customerUserId) {
            this.name = name;
            this.values = values;
            this.customerUserId = customerUserId;
        }
    }
}
