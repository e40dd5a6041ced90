/*
 * Holds just the app id, which Gson takes from "app_id".
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The qq section of the config file.
 */
public class QQConfig implements Serializable {
    @SerializedName("app_id")
    public String appId;
}
