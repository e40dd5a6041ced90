/*
 * The presenter methods take input and return nothing; every outcome comes back through the view.
 * The view is asked to show tips for a bad number or code, the next step (code input, the web risk
 * check, or back to number input after a code error), the loading state, and the sign-in or bind
 * result.
 */
package com.xd.intl.account.base

import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser

/**
 * Contract between the phone verification-code dialog and its presenter: sending a code, checking
 * it for sign-in, bind or unbind, and the steps the dialog shows.
 */
interface PhoneVerificationContract {

    interface PhoneVerificationView {
        fun showLoading()
        fun hideLoading()
        fun showToast(msg: String)
        fun showPhoneNumberFormatErrorTips(errorMsg: String)
        fun showVerificationErrorTips(errorMsg: String)
        /**
         * The send result may be null, so the view must show the code step even without a resend
         * time.
         */
        fun showStepInputVerificationCodeView(codeSendResult: CodeSendResult?)
        fun showStepWebRiskView()
        fun showStepInputPhoneNumViewWhenVerifyCodeError()
        fun sendSignInResult(xdgUser: XDGUser?, xdgError: XDGError?)
        fun onBindProcessResultCall(bindStatusBean: BindStatusBean?, xdgError: XDGError?)
    }

    /**
     * The parameter defaults let Kotlin callers omit the area code, risk token and bind flag. Java
     * callers must pass every argument, because defaults on interface methods are not visible to
     * Java.
     */
    interface PhoneVerificationPresenter {
        /**
         * @param ncToken the web risk check's token, sent with the retried request
         */
        fun sendCode4LoginOrBindProcess(
            phoneNumber: String,
            areaCode: String? = null,
            ncToken: String? = null,
            isBindProcess: Boolean = false
        )

        /**
         * Unlike the sign-in and bind request, this takes no phone number; the area code and risk
         * token are optional here too.
         */
        fun sendCode4UnbindProcess(areaCode: String? = null, ncToken: String? = null)
        fun checkVerifyCode4LoginProcess(phoneSignInToken: SignInToken)
        /**
         * One method serves both directions: isBind true binds and false unbinds.
         */
        fun checkVerifyCode4BindOrUnbindProcess(phoneSignInToken: SignInToken, isBind: Boolean)
    }
}
