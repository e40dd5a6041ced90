package com.xd.intl.common.utils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

/**
 * URL helpers: add query parameters to a URL, read a query string into a Bundle.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /** The URI with each non-null parameter appended to its query. */
    public static Uri buildUri(Uri uri, Map<String, String> params) {
        Uri.Builder builder = uri.buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build();
    }

    /** Each "key=value" pair of a query string, decoded; an empty Bundle for no query. */
    public static Bundle parseUrlQueryString(String query) {
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(query)) {
            return bundle;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String key = Uri.decode(i < 0 ? pair : pair.substring(0, i));
            if (!TextUtils.isEmpty(key)) {
                bundle.putString(key, i < 0 ? "" : Uri.decode(pair.substring(i + 1)));
            }
        }
        return bundle;
    }
}
