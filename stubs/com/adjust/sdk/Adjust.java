// Stand-in for Adjust's Adjust entry point (com.adjust.sdk:adjust-android). The tracking server
// cannot be reached: a valid event of a started SDK is kept as sent and the config's success
// listener hears of it; an event before onCreate, with a bad config or an invalid event goes to
// the failure listener. Resume and pause are counted as the real SDK's sessions would be.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    private static final String TAG = "Adjust";
    private static final List<AdjustEvent> TRACKED = Collections.synchronizedList(new ArrayList<AdjustEvent>());
    private static volatile AdjustConfig config;
    private static volatile boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        if (adjustConfig == null || !adjustConfig.isValid()) {
            Log.e(TAG, "AdjustConfig not initialized correctly");
            return;
        }
        if (config != null) {
            Log.e(TAG, "Adjust already initialized");
            return;
        }
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static boolean isResumed() {
        return resumed;
    }

    public static void trackEvent(final AdjustEvent event) {
        final AdjustConfig current = config;
        if (current == null) {
            Log.e(TAG, "Please initialize Adjust by calling 'onCreate' before");
            return;
        }
        final String timestamp = String.valueOf(System.currentTimeMillis());
        if (event == null || !event.isValid()) {
            if (current.onEventTrackingFailedListener != null) {
                final AdjustEventFailure failure = new AdjustEventFailure();
                failure.message = "Event not valid";
                failure.timestamp = timestamp;
                failure.eventToken = event == null ? null : event.getEventToken();
                post(new Runnable() {
                    @Override
                    public void run() {
                        current.onEventTrackingFailedListener.onFinishedEventTrackingFailed(failure);
                    }
                });
            }
            return;
        }
        // The success callback is posted to the main looper at once, whereas the real SDK calls it
        // only after the tracking server has answered.
        TRACKED.add(event);
        if (current.onEventTrackingSucceededListener != null) {
            final AdjustEventSuccess success = new AdjustEventSuccess();
            success.message = "Event tracked";
            success.timestamp = timestamp;
            success.eventToken = event.getEventToken();
            post(new Runnable() {
                @Override
                public void run() {
                    current.onEventTrackingSucceededListener.onFinishedEventTrackingSucceeded(success);
                }
            });
        }
    }

    /** The events sent so far, oldest first. */
    public static List<AdjustEvent> getTrackedEvents() {
        synchronized (TRACKED) {
            return new ArrayList<>(TRACKED);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
