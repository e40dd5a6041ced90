/*
 * Maps a pay-type name to the channel values a QR-code order needs.
 */
package com.xd.intl.payment.entities

/**
 * A CN pay channel as the payment server knows it: the channel type sent with an order
 * (3 WeChat Pay, 4 Alipay, 5 UnionPay), its name and the payment type of a QR-code order.
 */
data class PayChannelTypeBean(
    val channelType: Int,
    val channelName: String,
    val paymentType: String?,
    val subChannelCode: String?
) {
    companion object {
        @JvmStatic
        fun generateByPayType(payType: String?): PayChannelTypeBean = when (payType) {
            "WeChatPay" -> PayChannelTypeBean(3, "WeChatPay", "NATIVE", "WECHAT_NATIVE")
            "CloudQuickPay" -> PayChannelTypeBean(5, "CloudQuickPay", "NATIVE", "UNIONPAY_NATIVE")
            else -> PayChannelTypeBean(4, "Alipay", "NATIVE", "ALIPAY_NATIVE")
        }
    }
}
