package com.xd.intl.account.v2.ui.otp

import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.v2.domain.model.OtpReqParam
import com.xd.intl.account.v2.domain.model.UnionToken

/**
 * These actions are all send by OTP page
 */
sealed interface OtpAction {
    /**
     * Request to send OTP code
     */
    data class SendCode(val otpReqParam: OtpReqParam, val sig : String? = null) : OtpAction

    /**
     * Request to send OTP code for Unbinding
     */
    data class SendCode4Unbind(val otpReqParam: OtpReqParam, val sig : String? = null) : OtpAction

    /**
     * Request to verify OTP code and login
     */
    data class LogIn(val unionToken: UnionToken) : OtpAction

    /**
     * Request to verify OTP code and bind
     */
    data class Bind(val unionToken: UnionToken) : OtpAction


    /**
     * Request to verify OTP code and unbind
     */
    data class Unbind(val unbindTypeBean: UnbindTypeBean) : OtpAction

}
