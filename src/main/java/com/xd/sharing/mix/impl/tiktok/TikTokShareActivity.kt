/*
 * Receives TikTok's share response intent and passes the outcome to the sharing layer as a local
 * broadcast on a fixed channel, then closes itself. The response is checked on creation, on each
 * new intent and on resume. An intent without a share response is ignored and the activity stays
 * open.
 */
package com.xd.sharing.mix.impl.tiktok

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.tiktok.open.sdk.share.ShareApi
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDLogger

import kotlin.collections.mapOf

class TikTokShareActivity: Activity() {
    /**
     * Created on first use in onCreate rather than while the activity is being constructed.
     */
    private val shareApi: ShareApi by lazy { ShareApi(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleShareResponse(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleShareResponse(intent)
    }

    override fun onResume() {
        super.onResume()
        handleShareResponse(intent)
    }

    private fun handleShareResponse(intent: Intent?) {
        shareApi.getShareResponseFromIntent(intent)?.let {
            XDLogger.i("TikTokShareActivity handleShareResponse: $it")
            if (it.isSuccess) {
                SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast")
                    .sendBroadcast(0,null)
            }else {
                // Failures produce one of two broadcasts. Sub error codes -2 and 20013 send code
                // -1. Every other value sends code -2 with the error code, the message and the
                // extras as a string.
                when (it.subErrorCode) {
                    -2,20013 -> {
                        SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast")
                            .sendBroadcast(-1,null)
                    }
                    else -> {
                        SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast")
                            .sendBroadcast(-2,mapOf(
                                "errorCode" to it.subErrorCode,
                                "errorMsg" to it.errorMsg,
                                "extras" to (it.extras?.toString()),
                            ))
                    }
                }
            }
            finish()
        }
    }
}
