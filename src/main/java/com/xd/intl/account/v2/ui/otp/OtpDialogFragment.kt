/*
 * Collects an e-mail or phone account and a one-time code, then runs the code request, sign-in,
 * bind or unbind it stands for and hands the outcome to the caller. Each button click builds an
 * OtpAction and passes it to dispatch. dispatch turns the action into a single network Observable
 * of OtpViewState, runs it on the io scheduler and delivers the answer on the main thread to
 * render. render shows loading, inline tips or toasts, or starts the resend countdown. For a
 * sign-in, bind or unbind result it calls finish, which passes the value to OtpResultCallback and
 * dismisses the dialog. Whether the page is in unbind mode is decided by unbindAccount, which
 * every click handler and account() consult.
 */
package com.xd.intl.account.v2.ui.otp

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.tds.xdg.core.widget.TDSToastManager
import com.xd.intl.account.R
import com.xd.intl.account.bean.UnbindTypeBean
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.impl.TDSGlobalAccountComponent
import com.xd.intl.account.utils.AccountApiManager
import com.xd.intl.account.v2.bean.AreaCodeInfo
import com.xd.intl.account.v2.domain.model.OtpReqParam
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.widget.PhoneAreaSelectorWindow
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.gone
import com.xd.intl.common.base.visible
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.net.NetworkObserver
import com.xd.intl.common.net.NetworkError
import com.xd.intl.common.utils.Res
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The one-time-code page: the account (e-mail, or phone with its area code), a code sent to it,
 * and the sign-in, bind or unbind the code proves. Its buttons send [OtpAction]s; each answer
 * comes back as an [OtpViewState].
 */
class OtpDialogFragment : BaseDialogFragment() {

    /**
     * onResult gets the access token of a sign-in or the bind status of a bind or unbind, so
     * callers must cast. onCancel is called here only from the close icon.
     */
    interface OtpResultCallback {
        fun onResult(result: Any)
        fun onCancel()
    }

    companion object {
        const val TAG = "OtpDialogFragment"
        /**
         * Server business codes that become inline tips instead of a toast. 40022 is shown under
         * the account field, and 40114 and 42900 under the code field; any other code is shown as
         * a toast.
         */
        private const val ERROR_CODE_ACCOUNT_FORMAT_ERROR = 40022
        private const val ERROR_CODE_VERIFY_ERROR = 40114
        private const val ERROR_CODE_FREQUENT_SIGN_IN = 42900

        @JvmStatic
        fun newInstance(otpType: OtpType, callback: OtpResultCallback) = OtpDialogFragment().apply {
            this.otpType = otpType
            this.callback = callback
            arguments = Bundle()
        }
    }

    /**
     * The default that applies when newInstance did not set a type.
     */
    private var otpType: OtpType = EmailOtpType.Login
    private var callback: OtpResultCallback? = null
    /**
     * Digits only, without the plus sign. Picking "+852" in the selector stores "852", and both
     * account() and the send request use it bare.
     */
    private var areaCode = "86"
    private var etAccount: EditText? = null
    private var etCode: EditText? = null
    private var tvAccountErrorTips: TextView? = null
    private var tvCodeErrorTips: TextView? = null
    private var btnSendCode: Button? = null
    private var countDownTimer: CountDownTimer? = null

    private val isEmail get() = otpType is EmailOtpType
    private val entryType get() = if (isEmail) LoginEntryType.EMAIL else LoginEntryType.PHONE
    /**
     * Non-null only for the Unbinding variants of the e-mail and phone types. When set, the
     * account field is locked, the area code is hidden, the send button asks for an unbind code
     * and confirm unbinds.
     */
    private val unbindAccount
        get() = (otpType as? EmailOtpType.Unbinding)?.account ?: (otpType as? PhoneOtpType.Unbinding)?.account

