/*
 * Static logging helpers that write under one tag at debug or info level.
 */
package com.zalsatec.AVPro.Video;

import android.util.Log;

import java.text.MessageFormat;

// The plugin's log: numbered placeholders ({0}, {1}, ...) are filled with the arguments that follow.
public final class AVPLog {
    private static final String TAG = "AVProVideo";

    public static void Debug(String message, Object... args) {
        // With no arguments the message is logged as it is, so braces or quotes in it are not
        // processed by MessageFormat.
        Log.d(TAG, args.length == 0 ? message : MessageFormat.format(message, args));
    }

    public static void Info(String message, Object... args) {
        Log.i(TAG, args.length == 0 ? message : MessageFormat.format(message, args));
    }
}
