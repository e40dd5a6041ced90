/*
 * Gson model holding the Facebook app id from the "app_id" key.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

public class FacebookConfig {

    @SerializedName("app_id")
    public String appId;
}
