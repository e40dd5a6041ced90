package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The tapsdk section of the config file.
 */
public class TapSdkConfig implements Serializable {
    @SerializedName("client_id")
    public String clientId;
    @SerializedName("client_token")
    public String clientToken;
    @SerializedName("server_url")
    public String serverUrl;
    @SerializedName("tapdb")
    public TapDBConfig tapDBConfig;
}
