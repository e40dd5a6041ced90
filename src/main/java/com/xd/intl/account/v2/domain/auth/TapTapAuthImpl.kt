/*
 * Runs a TapTap login as an RxJava Single that yields a UnionToken. authorize stores the emitter
 * in a field, registers a result callback with TapLoginHelper and starts the login. That callback
 * later completes the stored emitter with a TapUnionToken or a LoginException, then calls
 * releaseTapLogin to unregister callbacks and reset the pre-approved flag. In the CN region, when
 * the XDThirdLoginCN service reports its environment as available, a phone-login callback is also
 * registered. It hands off to Ali one-key sign-in over the ISC service bus, whose outcome is
 * passed back to TapTap through continueWebLogin.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Activity
import android.app.Fragment
import android.content.Context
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
import com.xd.intl.account.utils.TapOneKeySignInHelper
import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.TapUnionToken
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.tracker.aliyun.LoginLogger
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.safeOnError
import com.xd.intl.common.utils.safeOnSuccess
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger

import io.reactivex.Single
import io.reactivex.SingleEmitter

class TapTapAuthImpl : AuthTask {

    /**
     * Shared between authorize and the login callback. Each new subscription overwrites it, so
     * only the most recent emitter receives a result.
     */
    private var resultEmitter: SingleEmitter<UnionToken>? = null

    override fun authorize(fragment: Fragment): Single<UnionToken> {
        // Nothing is registered or started until the Single is subscribed.
        return Single.create { emitter ->
            resultEmitter = emitter
            // Cleared here before login and again in releaseTapLogin.
            LoginManager.getInstance().isPreApproved = false
            // All work needs an attached activity. With a null activity, no callback is registered
            // and no login is started.
            fragment.activity?.let { activity ->
                // 注册云效认证失败后页面跳转登录接口
                registerAliAuthFallbackLoginCallback(activity)
                // 登录前清理一下cookie
                clearTapWebAuthCookie(activity)
                // 注册登录回调
                TapLoginHelper.registerLoginCallback(generateTapLoginResultCallback())
                // 发起登录请求
                val permissions = TapOneKeySignInHelper.getXDConfigTapPermissionList()
                // The configured permission list is spread as varargs.
                TapLoginHelper.startTapLogin(activity, *permissions)
            }
        }
    }

    /**
     * Results arrive through the callback registered in authorize, not through onActivityResult.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 无需处理 onActivityResult回调
    }

    private fun clearTapWebAuthCookie(context: Context) {
        // The cookie is cleared only in the CN region and only when the TapTap app is not
        // installed on the device.
        if (XDConfigManager.getInstance().isRegionTypeCN() && !TapGameUtil.isTapTapInstalled(context)) {
            TapOneKeySignInHelper.clearTapWebAuthCookie()
        }
    }

    private fun registerAliAuthFallbackLoginCallback(activity: Activity) {
        // 国内 && 当前进程支持阿里云认证
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // The ISC call returns an untyped value that is cast to Boolean. An IscException
            // counts as false, so no fallback callback is registered.
            val isAliCurrentProcessAvailable = try {
                IscServiceManager.service("XDThirdLoginCN")
                    .method("isEnvAvailable")
                    .call() as Boolean
            } catch (e: IscException) {
                XDLogger.w("get ali phone auth current process available error: $e")
                false
            }
            // The registered callback captures this activity and launches the Ali fallback with
            // the permissions it receives.
            if (isAliCurrentProcessAvailable) {
                // 注册云效认证失败后页面跳转登录接口
                TapPhoneLoginManager.getInstance().registerClientLoginCallback2 { permissions ->
                    startAliAuthFallbackLogin(activity, permissions)
                }
            }
        }
    }

    private fun generateTapLoginResultCallback(): TapLoginHelper.TapLoginResultCallback {
        return object : TapLoginHelper.TapLoginResultCallback {
            /**
             * Because run is inline, the return below leaves onLoginSuccess itself. This means
             * releaseTapLogin is skipped when the emitter is disposed; the same holds in the other
             * two callbacks.
             */
            override fun onLoginSuccess(tapAccessToken: AccessToken?) {
                resultEmitter?.run {
                    if (isDisposed) {
                        XDLogger.w("OtpLogin emitter is disposed")
                        return
                    }
                    // kid and mac_key may be null if the token is null. The scopes are joined into
                    // a single string.
                    safeOnSuccess(TapUnionToken(
                        LoginEntryType.TAP_TAP.type,
                        tapAccessToken?.kid,
                        tapAccessToken?.mac_key,
                        convertTapAccessToken(tapAccessToken)
                    ))
                }
                // Runs after delivery so the callbacks and the pre-approved flag do not outlive
                // this login.
                releaseTapLogin()
            }

            override fun onLoginCancel() {
                resultEmitter?.run {
                    if (isDisposed) {
                        XDLogger.w("OtpLogin emitter is disposed")
                        return
                    }
                    // A user cancel becomes CancelException, letting callers tell it apart from a
                    // real failure.
                    safeOnError(LoginException.CancelException())
                }
                releaseTapLogin()
            }

            override fun onLoginError(accountGlobalError: AccountGlobalError?) {
                resultEmitter?.run {
                    if (isDisposed) {
                        XDLogger.w("OtpLogin emitter is disposed")
                        return
                    }
                    // The SDK error is passed on as its JSON string, or as "unknown error" when it
                    // is null.
                    safeOnError(LoginException.ThirdPartyAuthException(accountGlobalError?.toJsonString() ?: "unknown error"))
                }
                releaseTapLogin()
            }
        }
    }

    /**
     * Undoes the registrations made during authorize. The phone callback is removed even if none
     * was registered.
     */
    private fun releaseTapLogin() {
        TapLoginHelper.unregisterLoginCallback()
        TapPhoneLoginManager.getInstance().removeClientLoginCallback()
        LoginManager.getInstance().isPreApproved = false
    }

    /**
     * Joins the scopes with commas but adds none after the last one. For example, scopes a and b
     * give "a,b", while a null token or an empty set gives "".
     */
    private fun convertTapAccessToken(accessToken: AccessToken?): String {
        return StringBuilder().apply {
            accessToken?.scopeSet?.takeIf { it.isNotEmpty() }?.let {
                it.forEachIndexed { index, scope ->
                    append(scope)
                    if (index != accessToken.scopeSet.size - 1) {
                        append(",")
                    }
                }
            }
        }.toString()
    }

    /**
     * Each outcome is routed into continueWebLogin. A token is sent with the original permissions,
     * and a switch is sent with its type and no permissions. A cancel stops the phone login
     * instead. An ISC failure sends its message as extras with no token, which is logged as
     * sso_fail.
     */
    private fun startAliAuthFallbackLogin(activity: Activity, permissions: Array<String>) {
        try {
            IscServiceManager.service("XDThirdLoginCN")
                .method("startAliOneKeySignIn")
                .call(activity, permissions, object : IGetOneKeySignInTokenCallback {
                    override fun onTokenResult(token: String?, extras: String?, permissionsArray: Array<out String>?) {
                        // The permissions from the fallback request are forwarded, not the
                        // permissionsArray supplied to this callback.
                        continueWebLogin(token, null, extras, permissions)
                    }

                    override fun onLoginCancel() {
                        TapPhoneLoginManager.getInstance().phoneLoginCallback2?.cancelLogin()
                    }

                    override fun onLoginSwitch(switchType: SwitchType) {
                        continueWebLogin(null, switchType, null, null)
                    }
                })
        } catch (e: IscException) {
            val message = "get ali phone auth token error: $e"
            XDLogger.w(message)
            continueWebLogin(null, null, message, null)
        }
    }

    /**
     * Both branches do nothing when no phone login callback is set.
     */
    private fun continueWebLogin(token: String?, switchTyp: SwitchType?, extras: String?, permissions: Array<out String>?) {
        if (EnvHelper.isLogDebuggable()) {
            // token 不写入日志，仅标记是否存在
            XDLogger.i("onTokenResult: ${token?.let { "***" }}, onLoginSwitch: $switchTyp, extras: $extras, permissions: ${permissions?.contentToString()}")
        }
        // A non-empty token is logged as sso_success. Otherwise Switch2Phone maps to sso_phone and
        // Switch2Email to sso_email, while null or any other type maps to sso_fail.
        if (!token.isNullOrEmpty()) {
            TapPhoneLoginManager.getInstance().phoneLoginCallback2?.let {
                LoginLogger.getInstance().continueTapTapWebLoginPage("sso_success", extras)
                // Null permissions become an empty vararg list.
                it.continueWebLogin(token, switchTyp?.type, *(permissions ?: arrayOf()))
            }
        } else {
            TapPhoneLoginManager.getInstance().phoneLoginCallback2?.let {
                val result = when (switchTyp) {
                    is SwitchType.Switch2Phone -> "sso_phone"
                    is SwitchType.Switch2Email -> "sso_email"
                    else -> "sso_fail"
                }
                LoginLogger.getInstance().continueTapTapWebLoginPage(result, extras)
                it.continueWebLogin(null, switchTyp?.type, *(permissions ?: arrayOf()))
            }
        }
    }
}
