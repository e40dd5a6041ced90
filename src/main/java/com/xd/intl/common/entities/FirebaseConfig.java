/*
 * Unlike most sections, this one uses a camel-case key, and enableTrack is false when the key is
 * missing.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The firebase section of the config file.
 */
public class FirebaseConfig implements Serializable {
    @SerializedName("enableTrack")
    public boolean enableTrack;
}
