/*
 * Wraps one JSONObject of event fields, chaining set calls and mapping null to an empty string.
 */
package com.xd.intl.common.tracker.aliyun;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of one cloud log event.
 */
public class CloudLogProperties {
    private final JSONObject fields = new JSONObject();

    public CloudLogProperties set(String key, Object value) {
        try {
            // org.json rejects NaN and infinite numbers; that error is ignored and the key stays
            // unset.
            fields.put(key, value == null ? "" : value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public String getString(String key) throws JSONException {
        return fields.getString(key);
    }

    public JSONObject toJson() {
        return fields;
    }
}
