/*
 * Contract for backend account access. login reports through a callback, while every other method
 * returns an observable that the caller must subscribe to.
 */
package com.tds.xdg.account.model;

import com.google.gson.JsonObject;
import com.taptap.reactor.Observable;
import com.tds.xdg.account.bean.BindStatusBean;
import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.entity.Token;

public interface IAccountDataSource {

    void login(Token token, CallbackStub<TDSGlobalUser> callback);

    Observable<TDSAccessToken> signIn(Token token);

    Observable<BindStatusBean> bind(Token token);

    /**
     * Takes a LoginEntry sign-in code rather than a Token.
     */
    Observable<BindStatusBean> unBind(int type);

    Observable<JsonObject> getBindAccountStatus();

    Observable<TDSGlobalUser> getUserInfo();

}
