/*
 * Sealed marker for code flows, so implementations must share this package and module.
 */
package com.xd.intl.account.v2.ui.otp

sealed interface OtpType
