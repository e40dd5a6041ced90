/*
 * Receives callbacks from the WeChat open SDK. The launching intent is passed to an IWXAPI built
 * with XDCore's app id, which calls onResp. A share response is forwarded with the original extras
 * to this package's wxapi.MYWXEntryActivity when one exists. A login response goes to
 * XDCore.wxLogin on success, or dismisses the XDPlatform progress bar on cancel or denial. The
 * activity finishes after handling, except when a logged-in non-guest user gets a login response.
 */
package com.zenlelix.RODevelop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xd.sdklib.helper.XDUser;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册微信 APP_ID
        XDCore.getInstance();
        api = WXAPIFactory.createWXAPI(this, XDCore.getWXAppId(), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so the extras that onResp forwards come from the latest
        // delivery.
        this.setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendMessageToWX.Resp) {
            Intent intent = new Intent();
            String clsName = getPackageName() + ".wxapi.MYWXEntryActivity";
            intent.setClassName(getPackageName(), clsName);
            // If no activity with that class name is declared, nothing is started and this
            // activity just finishes.
            if (intent.resolveActivity(getPackageManager()) != null) {
                intent.putExtras(getIntent());
                startActivity(intent);
            }
            finish();
            return;
        }

        if (resp instanceof SendAuth.Resp) {
            //已登录的非游客用户不处理授权结果
            if(XDPlatform.isLoggedIn() && !XDUser.getUser().isGuester()) {
                //用户已经登陆啦
                return;
            }

            // Cleared for every login result, including error codes that no case below handles.
            XDPlatform.isIn3rdActivity = false;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    String code = ((SendAuth.Resp) resp).code;
                    Log.d("微信code", code);
                    XDCore.getInstance().wxLogin(code,"app");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    XDPlatform.dismissProgressBar();
                    Log.d("微信登录", "ERR_USER_CANCEL");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    XDPlatform.dismissProgressBar();
                    Log.d("微信登录", "ERR_AUTH_DENIED");
                    break;
            }
        }

        finish();
    }

    /**
     * Requests sent from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }
}
