/*
 * Lazily supplies the guest id through a process-wide singleton. The id is loaded from private
 * preferences or, failing that, derived from the device and written back, so later runs reuse the
 * same value. Everything depends on LifeUtil already knowing the application.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Values of this install that the session reads: the guest's unique id (the did), taken from the
 * device once and kept.
 */
public final class CurrentSessionDataManager {
    private static final String PREFS = "xdg_session";
    private static final String KEY_GUEST_ID = "guest_unique_id";
    /**
     * Volatile so the double-checked creation in getInstance never hands out a half-built
     * instance.
     */
    private static volatile CurrentSessionDataManager sInstance;

    private String guestUniqueID;

    private CurrentSessionDataManager() {
    }

    public static CurrentSessionDataManager getInstance() {
        if (sInstance == null) {
            synchronized (CurrentSessionDataManager.class) {
                if (sInstance == null) {
                    sInstance = new CurrentSessionDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Synchronized so two threads cannot both derive and store an id at the same time.
     */
    public synchronized String getGuestUniqueID() {
        // Before LifeUtil.init the application is null: the field is returned as it is (possibly
        // null), and the next call tries again.
        if (TextUtils.isEmpty(guestUniqueID) && LifeUtil.getApp() != null) {
            SharedPreferences sp = LifeUtil.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // Stored value first, so the id stays the same across runs even if the device
            // derivation would now give something else.
            guestUniqueID = sp.getString(KEY_GUEST_ID, null);
            if (TextUtils.isEmpty(guestUniqueID)) {
                guestUniqueID = DeviceUtils.getUniqueIdForGuestUser(LifeUtil.getApp());
                // apply writes in the background. The field already holds the value, so this
                // instance needs no read-back.
                sp.edit().putString(KEY_GUEST_ID, guestUniqueID).apply();
            }
        }
        return guestUniqueID;
    }
}
