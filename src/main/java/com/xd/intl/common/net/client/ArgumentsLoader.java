/*
 * An immutable set of app and device values sent with requests, filled through the nested Builder
 * and turned into a query-parameter map by convertToHeadMap. Builder defaults are "" for text and
 * -1 for the version code. convertToHeadMap treats those values, and null, as absent and omits the
 * key. Time and ad ID come from the caller's timestamp and the ArgumentsMethod callback, so they
 * can change per call, while every other field is fixed when the loader is built.
 */
package com.xd.intl.common.net.client;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ArgumentsLoader {
    /**
     * When null, neither the time key nor the adid key is added.
     */
    public final ArgumentsMethod argumentsMethod;
    public final String channel;
    /**
     * -1 means unknown and is the only value left out; 0 or any other int is sent.
     */
    public final int appVersionCode;
    public final String appVersionName;

    public final String location;
    /**
     * CommonParameterManager never sets this, so it stays "" there and the map it gets carries no
     * lang key.
     */
    public final String language;

    /**
     * did and origDid are separate keys; both are sent when non-empty, even if they are equal.
     */
    public final String did;
    public final String origDid;

    public final String androidId;

    public final String resolution;
    public final String cpu;
    public final String memory;

    /**
     * Sent as pt; CommonParameterManager always sets it to "Android".
     */
    public final String platform;

    public final String osVersion;
    public final String brand;
    public final String model;

    public final String packageName;
    public final String packageSignature;

    /**
     * 运营商名称与 MCC/MNC
     */
    public final String mnn;
    /**
     * Sent under the key mccnc.
     */
    public final String mcc_nc;


    public interface ArgumentsMethod {
        /**
         * 获取毫秒级时间戳
         *
         * @return long
         */
        long getTimestamp();

        /**
         * 获取Google Ads Id 的方法
         *
         * @return String
         */
        String getGoogleAdsId();

    }

    public Map<String, String> convertToHeadMap(final long timestamp) {
        // A new HashMap is made on each call, with no fixed key order.
        Map<String, String> map = new HashMap<>();

        //Google Ads id 与 时间戳是一起返回的 故放一起
        if (argumentsMethod != null) {
            //放入公共的时间戳参数
            map.put("time", String.valueOf(timestamp / 1000));
            // The callback is called again to get the value, so it runs twice for a non-empty ad
            // ID.
            if (!TextUtils.isEmpty(argumentsMethod.getGoogleAdsId())) {
                map.put("adid", argumentsMethod.getGoogleAdsId());
            }
        }

        // Each remaining field follows the same rule: TextUtils.isEmpty is true for both null and
        // "", so either one omits the key.
        if (!TextUtils.isEmpty(channel)) {
            map.put("chn", channel);
        }
        if (appVersionCode != -1) {
            map.put("appVerCode", String.valueOf(appVersionCode));
        }
        if (!TextUtils.isEmpty(appVersionName)) {
            map.put("appVer", appVersionName);
        }
        if (!TextUtils.isEmpty(location)) {
            map.put("loc", location);
        }
        if (!TextUtils.isEmpty(language)) {
            map.put("lang", language);
        }
        if (!TextUtils.isEmpty(did)) {
            map.put("did", did);
        }
        if (!TextUtils.isEmpty(origDid)) {
            map.put("origDid", origDid);
        }
        if (!TextUtils.isEmpty(androidId)) {
            map.put("anid", androidId);
        }
        if (!TextUtils.isEmpty(resolution)) {
            map.put("res", resolution);
        }
        if (!TextUtils.isEmpty(cpu)) {
            map.put("cpu", cpu);
        }
        if (!TextUtils.isEmpty(memory)) {
            map.put("mem", memory);
        }
        if (!TextUtils.isEmpty(platform)) {
            map.put("pt", platform);
        }
        if (!TextUtils.isEmpty(osVersion)) {
            map.put("os", osVersion);
        }
        if (!TextUtils.isEmpty(brand)) {
            map.put("brand", brand);
        }

        if (!TextUtils.isEmpty(model)) {
            map.put("mod", model);
        }

        if (!TextUtils.isEmpty(packageName)) {
            map.put("pkgName", packageName);
        }
        if (!TextUtils.isEmpty(packageSignature)) {
            map.put("pkgSignature", packageSignature);
        }

        if (!TextUtils.isEmpty(mnn)) {
            map.put("mnn", mnn);
        }
        if (!TextUtils.isEmpty(mcc_nc)) {
            map.put("mccnc", mcc_nc);
        }

        return map;
    }

    /**
     * Copies each builder field, so later builder changes do not affect this instance.
     */
    public ArgumentsLoader(Builder builder) {
        argumentsMethod = builder.argumentsMethod;
        channel = builder.channel;
        appVersionCode = builder.appVersionNum;
        appVersionName = builder.appVersionName;
        location = builder.location;
        language = builder.language;
        did = builder.did;
        origDid = builder.origDid;
        androidId = builder.androidId;
        resolution = builder.resolution;
        cpu = builder.cpu;
        memory = builder.memory;
        platform = builder.platform;
        osVersion = builder.osVersion;
        brand = builder.brand;
        model = builder.model;
        packageName = builder.packageName;
        packageSignature = builder.packageSignature;
        mnn = builder.mnn;
        mcc_nc = builder.mcc_nc;
    }

    /**
     * Every setter returns this for chaining. Fields that are never set keep the defaults below,
     * which convertToHeadMap omits.
     */
    public static final class Builder {
        private ArgumentsMethod argumentsMethod = null;
        /**
         * Empty-string defaults mean that a setter never called adds no key.
         */
        private String channel = "";
        /**
         * The default -1 is the sentinel that convertToHeadMap skips.
         */
        private int appVersionNum = -1;
        private String appVersionName = "";
        private String location = "";
        private String language = "";
        private String did = "";
        private String origDid = "";
        private String androidId = "";
        private String resolution = "";
        private String cpu = "";
        private String memory = "";
        private String platform = "";
        private String osVersion = "";
        private String brand = "";
        private String model = "";
        private String packageName = "";
        private String packageSignature = "";
        private String mnn = "";
        private String mcc_nc = "";

        public Builder() {
        }

        /**
         * Passing null has the same effect as never calling this.
         */
        public Builder argumentsMethod(ArgumentsMethod val) {
            argumentsMethod = val;
            return this;
        }

        public Builder channel(String val) {
            channel = val;
            return this;
        }

        public Builder appVersionNum(int val) {
            appVersionNum = val;
            return this;
        }

        public Builder appVersionName(String val) {
            appVersionName = val;
            return this;
        }

        public Builder location(String val) {
            location = val;
            return this;
        }

        public Builder language(String val) {
            language = val;
            return this;
        }

        public Builder did(String val) {
            did = val;
            return this;
        }

        public Builder setOrigDid(String origDid) {
            this.origDid = origDid;
            return this;
        }

        public Builder androidId(String val) {
            androidId = val;
            return this;
        }

        public Builder resolution(String val) {
            resolution = val;
            return this;
        }

        public Builder cpu(String val) {
            cpu = val;
            return this;
        }

        public Builder memory(String val) {
            memory = val;
            return this;
        }

        public Builder platform(String val) {
            platform = val;
            return this;
        }

        public Builder osVersion(String val) {
            osVersion = val;
            return this;
        }

        public Builder brand(String val) {
            brand = val;
            return this;
        }

        public Builder model(String val) {
            model = val;
            return this;
        }

        public Builder packageName(String val) {
            packageName = val;
            return this;
        }

        public Builder packageSignature(String val) {
            packageSignature = val;
            return this;
        }

        public Builder setMnn(String val) {
            mnn = val;
            return this;
        }

        public Builder setMccNc(String val) {
            mcc_nc = val;
            return this;
        }

        /**
         * Each call makes a new loader from the current builder state, so one builder can produce
         * several loaders.
         */
        public ArgumentsLoader build() {
            return new ArgumentsLoader(this);
        }
    }
}
