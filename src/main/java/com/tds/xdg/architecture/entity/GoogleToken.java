/*
 * Google ID token and client id handed to the Google sign-in and bind calls, using id_token and
 * client_id as Gson keys. GOOGLE_SIGN_IN routes the token here and decides the cast.
 */
package com.tds.xdg.architecture.entity;

import com.google.gson.annotations.SerializedName;

public class GoogleToken implements Token {
    @SerializedName("id_token")
    private String token;

    @SerializedName("client_id")
    private String clientId;

    public GoogleToken(String token, String clientId) {
        this.token = token;
        this.clientId = clientId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "GoogleToken{" +
                "token='" + token + '\'' +
                ", clientId='" + clientId + '\'' +
                '}';
    }

    @Override
    public int getSignInType() {
        return LoginEntry.GOOGLE_SIGN_IN;
    }
}
