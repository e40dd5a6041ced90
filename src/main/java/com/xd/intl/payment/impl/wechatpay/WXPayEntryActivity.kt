/*
 * Receives WeChat OpenSDK callbacks for a payment and relays the outcome as a broadcast on
 * WX_BROAD_CAST_NAME, where WechatPayTaskImpl listens. onCreate and onNewIntent hand the launching
 * intent to IWXAPI.handleIntent, which calls back onReq or onResp on this activity. onResp maps
 * the SDK error code to one of the three result constants, removes the transition and finishes. A
 * receiver registered in onCreate re-registers the app id when WeChat asks for a refresh, and
 * onDestroy unregisters it.
 */
package com.xd.intl.payment.impl.wechatpay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger

internal class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private var wxApi: IWXAPI? = null
    private var wxBroadcastReceiver: BroadcastReceiver? = null

    companion object {
        const val WX_BROAD_CAST_NAME = "broad_cast_wechat"
        const val RESULT_ACTION_SUCCESS = 1
        const val RESULT_ACTION_CANCEL = -2
        const val RESULT_ACTION_FAILED = -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // appId may be null when no WeChat config is loaded; it is passed on as is, and an SDK
        // exception is only logged, so the receiver below is still registered.
        val appId = XDConfigManager.getInstance().xdConfig?.weChatConfig?.appId
        try {
            wxApi = WXAPIFactory.createWXAPI(this, appId, true)
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            XDLogger.e("wxApi handleIntent exception: ${e.message}")
        }

        // re-register the app whenever WeChat broadcasts ACTION_REFRESH_WXAPP
        wxBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                try {
                    wxApi?.registerApp(appId)
                } catch (e: Exception) {
                    XDLogger.e("onReceive WeChat refresh wxapp action and registerApp error: " +
                            e.message
                    )
                }
            }
        }
        // From API 33 the export flag is passed explicitly; the receiver must be exported because
        // the refresh action is sent by another app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                wxBroadcastReceiver,
                IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"),
                RECEIVER_EXPORTED
            )
        } else {
           registerReceiver(
               wxBroadcastReceiver,
               IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
           )
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent() return the newest intent, which handleIntent then parses the
        // same way as in onCreate.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    /**
     * Incoming requests are ignored; only responses are handled.
     */
    override fun onReq(baseReq: BaseReq?) {}

    override fun onResp(baseResp: BaseResp?) {
        XDLogger.i("wechat pay onResp type: ${baseResp?.type}, errCode: ${baseResp?.errCode}")
        // A null response or one of another type sends no broadcast but still finishes the
        // activity.
        if (baseResp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (baseResp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                        .sendBroadcast(RESULT_ACTION_SUCCESS)
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                        .sendBroadcast(RESULT_ACTION_CANCEL)
                }
                else -> {
                    // Failures other than cancel, such as ERR_COMM or ERR_SENT_FAILED, carry
                    // errStr as "msg", which may be null.
                    SimpleLocalBroadcastManager.getBroadCastManager(WX_BROAD_CAST_NAME)
                        .sendBroadcast(RESULT_ACTION_FAILED, mapOf("msg" to baseResp.errStr))
                }
            }
        }
        // Zero animations close the activity with no visible transition;
        // overrideActivityTransition replaces overridePendingTransition from API 34.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, 0, 0)
        } else {
            overridePendingTransition(0,0)
        }
        finish()
    }

    override fun onDestroy() {
        // Balances the registerReceiver call in onCreate; without it the receiver would leak past
        // the activity.
        wxBroadcastReceiver?.run {
            unregisterReceiver(this)
        }
        super.onDestroy()
    }
}
