/*
 * Reads and writes typed values in the SDK's one private preferences file, always through the
 * application context so any Context reaches the same file. Each write commits synchronously, so a
 * later read anywhere in the process sees it.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings (keys in Constants), kept in one SharedPreferences file of the app.
 */
public class SP {
    private static final String NAME = "txwy_sdk";

    private static SharedPreferences sp(Context ctx) {
        // The application context keeps no Activity alive, and the fixed name maps every caller to
        // the same file.
        return ctx.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key, String defValue) {
        return sp(ctx).getString(key, defValue);
    }

    public static void putString(Context ctx, String key, String value) {
        sp(ctx).edit().putString(key, value).commit();
    }

    public static int getInt(Context ctx, String key, int defValue) {
        // Reading a key stored with another type throws ClassCastException, so each key must keep
        // one type.
        return sp(ctx).getInt(key, defValue);
    }

    public static void putInt(Context ctx, String key, int value) {
        sp(ctx).edit().putInt(key, value).commit();
    }

    public static long getLong(Context ctx, String key, long defValue) {
        return sp(ctx).getLong(key, defValue);
    }

    public static void putLong(Context ctx, String key, long value) {
        sp(ctx).edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return sp(ctx).getBoolean(key, defValue);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        sp(ctx).edit().putBoolean(key, value).commit();
    }

    public static void remove(Context ctx, String key) {
        sp(ctx).edit().remove(key).commit();
    }
}
