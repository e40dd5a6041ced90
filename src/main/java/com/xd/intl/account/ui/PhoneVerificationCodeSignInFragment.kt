/*
 * Runs a dialog that signs a user in by phone, or binds or unbinds a phone, across three steps:
 * entering a number, entering a six-digit code, and a web risk check. Clicks and text watchers
 * call the presenter. The presenter answers through the view methods here, which switch steps
 * through updateStepView and end by handing a result to the stored AuthorizationCallback and
 * dismissing. The companion factories set the arguments and callback, initView reads them, and
 * onViewCreated then attaches the presenter. The risk page reports success through a JavaScript
 * bridge, and the handler moves that result to the main thread before a code is sent with the
 * returned token.
 */
package com.xd.intl.account.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Outline
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewOutlineProvider
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.account.R
import com.xd.intl.account.base.PhoneVerificationContract
import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.bean.CodeSendResult
import com.xd.intl.account.callback.AuthorizationCallback
import com.xd.intl.account.entity.SignInToken
import com.xd.intl.account.impl.PhoneVerificationPresenterImpl
import com.xd.intl.account.js.IPhoneVerifyJsCallback
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.CurrentSessionDataManager
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.HttpUtils
import com.xd.intl.common.utils.NetworkUtils
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.tds.xdg.core.widget.TDSToastManager
import com.xd.intl.common.widget.TDSWebView
import org.json.JSONObject
import java.util.Locale

/**
 * Serves as the presenter's view and as the click listener for every clickable view wired in
 * initView.
 */
