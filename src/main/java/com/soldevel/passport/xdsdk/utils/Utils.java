/*
 * Answers orientation and package-presence questions, and keeps the review dialog's schedule as
 * two settings: the last answer and when it was given.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

/**
 * Small device and state checks shared by the SDK's screens, sharing and review alert.
 */
public class Utils {
    private static final String REVIEW_HISTORY = "REVIEW_DIALOG_HISTORY";
    private static final String REVIEW_TIME = "REVIEW_DIALOG_TIME";
    /** A review dialog answered with "later" may show again after this many milliseconds. */
    private static final long REVIEW_WAIT = 3L * 24 * 60 * 60 * 1000;

    public static boolean isHorizontal(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details because only the lookup matters; a missing package
            // throws NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Records the answer to the review dialog: 1 (reviewed or later) lets it show again after a
     * wait, 0 (refused) never again.
     */
    public static void setShowReviewDialogHistotyTime(Context context, int value) {
        SP.putInt(context, REVIEW_HISTORY, value);
        // The time is stored with every answer, including 0, though only answer 1 ever reads it.
        SP.putLong(context, REVIEW_TIME, System.currentTimeMillis());
    }

    /** True when the review dialog was never answered, or answered 1 long enough ago. */
    public static boolean showReviewDialog(Context context) {
        int history = SP.getInt(context, REVIEW_HISTORY, -1);
        // -1 is the default of an unset key and means the dialog was never answered.
        if (history == -1) return true;
        if (history == 0) return false;
        // The wait must be strictly more than three days (259,200,000 ms). Any value other than -1
        // and 0 is treated like 1. If the clock moves back, the difference can be negative and the
        // dialog stays hidden.
        return System.currentTimeMillis() - SP.getLong(context, REVIEW_TIME, 0) > REVIEW_WAIT;
    }
}
