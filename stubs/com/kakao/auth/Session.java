// Stand-in for the Kakao SDK (com.kakao.auth.Session): the player's Kakao session. No Kakao
// server or app is here, so open() opens the session on the main thread's next turn for an auth
// type the app's session config allows, and tells the callbacks.
package com.kakao.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.SharedPreferencesCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
    private static Session current;
    private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();
    private final SharedPreferencesCache appCache;
    private final ISessionConfig config;
    private boolean opened;

    private Session(Context context, ISessionConfig config) {
        this.appCache = new SharedPreferencesCache(context, "kakao_session");
        this.config = config;
    }

    static synchronized void initialize(Context context, ISessionConfig config) {
        if (current == null) current = new Session(context.getApplicationContext(), config);
    }

    public static synchronized Session getCurrentSession() {
        if (current == null) throw new IllegalStateException("Session is not initialized. Call KakaoSDK#init first");
        return current;
    }

    public void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** Opens on the main thread's next turn, as the session would once the Kakao login ends. */
    public void open(final AuthType authType, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config != null && !Arrays.asList(config.getAuthTypes()).contains(authType)) {
                    for (ISessionCallback c : new ArrayList<ISessionCallback>(callbacks)) {
                        c.onSessionOpenFailed(new KakaoException("auth type not allowed: " + authType));
                    }
                    return;
                }
                opened = true;
                for (ISessionCallback c : new ArrayList<ISessionCallback>(callbacks)) c.onSessionOpened();
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    /** The Kakao login screens are not here, so no activity result is theirs. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public SharedPreferencesCache getAppCache() {
        return appCache;
    }
}
