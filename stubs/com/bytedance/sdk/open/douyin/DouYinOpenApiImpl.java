// Stand-in for the DouYin open SDK (com.bytedance.sdk.open), which no registry serves: opens the installed
// DouYin (full or lite) with a share, and reads DouYin's answer from the intent it returns with.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bytedance.sdk.open.aweme.base.IMediaObject;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.util.ArrayList;

class DouYinOpenApiImpl implements DouYinOpenApi {
    static final String[] DOUYIN_PACKAGES = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"};
    /** Oldest DouYin version code that takes an image and a video in one share. */
    static final long MIX_SHARE_MIN_VERSION = 2;
    static final String ACTION_SHARE = "com.bytedance.sdk.open.aweme.action.SHARE";

    private final Activity activity;
    private final DouYinOpenConfig config;

    DouYinOpenApiImpl(Activity activity, DouYinOpenConfig config) {
        this.activity = activity;
        this.config = config;
    }

    private PackageInfo installedDouYin() {
        for (String pkg : DOUYIN_PACKAGES) {
            try {
                return activity.getPackageManager().getPackageInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    @Override
    public boolean isAppInstalled() {
        return installedDouYin() != null;
    }

    @Override
    public boolean isAppSupportMixShare() {
        PackageInfo info = installedDouYin();
        return info != null && info.getLongVersionCode() >= MIX_SHARE_MIN_VERSION;
    }

    @Override
    public boolean share(Share.Request request) {
        PackageInfo info = installedDouYin();
        IMediaObject media = request.mMediaContent == null ? null : request.mMediaContent.mMediaObject;
        ArrayList<String> paths = media == null ? null : media.paths();
        if (config == null || info == null || paths == null || paths.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(info.packageName);
        intent.putExtra("client_key", config.clientKey);
        intent.putExtra("caller_package", activity.getPackageName());
        intent.putExtra("caller_local_entry", request.callerLocalEntry);
        intent.putExtra("media_kind", media.kind());
        intent.putStringArrayListExtra("media_paths", paths);
        if (request.newShare && request.shareParam != null && request.shareParam.titleObject != null) {
            intent.putExtra("title", request.shareParam.titleObject.title);
        }
        if (DouYinOpenApiFactory.debuggable) {
            Log.d("DouYinOpenApi", "share " + media.kind() + " " + paths);
        }
        activity.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IApiEventHandler eventHandler) {
        if (intent == null || eventHandler == null) {
            return false;
        }
        if (intent.getIntExtra(Share.EXTRA_TYPE, 0) != Share.TYPE_SHARE) {
            eventHandler.onErrorIntent(intent);
            return false;
        }
        eventHandler.onResp(Share.Response.fromIntent(intent));
        return true;
    }
}
