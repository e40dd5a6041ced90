/*
 * Retrofit declarations of the account endpoints. The paths begin with "/", so Retrofit resolves
 * them against the host of the base URL that Api sets and ignores any path the base URL has. Each
 * call returns an Observable of the parsed response.
 */
package com.xd.intl.account.service;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.CodeSendResult;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.RefreshToken;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.entity.VerificationReqParam;
import com.xd.intl.account.v2.bean.WebSessionCode;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The account endpoints of the SDK server.
 */
public interface AccountApi {
    /**
     * The provider token is the body; eventSessionId goes in the query string.
     */
    @POST("/api/login/v1/union")
    Observable<XDAccessToken> signIn(@Body SignInToken token, @Query("eventSessionId") String eventSessionId);

    @GET("/api/account/v1/info")
    Observable<XDGUser> getUserInfo();

    @POST("/api/account/v1/bind")
    Observable<BindStatusBean> bind(@Body SignInToken token);

    /**
     * Takes a loose map body; AccountApiManager fills it with the keys type, token and secret.
     */
    @POST("/api/account/v1/bind/union")
    Observable<BindStatusBean> unionBind(@Body Map<String, Object> unionToken);

    @POST("/api/account/v1/unbind")
    Observable<BindStatusBean> unBind(@Body UnbindTypeBean type);

    @GET("/api/account/v1/bind/list")
    Observable<List<BindItemBean>> getBindList();

    @GET("/api/login/v1/syncTDSUser")
    Observable<TapSessionToken> connectTDSServer();

    /**
     * Posts no body; the request carries only what the shared client adds.
     */
    @POST("/api/login/v1/refreshToken")
    Observable<RefreshToken> refreshToken();

    /**
     * The login code send has a body and a free query map; the bind variant below sends only the
     * map.
     */
    @POST("/api/login/v1/code/send")
    Observable<CodeSendResult> sendVerificationCode(@Body VerificationReqParam reqBody, @QueryMap Map<String, Object> params);

    @POST("/api/account/v1/bind/code/send")
    Observable<CodeSendResult> sendVerificationCode4Bind(@QueryMap Map<String, Object> params);

    /**
     * Emits the server's Boolean answer.
     */
    @POST("/api/account/v1/cancelDelete")
    Observable<Boolean> cancelDeleteAccount();

    /**
     * scope goes in the query string; AccountApiManager.applyCode calls this.
     */
    @POST("/api/account/v1/web/code")
    Observable<WebSessionCode> applyWebSessionCode(@Query("scope") String scope);
}
