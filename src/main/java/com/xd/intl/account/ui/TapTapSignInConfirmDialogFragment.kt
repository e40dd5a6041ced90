/*
 * Shows a dialog that asks the user to accept a service agreement and choose permission scopes
 * before a one-key sign-in, then reports the choice through ITapSignInConfirmListener. initView
 * wires the close, sign-in and agreement controls, fills the title, and builds one row per
 * displayable scope from TapOneKeySignInHelper. Each row toggles the matching
 * PermissionScopeConfig, so the list kept in permissionScopeConfigList already holds the user's
 * choices when sign-in is pressed. Sign-in with the agreement unchecked opens a second dialog
 * whose confirm button signs in anyway. Every exit path that closes this dialog either reports
 * cancel or passes the selected permission keys.
 */
package com.xd.intl.account.ui

import android.content.res.Configuration
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xd.intl.account.R
import com.xd.intl.account.utils.PermissionScopeConfig
import com.xd.intl.account.utils.TapOneKeySignInHelper
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.tds.xdg.architecture.utils.AppUtils
import com.xd.intl.common.utils.CheckClickHelper
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.UIUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.widget.WebViewDialogFragment
import com.xd.intl.common.widget.XDCommonDialog
import java.util.Locale
import kotlin.ranges.coerceAtMost
import kotlin.text.indexOf

class TapTapSignInConfirmDialogFragment : BaseDialogFragment() {

    /**
     * Pixel sizes are converted lazily on first access, so they are only read once a
     * context-backed conversion is used from setupDialogSize.
     */
    private val mCommonDialogWidth by lazy {
        UIUtils.dp2px(335f)
    }

    private val mCommonDialogHeight by lazy {
        UIUtils.dp2px(288f)
    }

    /**
     * Padding on both sides, which is why the single-side value is doubled.
     */
    private val mDialogHorizontalPaddingSize by lazy {
        UIUtils.dp2px(20f) * 2
    }

    private val mDialogVerticalPaddingSize by lazy {
        UIUtils.dp2px(36f) * 2
    }

    private var confirmSignInListener: ITapSignInConfirmListener? = null

    private var ivAgreementCheckBox: ImageView? = null

    private var tvPermissionTitle: TextView? = null

    private var llPermissionContainer: LinearLayout? = null

    /**
     * Holds every config returned by the helper, including ones with no visible row, so their
     * preset selection still reaches the listener.
     */
    private var permissionScopeConfigList: List<PermissionScopeConfig>? = null

    companion object {

        const val TAG = "TapTapSignInConfirmDialogFragment"

        private const val AGREEMENT_TITLE = ""

        private const val AGREEMENT_URL = "https://developer.taptap.cn/docs/user-licence-service-agreement/"

        @JvmStatic
        fun newInstance(listener: ITapSignInConfirmListener?): TapTapSignInConfirmDialogFragment {
            val fragment = TapTapSignInConfirmDialogFragment()
            fragment.confirmSignInListener = listener
            return fragment
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.xd_acc_dialog_taptap_sign_in_confirm
    }

    override fun onDialogBackPressed() {
        // Cancel is reported before the base class handles the back press, so the listener hears
        // it even when the dialog closes.
        confirmSignInListener?.onSignInCancel()
        super.onDialogBackPressed()
    }

    override fun initView(view: View) {
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            confirmSignInListener?.onSignInCancel()
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tv_one_key_sign_in_button).run {
            setOnClickListener {
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return@setOnClickListener
                }
                oneKeySignIn()
            }
        }
        // The whole agreement row toggles the checkbox; the checkbox field is assigned just below,
        // which is fine because the click can only happen after initView returns.
        view.findViewById<LinearLayout>(R.id.ll_agreement_container).setOnClickListener {
            ivAgreementCheckBox?.isSelected = !(ivAgreementCheckBox?.isSelected ?: false)
        }
        ivAgreementCheckBox = view.findViewById(R.id.iv_agreement_checkbox)

        view.findViewById<TextView>(R.id.tv_tap_agreement).setOnClickListener {
            if (CheckClickHelper.antiShakeClickWithTips()) {
                return@setOnClickListener
            }
            // The agreement link opens in a separate web dialog and leaves this dialog and the
            // checkbox state unchanged.
            val webViewDialogFragment = WebViewDialogFragment.newInstance(
                AGREEMENT_TITLE, AGREEMENT_URL
            )
            if (!webViewDialogFragment.isAdded) {
                webViewDialogFragment.show(activity.fragmentManager, WebViewDialogFragment.TAG)
            }
        }

        llPermissionContainer = view.findViewById(R.id.ll_permission_container)
        tvPermissionTitle = view.findViewById(R.id.tv_permission_title)
        // Falls back to the app name when no game name is configured
        val gameName = XDConfigManager.getInstance().xdConfig?.let {
            it.gameName?.takeIf { name -> name.isNotEmpty() }
        } ?: AppUtils.getAppName(activity) ?: ""
        setPermissionScopeTitle(gameName)

        setupPermissionScope()

