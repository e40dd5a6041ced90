/*
 * Gson model holding the LINE channel id from the "channel_id" key.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

public class LineConfig {

    @SerializedName("channel_id")
    public String channelId;
}
