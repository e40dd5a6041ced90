// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): one instance
// per process that makes trackers; the hits they send are logged, as no analytics host is here.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    synchronized void record(Map<String, String> hit) {
        // Hits are only written to the debug log; the real GoogleAnalytics dispatches them to the
        // Analytics servers.
        Log.d("GoogleAnalytics", "hit " + hit);
    }

}
