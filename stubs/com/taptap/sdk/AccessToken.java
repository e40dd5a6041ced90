// Stand-in for TapTap login (com.taptap.sdk.AccessToken): the token a TapTap sign-in returns. The
// sign-in service cannot be had, so TapLoginHelper builds it from what the caller passed.
package com.taptap.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class AccessToken {
    public String kid;
    public String access_token;
    public String token_type;
    public String mac_key;
    public String mac_algorithm;
    public Set<String> scopeSet = new LinkedHashSet<>();

    /** The token of the last sign-in, or null after logout. */
    public static AccessToken getCurrentAccessToken() {
        return TapLoginHelper.currentToken;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("kid", kid).put("access_token", access_token)
                    .put("token_type", token_type).put("mac_key", mac_key)
                    .put("mac_algorithm", mac_algorithm).put("scope", String.join(",", scopeSet)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
