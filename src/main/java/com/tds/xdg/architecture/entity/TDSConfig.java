/*
 * Gson-mapped app configuration. It holds the region, developer and app ids, and switches for the
 * TapDB, Firebase, Adjust and AppsFlyer tracking. It also holds the report and legal page URLs,
 * the game name, the third-party client ids, and the login and bind entry lists with per-entry
 * bind settings. Gson builds the object through its no-argument constructor, so the initializers
 * act as defaults when a key is absent: region becomes empty, the ids become -1 and the lists
 * become empty.
 */
package com.tds.xdg.architecture.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TDSConfig {

    @SerializedName("region")
    public String region = "";

    @SerializedName("developer_id")
    public int developerId = -1;

    @SerializedName("app_id")
    public int appId = -1;

    @SerializedName("enable_tapdb_track")
    public boolean enableTapDBTrack;

    @SerializedName("enable_firebase_track")
    public boolean enableFirebaseTrack;

    @SerializedName("enable_adjust_track")
    public boolean enableAdjustTrack;

    @SerializedName("enable_apps_flyer_track")
    public boolean enableAppsFlyerTrack;

    @SerializedName("report_url")
    public String reportUrl;

    @SerializedName("service_agreement_url")
    public String serviceAgreementUrl;

    @SerializedName("california_privacy_url")
    public String californiaPrivacyUrl;

    @SerializedName("service_terms_url")
    public String serviceTermsUrl;

    @SerializedName("game_name")
    public String gameName;

    @SerializedName("enable_taptap_login")
    public String enableTapTapLogin;

    @SerializedName("taptap_client_id")
    public String taptapClientId;

    @SerializedName("facebook_client_id")
    public String facebookClientId;

    @SerializedName("google_play_games_android_client_id")
    public String googleClientId;

    @SerializedName("appsflyer_android_client_id")
    public String appsFlyerAndroidClientId;


    /**
     * Starts empty, so a config without this key gives an empty list instead of null;
     * bindEntryList works the same way.
     */
    @SerializedName("android_login_entries")
    public List<String> loginEntryList = new ArrayList<>();

    @SerializedName("bind_entries")
    public List<String> bindEntryList = new ArrayList<>();

    /**
     * Has no initializer, so unlike the two lists above it stays null when the key is missing.
     */
    @SerializedName("bind_entries_config")
    public List<BindEntriesConfig> bindEntriesConfig;

    /**
     * Per-entry settings; canBind and canUnBind are read as ints, not booleans.
     */
    public static class BindEntriesConfig{

        @SerializedName("entry_name")
        public  String entryName;

        @SerializedName("can_bind")
        public  int  canBind;

        @SerializedName("can_unbind")
        public  int  canUnBind;

    }

}
