/*
 * Returns an existing TapTap token at once on the caller's thread, or starts a login through the
 * inter-service manager. After a login, it reports the token carried in the result Intent's
 * "token" extra. The login call is looked up by service and method name at run time and cast to an
 * Observable of Intent. A failure to reach the service and a failed login both reach onFail
 * wrapped in FlowException.
 */
package com.tds.moment;

import android.content.Intent;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.reactor.Observable;
import com.tds.common.reactor.exceptions.FlowException;
import com.tds.common.reactor.functions.Action1;

/**
 * Gets the TapTap login's token for the moment pages, as its JSON text: the signed-in user's, else,
 * when login is true, through a TapTap sign-in over the "TapLogin" inter-service call. Null when
 * nobody is signed in and no sign-in is asked for.
 */
public class TapTapMomentModel {
    private static final String[] PERMISSIONS = {"public_profile"};

    public interface GetTapTokenListener {
        void onSuccess(String token);

        void onFail(FlowException e);
    }

    @SuppressWarnings("unchecked")
    public void getAccessToken(boolean login, final GetTapTokenListener listener) {
        com.taptap.sdk.AccessToken current = com.taptap.sdk.AccessToken.getCurrentAccessToken();
        // Without a login request, a missing token is reported as a success with null, not as a
        // failure.
        if (current != null || !login) {
            listener.onSuccess(current == null ? null : current.toJsonString());
            return;
        }
        try {
            // The sign-in runs on the activity held by TapTapMomentPlatform, passing the SDK name
            // and the public_profile permission.
            Observable<Intent> signIn = (Observable<Intent>) IscServiceManager.service("TapLogin").method("login")
                    .call(TapTapMomentPlatform.getActivity(), TapTapMomentSdk.SDK_NAME, PERMISSIONS);
            signIn.subscribe(new Action1<Intent>() {
                @Override
                public void call(Intent intent) {
                    listener.onSuccess(intent.getStringExtra("token"));
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    listener.onFail(new FlowException(throwable.getMessage(), throwable));
                }
            });
        } catch (IscException e) {
            listener.onFail(new FlowException(e.getMessage(), e));
        }
    }
}
