// Stand-in for the TikTok open SDK share kit (com.tiktok.open.sdk.share), which no registry serves: TikTok's answer to a
// share, read from the intent TikTok returns to the result activity (the EXTRA_ keys).
package com.tiktok.open.sdk.share;

import android.content.Intent;
import android.os.Bundle;

public class ShareResponse {
    public static final String EXTRA_ERROR_CODE = "com.tiktok.open.sdk.share.error_code";
    public static final String EXTRA_SUB_ERROR_CODE = "com.tiktok.open.sdk.share.sub_error_code";
    public static final String EXTRA_ERROR_MSG = "com.tiktok.open.sdk.share.error_msg";
    public static final String EXTRA_STATE = "com.tiktok.open.sdk.share.state";

    public final int errorCode;
    public final int subErrorCode;
    public final String errorMsg;
    public final Bundle extras;

    ShareResponse(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        subErrorCode = intent.getIntExtra(EXTRA_SUB_ERROR_CODE, 0);
        errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
        extras = intent.getBundleExtra(EXTRA_STATE);
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    @Override
    public String toString() {
        return "ShareResponse{" + errorCode + ", " + subErrorCode + ", " + errorMsg + "}";
    }
}
