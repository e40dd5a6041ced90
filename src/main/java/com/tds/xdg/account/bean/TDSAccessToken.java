/*
 * Gson target for the server's MAC token. requestHeaders puts the access token in the id field of
 * the authorization header and uses mac_key as the HMAC key for each request. The fields have
 * getters only, so their values come only from deserialization.
 */
package com.tds.xdg.account.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The SDK server's MAC token for the signed-in user; Unity gets "access_token|mac_key".
 */
public class TDSAccessToken {

    @SerializedName("kid")
    private String kid;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("token_type")
    private String tokenType;

    @SerializedName("mac_key")
    private String macKey;

    @SerializedName("mac_algorithm")
    private String macAlgorithm;

    public String getKid() {
        return kid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }
}
