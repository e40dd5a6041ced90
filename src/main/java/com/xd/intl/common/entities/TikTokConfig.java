/*
 * Gson fills the app id and client key from "app_id" and "client_key".
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The tiktok section of the config file.
 */
public class TikTokConfig implements Serializable {
    @SerializedName("app_id")
    public String appId;
    @SerializedName("client_key")
    public String clientKey;
}
