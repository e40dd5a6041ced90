// Stand-in for TapTap's share SDK (com.taptapshare): the built post. share() opens the installed
// TapTap app (CN or global) with it.
package com.taptapshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class TapTapShare {
    public static final String[] TAPTAP_PACKAGES = {"com.taptap", "com.taptap.global"};
    /** Oldest TapTap version code that takes posts from other apps. */
    public static final long MIN_VERSION_CODE = 2;

    public static final String EXTRA_TITLE = "com.taptap.share.TITLE";
    public static final String EXTRA_APP_ID = "com.taptap.share.APP_ID";
    public static final String EXTRA_GROUP_LABEL_ID = "com.taptap.share.GROUP_LABEL_ID";
    public static final String EXTRA_HASHTAG_IDS = "com.taptap.share.HASHTAG_IDS";
    public static final String EXTRA_FAIL_URL = "com.taptap.share.FAIL_URL";

    private final TapTapShareBuilder builder;

    TapTapShare(TapTapShareBuilder builder) {
        this.builder = builder;
    }

    /**
     * @return 0 when TapTap was opened with the post, -1 when TapTap is not installed, -2 when it is
     * too old
     */
    public int share(Activity activity) {
        PackageInfo info = null;
        for (String pkg : TAPTAP_PACKAGES) {
            try {
                info = activity.getPackageManager().getPackageInfo(pkg, 0);
                break;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (info == null) {
            return -1;
        }
        if (info.getLongVersionCode() < MIN_VERSION_CODE) {
            return -2;
        }
        Intent intent = new Intent(builder.footerImageUrls.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage(info.packageName);
        intent.setType(builder.footerImageUrls.isEmpty() ? "text/plain" : "image/*");
        intent.putExtra(Intent.EXTRA_TEXT, builder.contents);
        intent.putExtra(EXTRA_TITLE, builder.title);
        intent.putExtra(EXTRA_APP_ID, builder.appId);
        intent.putExtra(EXTRA_GROUP_LABEL_ID, builder.groupLabelId);
        intent.putExtra(EXTRA_HASHTAG_IDS, builder.hashtagIds);
        if (builder.failUrl != null) {
            intent.putExtra(EXTRA_FAIL_URL, builder.failUrl);
        }
        if (!builder.footerImageUrls.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, builder.footerImageUrls);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return -1;
        }
        return 0;
    }
}
