/*
 * Gson model holding the Twitter consumer key and secret.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

public class TwitterConfig {

    @SerializedName("consumer_key")
    public String consumerKey;

    @SerializedName("consumer_secret")
    public String consumerSecret;
}
