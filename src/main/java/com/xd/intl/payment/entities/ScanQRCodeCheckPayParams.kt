package com.xd.intl.payment.entities

/**
 * The body of a QR-code order the CN checkout asks the payment server to create.
 */
data class ScanQRCodeCheckPayParams(
    val roleId: String?,
    val serverId: String?,
    val channelType: Int,
    val currency: String?,
    val payType: Int,
    val gameOrderId: String?,
    val paymentType: String?,
    val productId: String?,
    val ext: String?,
    val xdId: String?,
    val roleName: String?,
    val thirdPartyEventId: String?,
    val requestSalePrice: String?,
    val requestMicroPrice: String?,
    val subChannelCode: String?
)
