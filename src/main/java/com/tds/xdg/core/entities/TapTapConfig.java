/*
 * Gson model holding the TapTap client id from "client_id".
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

public class TapTapConfig {
    @SerializedName("client_id")
    public String clientId;

}
