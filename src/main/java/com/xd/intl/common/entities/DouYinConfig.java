/*
 * One field, the app id, which Gson reads from "app_id".
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The douyin section of the config file.
 */
public class DouYinConfig implements Serializable {
    @SerializedName("app_id")
    public String appId;
}
