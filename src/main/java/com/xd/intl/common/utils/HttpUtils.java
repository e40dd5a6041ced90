/*
 * Converts between URIs and key-value data in two directions. buildUri appends a map's entries to
 * a URI, and parseUrlQueryString splits "a=1&b=2" text into a Bundle of strings. Neither method
 * throws on null or empty input.
 */
package com.xd.intl.common.utils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

/**
 * URL helpers of the web pages the SDK opens and the callbacks they come back with.
 */
public class HttpUtils {

    /** The URI with each entry appended as a query parameter; null values are left out. */
    public static Uri buildUri(Uri uri, Map<String, ?> params) {
        // buildUpon keeps the existing query, and the new pairs are appended after it. A key
        // already present is added again, not replaced.
        Uri.Builder builder = uri.buildUpon();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    // Values become text, e.g. 5 gives "5" and true gives "true".
                    // appendQueryParameter encodes keys and values.
                    builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build();
    }

    public static Bundle parseUrlQueryString(String query) {
        // Decoding is on by default.
        return parseUrlQueryString(query, true);
    }

    /**
     * The pairs of a query or fragment text ("a=1&b=2") as a bundle of strings.
     *
     * @param decode whether names and values are URL-decoded
     */
    public static Bundle parseUrlQueryString(String query, boolean decode) {
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(query)) {
            return bundle;
        }
        // Pairs are split only at '&'.
        for (String pair : query.split("&")) {
            // Skips empty pieces left by "a=1&&b=2" or a trailing '&'.
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits, so "sig=ab==" gives name "sig" and value "ab==".
            int i = pair.indexOf('=');
            String name = i < 0 ? pair : pair.substring(0, i);
            // A pair without '=', e.g. "flag", is stored as "flag" with the value "".
            String value = i < 0 ? "" : pair.substring(i + 1);
            // A repeated name overwrites the earlier one, so "a=1&a=2" leaves a = "2".
            bundle.putString(decode ? Uri.decode(name) : name, decode ? Uri.decode(value) : value);
        }
        return bundle;
    }
}
