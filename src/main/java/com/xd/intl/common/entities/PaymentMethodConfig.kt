package com.xd.intl.common.entities

/**
 * One pay channel of the server config: 3 WeChat Pay, 4 Alipay, 21 UnionPay; the higher weight
 * shows first.
 */
data class PaymentMethodConfig(
    val channelType: Int = 0,
    val weight: Int = 0,
    val isRecommend: Boolean = false
)
