/*
 * Small helpers. mapToBundle copies a string-keyed map into an Android Bundle for APIs that take
 * one.
 */
package com.tds.xdg.architecture.utils;

import android.os.Bundle;

import java.util.Map;

public class Utils {

    public static boolean checkIsNull(Object object) {
        return object == null;
    }

    /**
     * Numbers keep their kind (int, long, double); anything else goes in as its text.
     */
    public static Bundle mapToBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Integer and Long are checked before Number, so they are not widened to double.
            // Float, Short and other Number types reach putDouble; for example 1.5f becomes 1.5.
            if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else if (value != null) {
                // Booleans and any other objects become text; for example true becomes "true".
                bundle.putString(entry.getKey(), String.valueOf(value));
            }
        }
        return bundle;
    }
}
