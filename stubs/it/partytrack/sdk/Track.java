// Stand-in for the PartyTrack SDK (it.partytrack.sdk.Track): install and payment tracking. The
// tracking host is not here, so after start each event is written to the log.
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;


public class Track {
    private static int appId;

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
    }

}
