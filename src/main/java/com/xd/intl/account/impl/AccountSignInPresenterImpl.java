/*
 * Drives the sign-in screen. login() checks the network, an in-flight flag and rapid repeat taps,
 * then asks the authorization component for a third-party token. On success, processLoginByToken
 * exchanges that token for an access token, fetches the user and syncs the TDSUser session when
 * that class is present, then handles the outcome on the main thread. Phone sign-in already has a
 * user and goes straight to handleSignInResult. Each started attempt ends in callbackResult, whose
 * wrapped callback clears loginStatus before forwarding, so the flag set in signInStart blocks a
 * second login until a result arrives.
 */
package com.xd.intl.account.impl;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.lc.LCException;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.ui.PhoneSignInWrapperFragment;
import com.xd.intl.account.ui.SignInFragment;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.tracker.aliyun.CloudLogHelper;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.NetworkUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TapSDKHelper;
import com.xd.intl.common.utils.XDLogger;
import com.tds.xdg.core.widget.TDSToastManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.HttpException;

public class AccountSignInPresenterImpl implements AccountContract.AccountSignInPresenter {
    /**
     * Value held in loginStatus while an attempt runs; 0 means idle and is restored through
     * resetLoginStatus(0).
     */
    private static final int LOGIN_PROCESSING = 1;
    private Activity mActivity;
    private AccountContract.AccountSignInView mView;
    private CallbackStub<XDGUser> mCallback;
    /**
     * Shared between UI taps and asynchronous callbacks: login() reads it, signInStart sets it to
     * LOGIN_PROCESSING, and the wrapped mCallback puts it back to 0.
     */
    private volatile AtomicInteger loginStatus = new AtomicInteger(0);

    /**
     * Leaves mCallback null, so setLoginCallback must be called before login() for results to
     * reach a caller.
     */
    public AccountSignInPresenterImpl(Activity activity) {
        mActivity = activity;
    }

