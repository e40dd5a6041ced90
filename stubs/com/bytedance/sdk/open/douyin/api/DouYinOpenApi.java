// Stand-in for the DouYin open SDK (com.bytedance.sdk.open), which no registry serves: what the app asks of
// DouYin.
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

public interface DouYinOpenApi {
    boolean isAppInstalled();

    boolean isAppSupportMixShare();

    boolean share(Share.Request request);

    boolean handleIntent(Intent intent, IApiEventHandler eventHandler);
}
