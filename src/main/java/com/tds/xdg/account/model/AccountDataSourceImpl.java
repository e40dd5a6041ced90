/*
 * Talks to the account backend through a service proxy that Skynet builds for the given host. It
 * turns a platform Token into sign-in, bind or unbind requests and also reads the user and the
 * bind status. login chains signIn with a user-info request and copies the access token onto the
 * returned user. It runs that work on the io scheduler and delivers the result on the Android main
 * thread through an AbstractSubscriber that wraps the caller's callback. signIn, bind and unBind
 * switch on the LoginEntry sign-in code and cast the token to the class that matches that code.
 */
package com.tds.xdg.account.model;

import com.google.gson.JsonObject;
import com.taptap.reactor.Observable;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.skynet.Skynet;
import com.tds.xdg.account.AccountService;
import com.tds.xdg.account.bean.BindStatusBean;
import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.async.AbstractSubscriber;
import com.tds.xdg.architecture.entity.FacebookToken;
import com.tds.xdg.architecture.entity.GoogleToken;
import com.tds.xdg.architecture.entity.LineToken;
import com.tds.xdg.architecture.entity.LoginEntry;
import com.tds.xdg.architecture.entity.TapTapToken;
import com.tds.xdg.architecture.entity.Token;
import com.tds.xdg.architecture.entity.TwitterToken;

public class AccountDataSourceImpl implements IAccountDataSource{

    /**
     * Created once in the constructor and shared by every request method.
     */
    private AccountService mApiService;

    public AccountDataSourceImpl(String host){
        mApiService = Skynet.getService(host,AccountService.class);
    }

    @Override
    public void login(Token token, CallbackStub<TDSGlobalUser> callback) {
        // The user-info request is created inside flatMap, so it is issued only after signIn emits
        // an access token; that token is then set on the user before the callback sees it.
        signIn(token)
            .flatMap(accessToken -> {
                return mApiService.getUserInfo().flatMap((user) -> {
                    user.setAccessToken(accessToken);
                    return Observable.just(user);
                });
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new AbstractSubscriber<>(callback));
    }

    /**
     * Each cast assumes the token's class matches the code it reports; a mismatch throws
     * ClassCastException. The guest case sends no token data, and a code outside the listed cases
     * leaves the result null.
     */
    public Observable<TDSAccessToken> signIn(Token token){
        Observable<TDSAccessToken> observable = null;
        switch (token.getSignInType()){
            case LoginEntry.TAPTAP_SIGN_IN:
                observable =  mApiService.taptapSignIn((TapTapToken)token);
                break;
            case LoginEntry.GOOGLE_SIGN_IN:
                observable =  mApiService.googleSignIn((GoogleToken) token);
                break;
            case LoginEntry.FACEBOOK_SIGN_IN:
                observable =  mApiService.facebookSignIn((FacebookToken) token);
                break;
            case LoginEntry.TWITTER_SIGN_IN:
                observable =  mApiService.twitterSignIn((TwitterToken) token);
                break;
            case LoginEntry.LINE_SIGN_IN:
                observable =  mApiService.lineSignIn((LineToken) token);
                break;
            case LoginEntry.GUEST_SIGN_IN:
                observable =  mApiService.guestSignIn();
                break;
            case LoginEntry.APPLE_SIGN_IN:
                // The exception is thrown while the observable is being built. When it is reached
                // from login, it therefore leaves login directly instead of reaching the
                // callback's error path.
                throw new UnsupportedOperationException("Android Platform can't login by AppleId");
        }
        return observable;
    }

    /**
     * Follows the same dispatch as signIn, except that the guest case leaves the result null and
     * an unlisted code throws IllegalStateException.
     */
    public Observable<BindStatusBean> bind(Token token){
        Observable<BindStatusBean> observable = null;
        switch (token.getSignInType()){
            case LoginEntry.TAPTAP_SIGN_IN:
                observable =  mApiService.taptapBind((TapTapToken)token);
                break;
            case LoginEntry.GOOGLE_SIGN_IN:
                observable =  mApiService.googleBind((GoogleToken) token);
                break;
            case LoginEntry.FACEBOOK_SIGN_IN:
                observable =  mApiService.facebookBind((FacebookToken) token);
                break;
            case LoginEntry.TWITTER_SIGN_IN:
                observable =  mApiService.twitterBind((TwitterToken) token);
                break;
            case LoginEntry.LINE_SIGN_IN:
                observable =  mApiService.lineBind((LineToken) token);
                break;
            case LoginEntry.GUEST_SIGN_IN:
                break;
            case LoginEntry.APPLE_SIGN_IN:
                throw new UnsupportedOperationException("Android Platform can't login by AppleId");
            default:
                throw new IllegalStateException("Unexpected value: " + token.getSignInType());
        }
        return observable;

    }

    /**
     * Takes a bare LoginEntry code instead of a token and sends the lowercased provider name. For
     * example, TWITTER_SIGN_IN sends "twitter". Unlike bind, the guest case also issues a request
     * here.
     */
    public Observable<BindStatusBean> unBind(int type){
        Observable<BindStatusBean> observable = null;
        switch (type){
            case LoginEntry.TAPTAP_SIGN_IN:
                observable =  mApiService.unBind(LoginEntry.TAPTAP.toLowerCase());
                break;
            case LoginEntry.GOOGLE_SIGN_IN:
                observable =  mApiService.unBind(LoginEntry.GOOGLE.toLowerCase());
                break;
            case LoginEntry.FACEBOOK_SIGN_IN:
                observable =  mApiService.unBind(LoginEntry.FACEBOOK.toLowerCase());
                break;
            case LoginEntry.TWITTER_SIGN_IN:
                observable =  mApiService.unBind(LoginEntry.TWITTER.toLowerCase());
                break;
            case LoginEntry.LINE_SIGN_IN:
                observable =  mApiService.unBind(LoginEntry.LINE.toLowerCase());
                break;
            case LoginEntry.GUEST_SIGN_IN:
                observable =  mApiService.unBind(LoginEntry.GUEST.toLowerCase());
                break;
            case LoginEntry.APPLE_SIGN_IN:
                throw new UnsupportedOperationException("Android Platform can't login by AppleId");
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
        return observable;
    }

    /**
     * Both getters return the service observable as is, with no schedulers applied, so the
     * subscriber chooses the threads.
     */
    @Override
    public Observable<JsonObject> getBindAccountStatus() {
        return mApiService.getBindAccountStatus();
    }

    @Override
    public Observable<TDSGlobalUser> getUserInfo() {
        return mApiService.getUserInfo();
    }

}
