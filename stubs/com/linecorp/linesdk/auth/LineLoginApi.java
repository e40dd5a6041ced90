// Stand-in for the LINE SDK's LineLoginApi (com.linecorp.linesdk:linesdk). Sign-in is not
// rebuilt: the login intent names the LINE login screen and carries the channel id, scopes and
// the app; whoever plays that screen returns the intent as the result to sign in, or marks it
// cancelled with EXTRA_CANCELLED. The result then holds a user of this app and channel with a
// fresh access token; a missing or foreign intent is an internal error, as in the SDK.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_LINE_APP_AUTH = "line_app_auth";
    public static final String EXTRA_CANCELLED = "cancelled";

    private static final long TOKEN_LIFETIME_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return loginIntent(context, channelId, params, true);
    }

    public static Intent getLoginIntentWithoutLineAppAuth(Context context, String channelId,
                                                          LineAuthenticationParams params) {
        return loginIntent(context, channelId, params, false);
    }

    private static Intent loginIntent(Context context, String channelId, LineAuthenticationParams params,
                                      boolean lineAppAuth) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) {
            scopes.add(scope.getCode());
        }
        return new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putExtra(EXTRA_PACKAGE, context.getPackageName())
                .putStringArrayListExtra(EXTRA_SCOPES, scopes)
                .putExtra(EXTRA_LINE_APP_AUTH, lineAppAuth);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, "Callback intent is null");
        }
        if (!ACTION_LOGIN.equals(intent.getAction())) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, "Not a LINE login result");
        }
        if (intent.getBooleanExtra(EXTRA_CANCELLED, false)) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, "User cancelled the login");
        }
        String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        if (channelId == null || channelId.isEmpty()) {
            return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, null, "Channel id is missing");
        }
        // The user id does not come from LINE: it is U plus the hex of the hash of
        // "channel/package", so the same channel and app always give the same id.
        String userId = "U" + Long.toHexString((channelId + "/" + intent.getStringExtra(EXTRA_PACKAGE)).hashCode() & 0xffffffffL);
        List<Scope> scopes = new ArrayList<>();
        ArrayList<String> codes = intent.getStringArrayListExtra(EXTRA_SCOPES);
        // Only the profile scope is carried over into the credential; any other scope code in the
        // intent is dropped.
        if (codes != null && codes.contains(Scope.PROFILE.getCode())) {
            scopes.add(Scope.PROFILE);
        }
        // Each call issues a fresh random token with a fixed lifetime of 30 days (2,592,000,000
        // ms), whereas in LINE the server issues the token and its expiry.
        LineAccessToken token = new LineAccessToken(UUID.randomUUID().toString().replace("-", ""),
                TOKEN_LIFETIME_MILLIS, System.currentTimeMillis());
        LineProfile profile = scopes.contains(Scope.PROFILE) ? new LineProfile(userId, "LINE user " + userId) : null;
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile, new LineCredential(token, scopes), null);
    }
}
