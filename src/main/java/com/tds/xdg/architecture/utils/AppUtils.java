/*
 * Static helpers that ask the PackageManager about a package and the current app's label, logging
 * any exception rather than throwing it.
 */
package com.tds.xdg.architecture.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static boolean checkApkExist(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // getApplicationInfo throws for an unknown package, so reaching the return means it
            // was found. GET_UNINSTALLED_PACKAGES also matches packages removed but with their
            // data kept.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
        return false;
    }

    /**
     * The app's label as the launcher shows it, or null when it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
        return null;
    }

}
