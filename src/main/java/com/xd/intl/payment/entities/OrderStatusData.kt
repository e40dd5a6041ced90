/*
 * The three flags test status for 1, 2 and 3; any other value leaves all three false.
 */
package com.xd.intl.payment.entities

/**
 * The status of a QR-code order as the payment server answers it while the dialog polls.
 */
data class OrderStatusData(
    val tradeNo: String?,
    val status: Int
) {
    val isSuccess: Boolean get() = status == 1
    val isFailure: Boolean get() = status == 2
    val isCancel: Boolean get() = status == 3
}
