/*
 * Runs sign-in through TwitterAuthActivity and receives the outcome on the "twitter"
 * SimpleLocalBroadcastManager channel, with the same one-shot receiver pattern as LineSignInImpl.
 * Here result code 0 means success with a TwitterToken and every other code means failure, so no
 * cancel is reported. All results use type code 6.
 */
package com.tds.xdg.authorization.signin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.tds.xdg.architecture.entity.TwitterToken;
import com.tds.xdg.architecture.utils.SimpleLocalBroadcastManager;
import com.tds.xdg.authorization.AuthorizationCallback;
import com.tds.xdg.authorization.signin.bridge.TwitterAuthActivity;
import com.tds.xdg.authorization.utils.AuthorizationLogger;

import java.util.Map;

public class TwitterSignInImpl extends AbstractSignInTask {

    public TwitterSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();
        AuthorizationLogger.i("[AuthorizationLogger] Twitter SignIn");
        Fragment fragment = mFragment;
        if (fragment != null && fragment.getActivity() != null) {
            final SimpleLocalBroadcastManager broadCastManager = SimpleLocalBroadcastManager
                    .getBroadCastManager("twitter");
            // Drops any receiver left by an earlier login before registering this one.
            broadCastManager.unRegisterReceiver();
            broadCastManager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
                @Override
                public void onReceive(int resultCode, Map<String, Object> params) {
                    // A result that arrives after release finds no callback and only unregisters.
                    if (mCallback == null) {
                        broadCastManager.unRegisterReceiver();
                        return;
                    }
                    // The success code here is 0, while LineSignInImpl uses 1.
                    if (resultCode == 0) {
                        // Token, secret, consumer key and consumer secret are each read with
                        // toString, so all four must be present in params.
                        mCallback.signInSuccess(6, new TwitterToken(
                                params.get("token").toString(), params.get("secret").toString(),
                                params.get("consumer_key").toString(),
                                params.get("consumer_secret").toString()));
                    } else {
                        String msg = "";
                        // A null params map, or one without "errMsg", gives an empty failure
                        // message; the value is cast, so it must be a String.
                        if (params != null && params.containsKey("errMsg")) {
                            msg = (String) params.get("errMsg");
                        }
                        mCallback.signInFailed(6, msg);

                    }
                    broadCastManager.unRegisterReceiver();
                }
            });

            Activity activity = fragment.getActivity();
            // Launched without requesting a result, so onActivityResult stays empty.
            activity.startActivity(new Intent(activity, TwitterAuthActivity.class));
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
