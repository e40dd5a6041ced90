/*
 * Signs in through the "TapLogin" service looked up in IscServiceManager. login reads the
 * requested permissions from the fragment arguments, logs out through TapLoginHelper, calls the
 * service's login method and subscribes to the returned Observable. On success, an Intent's JSON
 * "token" extra is parsed into a TapTapToken. JSON parse errors and service errors become
 * failures, and a "Login cancel" error message becomes a cancel, all under type code 1.
 */
package com.tds.xdg.authorization.signin;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.taptap.sdk.TapLoginHelper;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.reactor.Observable;
import com.tds.common.reactor.functions.Action1;
import com.tds.xdg.architecture.entity.TapTapToken;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.authorization.AuthorizationCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class TapTapSignInImpl extends AbstractSignInTask {

    public TapTapSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();

        // The arguments decide the permissions: with no bundle the default is public_profile, and
        // with a bundle the "permissions" string is parsed.
        Bundle bundle = mFragment.getArguments();

        String[] permissions = null;
        if (bundle != null) {
            // Expects a bracketed, comma-separated list: "[a,b]" gives {"a","b"}, items are not
            // trimmed so "[a, b]" gives {"a"," b"}, and "[]" gives one empty string. A missing key
            // or a string shorter than two characters throws inside the try and falls back to an
            // empty array.
            String permissionsStr = bundle.getString("permissions");
            try {
                // 去掉"["和"]"
                permissionsStr = permissionsStr.substring(1, permissionsStr.length() - 1);
                permissions = permissionsStr.split(",");
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
                permissions = new String[]{};
            }
        } else {
            permissions = new String[]{"public_profile"};
        }

        // Logs out of any previous session before starting a new login.
        TapLoginHelper.logout();
        try {
            // The service is called by name with the activity, a fixed client name string and the
            // permissions; the cast assumes it returns an Observable of Intent.
            Observable<Intent> observable = (Observable<Intent>) IscServiceManager.service("TapLogin")
                    .method("login")
                    .call(
                            mFragment.getActivity(),
                            "TDSGlobalSDK",
                            permissions
                    );

            observable.subscribe(
                    new Action1<Intent>() {
                        @Override
                        public void call(Intent intent) {
                            // The token extra holds a JSON object, and optString gives an empty
                            // string for any missing field rather than failing.
                            String dataStr = intent.getStringExtra("token");
                            try {
                                JSONObject data = new JSONObject(dataStr);
                                TapTapToken tapTapToken = new TapTapToken();
                                tapTapToken.setAccessToken(data.optString("access_token"));
                                tapTapToken.setKid(data.optString("kid"));
                                tapTapToken.setMacAlgorithm(data.optString("mac_algorithm"));
                                tapTapToken.setMacKey(data.optString("mac_key"));
                                tapTapToken.setTokenType(data.optString("token_type"));

                                // mCallback is checked because release may null it before this
                                // asynchronous result arrives.
                                if (mCallback != null){
                                    mCallback.signInSuccess(1, tapTapToken);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (mCallback != null){
                                    mCallback.signInFailed(1, e.getMessage());
                                }
                            }
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Only an error whose message is exactly "Login cancel" is a cancel;
                            // any other message, including null, is reported as a failure.
                            if (TextUtils.equals(throwable.getMessage(),"Login cancel")){
                                if (mCallback != null){
                                    mCallback.signInCancel(1);
                                }
                            }else {
                                if (mCallback != null){
                                    mCallback.signInFailed(1,throwable.getMessage());
                                }
                            }
                        }
                    }
            );

        } catch (IscException e) {
            // A failure to look up or call the service is reported at once from login, before any
            // subscription exists.
            TDSLogger.e(e.getMessage());
            mCallback.signInFailed(1,e.getMessage());
        }
    }

    @Override
    public void release() {
        super.release();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
