/*
 * Implements IAccountDataSource by passing each call unchanged to the matching AccountApi
 * endpoint. Nothing is mapped, cached or moved to another thread here, so callers choose
 * schedulers and subscribe to the Observables themselves. Errors come straight from the service
 * call.
 */
package com.xd.intl.account.model;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.CodeSendResult;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.RefreshToken;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.entity.VerificationReqParam;
import com.xd.intl.account.service.AccountApi;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.net.Api;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The account requests, sent to the SDK server with its common parameters and the user's
 * signature.
 */
public class AccountDataSourceImpl implements IAccountDataSource {

    /**
     * Looks the service up on every call rather than keeping it, so each request uses whatever
     * instance Api's getXDBizService returns at that moment.
     */
    private AccountApi api() {
        return Api.getInstance().getXDBizService(AccountApi.class);
    }

    @Override
    public Observable<XDGUser> getUserInfo() {
        return api().getUserInfo();
    }

    @Override
    public Observable<XDAccessToken> signIn(SignInToken token, String eventSessionId) {
        // eventSessionId is sent beside the token, as a query parameter; Retrofit leaves out a
        // @Query value that is null.
        return api().signIn(token, eventSessionId);
    }

    @Override
    public Observable<BindStatusBean> bind(SignInToken token) {
        return api().bind(token);
    }

    @Override
    public Observable<BindStatusBean> unBind(UnbindTypeBean result) {
        return api().unBind(result);
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        // The names differ on the two sides: getBindAccountStatus is served by the GET of the bind
        // list.
        return api().getBindList();
    }

    @Override
    public Observable<TapSessionToken> connectTDSServer() {
        return api().connectTDSServer();
    }

    @Override
    public Observable<RefreshToken> refreshToken() {
        return api().refreshToken();
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode(VerificationReqParam reqBody, Map<String, Object> params) {
        // reqBody becomes the request body and each params entry a query parameter, as AccountApi
        // declares.
        return api().sendVerificationCode(reqBody, params);
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode4BindProcess(Map<String, Object> params) {
        // The bind variant sends only query parameters, with no body.
        return api().sendVerificationCode4Bind(params);
    }

    @Override
    public Observable<Boolean> cancelDeleteAccount() {
        return api().cancelDeleteAccount();
    }
}
