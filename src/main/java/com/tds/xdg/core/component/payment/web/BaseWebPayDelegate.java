/*
 * Intercepts navigation from a payment web page and hands non-web URLs to other apps, gated by a
 * list of allowed schemes fetched from a remote config. onCreate starts that fetch; its result
 * lands on the main thread in androidSchemesData, which stays null until it arrives or if the
 * request fails. Subclasses route their WebView's URL-override callback into
 * handlerShouldOverrideUrlLoading. That method lets http(s) and javascript: URLs load in place,
 * sends intent: URLs through handleSchemeIntent, and opens any other scheme with a plain browsable
 * VIEW intent.
 */
package com.tds.xdg.core.component.payment.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.skynet.Skynet;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.async.AbstractSubscriber;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.core.widget.WebViewDialogFragment;
import com.tds.xdg.pay.entities.WebSchemesConfig;
import com.tds.xdg.pay.http.OSSWebSchemeApiService;

import java.net.URISyntaxException;
import java.util.List;

/**
 * This class will handle the url scheme intent, The scheme's config will
 * fetch online.
 */
public class BaseWebPayDelegate extends WebViewDialogFragment {

    /**
     * Scheme strings from the remote config. The field is null before the fetch completes or after
     * it fails, and only handleSchemeIntent reads it, so intent: URLs seen before then are
     * consumed without launching anything.
     */
    private List<String> androidSchemesData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts as soon as the fragment is created, so it runs while the page is
        // still loading.
        fetchOSSWebSchemeData();
    }

    protected void fetchOSSWebSchemeData() {
        // The network call runs on the IO scheduler and the callback on the main thread, so the
        // field write below happens on the UI thread, which is also where WebView client callbacks
        // read it.
        Skynet.getService("xdg_oss_retrofit", OSSWebSchemeApiService.class)
                .fetchOSSWebSchemesData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<WebSchemesConfig>() {
                    @Override
                    public void onCallback(WebSchemesConfig result, TDSGlobalError error) {
                        // An error is only logged and leaves any earlier list untouched; a null
                        // result without an error also changes nothing.
                        if (error != null) {
                            TDSLogger.e("fetchOSSWebSchemeData had an error: " + error.getMessage());
                        } else {
                            if (result != null) {
                                androidSchemesData = result.intentSchemes;
                            }
                        }
                    }
                }));
    }

    /**
     * Returns true when the WebView must not load the URL itself. http, https and javascript: URLs
     * return false. intent: URLs defer to handleSchemeIntent. Any other scheme is launched as a
     * browsable VIEW intent and returns true, as does a parse or launch failure, so a failed
     * launch is not handed back to the WebView.
     */
    protected boolean handlerShouldOverrideUrlLoading(String url) {
        boolean overrideUrl = false;
        boolean isNetworkUrl = URLUtil.isNetworkUrl(url);
        boolean isJsUrl = URLUtil.isJavaScriptUrl(url);
        if (isNetworkUrl || isJsUrl) {
            overrideUrl = false;
        } else {
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                TDSLogger.e("handlerShouldOverrideUrlLoading parse uri error: " + e.getMessage());
                return true;
            }
            // Only a null Uri falls through to the final return with false.
            if (uri != null) {
                if ("intent".equals(uri.getScheme())) {
                    overrideUrl = handleSchemeIntent(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // With the category set and the component and selector cleared, the intent
                        // resolves only through intent filters that accept BROWSABLE, not through
                        // a specific class.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        overrideUrl = true;
                    } catch (Exception e) {
                        TDSLogger.e("handlerShouldOverrideUrlLoading error: " + e.getMessage());
                        return true;
                    }
                }
            }
        }
        return overrideUrl;
    }

    /**
     * Parses an intent: URL and starts it only when its scheme matches the remote list. Every path
     * returns true, so the WebView never loads an intent: URL, whether or not anything was
     * launched.
     */
    private boolean handleSchemeIntent(String url) {
        Intent intent = null;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            TDSLogger.e("handleSchemeIntent parse uri error: " + e.getMessage());
        }
        // A URL that fails to parse leaves intent null and falls to the final return true.
        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // Strips the URI permission grant flags the URL may have set, so the launched app
            // receives no read, write, persistable or prefix grant from this intent.
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            String scheme = intent.getScheme();
            if (androidSchemesData != null && androidSchemesData.size() > 0) {
                for (int i = 0; i < androidSchemesData.size(); i++) {
                    String targetScheme = androidSchemesData.get(i);
                    // This is a substring test on the configured entry: an entry "abcpay" accepts
                    // an intent whose scheme is "abc" or "pay". Null or empty entries and schemes
                    // are skipped. A failed launch with no store fallback keeps the loop going, so
                    // a later matching entry retries the same intent.
                    if (targetScheme != null && targetScheme.length() > 0 && scheme != null && scheme.length() > 0 && targetScheme.contains(scheme)) {
                        try {
                            // first try to start the app
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            TDSLogger.e("handleSchemeIntent will try to guide to Google Play due to the error: " + e.getMessage());
                            // The package comes from the package part of the intent: URL; without
                            // one, there is no store fallback.
                            String packageName = intent.getPackage();
                            // then guide the user to Google Play
                            if (!TextUtils.isEmpty(packageName)) {
                                try {
                                    // Opens the store details page for that package through the
                                    // market: scheme.
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                    startActivity(marketIntent);
                                    return true;
                                } catch (Exception exception) {
                                    TDSLogger.e("handleSchemeIntent try to guide to Google Play error: " + exception.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when the URL did not parse, the list is null or empty, no entry matched, or
        // every launch attempt failed.
        return true;
    }
}
