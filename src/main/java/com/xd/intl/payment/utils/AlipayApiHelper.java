/*
 * Answers three questions for the CN checkout from static state alone: whether the package named
 * by ALIPAY_PACKAGE is installed, whether the Alipay SDK's PayTask class can be loaded, and which
 * environment setEnv last chose.
 */
package com.xd.intl.payment.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Alipay availability for the CN checkout: whether the Alipay app is installed, whether the
 * Alipay SDK is in the game, and which environment (sandbox or production) the next order uses.
 */
public final class AlipayApiHelper {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    /**
     * Marked volatile so that a setEnv on one thread is seen by isSandBox on another. It is false
     * until setEnv is first called.
     */
    private static volatile boolean sandbox;

    private AlipayApiHelper() {
    }

    public static void setEnv(boolean isSandBox) {
        sandbox = isSandBox;
    }

    public static boolean isSandBox() {
        return sandbox;
    }

    public static boolean isAlipayInstalledNative(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAlipayEnable() {
        try {
            Class.forName("com.alipay.sdk.app.PayTask");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
