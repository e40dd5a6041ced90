/*
 * Runs a TapTap sign-in as an RxJava Single of UnionToken. authorize keeps the Single's emitter in
 * resultEmitter, and the TapTap login result callback later completes it with a TapUnionToken or
 * fails it with a LoginException. In the CN region it first marks LoginManager as pre-approved. It
 * then either shows a confirmation dialog before starting TapTap login or, when TapTap is not
 * installed and the phone-auth service reports ready, registers a phone-login hook. That hook runs
 * a one-key phone sign-in through the XDThirdLoginCN service and passes its outcome on to the
 * TapTap web login. releaseTapLogin removes the registered callbacks and clears the pre-approved
 * flag once a result arrives.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import com.taptap.sdk.AccessToken
import com.taptap.sdk.AccountGlobalError
import com.taptap.sdk.LoginManager
import com.taptap.sdk.TapLoginHelper
import com.taptap.sdk.TapPhoneLoginManager
import com.tds.common.isc.IscException
import com.tds.common.isc.IscServiceManager
import com.tds.common.utils.TapGameUtil
import com.xd.intl.account.callback.IGetOneKeySignInTokenCallback
import com.xd.intl.account.callback.SwitchType
import com.xd.intl.account.ui.TapTapSignInConfirmActivity
import com.xd.intl.account.ui.TapTapSignInConfirmDialogFragment
import com.xd.intl.account.utils.TapOneKeySignInHelper
import com.xd.intl.account.utils.TapSignInConfirmManager
import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.TapUnionToken
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess
import io.reactivex.Single
import io.reactivex.SingleEmitter

class TapTapPreApproveImpl : AuthTask {
    /**
     * Only one emitter is held; a later authorize call overwrites it, so callbacks still pending
     * deliver to the newest subscriber.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        return Single.create {
            resultEmitter = it
            // With no attached activity nothing else runs, and the Single neither succeeds nor
            // fails.
            fragment.activity?.let { activity ->
                if (XDConfigManager.getInstance().isRegionTypeCN()) {
                    // 需要判断是否接入手机号登录能力
                    LoginManager.getInstance().isPreApproved = true
                    TapOneKeySignInHelper.clearTapWebAuthCookie()
                    // In the phone-hook case there is no early return, so control falls through to
                    // startTapLogin below with the configured permission list; only the dialog
                    // branch returns.
                    if (!TapGameUtil.isTapTapInstalled(activity) && isAliPhoneAuthEnvAvailable()) {
                        if (isAliPhoneAuthEnvAvailable()) {
                            // The hook receives the permission array from TapPhoneLoginManager and
                            // starts the one-key phone sign-in with it.
                            TapPhoneLoginManager.getInstance()
                                .registerClientLoginCallback2 { permissionArray ->
                                    getAliPhoneAuthToken(activity, permissionArray)
                                }
                        }
                    } else {
                        val tapTapSignInConfirmDialogFragment =
                            TapTapSignInConfirmDialogFragment.newInstance(object :
                                TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {
                                // Starts TapTap login with the permissions picked in the dialog
                                // rather than the configured list.
                                override fun onOneKeySignIn(permissionArray: Array<String?>) {
                                    startTapLogin(
                                        activity,
                                        permissionArray
                                    )
                                }

                                // Cancelling the dialog fails the Single and undoes the
                                // pre-approved state, because no TapTap login was started.
                                override fun onSignInCancel() {
                                    resultEmitter?.safeOnError(LoginException.CancelException())
                                    releaseTapLogin()
                                }
                            })
                        if (!tapTapSignInConfirmDialogFragment.isAdded) {
                            tapTapSignInConfirmDialogFragment.show(
                                activity.fragmentManager,
                                "TapTapSignInConfirmDialogFragment"
                            )
                        }
                        // Returns so that the unconditional startTapLogin below does not also run
                        // while the dialog is open.
                        return@create
                    }
                }
                // Reached outside CN, and in CN after the phone hook was registered.
                startTapLogin(activity, TapOneKeySignInHelper.getXDConfigTapPermissionList())
            }
        }
    }

    private fun startTapLogin(activity: Activity, permissionArray: Array<String?>) {
        // The callback is registered before login starts so that the result has a receiver.
        TapLoginHelper.registerLoginCallback(generateTapLoginResultCallback())
        TapLoginHelper.startTapLogin(activity, *permissionArray)
    }

    private fun isAliPhoneAuthEnvAvailable(): Boolean {
        return try {
            // Any IscException from the cross-service call is treated as "not available".
            IscServiceManager.service("XDThirdLoginCN")
                .method("isEnvAvailable")
                .call() as Boolean
        } catch (e: IscException) {
            XDLogger.w("get ali phone auth current process available error: $e")
            false
        }
    }

    /**
     * Results arrive through TapLoginHelper callbacks rather than onActivityResult.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // no need to implement
    }

    private fun generateTapLoginResultCallback(): TapLoginHelper.TapLoginResultCallback {
        return object : TapLoginHelper.TapLoginResultCallback {
            override fun onLoginSuccess(tapAccessToken: AccessToken?) {
                // A disposed subscriber gets nothing, and this path returns without calling
                // releaseTapLogin.
                if (resultEmitter?.isDisposed == true) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    return
                }
                // kid and mac_key may be null when the token is null; the scope string is then
                // empty.
                resultEmitter?.safeOnSuccess(
                    TapUnionToken(
                        LoginEntryType.TAP_TAP.type,
                        tapAccessToken?.kid,
                        tapAccessToken?.mac_key,
                        convertTapAccessToken(
                            tapAccessToken
                        )
                    )
                )
                releaseTapLogin()
            }

            override fun onLoginCancel() {
                if (resultEmitter?.isDisposed == true) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    return
                }
                resultEmitter?.safeOnError(LoginException.CancelException())
                releaseTapLogin()
            }

            override fun onLoginError(accountGlobalError: AccountGlobalError?) {
                if (resultEmitter?.isDisposed == true) {
                    XDLogger.w("OtpLogin emitter is disposed")
                    return
                }
                resultEmitter?.safeOnError(
                    LoginException.ThirdPartyAuthException(
                        accountGlobalError?.toJsonString() ?: "unknown error"
                    )
                )
                releaseTapLogin()
            }
        }
    }

    /**
     * Undoes everything authorize and startTapLogin registered, including the pre-approved flag.
     */
    private fun releaseTapLogin() {
        TapLoginHelper.unregisterLoginCallback()
        TapPhoneLoginManager.getInstance().removeClientLoginCallback()
        LoginManager.getInstance().isPreApproved = false
    }

    private fun convertTapAccessToken(accessToken: AccessToken?): String {
        val builder = StringBuilder()
        // Joins scopes with commas: {"public_profile","user_friends"} gives
        // "public_profile,user_friends". A null token or an empty set gives "".
        accessToken?.scopeSet?.ifEmpty { null }?.forEachIndexed { i, it ->
            builder.append(it)
            if (i != accessToken.scopeSet.size - 1) {
                builder.append(",")
            }
        }
        return builder.toString()
    }

    private fun getAliPhoneAuthToken(activity: Activity, permissions: Array<String?>) {
        try {
            IscServiceManager.service("XDThirdLoginCN")
                .method("startAliOneKeySignIn")
                .call(activity, permissions, object : IGetOneKeySignInTokenCallback {
                    override fun onTokenResult(
                        token: String?,
                        extras: String?,
                        permissionsArray: Array<out String>?
                    ) {
                        continueWebLogin(activity, token, null, extras, permissions)
                    }

                    override fun onLoginCancel() {
                        TapPhoneLoginManager.getInstance().phoneLoginCallback2?.cancelLogin()
                    }

                    override fun onLoginSwitch(switchType: SwitchType) {
                        // A switch carries no extras or permissions, so continueWebLogin later
                        // passes an empty permission array.
                        continueWebLogin(activity, null, switchType, null, null)
                    }
                })
        } catch (e: IscException) {
            XDLogger.w("get ali phone auth token error: $e").also {
                // With no token and no switch type, this reaches the sign-in confirmation screen
                // branch.
                continueWebLogin(
                    activity,
                    null,
                    null,
                    extras = "get ali phone auth token error: $e",
                    permissions = null
                )
            }
        }
    }

    /**
     * Continues in the TapTap web login: with the phone token, with the chosen switch type,
     * or through the sign-in confirmation screen when neither is present.
     */
    private fun continueWebLogin(
        activity: Activity,
        token: String?,
        switchType: SwitchType?,
        extras: String?,
        permissions: Array<String?>?
    ) {
        // Null permissions become an empty array so they can be spread as varargs.
        val permissionsArray = permissions ?: arrayOf()
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.i(
                "onTokenResult: ${token?.let { "***" }}, onLoginSwitch: $switchType, extras: $extras, permissions: ${
                    permissions?.contentToString()
                }"
            )
        }
        if (!token.isNullOrEmpty()) {
            // Inside apply, continueWebLogin resolves to the phone callback's own method. If
            // phoneLoginCallback2 is null, nothing happens.
            TapPhoneLoginManager.getInstance().phoneLoginCallback2?.apply {
                LoginLogger.getInstance().continueTapTapWebLoginPage("sso_success", extras)
                // switchType is null on the token path from onTokenResult, so no switch type is
                // passed.
                continueWebLogin(token, switchType?.type, *permissionsArray)
            }
        } else if (switchType == null) {
            // The listener is registered before the confirmation activity starts, so the screen
            // can find it.
            TapSignInConfirmManager.getInstance()
                .registerSignInConfirmListener(object :
                    TapTapSignInConfirmDialogFragment.ITapSignInConfirmListener {
                    // Continues the web login with no token and the permissions chosen on the
                    // screen, logged as "sso_fail".
                    override fun onOneKeySignIn(permissionArray: Array<String?>) {
                        TapPhoneLoginManager.getInstance().phoneLoginCallback2?.apply {
                            val logLabel = "sso_fail"
                            LoginLogger.getInstance().continueTapTapWebLoginPage(logLabel, extras)
                            continueWebLogin(null, null, *permissionArray)
                        }
                        // The listener is removed even when phoneLoginCallback2 is null.
                        TapSignInConfirmManager.getInstance().removeSignInConfirmListener()
                    }

                    override fun onSignInCancel() {
                        // Cancelling on the screen cancels the phone login, and the listener is
                        // then removed.
                        TapPhoneLoginManager.getInstance().phoneLoginCallback2?.cancelLogin()
                        TapSignInConfirmManager.getInstance().removeSignInConfirmListener()
                    }
                }).also {
                    activity.startActivity(Intent(activity, TapTapSignInConfirmActivity::class.java))
                }
        } else {
            TapPhoneLoginManager.getInstance().phoneLoginCallback2?.apply {
                // Any switch type other than phone or email is logged as "sso_fail".
                val logLabel = when (switchType) {
                    is SwitchType.Switch2Phone -> "sso_phone"
                    is SwitchType.Switch2Email -> "sso_email"
                    else -> "sso_fail"
                }
                LoginLogger.getInstance().continueTapTapWebLoginPage(logLabel, extras)
                continueWebLogin(null, switchType.type, *permissionsArray)
            }
        }
    }
}
