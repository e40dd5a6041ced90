// Stand-in for the Facebook SDK's LoginManager (com.facebook:facebook-login). Sign-in is not
// rebuilt: a log in signs in the user of this app on this device for the app id the SDK holds,
// with the asked-for permissions, and answers the registered callback on the main thread, as
// the real result would arrive after the login screen. Without an initialised SDK or app id it
// answers with an error.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(CallbackManager.REQUEST_LOGIN, callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (callbackManager != null) {
            callbackManager.unregisterCallback(CallbackManager.REQUEST_LOGIN);
        }
        if (this.callbackManager == callbackManager) {
            this.callbackManager = null;
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logIn(Fragment fragment, Collection<String> permissions) {
        logIn(fragment.getActivity(), permissions);
    }

    /**
     * No login screen opens: sign-in happens at once on the calling thread, and the result goes
     * straight to the callback instead of arriving through onActivityResult as in the SDK.
     */
    public void logIn(Activity activity, Collection<String> permissions) {
        final Object result = signIn(activity, permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callbackManager != null) {
                    callbackManager.deliver(CallbackManager.REQUEST_LOGIN, result);
                }
            }
        });
    }

    private Object signIn(Context context, Collection<String> permissions) {
        String appId = FacebookSdk.getApplicationId();
        if (!FacebookSdk.isInitialized() || appId == null || appId.isEmpty()) {
            return new FacebookException("The SDK has not been initialized with an application id");
        }
        // Every permission asked for is granted and none is declined, unlike a real login, where
        // the user may decline some.
        String userId = Long.toString((appId + "/" + context.getPackageName()).hashCode() & 0xffffffffL);
        Set<String> granted = new LinkedHashSet<>(permissions);
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), appId, userId, granted,
                new Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000));
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(userId, "Facebook user " + userId));
        return new LoginResult(token, granted);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
