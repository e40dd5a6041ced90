/*
 * A Token whose fields the client fills through setters and Gson writes out under the serialized
 * names. getSignInType returns LoginEntry.TAPTAP_SIGN_IN, which lets code that only holds a Token
 * tell which provider it came from.
 */
package com.tds.xdg.architecture.entity;

import com.google.gson.annotations.SerializedName;

/**
 * TapTap credentials from the TapLogin service; the serialized names are the request field names.
 */
public class TapTapToken implements Token {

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

    public void setKid(String kid) {
        this.kid = kid;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    public void setMacAlgorithm(String macAlgorithm) {
        this.macAlgorithm = macAlgorithm;
    }

    /**
     * The same constant for every instance, whatever its fields hold.
     */
    @Override
    public int getSignInType() {
        return LoginEntry.TAPTAP_SIGN_IN;
    }
}
