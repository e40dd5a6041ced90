/*
 * Finds an installed browser package that offers the Custom Tabs service, and builds the scheme
 * URL used as the web payment return address. The redirect URL is built from the configured client
 * id on first use and then cached for the process.
 */
package com.xd.intl.common.cct;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsService;

import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * CustomTab 工具类 可获取 Custom Tab 支持的浏览器
 */
public class CustomTabUtils {
    /**
     * Only these package names are accepted, so other Custom Tabs browsers yield null even when
     * installed.
     */
    private static final String[] CHROME_PACKAGES = {
            "com.android.chrome",
            "com.chrome.canary",
            "com.chrome.beta",
            "com.chrome.dev",
            "com.google.android.apps.chrome"
    };

    private static String sCCTRedirectUrl;

    @Nullable
    public static String getChromePackage() {
        // 只匹配 Chrome 系浏览器, 匹配不到则返回 null
        final Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        final List<ResolveInfo> resolvedServices = LifeUtil.getApp().getPackageManager()
                .queryIntentServices(serviceIntent, 0);

        if (resolvedServices != null) {
            final Set<String> chromePackages = new HashSet<>(Arrays.asList(CHROME_PACKAGES));
            // The order comes from the service query, not from this array: the first resolved
            // service whose package is listed wins.
            for (ResolveInfo info : resolvedServices) {
                ServiceInfo serviceInfo = info.serviceInfo;
                if (serviceInfo != null && chromePackages.contains(serviceInfo.packageName)) {
                    // 匹配到第一个，立即返回
                    return serviceInfo.packageName;
                }
            }
        }

        return null;
    }

    /**
     * 获取 Custom Tab 充值的回调地址
     */
    @NonNull
    public static String getCCTRedirectUrl() {
        // Chrome Custom Tab 充值 Url
        if (sCCTRedirectUrl != null) {
            return sCCTRedirectUrl;
        }

        final String clientId = XDConfigManager.getInstance().getXDClientId();
        // Throws without caching anything, so a later call tries again once the id is configured.
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("your xd client id is empty, please check!");
        }
        sCCTRedirectUrl = "xd" + clientId.toLowerCase(Locale.US) + "://xdcctwebpay";
        return sCCTRedirectUrl;
    }
}
