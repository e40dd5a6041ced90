/*
 * Wraps one SharedPreferences file per name, reached through a static application context. Each
 * getSP call builds a fresh wrapper. Writes go through apply, so a value reads back at once while
 * the disk write happens in the background.
 */
package com.tds.xdg.architecture.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file. initialize must run once with any context before getSP;
 * TDSGlobalCore does it in init, a push service started alone does it itself.
 */
public class SP {

    /**
     * Holds the application context, so keeping it in a static field does not keep an activity
     * alive.
     */
    private static Context sContext;

    private final SharedPreferences preferences;

    private SP(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void initialize(Context context) {
        // Calling this again only replaces the context. Any context of the app leads to the same
        // application context.
        sContext = context.getApplicationContext();
    }

    public static boolean inited() {
        return sContext != null;
    }

    public static SP getSP(String name) {
        if (sContext == null) {
            // Fails at once rather than returning a wrapper that has no storage behind it.
            throw new IllegalStateException("SP must be initialized before use!");
        }
        // MODE_PRIVATE limits the file to this app. The name picks the file, so the same name
        // always reaches the same data.
        return new SP(sContext.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
