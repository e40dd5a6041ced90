// Stand-in for TapTap login (com.taptap.sdk.TapLoginHelper): TapTap's sign-in service cannot be had,
// so a sign-in succeeds with a token built from what the caller passed (its permissions become the
// token's scopes). When the client registered its phone authentication and the sign-in is
// pre-approved, the sign-in first asks the client for a phone token through TapPhoneLoginManager
// and completes when the client continues (or cancels) it. Loading this class registers the
// "TapLogin" inter-service call (IscTapLoginService).
package com.taptap.sdk;

import android.app.Activity;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;

import java.util.UUID;

public class TapLoginHelper {
    static AccessToken currentToken;
    private static TapLoginResultCallback loginCallback;

    static {
        try {
            IscServiceManager.register(IscTapLoginService.class);
        } catch (IscException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    public static void unregisterLoginCallback() {
        loginCallback = null;
    }

    public static void logout() {
        currentToken = null;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        final TapPhoneLoginManager phone = TapPhoneLoginManager.getInstance();
        TapPhoneLoginManager.ClientLoginCallback2 client = phone.getClientLoginCallback();
        if (LoginManager.getInstance().isPreApproved() && client != null) {
            phone.setPhoneLoginCallback2(new TapPhoneLoginManager.PhoneLoginCallback2() {
                @Override
                public void continueWebLogin(String token, String switchType, String... scopes) {
                    phone.setPhoneLoginCallback2(null);
                    succeed(scopes.length > 0 ? scopes : permissions);
                }

                @Override
                public void cancelLogin() {
                    phone.setPhoneLoginCallback2(null);
                    if (loginCallback != null) loginCallback.onLoginCancel();
                }
            });
            client.onClientLogin(permissions);
            return;
        }
        succeed(permissions);
    }

    private static void succeed(String[] permissions) {
        AccessToken token = new AccessToken();
        token.kid = UUID.randomUUID().toString();
        token.access_token = UUID.randomUUID().toString();
        token.mac_key = UUID.randomUUID().toString();
        token.token_type = "mac";
        token.mac_algorithm = "hmac-sha-1";
        for (String permission : permissions == null ? new String[0] : permissions) {
            if (permission != null) token.scopeSet.add(permission);
        }
        currentToken = token;
        if (loginCallback != null) loginCallback.onLoginSuccess(token);
    }
}
