/*
 * Hosts one platform share for the page's lifetime. onCreate reads the parcelled param, gets the
 * platform's implementation from ShareManager and starts it. The single callback passes any
 * outcome to ShareManager and closes the page without animation.
 */
package com.xd.sharing.mix.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xd.sharing.mix.base.AbsShare;
import com.xd.sharing.mix.base.ISharePlatformParam;
import com.xd.sharing.mix.base.ShareResult;
import com.xd.sharing.mix.callback.InternalCallback;

/**
 * 透明分享页：平台分享在这里运行，平台的 activity result 交给当前分享；回到本页且分享标记了
 * shouldCancelShareOnResume 时按取消处理。Any result ends the page.
 */
public class ShareActivity extends Activity {

    static final String EXTRA_SHARE_PARAM = "xd_share_param";

    private AbsShare share;

    /**
     * The same callback object goes to checkValid and doShare, so whichever reports first closes
     * the page.
     */
    private final InternalCallback callback = new InternalCallback() {
        @Override
        public void onShareResult(ShareResult result) {
            ShareManager.getInstance().onShareResult(result);
            finish();
            // Closing with zero animations matches the zero animations ShareManager uses when it
            // opens the page.
            overridePendingTransition(0, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ISharePlatformParam shareParam = getIntent().getParcelableExtra(EXTRA_SHARE_PARAM);
        // A missing param gives a null platform, for which createShare returns null.
        share = ShareManager.getInstance().createShare(shareParam == null ? null : shareParam.getPlatform());
        if (share == null) {
            callback.onShareResult(new ShareResult.Failed(-1, "Share platform is not supported: "
                    + (shareParam == null ? null : shareParam.getPlatform())));
            return;
        }
        // doShare runs only when checkValid returns true; a false answer leaves the outcome to the
        // callback.
        if (share.checkValid(this, shareParam, callback)) {
            share.doShare(this, shareParam, callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (share != null) {
            share.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFinishing stops a page that has already delivered a result from reporting Cancel as
        // well.
        if (ShareManager.getInstance().getShouldCancelShareOnResume() && !isFinishing()) {
            callback.onShareResult(ShareResult.Cancel.INSTANCE);
        }
    }
}
