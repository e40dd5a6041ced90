package com.xd.intl.payment.entities

/**
 * What a finished CN payment reports to the ads SDKs: order, product, revenue, currency,
 * quantity, product name and the pay channel used.
 */
data class ADPurchaseEventParamsBean(
    val orderID: String?,
    val productID: String?,
    val revenue: Double,
    val currency: String?,
    val quantity: String?,
    val productName: String?,
    val paymentChannel: String?
)
