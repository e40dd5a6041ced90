/*
 * Parses the token's JSON once in the constructor: kid and mac_key must be present or
 * JSONException is thrown, while a missing mac_algorithm defaults to hmac-sha-1.
 */
package com.tds.moment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TapTap login's MAC token, read from its JSON form.
 */
public class AccessToken {
    public final String kid;
    public final String macKey;
    public final String macAlgorithm;

    public AccessToken(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        kid = object.getString("kid");
        macKey = object.getString("mac_key");
        macAlgorithm = object.optString("mac_algorithm", "hmac-sha-1");
    }
}
