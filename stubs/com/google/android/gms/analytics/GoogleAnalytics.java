// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): one instance
// per process that makes trackers and keeps the hits they send.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    synchronized void record(Map<String, String> hit) {
        Log.d("GoogleAnalytics", "hit " + hit);
        hits.add(hit);
    }

    public synchronized List<Map<String, String>> sentHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
