/*
 * Runs sign-in through LineAuthActivity and receives the outcome on the "line"
 * SimpleLocalBroadcastManager channel rather than through onActivityResult. login registers a
 * receiver and then starts the activity. The receiver maps result code 1 to success with a
 * LineToken, -1 to cancel, and any other code to failure, all under type code 5. After reporting,
 * it unregisters itself.
 */
package com.tds.xdg.authorization.signin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;

import com.tds.xdg.architecture.entity.LineToken;
import com.tds.xdg.architecture.utils.SimpleLocalBroadcastManager;
import com.tds.xdg.authorization.AuthorizationCallback;
import com.tds.xdg.authorization.signin.bridge.LineAuthActivity;
import com.tds.xdg.authorization.utils.AuthorizationLogger;

import java.util.Map;

public class LineSignInImpl extends AbstractSignInTask {

    private static final String TAG = "LineSignInImpl";

    public LineSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();
        AuthorizationLogger.i("[AuthorizationLogger] Line SignIn");
        Fragment fragment = mFragment;
        if (fragment != null && fragment.getActivity() != null) {
            // Results are received on the manager named "line", so a sender must post under that
            // same name.
            final SimpleLocalBroadcastManager broadCastManager = SimpleLocalBroadcastManager
                    .getBroadCastManager("line");
            // Clears any receiver left from an earlier attempt before registering the new one.
            broadCastManager.unRegisterReceiver();
            broadCastManager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
                @Override
                public void onReceive(int resultCode, Map<String, Object> params) {
                    // After release the callback is null, so a late result is dropped and the
                    // receiver removes itself.
                    if (mCallback == null) {
                        broadCastManager.unRegisterReceiver();
                        return;
                    }
                    if (resultCode == 1) {
                        Log.d(TAG, "line sign in success");
                        // The token is built from the "token", "user_id" and "channel_id" params,
                        // each read with toString, so all three must be present.
                        mCallback.signInSuccess(
                                5,
                                new LineToken(
                                        params.get("token").toString(),
                                        params.get("user_id").toString(),
                                        params.get("channel_id").toString()
                                )
                        );
                    } else if (resultCode == -1) {
                        Log.d(TAG, "line sign in cancel");
                        mCallback.signInCancel(5);
                    } else {
                        Log.d(TAG, "line sign in error");
                        // The params are not inspected on failure, so the message is always empty.
                        mCallback.signInFailed(5, "");

                    }
                    // Unregistering after the first result makes the receiver handle only one
                    // result.
                    broadCastManager.unRegisterReceiver();
                }
            });

            Activity activity = fragment.getActivity();
            // Started with startActivity rather than for a result, which is why onActivityResult
            // below is empty.
            activity.startActivity(new Intent(activity, LineAuthActivity.class));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
