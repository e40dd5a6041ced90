/*
 * Opens a payment page in a Custom Tab with a white toolbar, a slide-in start animation, sharing
 * off and a title shown, then reports which activity the built intent resolves to. The parent
 * builds and launches the intent, and this subclass reads the intent it left in resultCCTIntent.
 */
package com.xd.intl.common.cct;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import com.xd.intl.common.R;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDLogger;

import java.util.List;

/**
 * 需要打点的 Chrome Custom Tabs
 */
public class WebPayCustomTab extends XDCustomTab {

    public WebPayCustomTab(String url, CustomTabsSession session) {
        super(url, session);
        // Runs after the parent constructor has created the builder, so these settings replace its
        // default color scheme params.
        customTabsIntentBuilder.setDefaultColorSchemeParams(
                new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(Color.WHITE)
                        .build())
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                .setStartAnimations(LifeUtil.getApp(), R.anim.slide_in_right,
                        0)
                .setUrlBarHidingEnabled(true)
                .setShowTitle(true);
    }

    @Override
    public boolean openCustomTab(Activity activity, String packageName) {
        boolean result = super.openCustomTab(activity, packageName);
        // The parent sets this before launching, so it is present whether the launch succeeded or
        // failed, and the logging happens in both cases.
        if (resultCCTIntent != null) {
            List<ResolveInfo> resolveInfos = resolveCCTIntent(resultCCTIntent.intent);
            if (resolveInfos != null && resolveInfos.size() > 0) {
                PaymentLogger.getInstance().callCCTPageInfo(resolveInfos.get(0));
            }
        }
        return result;
    }

    /**
     * Returns null when the package manager query throws, so the caller's null check covers both
     * no match and failure.
     */
    private List<ResolveInfo> resolveCCTIntent(Intent intent) {
        try {
            PackageManager packageManager = LifeUtil.getApp().getPackageManager();
            return packageManager.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            XDLogger.w("Web payment resolve cct intent error: " + e.getMessage());
        }
        return null;
    }
}
