/*
 * Gson fills the four annotated fields by their camel-case keys; access_token and scopeSet carry
 * no annotation, so they map by their field names.
 */
package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Set;

/**
 * The signed-in user's MAC token: its key id and the key that signs each request.
 */
public class XDAccessToken implements Serializable {
    @SerializedName("kid")
    private String kid;
    @SerializedName("macKey")
    private String macKey;
    @SerializedName("tokenType")
    private String tokenType;
    @SerializedName("expireIn")
    private long expireIn;
    public String access_token;
    public Set<String> scopeSet;

    public XDAccessToken() {
    }

    /**
     * Only kid and macKey are set; tokenType stays null and expireIn 0.
     */
    public XDAccessToken(String kid, String macKey) {
        this.kid = kid;
        this.macKey = macKey;
    }

    public String getKid() {
        return kid;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getTokenType() {
        return tokenType;
    }

    public long getExpireIn() {
        return expireIn;
    }
}
