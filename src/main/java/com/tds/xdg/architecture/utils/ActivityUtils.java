/*
 * Checks whether an activity can still take UI work such as showing a dialog.
 */
package com.tds.xdg.architecture.utils;

import android.app.Activity;

public class ActivityUtils {

    /**
     * An activity that is null, finishing or destroyed can no longer show views.
     */
    public static boolean isActivityNotAlive(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * True only for a non-null activity that is neither finishing nor destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        return !isActivityNotAlive(activity);
    }
}
