/*
 * Phone code flows: Login and Binding are singletons, while Unbinding carries the account.
 */
package com.xd.intl.account.v2.ui.otp

sealed interface PhoneOtpType : OtpType {
    object Login : PhoneOtpType

    object Binding : PhoneOtpType

    data class Unbinding(val account: String) : PhoneOtpType
}
