/*
 * Gives the v2 screens two AccountApi calls that IAccountDataSource does not offer. unionBind
 * turns the UnionToken into a map body with the keys type, token and secret.
 */
package com.xd.intl.account.utils

import com.xd.intl.account.bean.BindStatusBean
import com.xd.intl.account.service.AccountApi
import com.xd.intl.account.v2.bean.WebSessionCode
import com.xd.intl.account.v2.domain.model.UnionToken
import com.xd.intl.common.net.Api

import io.reactivex.Observable

/**
 * The account server calls of the v2 screens.
 */
object AccountApiManager {

    /**
     * Resolved again on every call, as in AccountDataSourceImpl.
     */
    private fun api(): AccountApi = Api.getInstance().getXDBizService(AccountApi::class.java)

    /** A web session code of the signed-in user for the given scope. */
    fun applyCode(scope: String): Observable<WebSessionCode> = api().applyWebSessionCode(scope)

    /** Binds a provider's sign-in result (or an e-mail/phone code) to the signed-in user. */
    fun unionBind(unionToken: UnionToken): Observable<BindStatusBean> =
        api().unionBind(mapOf("type" to unionToken.type, "token" to unionToken.token, "secret" to unionToken.secret))
}
