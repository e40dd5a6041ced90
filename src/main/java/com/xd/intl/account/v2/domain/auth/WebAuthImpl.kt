/*
 * Runs a web sign-in in a separate activity and turns that activity's local broadcast into a
 * single token result. authorize listens on the entry's channel, then starts the page with its
 * address in the intent. The first event on the channel ends the Single with a token or a
 * LoginException.
 */
package com.xd.intl.account.v2.domain.auth

import android.app.Fragment
import android.content.Intent
import android.net.Uri
import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.model.LoginException
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.account.v2.ui.AppleAuthActivity
import com.xd.intl.account.v2.ui.BaseAuthActivity
import com.xd.intl.account.v2.ui.SteamAuthActivity
import com.xd.intl.common.entities.LoginEntryType
import com.xd.intl.common.net.HostManager
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Apple's and Steam's web sign-in: opens the entry's page and gives the token its callback
 * address brought back on the entry's channel.
 */
class WebAuthImpl(private val type: LoginEntryType) : AuthTask {

    override fun authorize(fragment: Fragment): Single<UnionToken> = Single.create<UnionToken> { emitter ->
        val isApple = type == LoginEntryType.APPLE
        val channel = if (isApple) AppleAuthActivity.APPLE_AUTH_BROADCAST_NAME else SteamAuthActivity.STEAM_AUTH_BROADCAST_NAME
        val manager = SimpleLocalBroadcastManager.getBroadCastManager(channel)
        // The listener is registered before the page starts, so no event can arrive before it; it
        // unregisters on the first event, so each authorize takes only one answer.
        manager.registerReceiver { eventCode, param ->
            manager.unRegisterReceiver()
            when (eventCode) {
                // APPLE gives its token and its code, which fills the secret; the other entry
                // gives only its token.
                BaseAuthActivity.ACTION_WEB_AUTH_SUCCESS -> emitter.onSuccess(
                    if (isApple) UnionToken(type.type, param[AppleAuthActivity.APPLE_AUTH_TOKEN] as String?,
                        param[AppleAuthActivity.APPLE_AUTH_CODE] as String?)
                    else UnionToken(type.type, param[SteamAuthActivity.KEY_TOKEN] as String?)
                )
                // Cancel becomes CancelException; any other event code is a provider failure
                // carrying the broadcast's "reason" value, or null.
                BaseAuthActivity.ACTION_WEB_AUTH_CANCEL -> emitter.onError(LoginException.CancelException())
                else -> emitter.onError(LoginException.ThirdPartyAuthException(param["reason"] as String?))
            }
        }
        // The host goes through HostManager's replacement; only the non-APPLE path gets a
        // redirect_uri, encoded by Uri.encode so the callback address stays one query value.
        val url = HostManager.getReplacedHost(AUTH_HOST) + if (isApple) APPLE_AUTH_PATH
        else STEAM_AUTH_PATH + "?redirect_uri=" + Uri.encode(SteamAuthActivity.STEAM_AUTH_CALLBACK_URL)
        fragment.startActivity(
            Intent(fragment.activity, if (isApple) AppleAuthActivity::class.java else SteamAuthActivity::class.java)
                .putExtra(BaseAuthActivity.EXTRA_BUNDLE_URL, url)
        )
    }.subscribeOn(AndroidSchedulers.mainThread())

    /**
     * Empty: the result comes back by broadcast, not through activity results.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    companion object {
        private const val AUTH_HOST = "https://api.publisher.example"
        private const val STEAM_AUTH_PATH = "/v1/auth/steam"
        private const val APPLE_AUTH_PATH = "/v1/auth/apple/web"
    }
}