    override fun getLayoutResId() = R.layout.xd_acc_dialog_otp

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_otp_title).text =
            Res.getStringValue(activity, if (isEmail) "xdg_login_type_email" else "xdg_login_type_phone")
        etAccount = view.findViewById(R.id.et_otp_account)
        etCode = view.findViewById(R.id.et_otp_code)
        tvAccountErrorTips = view.findViewById(R.id.tv_otp_account_error_tips)
        tvCodeErrorTips = view.findViewById(R.id.tv_otp_code_error_tips)
        btnSendCode = view.findViewById(R.id.btn_otp_send_code)
        // The account being unbound is the bound one: shown, not typed.
        unbindAccount?.let {
            etAccount?.setText(it)
            etAccount?.isEnabled = false
        }
        val tvAreaCode = view.findViewById<TextView>(R.id.tv_otp_area_code)
        // Hidden as well when unbinding, because account() sends the unbind account unchanged,
        // without an area code.
        if (isEmail || unbindAccount != null) {
            tvAreaCode.gone()
        } else {
            tvAreaCode.text = "+$areaCode"
            // The selector gets the list with the current area code marked as selected.
            val selector = PhoneAreaSelectorWindow(activity, tvAreaCode, areaCodeInfos())
            selector.setOnItemSelectedListener {
                // A choice without a name keeps the previous area code while still copying the
                // (null) label.
                areaCode = it.areaCodeName?.removePrefix("+") ?: areaCode
                tvAreaCode.text = it.areaCodeName
            }
            tvAreaCode.setOnClickListener { selector.show() }
        }
        btnSendCode?.text = Res.getStringValue(activity, "xdg_send_code")
        btnSendCode?.setOnClickListener {
            // A typed phone number goes without its area code, which the request carries apart.
            val target = if (isEmail || unbindAccount != null) account() else etAccount?.text?.toString()?.trim() ?: ""
            // E-mail requests carry an empty area code.
            val param = OtpReqParam(target, if (isEmail) "" else areaCode)
            dispatch(if (unbindAccount != null) OtpAction.SendCode4Unbind(param) else OtpAction.SendCode(param))
        }
        val btnConfirm = view.findViewById<Button>(R.id.btn_otp_confirm)
        btnConfirm.text = Res.getStringValue(activity, "tds_confirm")
        btnConfirm.setOnClickListener {
            val code = etCode?.text?.toString()?.trim() ?: ""
            // Unbinding wins whenever unbindAccount is set. The Binding variants of either type
            // bind, and every other type signs in with the account and the typed code.
            dispatch(when {
                unbindAccount != null -> OtpAction.Unbind(UnbindTypeBean(entryType.type, code))
                otpType == EmailOtpType.Binding || otpType == PhoneOtpType.Binding ->
                    OtpAction.Bind(UnionToken(entryType.type, account(), code))
                else -> OtpAction.LogIn(UnionToken(entryType.type, account(), code))
            })
        }
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            // The caller is told before the dialog goes away.
            callback?.onCancel()
            dismissAllowingStateLoss()
        }
    }

    /** The account as the server keys it: the e-mail, or "area code" + " " + phone number. */
    private fun account(): String {
        val typed = unbindAccount ?: etAccount?.text?.toString()?.trim() ?: ""
        // A phone entry is prefixed with the area code and one space. For example, area code "86"
        // and a typed "5551234" give "86 5551234".
        return if (isEmail || unbindAccount != null) typed else "$areaCode $typed"
    }

    private fun areaCodeInfos(): ArrayList<AreaCodeInfo> {
        val list = ArrayList<AreaCodeInfo>()
        // Each entry must split on "|" into at least three parts, region, name and code, or the
        // destructuring throws. The entry whose code equals "+" plus the current area code is
        // preselected, which is "+86" by default.
        for (item in resources.getStringArray(R.array.xd_acc_area_codes)) {
            val (region, name, code) = item.split("|")
            list.add(AreaCodeInfo(region, name, code, code == "+$areaCode"))
        }
        return list
    }

    private fun dispatch(action: OtpAction) {
        // Both tips are cleared before every request, so only the newest failure is shown.
        tvAccountErrorTips?.gone()
        tvCodeErrorTips?.gone()
        val account = TDSGlobalAccountComponent.INSTANCE
        // Each action maps to one call, and its answer is wrapped in the view state render
        // expects. The unbind code request adds the account to the signature parameters.
        val request: Observable<out OtpViewState> = when (action) {
            is OtpAction.SendCode -> account.sendVerificationCode(action.otpReqParam, sigParams(action.sig))
                .map { OtpViewState.ShowCountDownTimer(it) }
            is OtpAction.SendCode4Unbind -> account.sendVerificationCode4BindProcess(
                sigParams(action.sig) + ("account" to action.otpReqParam.target))
                .map { OtpViewState.ShowCountDownTimer(it) }
            is OtpAction.LogIn -> account.signIn(SignInToken(action.unionToken.type, action.unionToken.token,
                action.unionToken.secret, "", "", "", "", "text"), null)
                .map { OtpViewState.UnionLoginSuccess(it) }
            is OtpAction.Bind -> AccountApiManager.unionBind(action.unionToken).map { OtpViewState.BindProcessResult(it) }
            is OtpAction.Unbind -> account.unBind(action.unbindTypeBean).map { OtpViewState.BindProcessResult(it) }
        }
        // Loading is shown before subscribing, and each outcome turns it off before its own state
        // is rendered.
        render(OtpViewState.Loading(true))
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<OtpViewState>() {
                override fun onRequestSuccess(data: OtpViewState) {
                    render(OtpViewState.Loading(false))
                    render(data)
                }

                override fun onRequestFailure(networkError: NetworkError) {
                    render(OtpViewState.Loading(false))
                    // A failure without a message shows its code, for example "unknown error:
                    // 40114", which then goes under the code field.
                    val message = networkError.message ?: "unknown error: ${networkError.bizCode}"
                    render(when (networkError.bizCode) {
                        ERROR_CODE_ACCOUNT_FORMAT_ERROR -> OtpViewState.ShowAccountErrorTips(message)
                        ERROR_CODE_VERIFY_ERROR, ERROR_CODE_FREQUENT_SIGN_IN -> OtpViewState.ShowCodeErrorTips(message)
                        else -> OtpViewState.ShowToastMessage(message)
                    })
                }
            })
    }

    private fun sigParams(sig: String?): Map<String, Any> =
        if (sig.isNullOrEmpty()) mapOf() else mapOf("Risk-Authenticate-Sig" to sig)

    private fun render(state: OtpViewState) {
        // Once the fragment has no activity, every state is dropped, including a success, so
        // finish and the callback are not reached.
        val ctx = activity ?: return
        when (state) {
            is OtpViewState.Loading -> if (state.isLoading) TDSToastManager.instance().showLoading(ctx) else TDSToastManager.instance().dismiss()
            is OtpViewState.ShowToastMessage -> TDSToastManager.instance().showShortMessage(ctx, state.message)
            is OtpViewState.ShowRiskView -> TDSToastManager.instance().showShortMessage(ctx, state.captchaScene)
            is OtpViewState.ShowAccountErrorTips -> tvAccountErrorTips?.apply { text = state.message; visible() }
            is OtpViewState.EmailConflictError -> tvAccountErrorTips?.apply { text = state.networkError.message; visible() }
            is OtpViewState.ShowCodeErrorTips -> tvCodeErrorTips?.apply { text = state.message; visible() }
            is OtpViewState.ShowCountDownTimer -> countDown(state.codeSendResult.resendTime)
            is OtpViewState.UnionLoginSuccess -> finish(state.accessToken)
            is OtpViewState.BindProcessResult -> finish(state.bindStatusBean)
        }
    }

    /** The send button waits out the server's resend time. */
    private fun countDown(seconds: Int) {
        // Any running timer is cancelled first, so two sends cannot both write the label. Ticks
        // come once a second and show the whole seconds left: a resend time of 60 counts down from
        // about "60s" to "1s", and a time of 0 finishes at once and re-enables the button.
        val button = btnSendCode ?: return
        button.isEnabled = false
        countDownTimer?.cancel()
        // Multiplying by 1000L makes the product a Long, so a large resend time cannot overflow
        // Int.
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                button.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                button.isEnabled = true
                button.text = Res.getStringValue(activity, "xdg_send_code")
            }
        }.start()
    }

    private fun finish(result: Any) {
        // The result is delivered before dismissal. dismissAllowingStateLoss lets this run even
        // after the activity saved its state.
        callback?.onResult(result)
        dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer keeps its ticks from touching the button or reading strings after
        // the fragment is gone. Clearing callback drops the reference to the caller.
        countDownTimer?.cancel()
        callback = null
    }
}
