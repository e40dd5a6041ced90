/*
 * Mirrors WebView progress, 0 to 100, onto an optional progress bar.
 */
package com.soldevel.passport.xdsdk.wight;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows a page's loading progress on the given bar and hides the bar when the page is loaded.
 */
public class MyWebChromeClient extends WebChromeClient {
    private final ProgressBar progressBar;

    public MyWebChromeClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            // The bar reappears whenever a new load reports less than 100, so it follows every
            // navigation; with a null bar the client only passes progress to the default
            // behaviour.
            progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }
}
