/*
 * Runs LINE login when the activity is created and reports the outcome through the "line" local
 * broadcast manager, then finishes. onCreate builds a login intent that asks only for the PROFILE
 * scope, and onActivityResult maps the SDK's response code to LINE_AUTH_SUCCESS, LINE_AUTH_CANCEL
 * or LINE_AUTH_FAIL. The channel id is read from the authorization component's config in both
 * methods, so that config must be set before this activity starts.
 */
package com.tds.xdg.authorization.signin.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.utils.AppUtils;
import com.tds.xdg.architecture.utils.SimpleLocalBroadcastManager;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;

import java.util.Collections;
import java.util.HashMap;

public class LineAuthActivity extends Activity {

    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentConfig config = TDSXDGAuthorizationComponent.INSTANCE.getComponentConfig();
        // The package check picks the intent: with the LINE app installed, login goes through the
        // app; without it, getLoginIntentWithoutLineAppAuth is used so login can still go ahead.
        boolean isInstalled = AppUtils.checkApkExist(this, "jp.naver.line.android");

        Intent loginIntent = isInstalled ?
                LineLoginApi.getLoginIntent(this, config.lineChannelId(),
                        new LineAuthenticationParams.Builder()
                                .scopes(Collections.singletonList(com.linecorp.linesdk.Scope.PROFILE))
                                .build()) :
                LineLoginApi.getLoginIntentWithoutLineAppAuth(this, config.lineChannelId(),
                        new LineAuthenticationParams.Builder()
                                .scopes(Collections.singletonList(com.linecorp.linesdk.Scope.PROFILE))
                                .build());

        // REQUEST_CODE ties this launch to the check in onActivityResult; a result with any other
        // request code sends no broadcast.
        startActivityForResult(loginIntent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            try {
                LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(data);

                switch (loginResult.getResponseCode()) {
                    case SUCCESS:
                        LineCredential credential = loginResult.getLineCredential();
                        LineProfile profile = loginResult.getLineProfile();
                        // A SUCCESS code alone is not enough: both the credential and the profile
                        // must be non-null, otherwise a LINE_AUTH_FAIL with an empty map is sent
                        // instead.
                        if (null != credential && null != profile) {
                            HashMap<String, Object> authData = new HashMap<>();
                            authData.put("token", credential.getAccessToken().getTokenString());
                            authData.put("user_id", profile.getUserId());
                            // The channel id is read from the component config again here rather
                            // than kept from onCreate, so it reflects the config at the moment of
                            // success.
                            authData.put("channel_id", TDSXDGAuthorizationComponent.INSTANCE.getComponentConfig().lineChannelId());
                            SimpleLocalBroadcastManager
                                    .getBroadCastManager("line")
                                    .sendBroadcast(LINE_AUTH_SUCCESS, authData);
                        } else {
                            SimpleLocalBroadcastManager
                                    .getBroadCastManager("line")
                                    .sendBroadcast(LINE_AUTH_FAIL, new HashMap<>());
                        }
                        break;
                    case CANCEL:
                        SimpleLocalBroadcastManager
                                .getBroadCastManager("line")
                                .sendBroadcast(LINE_AUTH_CANCEL, new HashMap<>());
                        break;
                    default:
                        SimpleLocalBroadcastManager
                                .getBroadCastManager("line")
                                .sendBroadcast(LINE_AUTH_FAIL, new HashMap<>());
                        break;
                }

            } catch (Exception e) {
                // Any exception thrown while reading the result intent or building the payload is
                // logged and reported as LINE_AUTH_FAIL, so a listener still gets exactly one
                // broadcast.
                TDSLogger.e(e.getMessage());
                SimpleLocalBroadcastManager
                        .getBroadCastManager("line")
                        .sendBroadcast(LINE_AUTH_FAIL, new HashMap<>());
            }
        }
        // finish runs after every result, including ones with an unrelated request code, so the
        // activity never stays open after the login screen returns.
        finish();
    }

    /**
     * These codes are the first argument of each broadcast on "line"; they differ from
     * TwitterAuthActivity's codes (there success is 0 and failure is 1), so listeners must use
     * this class's constants.
     */
    public static final int LINE_AUTH_SUCCESS = 1;
    public static final int LINE_AUTH_FAIL = 0;
    public static final int LINE_AUTH_CANCEL = -1;
}
