/*
 * Contract for the account server calls, each returning an RxJava Observable.
 * AccountDataSourceImpl implements it by routing every call to AccountApi. Code that depends on
 * this interface can be given another implementation without changing its callers.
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
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The account server's requests.
 */
public interface IAccountDataSource {
    Observable<XDGUser> getUserInfo();

    /**
     * eventSessionId travels beside the token, not inside it.
     */
    Observable<XDAccessToken> signIn(SignInToken token, String eventSessionId);

    Observable<BindStatusBean> bind(SignInToken token);

    Observable<BindStatusBean> unBind(UnbindTypeBean result);

    Observable<List<BindItemBean>> getBindAccountStatus();

    Observable<TapSessionToken> connectTDSServer();

    Observable<RefreshToken> refreshToken();

    /**
     * reqBody is the request body; params holds extra query values.
     */
    Observable<CodeSendResult> sendVerificationCode(VerificationReqParam reqBody, Map<String, Object> params);

    /**
     * Takes no body, only query values.
     */
    Observable<CodeSendResult> sendVerificationCode4BindProcess(Map<String, Object> params);

    /**
     * Emits the server's Boolean answer.
     */
    Observable<Boolean> cancelDeleteAccount();
}
