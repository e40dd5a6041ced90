/*
 * Drives a phone-number verification screen: it checks the number locally, asks the account
 * component to send SMS codes, then signs in, binds or unbinds with the entered code, and maps
 * server error codes to view reactions. Every request subscribes on the IO scheduler and delivers
 * to the main thread through NetRespObserver, so the callbacks touch the view on the UI thread.
 * The only shared state is mView, which attachView sets and detachView clears. A login runs
 * sendCode4LoginOrBindProcess, then checkVerifyCode4LoginProcess, which saves the access token and
 * then fetches the user.
 */
package com.xd.intl.account.impl

import com.xd.intl.account.base.PhoneVerificationContract
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.entity.VerificationReqParam
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.global.GlobalUserStore
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.Res

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PhoneVerificationPresenterImpl : PhoneVerificationContract.PhoneVerificationPresenter{

    /**
     * Server error codes compared against XDGError.code in the failure handlers. 40025 has no
     * note, and the unbind code-send handler matches 40024 and 40025 as literals rather than
     * through these names.
     */
    companion object {
        private const val ERROR_CODE_FREQUENT_SIGN_IN = 42900 //登录频繁
        private const val ERROR_CODE_FREQUENT_REQUEST = 42901 //短信发送频繁
        private const val ERROR_CODE_PHONE_FORMAT_ERROR = 40022//手机号码格式错误
        private const val ERROR_CODE_VERIFY_ERROR = 40114 //验证码错误
        private const val ERROR_CODE_RISK_ACCOUNT = 40024 //风险账号
        private const val ERROR_CODE_SLIDE_VERIFY_ERROR = 40025
    }

    /**
     * Nullable so that detachView can drop the view. Every use goes through ?., so replies that
     * arrive after detach make no view calls.
     */
    private var mView: PhoneVerificationContract.PhoneVerificationView? = null

    fun attachView(view: PhoneVerificationContract.PhoneVerificationView) {
        mView = view
    }

    fun detachView() {
        mView = null
    }

    /**
     * The number is checked locally first. On failure nothing is sent and only the format tip is
     * shown. LoginLogger counters change only when isBindProcess is false, so bind flows stay out
     * of login statistics.
     */
    override fun sendCode4LoginOrBindProcess(
        phoneNumber: String,
        areaCode: String?,
        sig: String?,
        isBindProcess: Boolean
    ) {
        if (checkPhoneNumber(phoneNumber)) {
            if (!isBindProcess) {
                LoginLogger.getInstance().increaseCodeSendCount()
            }
            mView?.showLoading()
            // Only a null areaCode falls back to "86", and an empty string is passed through. The
            // risk signature header is added only when sig is non-empty: sig "abc" gives a
            // one-entry map, while sig "" or null gives an empty map.
            TDSGlobalAccountComponent.INSTANCE.sendVerificationCode(
                VerificationReqParam(phoneNumber, areaCode?: "86"),
                if (sig.isNullOrEmpty()) mapOf() else mapOf("Risk-Authenticate-Sig" to sig)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NetRespObserver(object : OnNetReqResultListener<CodeSendResult> {
                    override fun onSuccess(t: CodeSendResult) {
                        mView?.hideLoading()
                        if (!isBindProcess) {
                            LoginLogger.getInstance().codeSendSuccess()
                        }
                        mView?.showStepInputVerificationCodeView(t)
                    }

                    override fun onFailure(
                        httpErrCode: Int, xdgError: XDGError) {
                        mView?.hideLoading()
                        if (!isBindProcess) {
                            LoginLogger.getInstance().codeSendFailed(xdgError.message
                                ?: "unknown error: ${xdgError.code}"
                            )
                        }
                        // Risk-account and slide-verify errors both go to the web risk step. Code
                        // 1029 always shows a fixed toast and ignores the server message.
                        when (xdgError.code) {
                            ERROR_CODE_PHONE_FORMAT_ERROR -> mView?.showPhoneNumberFormatErrorTips(xdgError.message ?: "手机号格式错误")
                            ERROR_CODE_RISK_ACCOUNT, ERROR_CODE_SLIDE_VERIFY_ERROR -> mView?.showStepWebRiskView()
                            ERROR_CODE_FREQUENT_REQUEST -> mView?.showToast(xdgError.message ?: "请求频繁，请稍后尝试")
                            1029 -> mView?.showToast("发送失败")
                            else -> mView?.showToast(xdgError.message ?: "Unknown error: ${xdgError.code}")
                        }
                    }
                }))
        }
    }

    /**
     * No phone number is sent. The request carries only the optional risk signature, and unlike
     * the login path there is no local check or LoginLogger tracking.
     */
    override fun sendCode4UnbindProcess(areaCode: String?, sig: String?) {
        mView?.showLoading()
        TDSGlobalAccountComponent.INSTANCE.sendVerificationCode4BindProcess(if (sig.isNullOrEmpty()) mapOf() else mapOf("Risk-Authenticate-Sig" to sig))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<CodeSendResult> {
                override fun onSuccess(t: CodeSendResult) {
                    mView?.hideLoading()
                    mView?.showStepInputVerificationCodeView(t)
                }

                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    mView?.hideLoading()

                    // 40024 and 40025 have the same values as ERROR_CODE_RISK_ACCOUNT and
                    // ERROR_CODE_SLIDE_VERIFY_ERROR. All other errors go to the inline
                    // verification tip instead of a toast.
                    when (xdgError.code) {
                        40024, 40025 -> mView?.showStepWebRiskView()
                        else -> {
                            // Code 1029 replaces the server text with the string resource
                            // "tds_network_error_safe_retry". Any other code uses the server
                            // message, or "unknown error: <code>" when that message is null.
                            val errMsg = if (xdgError.code == 1029) Res.getStringValue(
                                LifeUtil.getApp(),
                                "tds_network_error_safe_retry"
                            ) else xdgError.message
                                ?: "unknown error: ${xdgError.code}"
                            mView?.showVerificationErrorTips(errMsg)
                        }
                    }
                }
            }))
    }

    /**
     * The LoginLogger session id is sent with the token, so the sign-in call is tied to the same
     * tracking session as the counters updated here.
     */
    override fun checkVerifyCode4LoginProcess(phoneSignInToken: SignInToken) {
        LoginLogger.getInstance().increaseCodeVerifyCount()
        mView?.showLoading()
        TDSGlobalAccountComponent.INSTANCE.signIn(phoneSignInToken, LoginLogger.getInstance().eventSessionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<XDAccessToken> {
                override fun onSuccess(t: XDAccessToken) {
                    mView?.hideLoading()
                    LoginLogger.getInstance().codeVerifySuccess()
                    // Saving comes before getUserInfo, so the token is stored by the time the user
                    // request is issued. hideLoading has already run, so that second request shows
                    // no loading indicator.
                    GlobalUserStore.saveAccessToken(t)
                    getUserInfo()
                }

                override fun onFailure(
                    httpErrCode: Int, xdgError: XDGError) {
                    mView?.hideLoading()
                    LoginLogger.getInstance().codeVerifyFailed(xdgError.message
                        ?: "unknown error: ${xdgError.code}"
                    )
                    // A wrong code and too-frequent sign-in both show inline tips, which keeps the
                    // user on the code-entry step. Every other error becomes a toast.
                    when (xdgError.code) {
                        ERROR_CODE_VERIFY_ERROR -> mView?.showVerificationErrorTips(xdgError.message ?: "验证码错误")
                        ERROR_CODE_FREQUENT_SIGN_IN -> mView?.showVerificationErrorTips(xdgError.message ?: "登录频繁，请稍后尝试")
                        else -> {
                            val errMsg = if (xdgError.code == 1029) Res.getStringValue(
                                LifeUtil.getApp(),
                                "tds_network_error_safe_retry"
                            ) else xdgError.message
                                ?: "unknown error: ${xdgError.code}"
                            mView?.showToast(errMsg)
                        }
                    }
                }
            }))
    }

    /**
     * Chooses the branch only by isBind. Both branches report a success through
     * onBindProcessResultCall with a null error.
     */
    override fun checkVerifyCode4BindOrUnbindProcess(phoneSignInToken: SignInToken, isBind: Boolean) {
        if(isBind) {
            bindProcess(phoneSignInToken)
        } else {
            unbindProcess(phoneSignInToken)
        }
    }

    private fun bindProcess(phoneSignInToken: SignInToken) {
        TDSGlobalAccountComponent.INSTANCE.bind(phoneSignInToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<BindStatusBean> {
                override fun onSuccess(t: BindStatusBean) {
                    mView?.hideLoading()
                    mView?.onBindProcessResultCall(t, null)
                }
                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    mView?.hideLoading()
                    // A wrong code keeps the user on the code-entry step. Any other failure sends
                    // the view back to phone-number entry first and then shows the toast.
                    if (xdgError.code == ERROR_CODE_VERIFY_ERROR) {
                        mView?.showVerificationErrorTips(xdgError.message ?: "验证码错误")
                    } else {
                        mView?.showStepInputPhoneNumViewWhenVerifyCodeError()
                        val errMsg = if (xdgError.code == 1029) Res.getStringValue(
                            LifeUtil.getApp(),
                            "tds_network_error_safe_retry"
                        ) else xdgError.message
                            ?: "unknown error: ${xdgError.code}"
                        mView?.showToast(errMsg)
                    }
                }
            }))
    }

    /**
     * Only loginType and secret from the token are forwarded to the unbind request.
     */
    private fun unbindProcess(phoneSignInToken: SignInToken) {
        mView?.showLoading()
        TDSGlobalAccountComponent.INSTANCE.unBind(
        UnbindTypeBean(
                phoneSignInToken.loginType,
                phoneSignInToken.secret
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<BindStatusBean> {
                override fun onSuccess(t: BindStatusBean) {
                    mView?.hideLoading()
                    mView?.onBindProcessResultCall(t, null)
                }

                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    mView?.hideLoading()
                    // The early return keeps a wrong-code failure from also being reported as a
                    // final unbind result. Every other failure reaches onBindProcessResultCall
                    // with a null bean.
                    if (xdgError.code == ERROR_CODE_VERIFY_ERROR) {
                        mView?.showVerificationErrorTips(xdgError.message ?: "验证码错误")
                        return
                    }
                    mView?.onBindProcessResultCall(null, xdgError)
                }
            }))
    }

    /**
     * The last step of login always answers through sendSignInResult, with exactly one of its two
     * arguments non-null.
     */
    private fun getUserInfo() {
        TDSGlobalAccountComponent.INSTANCE.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<XDGUser> {
                override fun onSuccess(t: XDGUser) {
                    mView?.sendSignInResult(t, null)
                }

                override fun onFailure(httpErrCode: Int, xdgError: XDGError) {
                    // 401: token expired
                    if (401 == httpErrCode) {
                        // A 401 reply is replaced by a local XDGError with code 4101 and message
                        // "XD_TOKEN_EXPIRED", so the server's own error is discarded.
                        mView?.sendSignInResult(null, XDGError(4101, "XD_TOKEN_EXPIRED"))
                        return
                    }
                    mView?.sendSignInResult(null, xdgError)
                }
            }))
    }

    /**
     * Accepts exactly 11 characters that start with "1". For example, "13800000000" passes, while
     * "+8613800000000" and "1380000000" fail and show the format tip. The other characters are not
     * checked for digits, so "1abcdefghij" also passes.
     */
    private fun checkPhoneNumber(phoneNumber: String): Boolean {
        if(phoneNumber.isEmpty() || phoneNumber.length!=11 || !phoneNumber.startsWith("1")) {
            mView?.showPhoneNumberFormatErrorTips("手机号码格式错误")
            return false
        }
        return true
    }

}
