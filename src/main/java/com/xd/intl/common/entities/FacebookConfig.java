/*
 * Gson fills the app id and client token from "app_id" and "client_token".
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The facebook section of the config file.
 */
public class FacebookConfig implements Serializable {
    @SerializedName("app_id")
    public String appId;
    @SerializedName("client_token")
    public String clientToken;
}
