/*
 * Single entry point for account work. init builds the remote data source for the configured host
 * and the local preference store, and the other data methods first run checkInit, then delegate to
 * one of the two. login chains the sign-in request, saving the returned access token and fetching
 * the profile. It runs on the io scheduler and delivers the user to the callback on the main
 * thread. getUserInfo adds the stored access token and the cached login type to the fetched
 * profile, and saves it before emitting it.
 */
package com.tds.xdg.account;

import com.google.gson.JsonObject;
import com.taptap.reactor.Observable;
import com.taptap.reactor.functions.Func1;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.tds.xdg.account.bean.BindStatusBean;
import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.account.model.AccountDataSourceImpl;
import com.tds.xdg.account.model.AccountPreferenceImpl;
import com.tds.xdg.account.model.IAccountDataSource;
import com.tds.xdg.account.model.IAccountPreference;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.async.AbstractSubscriber;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.entity.Token;
import com.tds.xdg.architecture.utils.TDSLogger;

/**
 * An enum with one constant, so all callers share one instance.
 */
public enum TDSGlobalAccountComponent implements IAccountDataSource, IAccountPreference {

    INSTANCE;
    private ComponentConfig mConfig;
    /**
     * Set only by init; checkInit throws until then.
     */
    private boolean init;
    private IAccountDataSource mAccountDataSource;
    private IAccountPreference mAccountPreference;

    //初始化
    public void init(ComponentConfig config) {
        mConfig = config;
        mAccountDataSource = new AccountDataSourceImpl(config.host());
        mAccountPreference = new AccountPreferenceImpl();
        // The flag is set after both delegates exist; calling init again replaces both delegates.
        init = true;
    }

    public boolean initialized() {
        return init;

    }

    public ComponentConfig getComponentConfig() {
        return mConfig;
    }

    public void checkInit() {
        if (!init) {
            // Thrown as IllegalArgumentException, the type getUserInfo catches around its cache
            // read.
            throw new IllegalArgumentException("AccountComponent must be init!");
        }
    }


    @Override
    public void login(Token token, final CallbackStub<TDSGlobalUser> callback) {
        checkInit();
        // The token is saved before getUserInfo runs, because getUserInfo attaches
        // getAccessToken() to the fetched profile.
        mAccountDataSource.signIn(token)
                .flatMap(new Func1<TDSAccessToken, Observable<TDSGlobalUser>>() {
                    @Override
                    public Observable<TDSGlobalUser> call(final TDSAccessToken tokenResponseServerData1) {
                        //1.保存token
                        saveAccessToken(tokenResponseServerData1);
                        //2.获取用户信息
                        return getUserInfo();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<TDSGlobalUser>(callback));
    }

    @Override
    public void saveAccessToken(TDSAccessToken tdsAccessToken) {
        checkInit();
        mAccountPreference.saveAccessToken(tdsAccessToken);
    }

    @Override
    public TDSAccessToken getAccessToken() {
        checkInit();
        return mAccountPreference.getAccessToken();
    }

    @Override
    public void saveTDSUser(TDSGlobalUser tdsUser) {
        checkInit();
        mAccountPreference.saveTDSUser(tdsUser);
    }

    @Override
    public TDSGlobalUser getTDSUser() {
        checkInit();
        return mAccountPreference.getTDSUser();
    }

    @Override
    public void clearToken() {
        checkInit();
        mAccountPreference.clearToken();
    }


    @Override
    public Observable<TDSGlobalUser> getUserInfo() {
        checkInit();
        // Read when getUserInfo is called, before the request runs, so during login this is the
        // user saved earlier, not the profile about to be fetched.
        TDSGlobalUser refenceTDSGlobalUser = null;
        try {
            // 读取本地缓存的用户，用于保留登录方式
            refenceTDSGlobalUser = INSTANCE.getTDSUser();
        } catch (IllegalArgumentException e) {
            // A failed read is logged and treated as if no user were cached.
            TDSLogger.e(e.getMessage());
        }
        final TDSGlobalUser referenceTDSGlobalUser = refenceTDSGlobalUser;
        return mAccountDataSource.getUserInfo()
                .flatMap(new Func1<TDSGlobalUser, Observable<? extends TDSGlobalUser>>() {
                    @Override
                    public Observable<? extends TDSGlobalUser> call(final TDSGlobalUser profileResponseSlaverData) {
                        // Without a stored token, the profile is saved exactly as returned. Right
                        // after login, the token saved one step earlier is set, and a cached user
                        // with login type T passes T on to the new profile.
                        if (getAccessToken() != null) {
                            profileResponseSlaverData.setAccessToken(getAccessToken());
                            if (referenceTDSGlobalUser != null) {
                                profileResponseSlaverData.setLoginType(referenceTDSGlobalUser.getLoginType());
                            }
                        }
                        // Saved in both cases before it is emitted, so getTDSUser returns the
                        // newest profile.
                        saveTDSUser(profileResponseSlaverData);
                        return Observable.just(profileResponseSlaverData);
                    }
                });
    }

    @Override
    public Observable<TDSAccessToken> signIn(Token token) {
        checkInit();
        // Returns only the sign-in token; unlike login, it saves nothing and fetches no profile.
        return mAccountDataSource.signIn(token);
    }

    @Override
    public Observable<BindStatusBean> bind(Token token) {
        checkInit();
        return mAccountDataSource.bind(token);
    }

    @Override
    public Observable<BindStatusBean> unBind(int accountType) {
        checkInit();
        return mAccountDataSource.unBind(accountType);
    }

    @Override
    public Observable<JsonObject> getBindAccountStatus() {
        checkInit();
        return mAccountDataSource.getBindAccountStatus();
    }

}
