/*
 * Facebook token, user id and app id handed to the Facebook sign-in and bind calls, with the
 * SerializedName keys that Gson uses for each field. getSignInType returns FACEBOOK_SIGN_IN, which
 * makes the data source choose the Facebook endpoint and cast the token to this class.
 */
package com.tds.xdg.architecture.entity;

import com.google.gson.annotations.SerializedName;

public class FacebookToken implements Token {

    /**
     * All three parameters are Strings, so swapped arguments still compile; the order is token,
     * id, appId.
     */
    public FacebookToken(String token, String id, String appId) {
        this.token = token;
        this.id = id;
        this.appId = appId;
    }


    @SerializedName("facebook_token")
    private String token;

    @SerializedName("facebook_id")
    private String id;

    @SerializedName("facebook_app_id")
    private String appId;

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "FacebookToken{" +
                "token='" + token + '\'' +
                ", id='" + id + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }

    @Override
    public int getSignInType() {
        return LoginEntry.FACEBOOK_SIGN_IN;
    }
}
