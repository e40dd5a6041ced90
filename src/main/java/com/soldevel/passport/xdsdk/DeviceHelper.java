/*
 * Returns a device id, preferring the system's Android id. When there is none, it falls back to a
 * generated UUID stored through SP so the id stays the same across launches.
 */
package com.soldevel.passport.xdsdk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.soldevel.passport.xdsdk.utils.SP;

import java.util.UUID;

/**
 * The device id sent with every passport request: the Android id, or a random id kept for the
 * app when the device has none.
 */
public class DeviceHelper {
    private static final String KEY = "TXWY_DEVICE_UUID";

    public static String getDeviceID(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) return id;
        id = SP.getString(ctx, KEY, "");
        // The UUID is generated and stored only once. Later fallback calls reuse the stored id.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SP.putString(ctx, KEY, id);
        }
        return id;
    }
}
