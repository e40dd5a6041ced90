/*
 * Collects string fields in insertion order and renders them URL-encoded. The same string serves
 * as the GET query and as the POST form body.
 */
package com.soldevel.passport.xdsdk.helper.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a request, sent as a query string on GET and as a form body on POST.
 */
public class RequestParams {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        // Null keys and null values are dropped without notice. Putting an existing key replaces
        // its value but keeps its first position.
        if (key != null && value != null) params.put(key, value);
    }

    /** The fields URL-encoded as key=value pairs joined by '&'. */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // URLEncoder encodes spaces as '+' and escapes reserved characters, e.g. put("a
                // b", "x&y") renders as "a+b=x%26y".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getParamString();
    }
}
