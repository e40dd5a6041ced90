/*
 * Single entry point for account network calls: an enum singleton implementing IAccountDataSource
 * that delegates each call to an AccountDataSourceImpl created on first use. Only getUserInfo adds
 * logic of its own. It fills the fetched user with the stored access token and, when a user was
 * already stored, carries over that user's login type and saves the result.
 */
package com.xd.intl.account.impl;

import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.CodeSendResult;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.RefreshToken;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.entity.VerificationReqParam;
import com.xd.intl.account.model.AccountDataSourceImpl;
import com.xd.intl.account.model.IAccountDataSource;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.XDLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.Map;

/**
 * 账号逻辑组件调用入口类
 */
public enum TDSGlobalAccountComponent implements IAccountDataSource {

    INSTANCE;

    /**
     * Created on first use by getAccountDataSourceImpl and reused for the enum's lifetime.
     */
    private IAccountDataSource mAccountDataSource;

    @Override
    public Observable<XDGUser> getUserInfo() {
        XDGUser preUser = null;
        try {
            preUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        } catch (IllegalArgumentException e) {
            XDLogger.e(e.getMessage());
        }
        // A final copy is needed so the anonymous Function below can capture it.
        final XDGUser previousUser = preUser;
        return getAccountDataSourceImpl().getUserInfo().flatMap(new Function<XDGUser, ObservableSource<? extends XDGUser>>() {
            @Override
            public ObservableSource<? extends XDGUser> apply(XDGUser tempResultUser) {
                //补全当前的 access token
                if (GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) {
                    tempResultUser.setAccessToken(GlobalUserStore.INSTANCE.getCurrentAccessToken());
                }
                //沿用之前用户的登录类型并保存
                if (previousUser != null) {
                    tempResultUser.setLoginType(previousUser.getLoginType());
                    // -100 gets no entry name; any other type is mapped to its entry name.
                    if (tempResultUser.getLoginType() != -100) {
                        tempResultUser.setLoginTypeEntryName(LoginEntriesHelper.getLoginEntryTypeByType(tempResultUser.getLoginType()).getName());
                    }
                    GlobalUserStore.INSTANCE.saveXDUser(tempResultUser);
                }
                return Observable.just(tempResultUser);
            }
        });
    }

    @Override
    public Observable<XDAccessToken> signIn(SignInToken token, String eventSessionId) {
        return getAccountDataSourceImpl().signIn(token, eventSessionId);
    }

    @Override
    public Observable<BindStatusBean> bind(SignInToken token) {
        return getAccountDataSourceImpl().bind(token);
    }

    @Override
    public Observable<BindStatusBean> unBind(UnbindTypeBean result) {
        return getAccountDataSourceImpl().unBind(result);
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        return getAccountDataSourceImpl().getBindAccountStatus();
    }

    @Override
    public Observable<TapSessionToken> connectTDSServer() {
        return getAccountDataSourceImpl().connectTDSServer();
    }

    @Override
    public Observable<RefreshToken> refreshToken() {
        return getAccountDataSourceImpl().refreshToken();
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode(VerificationReqParam reqBody, Map<String, Object> params) {
        return getAccountDataSourceImpl().sendVerificationCode(reqBody, params);
    }

    @Override
    public Observable<CodeSendResult> sendVerificationCode4BindProcess(Map<String, Object> params) {
        return getAccountDataSourceImpl().sendVerificationCode4BindProcess(params);
    }

    @Override
    public Observable<Boolean> cancelDeleteAccount() {
        return getAccountDataSourceImpl().cancelDeleteAccount();
    }

    private IAccountDataSource getAccountDataSourceImpl() {
        if (mAccountDataSource == null) {
            mAccountDataSource = new AccountDataSourceImpl();
        }
        return mAccountDataSource;
    }
}
