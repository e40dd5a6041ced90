/*
 * Reports whether a given app package is installed, false on a null context.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * WeChat app checks for the payment flows.
 */
public final class WeChatUtils {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private WeChatUtils() {
    }

    public static boolean isWeChatAppInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an absent package. From Android 11
            // the package must be declared in the manifest's queries to be visible at all.
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
