/*
 * Twitter access token and token secret, plus the app consumer key and secret, handed to the
 * Twitter sign-in and bind calls under twitter_ Gson keys. TWITTER_SIGN_IN routes any token that
 * reports it to this class.
 */
package com.tds.xdg.architecture.entity;

import com.google.gson.annotations.SerializedName;

public class TwitterToken implements Token{
    @SerializedName("twitter_access_token")
    private String token;

    @SerializedName("twitter_token_secret")
    private String secret;

    @SerializedName("twitter_consumer_key")
    private String consumerKey;

    @SerializedName("twitter_consumer_secret")
    private String consumerSecret;

    /**
     * Four String parameters in the order token, secret, consumerKey, consumerSecret; swapped
     * arguments still compile.
     */
    public TwitterToken(String token, String secret, String consumerKey, String consumerSecret) {
        this.token = token;
        this.secret = secret;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "TwitterToken{" +
                "token='" + token + '\'' +
                ", secret='" + secret + '\'' +
                ", consumerKey='" + consumerKey + '\'' +
                ", consumerSecret='" + consumerSecret + '\'' +
                '}';
    }

    @Override
    public int getSignInType() {
        return LoginEntry.TWITTER_SIGN_IN;
    }

}
