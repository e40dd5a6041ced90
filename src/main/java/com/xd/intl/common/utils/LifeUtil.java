/*
 * Tracks the application and the current top activity in static fields. init records the first
 * application and registers one lifecycle listener, and that listener keeps the top-activity
 * reference current afterwards. Before init, both getters return null.
 */
package com.xd.intl.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The application the SDK runs in, and its activity on top, as the activity callbacks report.
 */
public final class LifeUtil {
    private static Application sApp;
    /**
     * Weak, so a finished activity can be collected. It starts empty so get() gives null instead
     * of failing.
     */
    private static WeakReference<Activity> sTopActivity = new WeakReference<>(null);

    private LifeUtil() {
    }

    /**
     * Every call sets the top activity, even when the listener is already registered.
     */
    public static void init(Activity activity) {
        sTopActivity = new WeakReference<>(activity);
        // Guards against registering a second lifecycle listener on repeated init calls.
        if (sApp != null) {
            return;
        }
        sApp = activity.getApplication();
        sApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle b) {
                // Both created and resumed set the reference, so it follows the activity most
                // recently brought forward.
                sTopActivity = new WeakReference<>(a);
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                sTopActivity = new WeakReference<>(a);
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Only the activity currently on top clears it. Destroying a background activity
                // leaves the top in place, and after clearing the getter gives null until another
                // activity is created or resumed.
                if (sTopActivity.get() == a) {
                    sTopActivity = new WeakReference<>(null);
                }
            }
        });
    }

    public static Application getApp() {
        return sApp;
    }

    public static Activity getTopActivity() {
        return sTopActivity.get();
    }
}
