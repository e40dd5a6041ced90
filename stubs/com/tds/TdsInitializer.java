// Stand-in for TapTap's SDK initializer (com.tds.TdsInitializer): turns on TapDB for the game.
package com.tds;

import android.app.Activity;

import com.tds.tapdb.sdk.TapDB;

public final class TdsInitializer {

    private TdsInitializer() {
    }

    public static void enableTapDB(Activity activity, String clientId, String channel) {
        TapDB.start(clientId, channel);
    }
}
