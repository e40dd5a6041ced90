/*
 * Settings for one kind of log, fixed in the constructor. The fields are public and final, so
 * readers take them directly.
 */
package com.tds.xdg.architecture.log.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * Where and how a kind of log goes: its log store topic and source, how many lines go up in one
 * batch, the tags every line carries and the SDK version that wrote it.
 */
public class LogConfig {

    public final String topic;
    public final String source;
    public final int groupSize;
    public final Map<String, String> tagsMap;
    public final int sdkVersionCode;
    public final String sdkVersionName;

    public LogConfig(String topic, String source, int groupSize, Map<String, String> tagsMap,
                     int sdkVersionCode, String sdkVersionName) {
        this.topic = topic;
        this.source = source;
        this.groupSize = groupSize;
        // A null tag map becomes an empty one, so readers need no null check. A map that is passed
        // in is kept as the same object, so later changes to it show here.
        this.tagsMap = tagsMap == null ? new HashMap<>() : tagsMap;
        this.sdkVersionCode = sdkVersionCode;
        this.sdkVersionName = sdkVersionName;
    }
}
