// Stand-in for the DouYin open SDK (com.bytedance.sdk.open), which no registry serves: what the
// SDK calls with the request, answer or unreadable intent that DouYin returns to the app.
package com.bytedance.sdk.open.aweme.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}
