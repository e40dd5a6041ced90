/*
 * Email OTP purposes; unbinding carries the account to unbind.
 */
package com.xd.intl.account.v2.ui.otp

sealed interface EmailOtpType : OtpType {
    object Login : EmailOtpType
    object Binding : EmailOtpType
    data class Unbinding(val account: String) : EmailOtpType
}
