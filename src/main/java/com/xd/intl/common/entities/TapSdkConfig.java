/*
 * The client id, token and server URL map from snake_case keys. The tapdb object nests as a
 * TapDBConfig and permissions as a string list, and each is null when absent.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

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
    /** The TapTap permissions the game asks for at sign-in, besides the basic profile. */
    @SerializedName("permissions")
    public List<String> permissions;
}
