package com.xd.intl.payment.entities

import java.io.Serializable

/**
 * @description: Wechat native and Alipay native pay url info.
 */
data class ScanQRCodePayInfo (
    val payType: String,
    /**
     * 轮询地址(alipay&wechat)及跳转下单的地址(alipay)
     */
    val payUrl: String,
    /**
     * 下单单号
     */
    val tradeNo: String,
    /**
     * 轮询时长
     */
    val pollingTime: Int,
    /**
     * 服务器当前时间(单位ms)
     */
    val nowTime: Long,
    /**
     * 服务器订单过期时间
     */
    val timeExpire: Long,
    /**
     * 商品价格
     */
    val amount: Double
) : Serializable
