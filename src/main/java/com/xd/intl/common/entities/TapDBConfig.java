/*
 * enable and channel map by their field names. deviceLoginProperties is an untyped Object, so Gson
 * keeps whatever JSON shape it finds there.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The TapDB part of the tapsdk config section.
 */
public class TapDBConfig implements Serializable {
    public boolean enable;
    public String channel;
    @SerializedName("game_version")
    public String gameVersion;
    @SerializedName("device_login_properties")
    public Object deviceLoginProperties;
}
