package com.tds.xdg.account;

import com.google.gson.JsonObject;
import com.taptap.reactor.Observable;
import com.taptap.skynet.retrofit2.http.Body;
import com.taptap.skynet.retrofit2.http.GET;
import com.taptap.skynet.retrofit2.http.POST;
import com.taptap.skynet.retrofit2.http.Path;
import com.tds.xdg.account.bean.BindStatusBean;
import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.entity.FacebookToken;
import com.tds.xdg.architecture.entity.GoogleToken;
import com.tds.xdg.architecture.entity.LineToken;
import com.tds.xdg.architecture.entity.TapTapToken;
import com.tds.xdg.architecture.entity.TwitterToken;

/**
 * Endpoint paths are relative; the host comes from the data source that creates this service.
 */
public interface AccountService {

    /**
     * guest 登录
     */
    @POST("/api/v1/auth/guest")
    Observable<TDSAccessToken> guestSignIn();

    /**
     * taptap 登录
     *
     * @param taptapToken taptap token 对象
     * @apiNote 成功返回 {@link TDSAccessToken}
     */
    @POST("/api/v1/auth/taptap")
    Observable<TDSAccessToken> taptapSignIn(@Body final TapTapToken taptapToken);

    /**
     * line 登录
     *
     * @param line line token 对象
     * @apiNote 成功返回 {@link TDSAccessToken}
     */
    @POST("/api/v1/auth/line")
    Observable<TDSAccessToken> lineSignIn(@Body final LineToken line);

    /**
     * google 登录
     *
     * @param google google 登录令牌
     * @apiNote 成功返回 {@link TDSAccessToken}
     */
    @POST("/api/v1/auth/google")
    Observable<TDSAccessToken> googleSignIn(@Body final GoogleToken google);

    /**
     * facebook 登录
     *
     * @param facebook facebook 登录令牌
     * @apiNote 成功返回 {@link TDSAccessToken}
     */
    @POST("/api/v1/auth/facebook")
    Observable<TDSAccessToken> facebookSignIn(@Body final FacebookToken facebook);

    /**
     * twitter 登录
     *
     * @param twitter twitter 登录令牌
     * @apiNote 成功返回 {@link TDSAccessToken}
     */
    @POST("/api/v1/auth/twitter")
    Observable<TDSAccessToken> twitterSignIn(@Body final TwitterToken twitter);

    /**
     * 获取用户资料
     *
     * @return {@link TDSGlobalUser}
     */
    @GET("/api/v1/user/profile")
    Observable<TDSGlobalUser> getUserInfo();

    /**
     * 解绑
     *
     * @param provider 登录方式名称，填入路径
     */
    @POST("/api/v1/auth/{path}/unbind")
    Observable<BindStatusBean> unBind(@Path("path") String provider);

    /**
     * taptap 绑定
     */
    @POST("/api/v1/auth/taptap/bind")
    Observable<BindStatusBean> taptapBind(@Body TapTapToken taptapToken);

    /**
     * google 绑定
     */
    @POST("/api/v1/auth/google/bind")
    Observable<BindStatusBean> googleBind(@Body GoogleToken googleToken);

    /**
     * facebook 绑定
     */
    @POST("/api/v1/auth/facebook/bind")
    Observable<BindStatusBean> facebookBind(@Body FacebookToken facebookToken);

    /**
     * line 绑定
     */
    @POST("/api/v1/auth/line/bind")
    Observable<BindStatusBean> lineBind(@Body LineToken lineToken);

    /**
     * twitter 绑定
     */
    @POST("/api/v1/auth/twitter/bind")
    Observable<BindStatusBean> twitterBind(@Body TwitterToken twitterToken);

    /**
     * Returns raw JSON because the provider-to-status layout is not mapped to a bean.
     */
    @GET("/api/v1/auth/providers")
    Observable<JsonObject> getBindAccountStatus();

}
