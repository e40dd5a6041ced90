// Stand-in for TapTap's common utilities (com.tds.common.utils.GUIDHelper): the device id the SDKs
// share; init makes it once and keeps it in the app's preferences.
package com.tds.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public enum GUIDHelper {
    INSTANCE;

    private static final String PREFS = "tds_common_guid";
    private static final String KEY = "GUID";
    private String uid;

    public synchronized void init(Context context) {
        if (uid != null || context == null) return;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        uid = prefs.getString(KEY, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, uid).apply();
        }
    }
}
