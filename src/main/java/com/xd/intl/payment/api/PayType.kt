/*
 * Source-only marker for String parameters that take one of the pay-type constants below.
 */
package com.xd.intl.payment.api

@Retention(AnnotationRetention.SOURCE)
annotation class PayType {

    companion object {

        const val ALIPAY = "Alipay"

        const val WECHAT_PAY = "WeChatPay"

        const val CLOUD_QUICK_PAY = "CloudQuickPay"

    }
}
