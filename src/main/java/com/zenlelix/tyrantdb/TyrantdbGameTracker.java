/*
 * All state is static. init stores the app id, channel and version; setUser, setServer and
 * setLevel store the player fields; every event call goes through send. send copies those fields
 * and the event's own properties into one JSON object on the caller's thread, then hands the POST
 * to a single background thread, so events leave one at a time and in call order. Nothing is sent
 * before init: such events are dropped with a log line, not queued, and network errors are only
 * logged.
 */
package com.zenlelix.tyrantdb;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's tracker: after init it keeps the player (user, server, level) and posts each event
 * (device start, user, level, charge, resume, stop) as JSON to the tracking host's "event" path.
 * The host given by setHost can be replaced by the system property "tyrantdb.host".
 */
public class TyrantdbGameTracker {
    public enum TGTUserType { TGTTypeAnonymous, TGTTypeRegistered }

    public enum TGTUserSex { TGTSexMale, TGTSexFemale, TGTSexUnknown }

    private static final String TAG = "TyrantdbGameTracker";
    /**
     * A single thread for all posts keeps events in the order send was called and off the caller's
     * thread.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Stays empty until setHost. send appends "event" directly, so a host ending in "/" gives
     * ".../event", while one without the slash glues "event" onto its last segment.
     */
    private static String host = "";
    private static String appId;
    private static String channel;
    private static String version;
    private static String userId;
    private static String server;
    private static int level;

    public static void setHost(String url) {
        host = url;
    }

    public static void init(Context ctx, String appId, String channel, String version, boolean requestPermission) {
        TyrantdbGameTracker.appId = appId;
        TyrantdbGameTracker.channel = channel;
        TyrantdbGameTracker.version = version;
        // Sent after the fields are set, so this first event already carries app id, channel and
        // version; a null appId here would make send drop it.
        send("device_login", new JSONObject());
    }

    public static void setUser(String userId, TGTUserType userType, TGTUserSex userSex, int userAge, String userName) {
        // Kept for every later event, while the properties below describe this login only.
        TyrantdbGameTracker.userId = userId;
        JSONObject p = new JSONObject();
        try {
            // Enums go out as their constant names, e.g. "TGTTypeRegistered".
            p.put("type", userType.name()).put("sex", userSex.name()).put("age", userAge).put("name", userName);
        } catch (JSONException e) {
            // Rethrown unchecked so callers need not handle JSONException.
            throw new IllegalStateException(e);
        }
        send("user_login", p);
    }

    public static void setServer(String server) {
        // Only stored; it goes out with the next event and sends nothing itself.
        TyrantdbGameTracker.server = server;
    }

    public static void setLevel(int level) {
        // Set before send, so the level event reports the new level.
        TyrantdbGameTracker.level = level;
        send("level", new JSONObject());
    }

    public static void onChargeOnlySuccess(String orderId, String product, long amount, String currencyType, long virtualCurrencyAmount, String payment) {
        JSONObject p = new JSONObject();
        try {
            p.put("order_id", orderId).put("product", product).put("amount", amount).put("currency_type", currencyType)
                    .put("virtual_currency_amount", virtualCurrencyAmount).put("payment", payment);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // amount and virtualCurrencyAmount go out as JSON numbers, unconverted.
        send("charge", p);
    }

    public static void onResume(Activity activity) {
        send("resume", new JSONObject());
    }

    public static void onStop(Activity activity) {
        send("stop", new JSONObject());
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logged; nothing else acts on the result.
        Log.d(TAG, "permissions result " + requestCode);
    }

    private static void send(String type, JSONObject properties) {
        // appId serves as the init marker: before init, or after an init with a null id, events
        // are dropped rather than buffered.
        if (appId == null) {
            Log.d(TAG, "not initialised, dropped " + type);
            return;
        }
        final JSONObject event = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so user_id and server are simply
            // absent until set; level is 0 until setLevel.
            event.put("type", type).put("appid", appId).put("channel", channel).put("version", version)
                    .put("user_id", userId).put("server", server).put("level", level).put("properties", properties);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The property is read for each event, so setting it later redirects later events; while
        // it is unset, the setHost value is used.
        final String base = System.getProperty("tyrantdb.host", host);
        // event and base are final copies made now, so later setter calls cannot change an event
        // that is already queued.
        sender.execute(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(base + "event").openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = c.getOutputStream();
                    // Writing the body and then asking for the response code performs the request;
                    // the code is only logged, so an error status is not retried.
                    out.write(event.toString().getBytes("UTF-8"));
                    out.close();
                    Log.d(TAG, "sent " + event + " -> " + c.getResponseCode());
                    c.disconnect();
                } catch (Exception e) {
                    // On failure the event is lost; nothing stores or resends it.
                    Log.d(TAG, "send failed: " + e);
                }
            }
        });
    }
}
