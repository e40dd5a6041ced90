/*
 * A single shared instance answers WeChat Pay availability. The install check goes to WeChatUtils,
 * and SDK presence means the open SDK's WXAPIFactory class can be loaded.
 */
package com.xd.intl.payment.utils

import android.content.Context
import com.xd.intl.common.utils.WeChatUtils

/**
 * WeChat Pay availability for the CN checkout: the WeChat app installed, and the WeChat open SDK
 * in the game for paying in the app.
 */
class WXPayApiHelper private constructor() {

    fun isWXAppInstalled(context: Context?): Boolean = WeChatUtils.isWeChatAppInstalled(context)

    fun isWXPayEnable(context: Context?): Boolean = try {
        // Any Throwable, not only a missing class, counts as not enabled.
        Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory")
        true
    } catch (e: Throwable) {
        false
    }

    companion object {
        private val instance = WXPayApiHelper()

        @JvmStatic
        fun getInstance(): WXPayApiHelper = instance
    }
}
