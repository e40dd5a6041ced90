/*
 * Holds the SDK configuration as a serializable bean that Gson fills from JSON. Fields with
 * @SerializedName read the snake_case key given there, and the rest read a key equal to the field
 * name. Each platform's settings sit in their own nested config object. The region type is kept as
 * a raw string and is read and written only through getRegionType and setRegionType, which map it
 * to and from RegionType.
 */
package com.xd.intl.common;

import com.google.gson.annotations.SerializedName;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.entities.ADConfig;
import com.xd.intl.common.entities.AdjustConfig;
import com.xd.intl.common.entities.AliyunConfig;
import com.xd.intl.common.entities.AppleConfig;
import com.xd.intl.common.entities.AppsFlyerConfig;
import com.xd.intl.common.entities.DouYinConfig;
import com.xd.intl.common.entities.FacebookConfig;
import com.xd.intl.common.entities.FirebaseConfig;
import com.xd.intl.common.entities.GoogleConfig;
import com.xd.intl.common.entities.LineConfig;
import com.xd.intl.common.entities.PushConfig;
import com.xd.intl.common.entities.QQConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.entities.TikTokConfig;
import com.xd.intl.common.entities.TwitterConfig;
import com.xd.intl.common.entities.WeChatConfig;
import com.xd.intl.common.entities.WeiBoConfig;
import com.xd.intl.common.entities.XhsConfig;

import java.io.Serializable;
import java.util.List;

public class XDConfig implements Serializable {
    public List<String> bindEntryList;
    public List<TDSConfig.BindEntriesConfig> bindEntriesConfig;
    public List<String> webWhiteList;
    @SerializedName("report_url")
    public String reportUrl;
    public String serverRegion;
    @SerializedName("game_name")
    public String gameName;
    /**
     * A primitive flag that stays false when the key is absent from the JSON.
     */
    public boolean enableTapPostAuth;
    /**
     * Kept private as a string so that unknown or missing values cannot fail parsing. Callers see
     * it only as a RegionType.
     */
    @SerializedName("region_type")
    private String regionType;

    @SerializedName("ad_config")
    public ADConfig adConfig;
    @SerializedName("logos")
    public List<String> gameLogos;
    @SerializedName("facebook")
    public FacebookConfig facebookConfig;

    @SerializedName("weibo")
    public WeiBoConfig weiBoConfig;

    @SerializedName("wechat")
    public WeChatConfig weChatConfig;
    @SerializedName("qq")
    public QQConfig qqConfig;
    @SerializedName("line")
    public LineConfig lineConfig;

    @SerializedName("tiktok")
    public TikTokConfig tikTokConfig;

    @SerializedName("appsflyer")
    public AppsFlyerConfig appsFlyerConfig;

    @SerializedName("adjust")
    public AdjustConfig adjustConfig;
    @SerializedName("tapsdk")
    public TapSdkConfig tapSdkConfig;
    @SerializedName("twitter")
    public TwitterConfig twitterConfig;
    @SerializedName("apple")
    public AppleConfig appleConfig;
    @SerializedName("firebase")
    public FirebaseConfig firebaseConfig;
    @SerializedName("google")
    public GoogleConfig googleConfig;
    @SerializedName("aliyun")
    public AliyunConfig aliyunConfig;
    @SerializedName("push_config")
    public PushConfig pushConfig;
    @SerializedName("logout_url")
    public String logoutUrl;
    @SerializedName("app_id")
    public String appId;
    @SerializedName("client_id")
    public String clientId;

    @SerializedName("web_pay_url")
    public String webPayUrl;
    //抖音
    @SerializedName("douyin")
    public DouYinConfig douYinConfig;
    @SerializedName("xhs")
    public XhsConfig xhsConfig;
    public boolean enableDouYinCPS;//是否调用抖音CPS初始化接口,无需时设为false就可以了
    public boolean enableDouYinCPSReport;//是否需要抖音CPS匹配上报功能

    /**
     * Any value other than Global's type name, compared ignoring case, is treated as CN. This
     * includes null, because equalsIgnoreCase(null) returns false. So a config with no region_type
     * key reads as CN.
     */
    public RegionType getRegionType() {
        if (RegionType.Global.getTypeName().equalsIgnoreCase(regionType)) {
            return RegionType.Global;
        }
        return RegionType.CN;
    }

    /**
     * Stores the enum's type name, so getRegionType returns the same type again. A null type
     * throws NullPointerException.
     */
    public void setRegionType(RegionType type) {
        this.regionType = type.getTypeName();
    }
}
