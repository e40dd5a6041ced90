/*
 * Resolves the SDK's base URL and rewrites hosts. When the system property is set, its value
 * replaces the regional gateway in getXDBaseUrl, and it replaces a URL's scheme and authority in
 * getReplacedHost. getXDBaseUrl reads the value that init cached, while getReplacedHost reads the
 * property afresh on each call, so init must run before getXDBaseUrl sees a property.
 */
package com.xd.intl.common.net;

import android.text.TextUtils;

import com.xd.intl.common.constants.Constants;
import com.xd.intl.common.utils.XDConfigManager;

/**
 * The SDK's server hosts. The system property "xd.intl.host" (e.g. http://127.0.0.1:8080) points
 * every SDK host at another server, such as the stand-in on this machine.
 */
public class HostManager {
    public static final String HOST_PROPERTY = "xd.intl.host";

    private static volatile HostManager sInstance;
    private String replacement;

    private HostManager() {
    }

    public static HostManager getInstance() {
        if (sInstance == null) {
            synchronized (HostManager.class) {
                if (sInstance == null) {
                    sInstance = new HostManager();
                }
            }
        }
        return sInstance;
    }

    public void init() {
        replacement = System.getProperty(HOST_PROPERTY);
    }

    public String getXDBaseUrl() {
        if (!TextUtils.isEmpty(replacement)) {
            return replacement + "/";
        }
        return (XDConfigManager.getInstance().isRegionTypeCN()
                ? Constants.API.MAJOR_CN_BASE_URL : Constants.API.MAJOR_GLOBAL_BASE_URL) + "/";
    }

    /**
     * The given host, or the replacement host when one is set.
     */
    public static String getReplacedHost(String host) {
        String replaced = System.getProperty(HOST_PROPERTY);
        // With no property the host comes back as given; with a property but an empty host, the
        // property itself is returned.
        if (TextUtils.isEmpty(replaced) || TextUtils.isEmpty(host)) {
            return TextUtils.isEmpty(replaced) ? host : replaced;
        }
        // Only the scheme and authority move to the set host; a URL's path and query stay.
        android.net.Uri target = android.net.Uri.parse(replaced);
        android.net.Uri uri = android.net.Uri.parse(host);
        // A bare host with neither path nor query is replaced whole by the property.
        if (TextUtils.isEmpty(uri.getEncodedPath()) && TextUtils.isEmpty(uri.getEncodedQuery())) {
            return replaced;
        }
        return uri.buildUpon().scheme(target.getScheme()).encodedAuthority(target.getEncodedAuthority()).build().toString();
    }
}
