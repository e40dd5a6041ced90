// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk), which no registry serves: whether the XHS app is here.
package com.xingin.xhssharesdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class XhsShareSdkTools {
    public static final String XHS_PACKAGE = "com.xingin.xhs";

    public static boolean isXhsInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(XHS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
