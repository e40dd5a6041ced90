/*
 * Handles URL loads passed to handleOverrideUrlLoading during Steam sign-in and ignores every URL
 * that does not start with the callback address. For a callback URL, it merges the query and
 * fragment parameters. It then broadcasts code 0 with the grant type, state and token, or code -1
 * with a reason. After either broadcast it finishes the activity.
 */
package com.xd.intl.account.v2.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xd.intl.common.utils.HttpUtils;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.XDLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *     desc   : Steam外链登录Activity
 * </pre>
 */
public class SteamAuthActivity extends BaseAuthActivity {
    public static final String STEAM_AUTH_BROADCAST_NAME = "broadcast_steam_auth";
    public static final String STEAM_AUTH_CALLBACK_URL = "https://api.publisher.example/v1/auth/steam/callback";
    public static final String KEY_STATE = "state";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_GRANT_TYPE = "grantType";


    @Override
    String getBroadcastName() {
        return STEAM_AUTH_BROADCAST_NAME;
    }

    @Override
    boolean handleOverrideUrlLoading(String url) {
        // Non-callback URLs return false here without any broadcast or finish.
        if (TextUtils.isEmpty(url) || !url.startsWith(STEAM_AUTH_CALLBACK_URL)) {
            return false;
        }

        // Failure reason broadcast after the try block when no login result was delivered
        String reason;
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                Bundle bundle = HttpUtils.parseUrlQueryString(uri.getQuery(), false);
                // Fragment values are added after the query values, so a key present in both ends
                // up with the fragment's value.
                bundle.putAll(HttpUtils.parseUrlQueryString(uri.getFragment()));
                // Any parameter at all counts as success; any of the three keys that is absent is
                // sent as null.
                if (bundle.size() > 0) {
                    Map<String, Object> extras = new HashMap<>(3);
                    extras.put(KEY_GRANT_TYPE, bundle.getString(KEY_GRANT_TYPE));
                    extras.put(KEY_STATE, bundle.getString(KEY_STATE));
                    extras.put(KEY_TOKEN, bundle.getString(KEY_TOKEN));
                    SimpleLocalBroadcastManager.getBroadCastManager(STEAM_AUTH_BROADCAST_NAME).sendBroadcast(0, extras);
                    finish();
                    return false;
                }
                reason = "login result is empty, uri :" + uri;
            } else {
                reason = "login result uri is null, current url is: " + url;
            }
        } catch (Exception e) {
            XDLogger.e("SteamAuth, handleOverrideUrlLoading error" + e);
            // The reason is null when the exception carries no message.
            reason = e.getMessage();
        }
        SimpleLocalBroadcastManager.getBroadCastManager(STEAM_AUTH_BROADCAST_NAME).sendBroadcast(-1, Collections.singletonMap("reason", reason));
        finish();
        // Every path returns false, whether the URL was handled or not.
        return false;
    }
}
