/*
 * Holds game configuration parsed from JSON by Gson. Annotated fields are mapped to their JSON
 * keys, and the unannotated ones are matched by field name under Gson's default naming. It only
 * stores values and formats them for logging.
 */
package com.xd.intl.common.config;

import com.google.gson.annotations.SerializedName;
import com.xd.intl.common.entities.PaymentMethodConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * tds 返回的游戏配置信息
 */
public class TDSConfig {

    /**
     * Defaults to an empty string, and bindEntryList to an empty list, so a response without these
     * keys leaves them non-null; the other reference fields stay null when their keys are absent.
     */
    @SerializedName("region")
    public String region = "";

    @SerializedName("appId")
    public String appId;

    @SerializedName("bindEntries")
    public List<String> bindEntryList = new ArrayList<>();

    @SerializedName("reportUrl")
    public String reportUrl;

    @SerializedName("webPayUrl")
    public String webPayUrl;

    @SerializedName("logoutUrl")
    public String logoutUrl;

    @SerializedName("bindEntriesConfig")
    public List<BindEntriesConfig> bindEntriesConfig;

    @SerializedName("androidPaymentMethodConfig")
    public List<PaymentMethodConfig> paymentMethodConfigs;

    /**
     * These three booleans are false when their keys are absent.
     */
    public boolean enableTapPostAuth;

    public boolean enableDouYinCPS;

    public boolean enableDouYinCPSReport;

    public List<String> webWhiteList;

    @Override
    public String toString() {
        return "TDSConfig{" +
                "region='" + region + '\'' +
                ", appId='" + appId + '\'' +
                ", bindEntryList=" + bindEntryList +
                ", reportUrl='" + reportUrl + '\'' +
                ", webPayUrl='" + webPayUrl + '\'' +
                ", logoutUrl='" + logoutUrl + '\'' +
                ", bindEntriesConfig=" + bindEntriesConfig +
                ", enableTapPostAuth=" + enableTapPostAuth +
                ", enableDouYinCPS=" + enableDouYinCPS +
                ", enableDouYinCPSReport=" + enableDouYinCPSReport +
                ", webWhiteList=" + webWhiteList +
                '}';
    }

    /**
     * One entry of bindEntriesConfig; canUnBind and canBind are ints, so each is 0 when its key is
     * missing.
     */
    public static class BindEntriesConfig {
        @SerializedName("entryName")
        public String entryName;

        @SerializedName("canUnbind")
        public int canUnBind;

        @SerializedName("canBind")
        public int canBind;

        @Override
        public String toString() {
            return "BindEntriesConfig{" +
                    "entryName='" + entryName + '\'' +
                    ", canUnBind=" + canUnBind +
                    ", canBind=" + canBind +
                    '}';
        }
    }


}