        LoginLogger.getInstance().taptapAuthorizeConfirmPage()
    }

    /**
     * Width is capped at the screen width minus side padding, for example 670 px against a 720 px
     * screen less 80 px gives 640 px.
     */
    override fun setupDialogSize(width: Int, height: Int) {
        val dialogWidth = mCommonDialogWidth.coerceAtMost(
            Res.getScreenWidth(activity) - mDialogHorizontalPaddingSize
        )
        val dialogHeight =
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val screenHeight = Res.getScreenHeight(activity) - mDialogVerticalPaddingSize
                if (mCommonDialogHeight > screenHeight) {
                    screenHeight
                } else {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                }
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
        super.setupDialogSize(dialogWidth, dialogHeight)
    }

    private fun setPermissionScopeTitle(gameName: String) {
        tvPermissionTitle?.let { textView ->
            val title = String.format(
                Locale.US, activity.getString(
                    R.string.xd_acc_one_key_sign_in_permission_scope_title
                ), gameName
            )
            val spanTitle = SpannableString(title)
            // Only the first occurrence of the name is styled; an empty name gives index 0 and end
            // 0, which fails the end check, so no span is added.
            val gameNameIndex = title.indexOf(gameName)
            val gameNameLength = gameName.length
            val endIndex = gameNameIndex + gameNameLength
            if (gameNameIndex >= 0 && endIndex >= 0 && endIndex > gameNameIndex) {
                spanTitle.setSpan(
                    ForegroundColorSpan(0xFF_00_00_00.toInt()),
                    gameNameIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spanTitle.setSpan(
                    StyleSpan(Typeface.BOLD),
                    gameNameIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            textView.text = spanTitle
        }
    }

    private fun setupPermissionScope() {
        // run returns the list itself, so even an empty list is stored, and only configs flagged
        // for display get a row.
        permissionScopeConfigList = TapOneKeySignInHelper.getPermissionScopeConfigList()?.run {
            if (isNotEmpty()) {
                forEach { permissionScopeConfig ->
                    if (permissionScopeConfig.isSupportShowDescription) {
                        llPermissionContainer?.addView(
                            generateScopeItemView(permissionScopeConfig)
                        )
                    }
                }
            }
            this
        }
    }

    /**
     * Rows are inflated with the container as parent for layout parameters but not attached; the
     * caller adds them.
     */
    private fun generateScopeItemView(
        permissionScopeConfig: PermissionScopeConfig
    ): View {
        val scopeView = LayoutInflater.from(activity).inflate(
            R.layout.xd_acc_item_permission_scope, llPermissionContainer, false
        )
        val checkBox = scopeView.findViewById<ImageView>(R.id.iv_item_permission_checkbox)
        val tvScopeDetail = scopeView.findViewById<TextView>(R.id.tv_item_permission_scope_detail)
        tvScopeDetail.text = permissionScopeConfig.permissionDescription ?: ""
        // A disabled row keeps the checkbox's default selection, and its click handler below
        // ignores taps, so its config's selection never changes here.
        if (permissionScopeConfig.isEnable) {
            checkBox.isEnabled = true
            checkBox.isSelected = permissionScopeConfig.isSelected
        } else {
            checkBox.isEnabled = false
        }
        scopeView.setOnClickListener {
            if (permissionScopeConfig.isEnable) {
                val selected = !checkBox.isSelected
                checkBox.isSelected = selected
                // Writing back to the shared config object is what lets oneKeySignIn read the
                // choice without querying the views.
                permissionScopeConfig.isSelected = selected
            }
        }
        return scopeView
    }

    private fun oneKeySignIn() {
        // Only an existing, unselected checkbox stops the sign-in and shows the agreement prompt
        // instead.
        if (ivAgreementCheckBox?.isSelected == false) {
            showUncheckAgreementTips()
            return
        }
        // Keys of all selected configs are sent, including hidden ones; when the list is null the
        // listener is skipped but the dialog still closes.
        permissionScopeConfigList?.filter { it.isSelected }?.map { it.permissionKey }?.toTypedArray()
            ?.let {
                confirmSignInListener?.onOneKeySignIn(it)
            }
        dismissAllowingStateLoss()
    }

    private fun showUncheckAgreementTips() {
        val tips = "进入下一步前，请仔细阅读并同意《TapTap用户授权服务协议》"
        val protocolUserLicense = "《TapTap用户授权服务协议》"
        // The clickable range is found by searching the phrase in the prompt text, so both strings
        // must stay in sync.
        val licenseServerIndex = tips.indexOf(protocolUserLicense)
        val spanContent = SpannableString(tips)
        // setSpan throws when the range is invalid, and the catch lets the prompt still show as
        // plain text.
        try {
            spanContent.setSpan(
                object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = activity.resources.getColor(com.xd.intl.common.R.color.xdg_color_15c5ce)
                        ds.isUnderlineText = false
                    }

                    override fun onClick(v: View) {
                        val webViewDialogFragment = WebViewDialogFragment.newInstance(
                            AGREEMENT_TITLE, AGREEMENT_URL
                        )
                        if (!webViewDialogFragment.isAdded) {
                            webViewDialogFragment.show(
                                activity.fragmentManager, WebViewDialogFragment.TAG
                            )
                        }
                    }
                }, licenseServerIndex, licenseServerIndex + protocolUserLicense.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val commonDialog = XDCommonDialog.newInstance(
            "服务协议与隐私政策", spanContent, false,
            "", "同意并继续", null, null
        ) {
            permissionScopeConfigList?.filter { it.isSelected }?.map { it.permissionKey }
                ?.toTypedArray()?.let {
                    confirmSignInListener?.onOneKeySignIn(it)
                }
            dismissAllowingStateLoss()
            false
        }
        commonDialog.show(activity.fragmentManager, "XDCommonDialog")
    }

    /**
     * onOneKeySignIn receives the selected permission keys, possibly an empty array;
     * onSignInCancel is sent from the close button and back press.
     */
    interface ITapSignInConfirmListener {
        fun onOneKeySignIn(permissionArray: Array<String?>)

        fun onSignInCancel()
    }

}
