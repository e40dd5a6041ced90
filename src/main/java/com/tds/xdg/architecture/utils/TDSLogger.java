/*
 * Static wrappers over android.util.Log that tag lines with "TDSLogger" and prefix each message
 * with "[TDSLogger]". Only d checks the DEBUG flag, which starts true.
 */
package com.tds.xdg.architecture.utils;

import android.util.Log;

public class TDSLogger {
    private static boolean DEBUG = true;
    private static final String TAG = "TDSLogger";

    static boolean isDebug() {
        return DEBUG;
    }

    public static void i(String msg) {
        Log.i(TAG, "[" + TAG + "]" + msg);
    }

    public static void i(String msg, String tag) {
        // With tag "net" the log tag becomes "TDSLogger-net", while the message prefix keeps the
        // plain TAG.
        Log.i(TAG + "-" + tag, "[" + TAG + "]" + msg);
    }

    public static void d(String msg) {
        if (isDebug())
            Log.d(TAG, "[" + TAG + "]" + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, "[" + TAG + "]" + msg);
    }

    public static void w(String msg) {
        Log.w(TAG, "[" + TAG + "]" + msg);
    }

}
