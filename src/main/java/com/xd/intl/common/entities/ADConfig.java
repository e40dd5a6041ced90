/*
 * Two nested Serializable classes hold each network's keys; Gson maps the snake_case keys onto
 * public fields, and a missing subsection stays null.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The ads section (TT and GDT) of the config file.
 */
public class ADConfig implements Serializable {
    @SerializedName("tt")
    public TTConfig ttConfig;
    @SerializedName("gdt")
    public GDTConfig gdtConfig;

    public static class TTConfig implements Serializable {
        @SerializedName("app_id")
        public String appID;
        @SerializedName("app_name")
        public String appName;
    }

    /**
     * Section "gdt": the user action set id and the secret key.
     */
    public static class GDTConfig implements Serializable {
        @SerializedName("user_action_set_id")
        public String userActionSetID;
        @SerializedName("app_secret_key")
        public String appSecretKey;
    }
}
