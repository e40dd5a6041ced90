/*
 * Holds one value, the app id, mapped by Gson from "app_id".
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The line section of the config file.
 */
public class LineConfig implements Serializable {
    @SerializedName("app_id")
    public String appId;
}
