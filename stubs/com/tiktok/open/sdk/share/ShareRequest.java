// Stand-in for the TikTok open SDK share kit (com.tiktok.open.sdk.share), which no registry serves: a share, and the app
// activity that TikTok answers to.
package com.tiktok.open.sdk.share;

import com.tiktok.open.sdk.share.model.MediaContent;

public class ShareRequest {
    public final String clientKey;
    public final MediaContent mediaContent;
    public final Format shareFormat;
    public final String packageName;
    public final String resultActivityFullPath;

    public ShareRequest(String clientKey, MediaContent mediaContent, Format shareFormat,
                        String packageName, String resultActivityFullPath) {
        this.clientKey = clientKey;
        this.mediaContent = mediaContent;
        this.shareFormat = shareFormat;
        this.packageName = packageName;
        this.resultActivityFullPath = resultActivityFullPath;
    }
}
