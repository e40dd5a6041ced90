/*
 * Gson fills the app id and dev key from their snake_case keys; either one stays null if missing.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The appsflyer section of the config file.
 */
public class AppsFlyerConfig implements Serializable {
    @SerializedName("app_id")
    public String appId;
    @SerializedName("dev_key")
    public String devKey;
}
