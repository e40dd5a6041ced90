package com.xd.intl.account.v2.model

import com.xd.intl.account.entity.TapSessionToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.utils.TapSDKHelper
import com.xd.intl.common.utils.XDLogger

import io.reactivex.Single

/**
 * Creates the TDS user from the session token when it does not match the given user,
 * and always resolves to [xdgUser], even if that step fails.
 */
fun Single<TapSessionToken>.mapToXDGUser(xdgUser : XDGUser): Single<XDGUser> {

    // Only when the TDS user class exists and its id differs from the given user is the session
    // token used at all.
    return if (TapSDKHelper.hasTDSUserClz() && !TapSDKHelper.userIdEqualsTDSUserId(xdgUser.id)) {

        this.flatMap {
            TapSDKHelper.createTDSUserWithSessionToken(it.sessionToken, xdgUser.id)
            // The result of creating the TDS user is ignored; the given user is always passed on.
            Single.just(xdgUser)
        }.onErrorResumeNext {
            XDLogger.w("check TDS user failed, onErrorResumeNext: ${it.message}")
            Single.just(xdgUser)
        }

    } else {
        Single.just(xdgUser)
    }
}
