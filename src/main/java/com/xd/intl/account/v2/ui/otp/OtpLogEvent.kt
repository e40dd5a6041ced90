/*
 * Analytics events for the one-time-code screen, either a plain page view or events carrying a
 * button kind or a captcha scene.
 */
package com.xd.intl.account.v2.ui.otp

interface OtpLogEvent {
    object PageView : OtpLogEvent
    data class ButtonClick(val buttonType: ButtonType) : OtpLogEvent
    data class CaptchaPageView(val scene: String) : OtpLogEvent
    data class CaptchaSuccess(val scene: String) : OtpLogEvent

    /**
     * Each button kind maps to a fixed int code, 5 through 8.
     */
    sealed class ButtonType(val type: Int) {
        object SendCode : ButtonType(5)
        object LogIn : ButtonType(6)
        object UserAgreement : ButtonType(7)
        object PrivacyPolicy : ButtonType(8)
    }
}
