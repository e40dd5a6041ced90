/*
 * Describes how one payment method is shown: its label, icon, type, QR use and recommendation.
 */
package com.xd.intl.payment.ui.checkout.model

data class PaymentMethodDisplayInfo(
    val displayName: String,
    val icon: Int,
    val displayType: DisplayType,
    val useQrCode: Boolean = false,
    val isRecommend: Boolean = false
)
