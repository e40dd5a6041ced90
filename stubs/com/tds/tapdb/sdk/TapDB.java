// Stand-in for TapTap's TapDB analytics SDK (com.tds.tapdb.sdk.TapDB): the events the game reports
// are kept in this process, in order, one line each ("setUser 42", "track name"), and logged; no
// analytics host is reached. TdsInitializer.enableTapDB starts it.
package com.tds.tapdb.sdk;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class TapDB {

    private static final List<String> events = new ArrayList<>();
    private static String channel;
    private static boolean started;

    private TapDB() {
    }

    public static synchronized void start(String clientId, String channel) {
        TapDB.channel = channel;
        started = true;
        record("start " + clientId + " " + channel);
    }

    public static void setUser(String userId) {
        record("setUser " + userId);
    }

    public static void setServer(String server) {
        record("setServer " + server);
    }

    public static void setLevel(int level) {
        record("setLevel " + level);
    }

    /**
     * The payment argument is left out of the recorded line in this stub, while the TapDB SDK
     * reports the payment method along with the charge.
     */
    public static void onCharge(String orderId, String product, long amount, String currencyType, String payment) {
        record("onCharge " + orderId + " " + product + " " + amount + " " + currencyType);
    }

    public static void track(String eventName, JSONObject properties) {
        record("track " + eventName + (properties == null ? "" : " " + properties));
    }

    private static synchronized void record(String event) {
        if (!started && !event.startsWith("start")) {
            return;
        }
        events.add(event);
        Log.i("TapDB", event);
    }

    /** The events reported since start, oldest first. */
    public static synchronized List<String> events() {
        return new ArrayList<>(events);
    }
}
