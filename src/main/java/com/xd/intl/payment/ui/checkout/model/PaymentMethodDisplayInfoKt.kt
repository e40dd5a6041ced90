/*
 * Turns a payment method config into what checkout shows for it. The channel type picks the
 * method: 3 is WeChat Pay, 4 is Alipay and 21 is UnionPay QuickPass. Whether the matching app is
 * on the device decides between paying in the app and scanning a QR code. The recommend flag is
 * copied from the config in every branch.
 */
@file:JvmName("PaymentMethodDisplayInfoKt")

package com.xd.intl.payment.ui.checkout.model

import android.content.Context

import com.xd.intl.common.entities.PaymentMethodConfig
import com.tds.xdg.architecture.utils.AppUtils
import com.xd.intl.common.utils.WeChatUtils
import com.xd.intl.payment.R
import com.xd.intl.payment.utils.AlipayApiHelper

fun PaymentMethodConfig.map2DisplayInfo(context: Context): PaymentMethodDisplayInfo {
    return when (this.channelType) {
        // WeChat Pay
        3 -> {
            // If the app is installed, the direct type is used; if not, the scan type is used with
            // useQrCode set to true.
            if (WeChatUtils.isWeChatAppInstalled(context)) {
                PaymentMethodDisplayInfo(
                    "微信支付", R.drawable.icon_wxpay,
                    DisplayType.WeChatPay,
                    useQrCode = false, isRecommend = this.isRecommend
                )
            } else {
                PaymentMethodDisplayInfo(
                    "微信扫码", R.drawable.icon_wechat_scan,
                    DisplayType.WeChatPayQr,
                    useQrCode = true, isRecommend = this.isRecommend
                )
            }
        }

        // Alipay
        4 -> {
            // This follows the same split as WeChat Pay, with the check made through
            // AlipayApiHelper.
            if (AlipayApiHelper.isAlipayInstalledNative(context)) {
                PaymentMethodDisplayInfo(
                    "支付宝", R.drawable.icon_alipay,
                    DisplayType.Alipay,
                    useQrCode = false, isRecommend = this.isRecommend
                )
            } else {
                PaymentMethodDisplayInfo(
                    "支付宝扫码", R.drawable.icon_alipay_scan,
                    DisplayType.AlipayQr,
                    useQrCode = true, isRecommend = this.isRecommend
                )
            }
        }

        // UnionPay Cloud QuickPass
        21 -> {
            // Here DisplayType stays CloudQuickPay in both cases, and only useQrCode turns true
            // when the com.unionpay package is missing.
            PaymentMethodDisplayInfo(
                "银联云闪付", R.drawable.icon_union_pay,
                DisplayType.CloudQuickPay,
                useQrCode = !AppUtils.checkApkExist(context, "com.unionpay"),
                isRecommend = this.isRecommend
            )
        }

        else -> {
            // Any channel type other than 3, 4 or 21 throws, so callers must filter their configs
            // first.
            throw IllegalArgumentException("Unsupported channel type: ${this.channelType}")
        }
    }
}
