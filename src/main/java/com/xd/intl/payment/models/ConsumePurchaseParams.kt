/*
 * Holds a purchase's order ids, token, state, product id and acknowledgement flag.
 */
package com.xd.intl.payment.models

data class ConsumePurchaseParams(
    val xdOrderId: String?,
    val billingOrderId: String?,
    val purchaseToken: String?,
    val purchaseState: Int,
    val productId: String?,
    val isAcknowledged: Boolean
)