    public AccountSignInPresenterImpl(Activity activity, CallbackStub<XDGUser> callback) {
        mActivity = activity;
        // Wraps the caller's callback so loginStatus returns to idle before the result is
        // forwarded; a null caller callback still gets that reset.
        mCallback = new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser xdgUser, XDGError error) {
                resetLoginStatus(0);
                if (callback != null) {
                    callback.onCallback(xdgUser, error);
                }
            }
        };
    }

    /**
     * Replaces any earlier callback with the same resetting wrapper that the two-argument
     * constructor builds.
     */
    public void setLoginCallback(CallbackStub<XDGUser> callback) {
        mCallback = new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser xdgUser, XDGError error) {
                resetLoginStatus(0);
                if (callback != null) {
                    callback.onCallback(xdgUser, error);
                }
            }
        };
    }

    @Override
    public void resetLoginStatus() {
        resetLoginStatus(0);
    }

    @Override
    public void attachView(AccountContract.AccountSignInView view) {
        mView = view;
    }

    @Override
    public void unAttachView() {
        // Clears the view, activity and callback together; afterwards callbackResult forwards
        // nothing and dismissSignIn is skipped for results of requests still in flight.
        mView = null;
        mActivity = null;
        mCallback = null;
    }

    @Override
    public void filterLoginEntries(LoginEntriesConfig config) {
        // Only the view is null-checked; showSignIn is skipped while no view is attached.
        if (mView != null) {
            mView.showSignIn(config.getLoginEntryList());
        }
    }

    @Override
    public void login(final LoginEntryType tempLoginType) {
        // Recorded before any check, so cloud logs carry the type even for attempts that are
        // rejected below.
        CloudLogHelper.tempLoginType = tempLoginType.getName();
        // The network check runs before the in-flight check, so an offline tap reports an error to
        // the callback even during a running attempt, and that callback also resets loginStatus to
        // 0.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_network_error_login"));
            callbackResult(null, new XDGError(tempLoginType.getType(), Res.getStringValue(mActivity, "tds_network_error_login")));
            return;
        }
        // Taps during a running attempt return silently, with no callback, so the pending attempt
        // stays the only one that reports.
        if (loginStatus.get() == LOGIN_PROCESSING) {
            return;
        }
        // A true result means the tap came too soon after the last one and is dropped without a
        // callback.
        if (CheckClickHelper.antiShakeClickWithTips()) {
            return;
        }
        TDSXDGAuthorizationComponent.INSTANCE.with(mActivity).signIn(tempLoginType, new AuthorizationSaveThirdTokenStub() {
            @Override
            public void signInStart() {
                // The loading indicator shown here is dismissed in processLoginByToken's observer
                // once the server exchange finishes.
                TDSToastManager.instance().showLoading(mActivity);
                LoginLogger.getInstance().login2Authorize();
                resetLoginStatus(LOGIN_PROCESSING);
            }

            @Override
            public void signInSuccess(LoginEntryType type, SignInToken token) {
                super.signInSuccess(type, token);
                // 登录信息授权成功
                XDLogger.i("Authorization Success," + type.getName() + " Start to SignIn TDS Account");
                LoginLogger.getInstance().login2AuthorizeSuccess();
                // Third-party authorization only yields a token; the account itself is resolved by
                // the server exchange in processLoginByToken.
                processLoginByToken(token);
            }

            @Override
            public void signInFailed(LoginEntryType type, String msg) {
                super.signInFailed(type, msg);
                XDLogger.i("Login failed:" + tempLoginType.getName());
                // Chooses the toast by re-checking the network at failure time: online gives the
                // authorization-failed text, offline gives the network-error text.
                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, NetworkUtils.isNetworkAvailable(mActivity) ? "tds_authorization_failed" : "tds_network_error_login"));
                // 登录授权失败
                LoginLogger.getInstance().login2AuthorizeFailed(msg);
                // msg is passed as both the message and the debug detail of the error.
                callbackResult(null, new XDGError(type.getType(), msg, msg));
            }

            @Override
            public void signInCancel(LoginEntryType type) {
                super.signInCancel(type);
                String msg = "Login signInCancel:" + tempLoginType.getName();
                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_authorization_cancel"));
                XDLogger.i(msg);
                // 登录授权失败
                LoginLogger.getInstance().login2AuthorizeFailed(msg);
                callbackResult(null, new XDGError(type.getType(), Res.getStringValue(mActivity, "tds_authorization_cancel")));
                // The cancel path does not reach handleSignInResult, so the phone sign-in wrapper
                // is closed here directly.
                tryDismissPhoneSignInFragment();
            }

            @Override
            public void onPhoneSignInResult(SignInToken result, XDGUser user, XDGError error) {
                super.onPhoneSignInResult(result, user, error);
                XDLogger.i("Login phone text result, user: " + user + ", error: " + (error == null ? "" : error.toString()));
                if (user != null) {
                    LoginLogger.getInstance().login2AuthorizeSuccess();
                } else {
                    LoginLogger.getInstance().login2AuthorizeFailed(error == null ? "unknown error" : error.getDetailDebugMsg());
                }
                // The phone flow already returns a user or an error, so it skips
                // processLoginByToken and goes straight to result handling.
                handleSignInResult(result, user, error);
            }
        });
    }


    /**
     * Saves the XDAccessToken in GlobalUserStore before fetching user info; getUserInfo then
     * copies that stored token onto the returned user. Network work runs on the io scheduler and
     * results arrive on the main thread, where loading is dismissed and handleSignInResult
     * receives the same token so its login type can be applied.
     */
    private void processLoginByToken(final SignInToken token) {
        TDSToastManager.instance().showLoading(mActivity);
        TDSGlobalAccountComponent.INSTANCE.signIn(token, LoginLogger.getInstance().getEventSessionId()).flatMap(new Function<XDAccessToken, ObservableSource<XDGUser>>() {
            @Override
            public ObservableSource<XDGUser> apply(XDAccessToken tokenResult) throws Exception {
                //存入current
                GlobalUserStore.INSTANCE.saveAccessToken(tokenResult);
                return TDSGlobalAccountComponent.INSTANCE.getUserInfo().onErrorResumeNext(new Function<Throwable, ObservableSource<XDGUser>>() {
                    @Override
                    public ObservableSource<XDGUser> apply(Throwable throwable) throws Exception {
                        // A 401 from the user-info request becomes XDGError 4101 with
                        // XD_TOKEN_EXPIRED; every other error passes through unchanged.
                        if (throwable instanceof HttpException && 401 == ((HttpException) throwable).code()) {
                            return Observable.error(new XDGError(4101, "XD_TOKEN_EXPIRED"));
                        }
                        return Observable.error(throwable);
                    }
                });
            }
        }).flatMap(new Function<XDGUser, ObservableSource<XDGUser>>() {
            @Override
            public ObservableSource<XDGUser> apply(XDGUser xdgUser) throws Exception {
                return checkTDSUserAuthenticateStatus(xdgUser);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGUser>() {
            @Override
            public void onSuccess(XDGUser response) {
                TDSToastManager.instance().dismiss();
                handleSignInResult(token, response, null);
            }

            @Override
            public void onFailure(int code, XDGError error) {
                TDSToastManager.instance().dismiss();
                handleSignInResult(token, null, error);
            }
        }));
    }

    /**
     * Returns an Observable that emits the given user on every path and never errors, so the
     * TDSUser sync only affects logs and never fails the login.
     */
    private Observable<XDGUser> checkTDSUserAuthenticateStatus(final XDGUser tempResultUser) {
        //检查是否引入TDSUser类
        boolean hasTDSUserClz = TapSDKHelper.hasTDSUserClz();
        // Without the TDSUser class available there is nothing to sync.
        if (!hasTDSUserClz){
            return Observable.just(tempResultUser);
        }
        TDSUser current = TDSUser.getCurrentUser();
        // An existing current TDSUser whose objectId equals the fetched user's id needs no new
        // session.
        if (current != null && TextUtils.equals(current.getObjectId(), tempResultUser.getId())) {
            //current 不为空,且与拉取的userInfo的id一致,无需同步TDSUser实例
            return Observable.just(tempResultUser);
        }
        //走到这里有可能是没有current TDSUser,也可能是存在切换账户,都需要先同步TDSUser实例
        return TDSGlobalAccountComponent.INSTANCE.connectTDSServer().flatMap(new Function<TapSessionToken, ObservableSource<XDGUser>>() {
            @Override
            public ObservableSource<XDGUser> apply(TapSessionToken tapTokenResult) throws Exception {
                // A null result or an empty session token skips session creation but still emits
                // the user.
                if (tapTokenResult != null && !TextUtils.isEmpty(tapTokenResult.sessionToken)) {
                    //createWithSessionToken 失败时只记录日志,不影响登录结果
                    try {
                        XDLogger.i("checkTDSUserAuthenticateStatus createWithSessionToken success: " + TDSUser.createWithSessionToken(TDSUser.class, tempResultUser.getId(), tapTokenResult.sessionToken));
                    } catch (LCException e) {
                        XDLogger.w("checkTDSUserAuthenticateStatus createWithSessionToken failed: " + e.getMessage());
                    }
                    return Observable.just(tempResultUser);
                } else {
                    return Observable.just(tempResultUser);
                }
            }
        }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends XDGUser>>() {
            @Override
            public ObservableSource<? extends XDGUser> apply(Throwable throwable) throws Exception {
                XDLogger.w("checkTDSUserAuthenticateStatus onErrorResumeNext: " + throwable.getMessage());
                // Errors from connectTDSServer or the flatMap are logged and swallowed by emitting
                // the original user.
                return Observable.just(tempResultUser);
            }
        });
    }

    /**
     * Asks the XDPayment service, through IscServiceManager, to run checkRefundStatusWithUI with
     * the callback. If that service call throws IscException, the callback is invoked at once with
     * true so login continues.
     */
    private void checkRefundStatusBeforeLoginSuccess(Callback<Boolean> callback) {
        try {
            IscServiceManager.service("XDPayment").method("checkRefundStatusWithUI").call(callback);
            XDLogger.i("checkRefundStatusBeforeLoginSuccess call success");
        } catch (IscException e) {
            XDLogger.e("checkRefundStatusBeforeLoginSuccess call failed: " + e.getMessage());
            // 如果isc调用失败，则直接回调成功，不影响登录流程
            callback.onCallback(true, null);
        }
    }

    /**
     * Shared end point for both the token path and the phone path. With a user, it stamps the
     * login type from the token, saves the user, then waits for the refund check before reporting
     * success and closing the sign-in view. Otherwise it logs the error and forwards it; a null
     * error with a null user is forwarded as two nulls.
     */
    private void handleSignInResult(SignInToken token, XDGUser tempResultUser, XDGError error) {
        tryDismissPhoneSignInFragment();
        if (tempResultUser != null) {
            XDLogger.i("SignIn TDS Account success!");
            // 登录成功
            LoginLogger.getInstance().loginPreLoginSuccess();
            // token is dereferenced here, so every caller that passes a user must also pass a
            // non-null token.
            tempResultUser.setLoginType(token.getLoginType());
            // A login type of -100 gets no entry name; any other type is mapped to its entry
            // through LoginEntriesHelper.
            if (token.getLoginType() != -100) {
                tempResultUser.setLoginTypeEntryName(LoginEntriesHelper.getLoginEntryTypeByType(token.getLoginType()).getName());
            }
            GlobalUserStore.INSTANCE.saveXDUser(tempResultUser);
            checkRefundStatusBeforeLoginSuccess(new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean aBoolean, XDGError error) {
                    // The Boolean and error from the refund check are not read; success is
                    // reported in every case once the check calls back.
                    callbackResult(tempResultUser, null);
                    if (mView != null) {
                        mView.dismissSignIn();
                    }
                }
            });
            return;
        }
        if (error != null) {
            if (4099 != error.getCode()) {
                //错误码 4099 不计入登录失败日志
                LoginLogger.getInstance().loginPreLoginFailed(error.getDetailDebugMsg());
            }
            XDLogger.i("SignIn TDS Account failed code:[" + error.getCode() + "]" + " message:[" + error.getMessage() + "]");
        }
        callbackResult(null, error);
    }

    /**
     * Public so callers can set any status, including LOGIN_PROCESSING from signInStart.
     */
    public void resetLoginStatus(int status) {
        loginStatus.set(status);
    }

    /**
     * Removes the fragment tagged SignInFragment.TAG only when it is a PhoneSignInWrapperFragment;
     * commitAllowingStateLoss lets the removal go through even after the activity has saved its
     * state.
     */
    private void tryDismissPhoneSignInFragment() {
        if (mActivity != null) {
            Fragment fragment = mActivity.getFragmentManager().findFragmentByTag(SignInFragment.TAG);
            if (fragment instanceof PhoneSignInWrapperFragment) {
                FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
                if (transaction != null) {
                    transaction.remove(fragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Sole exit for reporting results; does nothing once unAttachView has cleared mCallback.
     */
    private void callbackResult(XDGUser user, XDGError error) {
        if (mCallback != null) {
            mCallback.onCallback(user, error);
        }
    }
}
