/*
 * Gson model for Adjust settings: an app token plus one token per named event.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdjustConfig {

    @SerializedName("app_token")
    public String appToken;

    @SerializedName("events")
    public List<AdjustEvent> adjustEventList;


}
