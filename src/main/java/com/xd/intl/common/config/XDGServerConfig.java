/*
 * Gson reads the "configs" object of the response into configs, which stays null when the key is
 * missing.
 */
package com.xd.intl.common.config;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to the SDK config request.
 */
public class XDGServerConfig {
    @SerializedName("configs")
    private TDSConfig configs;

    public TDSConfig getConfigs() {
        return configs;
    }
}
