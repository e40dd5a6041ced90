// Stand-in for TapTap's common utilities (com.tds.common.utils.TapGameUtil): whether the TapTap client
// app (its mainland or global build) is installed on the device.
package com.tds.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class TapGameUtil {
    private static final String[] TAPTAP_PACKAGES = {"com.taptap", "com.taptap.global"};

    public static boolean isTapTapInstalled(Context context) {
        PackageManager manager = context.getPackageManager();
        for (String packageName : TAPTAP_PACKAGES) {
            try {
                manager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }
}
