// Stand-in for the DouYin open SDK (com.bytedance.sdk.open), which no registry serves: the share request and
// DouYin's answer to it. DouYin returns the answer to the caller's entry activity as intent extras
// (the EXTRA_ keys below).
package com.bytedance.sdk.open.aweme.share;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Share {
    public static final int TYPE_SHARE = 4;

    public static final String EXTRA_TYPE = "_aweme_open_sdk_params_type";
    public static final String EXTRA_ERROR_CODE = "_aweme_open_sdk_params_error_code";
    public static final String EXTRA_ERROR_MSG = "_aweme_open_sdk_params_error_msg";
    public static final String EXTRA_SUB_ERROR_CODE = "_aweme_open_sdk_params_sub_error_code";
    public static final String EXTRA_EXTRAS = "_aweme_open_sdk_params_extras";

    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public String callerLocalEntry;
        public boolean newShare;
        public ShareParam shareParam;

        @Override
        public int getType() {
            return TYPE_SHARE;
        }
    }

    public static class Response extends BaseResp {
        public int subErrorCode;

        @Override
        public int getType() {
            return TYPE_SHARE;
        }

        /** Reads DouYin's answer from the intent it returned with. */
        public static Response fromIntent(Intent intent) {
            Response response = new Response();
            response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
            response.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
            response.subErrorCode = intent.getIntExtra(EXTRA_SUB_ERROR_CODE, 0);
            response.extras = intent.getBundleExtra(EXTRA_EXTRAS);
            return response;
        }

        @Override
        public String toString() {
            return "Share.Response{" + errorCode + ", " + subErrorCode + ", " + errorMsg + "}";
        }
    }
}
