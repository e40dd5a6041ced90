/*
 * A closed set of checkout display types, each pairing a payment type with a channel string.
 */
package com.xd.intl.payment.ui.checkout.model

sealed class DisplayType(
    val payType: String,
    val channel: String
) {
    object Alipay : DisplayType("Alipay", "Alipay")
    /**
     * The QR variants keep their app's payType and differ only in channel.
     */
    object AlipayQr : DisplayType("Alipay", "Alipay_qr")
    object WeChatPay : DisplayType("WeChatPay", "WeChatPay")
    object WeChatPayQr : DisplayType("WeChatPay", "WeChatPay_qr")
    object CloudQuickPay : DisplayType("CloudQuickPay", "CloudQuickPay")
}
