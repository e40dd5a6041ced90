/*
 * Wraps android.util.Log so debug and verbose output depends on one public static switch, while
 * errors always log; String.valueOf turns a null message into the text "null" before it reaches
 * Log.
 */
package com.soldevel.passport.xdsdk.utils;

import android.util.Log;

/**
 * The SDK's log: debug and verbose lines are written only while isDebug is on (CometPassport turns
 * it on for its test app id or the debug clipboard phrase); errors are always written.
 */
public class LogUtil {
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
