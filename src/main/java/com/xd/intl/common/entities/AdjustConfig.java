/*
 * The app token plus the event list; Gson fills both from snake_case keys, and each is null when
 * absent.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The adjust section of the config file.
 */
public class AdjustConfig implements Serializable {
    @SerializedName("app_token")
    public String appToken;
    @SerializedName("events")
    public java.util.List<AdjustEvent> adjustEventList;
}
