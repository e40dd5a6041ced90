/*
 * Persists SDK values through one private preferences file of the application found by LifeUtil.
 * Each save goes through apply, and each read falls back to a default (null or 0) when nothing is
 * stored. Before LifeUtil.init, saves are dropped silently and reads return those defaults.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xd.intl.common.config.XDGServerConfig;

/**
 * Values the SDK keeps between runs: the last server config, token refresh time, the pay type
 * last chosen and the game's activity times.
 */
public final class LocalCacheManager {
    private static final String PREFS = "xdg_local_cache";
    private static final String KEY_SERVER_CONFIG = "server_config";
    private static final String KEY_UPDATE_TOKEN_TIME = "update_token_time";
    private static final String KEY_PAY_TYPE = "user_selected_pay_type";
    private static final String KEY_LAUNCH_TIME = "game_launch_time";
    private static final String KEY_BUSINESS_ACTIVE_TS = "game_business_active_ts";

    private LocalCacheManager() {
    }

    /**
     * Null until LifeUtil has an application, which is why every method checks it first.
     */
    private static SharedPreferences sp() {
        return LifeUtil.getApp() == null ? null : LifeUtil.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveServerConfig(XDGServerConfig config) {
        if (sp() != null) {
            // The config is stored as JSON text and turned back into an object by
            // getServerConfigCache.
            sp().edit().putString(KEY_SERVER_CONFIG, GsonUtils.obj2Json(config)).apply();
        }
    }

    public static XDGServerConfig getServerConfigCache() {
        // Reads back the JSON written by saveServerConfig; the preference itself is null when
        // nothing was saved.
        return sp() == null ? null : GsonUtils.json2Obj(sp().getString(KEY_SERVER_CONFIG, null), XDGServerConfig.class);
    }

    public static void setUpdateTokenTime(long time) {
        if (sp() != null) {
            // The time is stored exactly as the caller passes it; its unit is the caller's choice.
            sp().edit().putLong(KEY_UPDATE_TOKEN_TIME, time).apply();
        }
    }

    public static long getLastUpdateTokenTime() {
        // 0 doubles as "never stored" and "no application yet".
        return sp() == null ? 0 : sp().getLong(KEY_UPDATE_TOKEN_TIME, 0);
    }

    public static void saveUserSelectedPayType(String payType) {
        if (sp() != null) {
            // The last chosen pay type replaces the earlier one, and a null value is stored as
            // given.
            sp().edit().putString(KEY_PAY_TYPE, payType).apply();
        }
    }

    public static String getLastUserSelectedPayType() {
        // Null when no pay type was saved or the application is not known yet.
        return sp() == null ? null : sp().getString(KEY_PAY_TYPE, null);
    }

    public static void saveGameLaunchTime(long time) {
        if (sp() != null) {
            // Overwritten on each save, so it keeps only the latest launch time.
            sp().edit().putLong(KEY_LAUNCH_TIME, time).apply();
        }
    }

    public static long getGameLaunchTime() {
        // 0 when no launch time was saved.
        return sp() == null ? 0 : sp().getLong(KEY_LAUNCH_TIME, 0);
    }

    public static void saveGameBusinessActiveTs(long ts) {
        if (sp() != null) {
            // Holds only the latest active time.
            sp().edit().putLong(KEY_BUSINESS_ACTIVE_TS, ts).apply();
        }
    }

    public static long getGameBusinessLastActiveTs() {
        // 0 when nothing was recorded.
        return sp() == null ? 0 : sp().getLong(KEY_BUSINESS_ACTIVE_TS, 0);
    }
}
