// Stand-in for the PartyTrack SDK (it.partytrack.sdk.Track): install and payment tracking. The
// tracking host is not here, so events are kept in this process after start, for a caller to read.
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Track {
    private static int appId;
    private static final List<String> events = new ArrayList<String>();

    public static void start(Context context, int app, String appKey) {
        appId = app;
        record("start " + app);
    }

    public static void payment(String itemName, float itemPrice, String itemPriceCurrency, int itemNum) {
        if (appId == 0) return;
        record("payment " + itemName + " " + itemPrice + " " + itemPriceCurrency + " x" + itemNum);
    }

    private static void record(String event) {
        Log.d("PartyTrack", event);
        synchronized (events) {
            events.add(event);
        }
    }

    public static List<String> events() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }
}
