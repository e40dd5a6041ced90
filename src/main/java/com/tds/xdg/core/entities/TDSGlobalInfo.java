/*
 * Gson model of the global SDK configuration: game identity, client credentials, base and web-pay
 * URLs, and one nested object per third-party service. Each nested object stays null when its JSON
 * key is missing.
 */
package com.tds.xdg.core.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TDSGlobalInfo {

    @SerializedName("game_logos")
    public List<String> gameLogos;

    @SerializedName("game_name")
    public String gameName;

    @SerializedName("base_url")
    public String baseUrl;

    @SerializedName("client_secret")
    public String clientSecret;

    @SerializedName("client_id")
    public String clientId;

    @SerializedName("facebook")
    public FacebookConfig facebookConfig;

    @SerializedName("line")
    public LineConfig lineConfig;

    @SerializedName("twitter")
    public TwitterConfig twitterConfig;

    @SerializedName("tapdb")
    public TapDBConfig tapDBConfig;

    @SerializedName("adjust")
    public AdjustConfig adjustConfig;

    @SerializedName("appsflyer")
    public AppsFlyerConfig appsFlyerConfig;

    @SerializedName("tapsdk")
    public TapSdkConfig tapSdkConfig;

    @SerializedName("google")
    public GoogleConfig googleConfig;

    @SerializedName("web_pay_url")
    public String webPayUrl;

    @SerializedName("taptap")
    public TapTapConfig tapTapConfig;

    public String domain;

    public String channel;

}
