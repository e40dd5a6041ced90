/*
 * Gson maps "app_id" onto appId; the class is Serializable.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The push section of the config file.
 */
public class PushConfig implements Serializable {
    @SerializedName("app_id")
    public String appId;
}
