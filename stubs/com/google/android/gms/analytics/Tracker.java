// Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker): the analytics host is
// not here, so each hit (with the tracking id and current screen) goes to GoogleAnalytics' log.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) hit.put("&cd", screenName);
        // Nothing goes over the network, unlike the real Tracker, which queues the hit for upload.
        analytics.record(hit);
    }
}
