/*
 * Receives the DouYin SDK's callback intent, turns its share response into a small integer action
 * and broadcasts it under DOU_YIN_SHARE_BROADCAST_NAME, then closes itself without animation.
 * onCreate hands the launching intent to the SDK, which calls back onResp or onErrorIntent, and
 * both of those end in sendResult. The receiver registered in DouYinShareImpl.checkValid turns the
 * broadcast action back into a ShareResult.
 */
package com.xd.sharing.mix.impl.douyin

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger

class DouYinEntryActivity : Activity(), IApiEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val douYinOpenApi = DouYinOpenApiFactory.create(this)
        // The SDK parses the intent and dispatches to onReq, onResp or onErrorIntent on this
        // handler.
        douYinOpenApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        XDLogger.i("DouYinEntryActivity onReq: ${req?.toString()}")
    }

    override fun onResp(resp: BaseResp?) {
        XDLogger.i(
            "DouYinEntryActivity onResp: errorCde: ${resp?.errorCode}, errorMsg: ${resp?.errorMsg}, extras: ${
                resp?.extras?.toString()
            }"
        )
        // type 4 is the share response
        if (resp != null && resp.type == 4) {
            // A type-4 response that is not a Share.Response is dropped by the safe cast, so no
            // broadcast is sent and the activity is not finished.
            val response = resp as? Share.Response
            response?.let {
                // SDK codes map to broadcast actions: 0 becomes 0, -2 becomes -1, and any other
                // code becomes -2 with the code, message and extras attached for the failure text.
                when (it.errorCode) {
                    0 -> {
                        sendResult(0)
                    }
                    -2 -> {
                        sendResult(-1)
                    }
                    else -> {
                        XDLogger.i("DouyYinEntryActivity onResp: share failed, errorCode: ${it.errorCode}, subErrorCode: ${it.subErrorCode}")
                        val mapExtras = mapOf<String, Any?>(
                            "errorCode" to it.errorCode,
                            "errorMsg" to it.errorMsg,
                            "extras" to it.extras?.toString()
                        )
                        sendResult(-2, mapExtras)
                    }
                }
            }
        }
    }

    override fun onErrorIntent(intent: Intent?) {
        XDLogger.e("DouYinEntryActivity onErrorIntent: ${intent?.toString()}")
        // Only errorMsg is supplied, so the receiver's failure text shows "code: null".
        sendResult(-2, mapOf("errorMsg" to intent?.toString()))
    }

    private fun sendResult(action: Int, extras: Map<String, Any?>? = null) {
        SimpleLocalBroadcastManager
            .getBroadCastManager(DOU_YIN_SHARE_BROADCAST_NAME)
            .sendBroadcast(action, extras)
        // The API 34 method is used where available and the deprecated one below it; both get zero
        // animation resources, so finish closes the activity with no visible transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(0, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
        finish()
    }

    companion object {
        const val DOU_YIN_SHARE_BROADCAST_NAME = "broadcast_dy_share"
    }
}
