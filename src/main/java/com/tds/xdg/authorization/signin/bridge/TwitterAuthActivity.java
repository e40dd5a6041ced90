/*
 * Runs Twitter sign-in when the activity is created and reports the outcome through the "twitter"
 * local broadcast manager. onCreate initializes the Twitter SDK with the consumer key and secret
 * from the component config, then creates an auth client and starts authorization. Each result
 * that comes back to the activity is passed on to that client, which finishes the flow and calls
 * the success or failure callback. Each callback sends one broadcast and then finishes the
 * activity.
 */
package com.tds.xdg.authorization.signin.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.utils.SimpleLocalBroadcastManager;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;
import com.tds.xdg.authorization.utils.AuthorizationLogger;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.HashMap;

public class TwitterAuthActivity extends Activity {

    /**
     * Kept in a field so onActivityResult can pass results on to it; it stays null until onCreate
     * has run.
     */
    private TwitterAuthClient twitterAuthClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentConfig config = TDSXDGAuthorizationComponent.INSTANCE.getComponentConfig();
        TwitterConfig twitterConfig = new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(
                        config.twitterClientId(),
                        config.twitterKeySecret()))
                .debug(true)
                .build();
        // The SDK must be initialized before the TwitterAuthClient below is constructed, because
        // the client uses the initialized Twitter instance.
        Twitter.initialize(twitterConfig);
        twitterAuthClient = new TwitterAuthClient();
        // Clears any authorization still marked as in progress, so the authorize call below is not
        // refused as a duplicate.
        twitterAuthClient.cancelAuthorize();
        AuthorizationLogger.i("[AuthorizationLogger] Twitter SignIn");
        twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession twitterSession = result.data;
                AuthorizationLogger.i("[AuthorizationLogger] Twitter SignIn Success");

                // The success payload holds the user's token and secret together with the consumer
                // key and secret from config.
                HashMap<String,Object> data = new HashMap<>();
                data.put("token",twitterSession.getAuthToken().token);
                data.put("secret",twitterSession.getAuthToken().secret);
                data.put("consumer_key",config.twitterClientId());
                data.put("consumer_secret",config.twitterKeySecret());


                SimpleLocalBroadcastManager
                        .getBroadCastManager("twitter")
                        .sendBroadcast(TWITTER_AUTH_SUCCESS, data);
                // The activity closes only from inside a callback, so it stays open for as long as
                // authorization is pending.
                finish();
            }

            @Override
            public void failure(TwitterException e) {
                Log.e("Twitter", "Failed to authenticate user " + e.getMessage());
                HashMap<String,Object> data = new HashMap<>();
                // errMsg holds the exception message, which can be null when the exception has no
                // message.
                data.put("errMsg",e.getMessage());
                SimpleLocalBroadcastManager
                        .getBroadCastManager("twitter")
                        .sendBroadcast(TWITTER_AUTH_FAIL, data);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers results that arrive before onCreate has assigned the client.
        if (twitterAuthClient != null) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sent as the first broadcast argument on "twitter"; these values are the reverse of
     * LineAuthActivity's success and fail codes.
     */
    public static final int TWITTER_AUTH_SUCCESS = 0;
    public static final int TWITTER_AUTH_FAIL = 1;
}
