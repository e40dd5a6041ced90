/*
 * Gson model for TapDB settings: an app id and a domain.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

public class TapDBConfig {
    @SerializedName("app_id")
    public String appId;


    @SerializedName("tapdb_domain")
    public String tapDBDomain;

}
