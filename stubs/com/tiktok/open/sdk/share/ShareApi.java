// Stand-in for the TikTok open SDK share kit (com.tiktok.open.sdk.share), which no registry serves: opens the installed
// TikTok with a share, and reads TikTok's answer from the intent it returns with.
package com.tiktok.open.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ShareApi {
    static final String[] TIKTOK_PACKAGES = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};
    static final String ACTION_SHARE = "com.tiktok.open.sdk.action.SHARE";

    private final Activity activity;

    public ShareApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return false when TikTok is not installed or the request has no client key or no media
     */
    public boolean share(ShareRequest request) {
        String tiktok = null;
        for (String pkg : TIKTOK_PACKAGES) {
            try {
                activity.getPackageManager().getPackageInfo(pkg, 0);
                tiktok = pkg;
                break;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (tiktok == null || request.clientKey == null || request.clientKey.isEmpty()
                || request.mediaContent == null || request.mediaContent.mediaPaths == null
                || request.mediaContent.mediaPaths.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(tiktok);
        intent.putExtra("client_key", request.clientKey);
        intent.putExtra("media_type", request.mediaContent.mediaType.name());
        intent.putStringArrayListExtra("media_paths", request.mediaContent.mediaPaths);
        intent.putExtra("format", request.shareFormat.name());
        intent.putExtra("caller_package", request.packageName);
        intent.putExtra("result_activity", request.resultActivityFullPath);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        return true;
    }

    /** Null for an intent that carries no share answer. */
    public ShareResponse getShareResponseFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(ShareResponse.EXTRA_ERROR_CODE)) {
            return null;
        }
        return new ShareResponse(intent);
    }
}
