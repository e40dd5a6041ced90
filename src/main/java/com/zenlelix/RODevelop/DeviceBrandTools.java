/*
 * Answers maker questions by comparing fixed names, ignoring case, against both Build.MANUFACTURER
 * and Build.BRAND, so a match on either field counts. The first check also accepts any device
 * whose version-name system property is non-empty. That property is read by reflection, because
 * android.os.SystemProperties is not part of the public SDK. One lazily made instance serves all
 * callers.
 */
package com.zenlelix.RODevelop;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the device's maker from Build and reads system properties, for the vendor notch checks in
 * DeviceNotchTools.
 */
public class DeviceBrandTools {
    private static DeviceBrandTools instance;

    public static DeviceBrandTools getInstance() {
        if (instance == null) {
            instance = new DeviceBrandTools();
        }
        return instance;
    }

    public boolean isMiui() {
        // A null or empty property value, including the null from a failed read, counts as no
        // match, so the brand test alone decides then.
        return isBrand("xiaomi") || !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public boolean isHuawei() {
        // Two names map to the same answer here.
        return isBrand("huawei") || isBrand("honor");
    }

    public boolean isSamsung() {
        return isBrand("samsung");
    }

    public boolean isVivo() {
        return isBrand("vivo");
    }

    public boolean isOppo() {
        return isBrand("oppo");
    }

    public boolean isLenovo() {
        return isBrand("lenovo");
    }

    /**
     * The value of an android.os.SystemProperties key, or null when it cannot be read.
     */
    public String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            // get is a static method, so invoke is given a null receiver.
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isBrand(String name) {
        // Build fields can be null, so the call is made on the constant name: a null field then
        // gives false instead of throwing.
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
