/*
 * Gson model pairing an event name with the Adjust token listed for it.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

public class AdjustEvent {
    @SerializedName("event_name")
    public String eventName;

    @SerializedName("token")
    public String token;
}
