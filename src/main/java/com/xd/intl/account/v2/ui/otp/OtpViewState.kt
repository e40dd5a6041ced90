/*
 * Lists every state the one-time-code screen can be asked to render, from loading and tips to
 * login, binding or email conflict results; being sealed, a when over it can be exhaustive.
 */
package com.xd.intl.account.v2.ui.otp

import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.net.NetworkError

sealed interface OtpViewState {
    /**
     * One state both shows and hides the spinner, chosen by isLoading.
     */
    data class Loading(val isLoading: Boolean) : OtpViewState

    data class ShowToastMessage(val message: String) : OtpViewState

    data class ShowRiskView(val captchaScene: String) : OtpViewState

    data class ShowAccountErrorTips(val message: String) : OtpViewState

    data class ShowCodeErrorTips(val message: String) : OtpViewState

    data class ShowCountDownTimer(val codeSendResult: CodeSendResult) : OtpViewState

    data class UnionLoginSuccess(val accessToken: XDAccessToken) : OtpViewState

    data class BindProcessResult(val bindStatusBean: BindStatusBean) : OtpViewState

    data class EmailConflictError(val networkError: NetworkError) : OtpViewState
}
