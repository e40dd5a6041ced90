/*
 * Extends the web dialog so pages can upload images. When a page asks for a file, the WebView's
 * callback is saved in a field and a system image chooser is started for a result.
 * onActivityResult returns the picked URI or URIs through the saved callback and then clears it,
 * so each request is answered once. One field holds the single-URI openFileChooser callback and
 * the other holds the URI-array onShowFileChooser callback.
 */
package com.tds.xdg.core.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tds.xdg.architecture.utils.web.TDSWebView;

public class ReportDialogFragment extends WebViewDialogFragment {
    /**
     * The same code is used to start the chooser and to check its result, so results for other
     * requests are ignored.
     */
    private static int FILE_CHOOSER_REQUEST_CODE = 1;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Works like the parent factory but creates this subclass; an empty title or URL is not
     * stored.
     */
    public static ReportDialogFragment newInstance(String title, String url) {
        Bundle args = new Bundle();

        ReportDialogFragment fragment = new ReportDialogFragment();
        fragment.setArguments(args);
        if (!TextUtils.isEmpty(title)) {
            args.putString(ARGUMENT_TITLE, title);
        }

        if (!TextUtils.isEmpty(url)) {
            args.putString(ARGUMENT_URL, url);
        }

        return fragment;
    }

    @Override
    protected void initView() {
        // bindView has already run in onViewCreated, so containerWebView is set when the delegate
        // is attached.
        super.initView();
        // 以下两个方法用于处理图片上传事件
        containerWebView.setWebChromeClientDelegate(new TDSWebView.TDSWebChromeClientDelegate() {
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webConsole, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = uploadMsg;
                openImageChooserActivity();
                // Returning true tells the WebView that the request is handled and its callback
                // will be answered later.
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != FILE_CHOOSER_REQUEST_CODE) return;
        // A cancelled result or missing intent becomes null, which ends the single-URI request
        // with no file.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        // A pending array callback takes priority; the single-URI callback is left as it is in
        // that case.
        if (null != uploadMessageAboveL) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else {
            if (null != uploadMessage) {
                uploadMessage.onReceiveValue(result);
                // Cleared so that an answered callback never gets a second value.
                uploadMessage = null;
            }
        }
    }

    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || null == uploadMessageAboveL) {
            return;
        }
        // Stays null when the user cancels, which the WebView takes as no selection.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (null != intent) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple picks arrive as ClipData, and each item's URI fills the array in order.
                if (null != clipData) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string, when present, replaces the ClipData array; for example, two clip
                // items plus a data string yield a one-element array.
                if (null != dataString) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        uploadMessageAboveL.onReceiveValue(results);
        // Cleared so the next chooser request starts with no pending callback.
        uploadMessageAboveL = null;
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // Only image types are offered, and the chooser title is empty.
        startActivityForResult(Intent.createChooser(i, ""), FILE_CHOOSER_REQUEST_CODE);
    }
}
