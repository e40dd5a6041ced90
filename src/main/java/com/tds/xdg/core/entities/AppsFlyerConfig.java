/*
 * Gson model for AppsFlyer settings: an app id and a developer key.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

public class AppsFlyerConfig {

    @SerializedName("app_id")
    public String appId;

    @SerializedName("dev_key")
    public String devKey;

}