class PhoneVerificationCodeSignInFragment : BaseDialogFragment(),
    PhoneVerificationContract.PhoneVerificationView, View.OnClickListener {
    /**
     * Null until onViewCreated, and every use is a safe call, so any call made while it is null
     * does nothing.
     */
    private var mPresenter: PhoneVerificationContract.PhoneVerificationPresenter? = null

    /**
     * True for both bind and unbind flows; isBindRequest then tells bind (true) from unbind
     * (false) and means nothing in a login flow.
     */
    private var isHandlePhoneBindProcess = false
    private var isBindRequest = false
    /**
     * Shown in the sent-to tip during unbind in place of the typed number.
     */
    private var unbindOpenId: String? = null

    /**
     * Set only by the companion factories and not kept in the arguments bundle, so it lives only
     * on this instance.
     */
    private var mCallback: AuthorizationCallback? = null
    /**
     * Holds one of the three STEP_ constants and is changed only by updateStepView.
     */
    private var currentStepIndex = STEP_INPUT_PHONE_NUMBER

    // 进入web风控页面时,需要保存进入web view 之前的视图到底是手机号还是验证码
    private var webRiskViewPreIndex = STEP_INPUT_PHONE_NUMBER

    /**
     * Replaced on each code send, and cancelled on a failed code check and in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_phone_verification_code_sign_in
    }

    /**
     * Ignores the screen size and requests a fixed 335 by 288 dp dialog.
     */
    override fun setupDialogSize(screenWidth: Int, screenHeight: Int) {
        super.setupDialogSize(UIUtils.dp2px(335f), UIUtils.dp2px(288f))
    }

    /**
     * Back steps backwards instead of closing. Only the number step reports a cancel with code
     * 4099 and passes the press on to the base class; the web step returns to whichever step led
     * into it.
     */
    override fun onDialogBackPressed() {
        when (currentStepIndex) {
            STEP_INPUT_PHONE_NUMBER -> {
                // 帐号绑定流程调用绑定页面,绑定流程取消的回调为主动调用
                if (isHandlePhoneBindProcess) {
                    // Bind flows report the cancel through the bind result, login flows through
                    // the sign-in result.
                    onBindProcessResultCall(
                        null, XDGError(4099, "user cancel", "user cancel")
                    )
                } else {
                    // 手机登录第一步取消按钮,记录用户手机按钮行为
                    LoginLogger.getInstance().phoneBtnClick(3)
                    sendSignInResult(
                        null, XDGError(
                            4099,
                            Res.getStringValue(
                                activity,
                                "tds_authorization_cancel"
                            ),
                            "user cancel"
                        )
                    )
                }
                super.onDialogBackPressed()
            }
            // Unbind opens on this step with no number entered, so leaving it ends the unbind with
            // a cancel instead of only showing the number step.
            STEP_INPUT_VERIFICATION_CODE -> {
                // 手机解绑流程返回,调用onBindProcessResultCall
                if (isHandlePhoneBindProcess && !isBindRequest) {
                    onBindProcessResultCall(
                        null, XDGError(4099, "user cancel", "user cancel")
                    )
                }
                updateStepView(STEP_INPUT_PHONE_NUMBER)
            }
            STEP_WEB_RISK -> {
                // updateStepView recorded this index when the web step was entered.
                updateStepView(webRiskViewPreIndex)
            }
            else -> {}
        }
    }

    /**
     * The flags are read before updateStepView runs, because it uses them for logging and for the
     * sent-to tip.
     */
    override fun initView(view: View) {
        llStepInputPhoneNumberContainer =
            view.findViewById(R.id.ll_step_input_phone_number_container)
        llPhoneNumInputContainer = view.findViewById(R.id.ll_phone_num_input_container)
        etPhoneNumInput = view.findViewById(R.id.et_phone_num_input)
        tvErrorPhoneNumTips = view.findViewById(R.id.tv_error_phone_num_tips)
        llStepInputVerificationCodeContainer =
            view.findViewById(R.id.ll_step_input_verification_code_container)
        etVerifyCodeInput = view.findViewById(R.id.et_verify_code_input)
        tvErrorVerifyCodeTips = view.findViewById(R.id.tv_error_verify_code_tips)
        btnResendCode = view.findViewById(R.id.btn_resend_code)
        flWebRiskContainer = view.findViewById(R.id.fl_web_risk_container)
        webRiskVerify = view.findViewById(R.id.web_risk_verify)
        llErrorView = view.findViewById(R.id.ll_error_view)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        ivClose?.setOnClickListener(this)
        val ivBack = view.findViewById<ImageView>(R.id.iv_back)
        ivBack?.setOnClickListener(this)
        val ivDismissRisk = view.findViewById<ImageView>(R.id.iv_dismiss_risk)
        ivDismissRisk?.setOnClickListener(this)
        val btnNextStep = view.findViewById<Button>(R.id.btn_next_step)
        btnNextStep?.setOnClickListener(this)
        btnResendCode?.setOnClickListener(this)
        llErrorView?.setOnClickListener(this)
        tvSendPhoneNumberTips = view.findViewById(R.id.tv_send_phone_number_tips)
        etPhoneNumInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Any nonempty edit clears the red error state set by showPhoneNumberFormatErrorTips;
            // clearing the field leaves that state in place.
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    return
                }
                tvErrorPhoneNumTips?.visibility = View.INVISIBLE
                llPhoneNumInputContainer?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f2f2f2_1dp_rectangle)
            }
        })
        etVerifyCodeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    return
                }
                tvErrorVerifyCodeTips?.visibility = View.INVISIBLE
                etVerifyCodeInput?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f2f2f2_1dp_rectangle)
                // Submits as soon as the length is exactly six. Typing the sixth digit of 123456
                // sends the check, and any other length never does.
                if (s.length == 6) {
                    // 校验验证码
                    val phoneAccount = SignInToken(
                        LoginEntryType.PHONE.type, PHONE_NUM_AREA_CODE_PREFIX +
                                (etPhoneNumInput?.editableText?.toString()
                                    ?: ""), s.toString(), "", "", "", "", "text"
                    )
                    // Bind and unbind share one presenter check, told apart by isBindRequest;
                    // login uses its own check.
                    if (isHandlePhoneBindProcess) {
                        mPresenter?.checkVerifyCode4BindOrUnbindProcess(
                            phoneAccount, isBindRequest
                        )
                    } else mPresenter?.checkVerifyCode4LoginProcess(phoneAccount)
                }
            }
        })
        initWebView()
        // Missing arguments fall back to the number step and a plain login flow.
        val customStep = arguments?.getInt(ARGS_CUSTOM_STEP) ?: STEP_INPUT_PHONE_NUMBER
        isHandlePhoneBindProcess = arguments?.getBoolean(ARGS_IS_HANDLE_BIND_PROCESS) ?: false
        isBindRequest = arguments?.getBoolean(ARGS_IS_BIND_REQUEST) ?: false
        unbindOpenId = arguments?.getString(ARGS_UNBIND_OPEN_ID)
        updateStepView(customStep)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is attached only here, after initView has read the flags, so the unbind
        // check below sees the final values.
        val presenter = PhoneVerificationPresenterImpl()
        presenter.attachView(this)
        mPresenter = presenter
        // 解绑流程，直接向解绑Account发送验证码
        if (isHandlePhoneBindProcess && !isBindRequest) {
            mPresenter?.sendCode4UnbindProcess()
        }
    }

    /**
     * Loading and toasts need an activity and are skipped when there is none, while hideLoading
     * dismisses whether or not one exists.
     */
    override fun showLoading() {
        activity?.let {
            TDSToastManager.instance().showLoading(it)
        }
    }

    override fun hideLoading() {
        TDSToastManager.instance().dismiss()
    }

    override fun showToast(msg: String) {
        activity?.let {
            TDSToastManager.instance().showShortMessage(it, msg)
        }
    }

    /**
     * The phone watcher undoes the red border and message on the next nonempty edit.
     */
    override fun showPhoneNumberFormatErrorTips(errorMsg: String) {
        llPhoneNumInputContainer?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvErrorPhoneNumTips?.visibility = View.VISIBLE
        tvErrorPhoneNumTips?.text = errorMsg
    }

    override fun showVerificationErrorTips(errorMsg: String) {
        etVerifyCodeInput?.setBackgroundResource(R.drawable.xd_acc_shape_stroke_f64c4c_1dp_rectangle)
        tvErrorVerifyCodeTips?.visibility = View.VISIBLE
        tvErrorVerifyCodeTips?.text = errorMsg
    }

    /**
     * The resend button stays disabled until the countdown's onFinish enables it again.
     */
    override fun showStepInputVerificationCodeView(codeSendResult: CodeSendResult?) {
        // 切换到输入验证码界面后,重发验证码按钮置灰处理
        updateStepView(STEP_INPUT_VERIFICATION_CODE)
        btnResendCode?.isEnabled = false
        btnResendCode?.setBackgroundResource(com.xd.intl.common.R.drawable.xdg_agreement_positive_disable_button_bg)
        countDownResendButton(codeSendResult)
    }

    /**
     * Switching the step first stores the step shown before it in webRiskViewPreIndex. The query
     * carries platform, session, login type, client id, device id, app version and language, and a
     * missing client id becomes an empty string. The loading shown here is hidden by
     * onPageFinished, or by an error on the main frame.
     */
    override fun showStepWebRiskView() {
        updateStepView(STEP_WEB_RISK)
        val xdAppId = XDConfigManager.getInstance().xdConfig?.clientId
        val urlParams = mapOf(
            "platform" to "Android",
            "eventSessionId" to LoginLogger.getInstance().getEventSessionId(),
            "login_type" to LoginEntryType.PHONE.name,
            "sub_login_type" to "text",
            "xd_client_id" to (xdAppId ?: ""),
            "device_id" to CurrentSessionDataManager.getInstance().getGuestUniqueID(),
            "os" to "Android",
            "app_version" to DeviceUtils.getPackageVersion(activity),
            "language" to Locale.getDefault().language,
        )
        val riskVerifyUrl = HttpUtils.buildUri(
            Uri.parse(HostManager.getReplacedHost("https://login.example/awsc")), urlParams
        ).toString()
        XDLogger.i("sign risk verify: $riskVerifyUrl")
        showLoading()
        webRiskVerify?.loadUrl(riskVerifyUrl)
    }

    /**
     * Resets to the number step after a failed code check. Setting the code field to empty hits
     * the watcher's early return, so no new check is sent.
     */
    override fun showStepInputPhoneNumViewWhenVerifyCodeError() {
        updateStepView(STEP_INPUT_PHONE_NUMBER)
        btnResendCode?.isEnabled = true
        btnResendCode?.setBackgroundResource(com.xd.intl.common.R.drawable.xdg_agreement_positive_enable_button_bg)
        countDownTimer?.cancel()
        etVerifyCodeInput?.setText("")
    }

    /**
     * The token carries only the entry type and the sub login type "text", with empty strings
     * elsewhere; the user or the error comes beside it.
     */
    override fun sendSignInResult(xdgUser: XDGUser?, xdgError: XDGError?) {
        mCallback?.onPhoneSignInResult(
            SignInToken(
                LoginEntryType.PHONE.type, "", "", "", "", "", "", "text"
            ), xdgUser, xdgError
        )
        dismissAllowingStateLoss()
    }

    /**
     * Bind and unbind results go to their own callback method, and both result paths dismiss the
     * dialog.
     */
    override fun onBindProcessResultCall(bindStatusBean: BindStatusBean?, xdgError: XDGError?) {
        mCallback?.onPhoneBindStatusResult(bindStatusBean, xdgError)
        dismissAllowingStateLoss()
    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled", "NewApi")
    private fun initWebView() {
        // Outside release builds, web contents debugging is turned on before the web view is
        // configured.
        if (!EnvHelper.isReleaseEnv()) {
            TDSWebView.setWebContentsDebuggingEnabled(true)
        }
        webRiskVerify?.apply {
            //设置视图大小,实现圆角效果
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, UIUtils.dp2px(8f).toFloat())
                }
            }
            clipToOutline = true
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    hideLoading()
                    // 页面加载完成后注入jsbridge
                    view?.loadUrl(ANDROID_JAVASCRIPT_INTERFACE_METHOD)
                }

                override fun onReceivedError(
                    view: WebView?, request: WebResourceRequest?, error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // Only a failed main document shows the retry view; failures of subresources
                    // are ignored.
                    if (request?.isForMainFrame == true) {
                        hideLoading()
                        llErrorView?.visibility = View.VISIBLE
                    }
                }
            }
            // Methods marked @JavascriptInterface run on a WebView background thread, so the
            // payload is posted to mHandler before any view is touched.
            addJavascriptInterface(object : IPhoneVerifyJsCallback {
                @JavascriptInterface
                override fun onVerifySuccess(callbackJson: String?) {
                    XDLogger.i("onVerifySuccess")
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("callbackJson: $callbackJson")
                    }
                    val message = Message.obtain()
                    message.what = CODE_VERIFY_SUCCESS
                    message.obj = callbackJson
                    mHandler.sendMessage(message)
                }
            }, JS_BRIDGE_NAME)
        }
    }

    /**
     * web风控验证成功,js回调触发
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {

        // Only CODE_VERIFY_SUCCESS is expected. The as? cast turns a payload that is not a string
        // into null, which handleJSCallbackData ignores.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == CODE_VERIFY_SUCCESS) {
                handleJSCallbackData(msg.obj as? String)
            } else XDLogger.w("unsupported msg: " + msg.what)
        }
    }

    /**
     * Proceeds only when name is "awsc_success" and data is nonempty; anything else, including
     * malformed JSON caught below, is dropped with at most a log. For example
     * {"name":"awsc_success","data":"abc"} restores the earlier step and sends the code with
     * ncToken "abc".
     */
    private fun handleJSCallbackData(callbackData: String?) {
        if (callbackData == null) return
        try {
            val dataJsonObject = JSONObject(callbackData)
            // 获取阿里验证结果,成功才调用发送验证码接口
            if (NAME_AWSC_SUCCESS == dataJsonObject.optString("name")) {
                // nc_token数据解析
                val ncTokenData = dataJsonObject.optString("data").ifEmpty { null }
                if (ncTokenData != null) {
                    if (EnvHelper.isLogDebuggable()) {
                        XDLogger.d("data value: $callbackData")
                    }
                    // 风控验证成功,恢复发送验证码前一布,手机号或验证码的UI进行展示
                    updateStepView(webRiskViewPreIndex)
                    // Unbind sends to the account on file, so only the token goes with it; login
                    // and bind send to the typed number.
                    if (isHandlePhoneBindProcess && !isBindRequest) {
                        mPresenter?.sendCode4UnbindProcess(ncToken = ncTokenData)
                    } else {
                        mPresenter?.sendCode4LoginOrBindProcess(
                            etPhoneNumInput?.editableText?.toString() ?: "", ncToken = ncTokenData,
                            isBindProcess = isHandlePhoneBindProcess
                        )
                    }

                }
            }
        } catch (e: Exception) {
            XDLogger.e("Phone login handle callback data error: $e")
        }
    }

    /**
     * After each call exactly one of the three containers is visible. In login flows the code page
     * is logged only when entering it from another step, so showing it again logs nothing.
     */
    private fun updateStepView(customStepIndex: Int) {
        val preStepIndex = currentStepIndex
        // 手机绑定流程，不记录验证码页面提交记录
        if (!isHandlePhoneBindProcess && preStepIndex != STEP_INPUT_VERIFICATION_CODE && customStepIndex == STEP_INPUT_VERIFICATION_CODE) {
            LoginLogger.getInstance().codeInputPage()
        }
        currentStepIndex = customStepIndex
        llStepInputPhoneNumberContainer?.visibility =
            if (customStepIndex == STEP_INPUT_PHONE_NUMBER) View.VISIBLE else View.GONE
        llStepInputVerificationCodeContainer?.visibility =
            if (customStepIndex == STEP_INPUT_VERIFICATION_CODE) View.VISIBLE else View.GONE
        // Entering the web step while it is already current would record the web step itself as
        // the way back; the retry click guards against this.
        flWebRiskContainer?.visibility =
            if (customStepIndex == STEP_WEB_RISK) {
                // 进入web风控页面时,需要保存进入web view 之前的视图到底是手机号还是验证码
                webRiskViewPreIndex = preStepIndex
                View.VISIBLE
            } else View.GONE
        // Shows the typed number, except during unbind with a known open id. Unbind with
        // unbindOpenId "abc" shows the prefix followed by "abc".
        tvSendPhoneNumberTips?.text = "已发送至 " + if (!isHandlePhoneBindProcess || isBindRequest || unbindOpenId == null) {
            etPhoneNumInput?.editableText?.toString() ?: ""
        } else unbindOpenId
    }

    /**
     * Cancelling first keeps only one timer writing to the button.
     */
    private fun countDownResendButton(codeSendResult: CodeSendResult?) {
        countDownTimer?.cancel()
        // The wait is resendTime in seconds, or 60 when there is no result. A resendTime of 30
        // runs 30000 ms with 1000 ms ticks, and the label shows whole seconds, truncated by
        // integer division.
        val totalCountDownTime = codeSendResult?.resendTime ?: TOTAL_COUNT_DOWN_TIME
        countDownTimer = object : CountDownTimer(
            totalCountDownTime * 1000L, 1000L
        ) {
            override fun onTick(millisUntilFinished: Long) {
                btnResendCode?.text = "${millisUntilFinished / 1000} 秒后可重新发送"
            }

            // Puts back the label and the enabled look that showStepInputVerificationCodeView
            // removed.
            override fun onFinish() {
                btnResendCode?.text = "重新发送"
                btnResendCode?.isEnabled = true
                btnResendCode?.setBackgroundResource(com.xd.intl.common.R.drawable.xdg_agreement_positive_enable_button_bg)
            }
        }
        countDownTimer?.start()
    }

    /**
     * Hides the keyboard for whichever view in the activity has focus; does nothing without an
     * activity or an active input method.
     */
    private fun hideSoftInput() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (imm != null && imm.isActive) {
            imm.hideSoftInputFromWindow(
                activity?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * The keyboard is hidden before any click is handled.
     */
    override fun onClick(v: View?) {
        // 关闭软键盘
        hideSoftInput()
        when (v?.id) {
            // Close ends every flow from any step with code 4099; only a login on the number step
            // logs the button.
            R.id.iv_close -> {
                if (isHandlePhoneBindProcess) {
                    onBindProcessResultCall(
                        null, XDGError(4099, "user cancel", "user cancel")
                    )
                } else {
                    if (currentStepIndex == STEP_INPUT_PHONE_NUMBER) {
                        // 手机登录第一步关闭按钮,记录用户手机按钮行为
                        LoginLogger.getInstance().phoneBtnClick(3)
                    }
                    sendSignInResult(
                        null, XDGError(
                            4099,
                            Res.getStringValue(activity, "tds_authorization_cancel"),
                            "user cancel"
                        )
                    )
                }
                dismissAllowingStateLoss()
            }
            // Next and resend share one path, and only Next is logged, and only in login flows.
            R.id.btn_resend_code, R.id.btn_next_step -> {
                if (!isHandlePhoneBindProcess && v?.id == R.id.btn_next_step) {
                    // 手机登录第一步提交按钮,记录用户手机按钮行为
                    LoginLogger.getInstance().phoneBtnClick(1)
                }
                // 发送验证码到手机上
                if (isHandlePhoneBindProcess && !isBindRequest) {
                    mPresenter?.sendCode4UnbindProcess()
                } else {
                    mPresenter?.sendCode4LoginOrBindProcess(
                        etPhoneNumInput?.editableText?.toString() ?: "",
                        isBindProcess = isHandlePhoneBindProcess
                    )
                }
            }
            // Does the same as a back press from the code step.
            R.id.iv_back -> {
                if (isHandlePhoneBindProcess && !isBindRequest) {
                    onBindProcessResultCall(
                        null, XDGError(4099, "user cancel", "user cancel")
                    )
                }
                updateStepView(STEP_INPUT_PHONE_NUMBER)
            }
            // Leaves the web check without a result and returns to the step before it.
            R.id.iv_dismiss_risk -> {
                updateStepView(webRiskViewPreIndex)
            }
            // The page is reloaded only when the network is up. The web step is current here, so
            // showStepWebRiskView would overwrite webRiskViewPreIndex with the web step; saving
            // and restoring it keeps the way back pointing at the number or code step.
            R.id.ll_error_view -> {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    llErrorView?.visibility = View.GONE
                    val savedPreStepIndex = webRiskViewPreIndex
                    showStepWebRiskView()
                    webRiskViewPreIndex = savedPreStepIndex
                } else {
                    showToast("请检查网络")
                }
            }
        }
    }

    /**
     * Queued bridge messages are dropped and the timer is stopped first, so neither reaches the
     * views during teardown; after that the presenter is detached and the web view is destroyed
     * and released.
     */
    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        countDownTimer?.cancel()
        (mPresenter as? PhoneVerificationPresenterImpl)?.detachView()
        webRiskVerify?.destroy()
        webRiskVerify = null
        super.onDestroy()
    }

    /**
     * Called only from the companion factories.
     */
    private fun setAuthorizationCallback(callback: AuthorizationCallback?) {
        this.mCallback = callback
    }

    /**
     * Public, like webRiskVerify below; the other view fields are private. All of them are
     * assigned in initView.
     */
    var llErrorView: LinearLayout? = null
    private var llStepInputPhoneNumberContainer: LinearLayout? = null
    private var llPhoneNumInputContainer: LinearLayout? = null
    private var etPhoneNumInput: EditText? = null
    private var tvErrorPhoneNumTips: TextView? = null
    private var llStepInputVerificationCodeContainer: LinearLayout? = null
    private var tvSendPhoneNumberTips: TextView? = null
    private var etVerifyCodeInput: EditText? = null
    private var tvErrorVerifyCodeTips: TextView? = null
    private var btnResendCode: Button? = null
    private var flWebRiskContainer: FrameLayout? = null
    /**
     * Set to null in onDestroy once the web view is destroyed.
     */
    var webRiskVerify: TDSWebView? = null

    companion object {
        const val TAG = "PhoneVerificationCodeSignInFragment"
        /**
         * Step values kept in currentStepIndex and in the custom step argument; only the first two
         * are public.
         */
        const val STEP_INPUT_PHONE_NUMBER = 1
        const val STEP_INPUT_VERIFICATION_CODE = 2
        private const val STEP_WEB_RISK = 3
        /**
         * Put before the typed number in code checks; the trailing space separates it from the
         * number.
         */
        private const val PHONE_NUM_AREA_CODE_PREFIX = "86 "
        /**
         * Default resend wait in seconds, used when the send result gives no resendTime.
         */
        private const val TOTAL_COUNT_DOWN_TIME = 60
        /**
         * The only message value mHandler acts on.
         */
        private const val CODE_VERIFY_SUCCESS = 1
        private const val JS_BRIDGE_NAME = "xd_android"
        /**
         * The bridge script run by onPageFinished; the object name inside it must stay the same as
         * JS_BRIDGE_NAME.
         */
        private const val ANDROID_JAVASCRIPT_INTERFACE_METHOD =
            "javascript:;(function (window) {\n" + "  window._xd_jsbridge = {\n" + "    invoke: function (json) {\n" + "      try {\n" + " " + "            window.xd_android.onVerifySuccess(json)" + "      } catch (error) {\n" + "        console.error('xd-jsbridge error::', error)\n" + "      }\n" + "    },\n" + "  };\n" + "})(window);"
        /**
         * The name the risk page's JSON must carry before its data is used as a token.
         */
        private const val NAME_AWSC_SUCCESS = "awsc_success"
        private const val ARGS_IS_HANDLE_BIND_PROCESS = "args_is_handle_bind_process"
        private const val ARGS_IS_BIND_REQUEST = "args_is_bind_request"
        private const val ARGS_CUSTOM_STEP = "custom_step"
        private const val ARGS_UNBIND_OPEN_ID = "args_unbind_open_id"

        /**
         * 手机号登录流程入口
         */
        fun newLoginProcessInstance(callback: AuthorizationCallback?): PhoneVerificationCodeSignInFragment {
            // Login starts on the number step; the bind flags are not set, so initView reads them
            // as false.
            val fragment = PhoneVerificationCodeSignInFragment()
            val bundle = Bundle()
            bundle.putInt(ARGS_CUSTOM_STEP, STEP_INPUT_PHONE_NUMBER)
            fragment.arguments = bundle
            fragment.setAuthorizationCallback(callback)
            return fragment
        }

        /**
         * 手机绑定/解绑流程入口
         * @param isBind 是否是绑定操作；true -- 绑定，false -- 解绑
         */
        fun newBindProcessInstance(
            isBind: Boolean, unbindOpenId: String? = null, callback: AuthorizationCallback?
        ): PhoneVerificationCodeSignInFragment {
            val fragment = PhoneVerificationCodeSignInFragment()
            val bundle = Bundle()
            // Bind starts on the number step. Unbind starts straight on the code step, and
            // onViewCreated sends the code to the existing account at once.
            bundle.putInt(
                ARGS_CUSTOM_STEP,
                if (isBind) STEP_INPUT_PHONE_NUMBER else STEP_INPUT_VERIFICATION_CODE
            )
            bundle.putBoolean(ARGS_IS_BIND_REQUEST, isBind)
            // The open id is used only in the sent-to tip.
            bundle.putString(ARGS_UNBIND_OPEN_ID, unbindOpenId)
            bundle.putBoolean(ARGS_IS_HANDLE_BIND_PROCESS, true)
            fragment.arguments = bundle
            fragment.setAuthorizationCallback(callback)
            return fragment
        }
    }

}
