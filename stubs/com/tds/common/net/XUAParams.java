// Stand-in for TapTap's HTTP layer (com.tds.common.net.XUAParams): the SDK and device fields sent in
// each request's X-UA header, as a URL-encoded query string.
package com.tds.common.net;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class XUAParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public static XUAParams getCommonXUAParams(String sdkName, int sdkVersion, String sdkVersionName) {
        XUAParams xua = new XUAParams();
        xua.params.put("SDK", sdkName);
        xua.params.put("VN_CODE", String.valueOf(sdkVersion));
        xua.params.put("VN", sdkVersionName);
        xua.params.put("PLT", "Android");
        xua.params.put("OSV", Build.VERSION.RELEASE);
        xua.params.put("MD", Build.MODEL);
        xua.params.put("LANG", Locale.getDefault().toString());
        return xua;
    }

    public String toHeaderValue() {
        StringBuilder value = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (value.length() > 0) value.append('&');
                value.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return value.toString();
    }
}
