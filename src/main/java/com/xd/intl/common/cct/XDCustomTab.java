/*
 * Wraps a Custom Tabs intent builder around one parsed URL. Subclasses tune the protected builder
 * in their constructors; opening builds it, optionally pins it to a browser package, and opens the
 * URL from the given activity.
 */
package com.xd.intl.common.cct;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDLogger;

/**
 * 结合业务需求，对 CustomTabsIntent 进行封装
 */
public class XDCustomTab {
    protected Uri uri;
    protected CustomTabsIntent.Builder customTabsIntentBuilder;
    /**
     * Holds the intent from the most recent openCustomTab call and stays null until then.
     */
    protected CustomTabsIntent resultCCTIntent;

    public XDCustomTab(String url) {
        this(url, null);
    }

    public XDCustomTab(String url, CustomTabsSession session) {
        uri = Uri.parse(url);
        // 配置 Custom Tabs
        customTabsIntentBuilder = new CustomTabsIntent.Builder(session)
                .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().build());
    }

    public boolean openCustomTab(Activity activity, String packageName) {
        resultCCTIntent = customTabsIntentBuilder.build();

        // With a null or empty package name the system picks the handler.
        if (!TextUtils.isEmpty(packageName)) {
            // 设置已安装过的浏览器
            resultCCTIntent.intent.setPackage(packageName);
        }

        try {
            if (EnvHelper.isLogDebuggable()) {
                XDLogger.d("PayWithWeb launch cct url: " + uri.toString());
            }
            resultCCTIntent.launchUrl(activity, uri);
            return true;
        } catch (ActivityNotFoundException e) {
            XDLogger.e("Custom Tab open failed : " + e.getMessage());
            return false;
        }
    }
}
