/*
 * Serializable, so the token can go into a Bundle or Intent. Gson annotations make each field go
 * out under the key the code names, so loginType is written as type. The token field is declared
 * before secret, but the constructor takes secret first. Both are Strings, so swapping the two
 * arguments compiles and silently exchanges the values. Only four fields have getters; authToken,
 * userId, extra and authType leave only through serialization.
 */
package com.xd.intl.account.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What a sign-in provider handed back, sent to the server to sign in: the entry's type, the
 * account (open id or phone number), the token or code, and the provider's other values.
 */
public class SignInToken implements Serializable {
    /**
     * Serialized under the key type rather than the field name loginType.
     */
    @SerializedName("type")
    private final int loginType;
    @SerializedName("openId")
    private final String openId;
    @SerializedName("token")
    private final String token;
    @SerializedName("secret")
    private final String secret;
    @SerializedName("authToken")
    private final String authToken;
    @SerializedName("userId")
    private final String userId;
    @SerializedName("extra")
    private final String extra;
    @SerializedName("authType")
    private final String authType;

    /**
     * The third value is the secret: a provider's token secret, or the one-time code of a phone or
     * e-mail sign-in.
     */
    public SignInToken(int loginType, String openId, String secret, String token, String authToken,
                       String userId, String extra, String authType) {
        this.loginType = loginType;
        this.openId = openId;
        this.token = token;
        this.secret = secret;
        this.authToken = authToken;
        this.userId = userId;
        this.extra = extra;
        this.authType = authType;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getSecret() {
        return secret;
    }

    public String getToken() {
        return token;
    }
}
