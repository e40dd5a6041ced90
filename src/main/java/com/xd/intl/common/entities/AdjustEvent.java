/*
 * A list of these maps each event name to its token; Gson fills both fields.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An event Adjust knows: the SDK's event name and Adjust's token for it.
 */
public class AdjustEvent implements Serializable {
    @SerializedName("event_name")
    public String eventName;
    @SerializedName("token")
    public String token;
}
