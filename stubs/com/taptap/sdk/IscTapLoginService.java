// Stand-in for TapTap login's inter-service entry ("TapLogin"): login runs a TapLoginHelper sign-in
// and emits an Intent whose "token" extra holds the token as JSON, or fails with "Login cancel" or
// the sign-in error.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;

import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.tds.common.reactor.Observable;

@IscService("TapLogin")
public class IscTapLoginService {

    @IscMethod("login")
    public static Observable<Intent> login(final Activity activity, String sdkName, final String[] permissions) {
        return Observable.from(io.reactivex.Observable.<Intent>create(emitter -> {
            TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken accessToken) {
                    TapLoginHelper.unregisterLoginCallback();
                    Intent intent = new Intent();
                    intent.putExtra("token", accessToken.toJsonString());
                    emitter.onNext(intent);
                    emitter.onComplete();
                }

                @Override
                public void onLoginCancel() {
                    TapLoginHelper.unregisterLoginCallback();
                    emitter.onError(new Exception("Login cancel"));
                }

                @Override
                public void onLoginError(AccountGlobalError error) {
                    TapLoginHelper.unregisterLoginCallback();
                    emitter.onError(new Exception(error.toJsonString()));
                }
            });
            TapLoginHelper.startTapLogin(activity, permissions);
        }));
    }
}
