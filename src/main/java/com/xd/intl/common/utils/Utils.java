/*
 * Copies a map into a Bundle, keeping each type the Bundle has a setter for.
 */
package com.xd.intl.common.utils;

import android.os.Bundle;

import java.util.Map;

public class Utils {

    /**
     * Numbers, booleans and strings keep their type; other values go in as their text. A null map
     * gives an empty bundle.
     */
    public static Bundle mapToBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            // Only these five types keep their type. A Short 3, for example, falls through to the
            // string "3".
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value != null) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
