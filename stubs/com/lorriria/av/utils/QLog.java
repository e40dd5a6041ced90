// Stand-in for the voice-chat engine's log helper (QLog): writes to Android's log.
package com.lorriria.av.utils;

import android.util.Log;

public class QLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
