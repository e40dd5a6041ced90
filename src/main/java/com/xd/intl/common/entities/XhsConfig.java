/*
 * Holds the app id that Gson reads from the "app_id" key.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The xhs section of the config file.
 */
public class XhsConfig implements Serializable {
    @SerializedName("app_id")
    public String appId;
}
