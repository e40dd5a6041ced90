/*
 * Holds the device, app and SDK values sent with API requests and turns them into a header map.
 * Builder collects the values, using empty strings and -1 as unset defaults, and build copies them
 * into final fields. convertToHeadMap emits one short key for each set value and skips the rest.
 * argumentsMethod supplies the timestamp and ads id, which are read again on each conversion.
 */
package com.tds.xdg.core.net.client;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ArgumentsLoader {
  /**
   * Supplies the values that change over time; each convertToHeadMap call invokes these methods
   * again.
   */
  public interface  ArgumentsMethod {

    String getGoogleAdsId();

    long getTimestamp();
  }

  public final ArgumentsMethod argumentsMethod;
  public final String clientId;
  public final String channel;
  public final String sdkVersion;
  public final int appVersionNum;
  public final String appVersionCode;
  public final String location;
  public final String language;
  public final String did;
  public final String androidId;
  public final String resolution;
  public final String cpu;
  public final String memory;
  public final String platform;
  public final String osVersion;
  public final String brand;
  public final String model;
  public final String packageName;
  public final String packageSignature;

  public Map<String, String> convertToHeadMap() {
    // A new HashMap is built on every call, so its key order is not defined and changes to it
    // don't carry over.
    Map<String, String> headMap = new HashMap<>();
    if (argumentsMethod != null) {
      // getTimestamp is divided by 1000 with truncation, so 1700000000999 becomes "1700000000".
      // With no argumentsMethod, neither time nor adid is sent.
      headMap.put("time", String.valueOf(argumentsMethod.getTimestamp() / 1000L));
      // getGoogleAdsId is called twice, once for the check and once for the value.
      if (!TextUtils.isEmpty(argumentsMethod.getGoogleAdsId())) {
        headMap.put("adid", argumentsMethod.getGoogleAdsId());
      }
    }
    // TextUtils.isEmpty treats null and "" alike, so a field left at its default or set to null is
    // left out of the map.
    if (!TextUtils.isEmpty(clientId)) {
      headMap.put("client_id", clientId);
    }
    if (!TextUtils.isEmpty(channel)) {
      headMap.put("chn", channel);
    }
    if (!TextUtils.isEmpty(sdkVersion)) {
      headMap.put("sdk_ver", sdkVersion);
    }
    // -1 is the builder's unset marker for this number; any other value, 0 included, is sent.
    if (appVersionNum != -1) {
      headMap.put("app_ver", String.valueOf(appVersionNum));
    }
    if (!TextUtils.isEmpty(appVersionCode)) {
      headMap.put("app_ver_code", appVersionCode);
    }
    if (!TextUtils.isEmpty(location)) {
      headMap.put("loc", location);
    }
    if (!TextUtils.isEmpty(language)) {
      headMap.put("lang", language);
    }
    if (!TextUtils.isEmpty(did)) {
      headMap.put("did", did);
    }
    if (!TextUtils.isEmpty(androidId)) {
      headMap.put("anid", androidId);
    }
    if (!TextUtils.isEmpty(resolution)) {
      headMap.put("res", resolution);
    }
    if (!TextUtils.isEmpty(cpu)) {
      headMap.put("cpu", cpu);
    }
    if (!TextUtils.isEmpty(memory)) {
      headMap.put("mem", memory);
    }

    if (!TextUtils.isEmpty(platform)) {
      headMap.put("pt", platform);
    }
    if (!TextUtils.isEmpty(osVersion)) {
      headMap.put("os", osVersion);
    }
    if (!TextUtils.isEmpty(brand)) {
      headMap.put("brand", brand);
    }
    if (!TextUtils.isEmpty(model)) {
      headMap.put("mod", model);
    }
    if (!TextUtils.isEmpty(packageName)) {
      headMap.put("pkg_name", packageName);
    }
    if (!TextUtils.isEmpty(packageSignature)) {
      headMap.put("pkg_signature", packageSignature);
    }
    return headMap;
  }

  public ArgumentsLoader(Builder builder) {
    this.argumentsMethod = builder.argumentsMethod;
    this.clientId = builder.clientId;
    this.channel = builder.channel;
    this.sdkVersion = builder.sdkVersion;
    this.appVersionNum = builder.appVersionNum;
    // The builder's appVersionName lands in appVersionCode and is sent as app_ver_code.
    this.appVersionCode = builder.appVersionName;
    this.location = builder.location;
    this.language = builder.language;
    this.did = builder.did;
    this.androidId = builder.androidId;
    this.resolution = builder.resolution;
    this.cpu = builder.cpu;
    this.memory = builder.memory;
    this.platform = builder.platform;
    this.osVersion = builder.osVersion;
    this.brand = builder.brand;
    this.model = builder.model;
    this.packageName = builder.packageName;
    this.packageSignature = builder.packageSignature;
  }


  /**
   * Each setter overwrites its field and returns this, so the last call for a field wins, and one
   * builder can build several objects.
   */
  public static final class Builder {
    private ArgumentsMethod argumentsMethod = null;
    private String clientId = "";
    private String channel = "";
    private String sdkVersion = "";
    /**
     * These defaults match the unset checks in convertToHeadMap, so a field never set adds no
     * header.
     */
    private int appVersionNum = -1;
    private String appVersionName = "";
    private String location = "";
    private String language = "";
    private String did = "";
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

    public Builder() {
    }

    public Builder argumentsMethod(ArgumentsMethod val) {
      argumentsMethod = val;
      return this;
    }

    public Builder clientId(String val) {
      clientId = val;
      return this;
    }

    public Builder channel(String val) {
      channel = val;
      return this;
    }

    public Builder sdkVersion(String val) {
      sdkVersion = val;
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

    /**
     * Takes the values as they are at this call; setters used afterwards don't change the built
     * object.
     */
    public ArgumentsLoader build() {
      return new ArgumentsLoader(this);
    }
  }
}
