// Stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk.android:twitter-core). Sign-in
// is not rebuilt: authorize signs in the user of this app for the consumer key Twitter was
// initialised with and answers the callback on the main thread, as the result would arrive after
// the authorize screen; without that key it fails. cancelAuthorize drops an answer not yet given.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Runnable pending;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * Unlike Twitter Kit, which signs the user in through the Twitter app or a web login screen,
     * this stub opens no screen: it posts a made-up session to the main thread.
     */
    public void authorize(final Activity activity, final Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        cancelAuthorize();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                TwitterAuthConfig config = Twitter.isInitialized() ? Twitter.getInstance().getTwitterAuthConfig() : null;
                if (config == null || config.getConsumerKey().isEmpty() || config.getConsumerSecret().isEmpty()) {
                    callback.failure(new TwitterException("Authorize failed: no consumer key and secret are configured."));
                    return;
                }
                long userId = (config.getConsumerKey() + "/" + activity.getPackageName()).hashCode() & 0xffffffffL;
                TwitterAuthToken token = new TwitterAuthToken(userId + "-" + UUID.randomUUID().toString().replace("-", ""),
                        UUID.randomUUID().toString().replace("-", ""));
                callback.success(new Result<>(new TwitterSession(token, userId, "user" + userId)));
            }
        };
        MAIN.post(pending);
    }

    public void cancelAuthorize() {
        if (pending != null) {
            MAIN.removeCallbacks(pending);
            pending = null;
        }
    }

    /**
     * The body is empty, unlike Twitter Kit, where this method hands the sign-in screen's result
     * to the waiting callback. Here authorize answers the callback by itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
