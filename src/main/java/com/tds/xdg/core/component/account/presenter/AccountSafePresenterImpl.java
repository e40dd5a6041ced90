/*
 * Drives the account safety screen. It checks that a user and a current third-party token exist,
 * shows the current login, builds the bindable entries with their bound state, and carries out
 * bind, unbind and guest account deletion. Each action runs a reactive call on an IO thread,
 * delivers the result on the main thread, then updates the view, the toast manager and the
 * SDK-wide user status callback. Binding first signs in with the provider and only then binds the
 * fresh token. Unbinding the current sign-in provider, or deleting the guest account, logs the
 * user out and returns to sign-in.
 */
package com.tds.xdg.core.component.account.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.reactor.Observable;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.account.bean.BindStatusBean;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.async.AbstractSubscriber;
import com.tds.xdg.architecture.entity.TDSConfig;
import com.tds.xdg.architecture.entity.Token;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.component.account.AccountConstants;
import com.tds.xdg.core.component.account.AccountContract;
import com.tds.xdg.core.component.account.bean.AccountBindBean;
import com.tds.xdg.core.component.account.utils.LoginEntriesHelper;
import com.tds.xdg.core.constants.Constants;
import com.tds.xdg.core.utils.NetworkStatusHelper;
import com.tds.xdg.core.widget.TDSToastManager;

import java.util.ArrayList;
import java.util.List;

public class AccountSafePresenterImpl implements AccountContract.AccountSafePresenter {

    /**
     * Context for resource strings, toasts, network checks and provider sign-in. It is cleared by
     * unAttachView.
     */
    private Activity      mActivity;
    private AccountContract.AccountSafeView mView;

    /**
     * Process-wide singletons. The account component reports the user and performs bind and
     * unbind; the authorization component signs in with providers and stores their tokens per
     * login type.
     */
    private TDSGlobalAccountComponent mAccount;
    private TDSXDGAuthorizationComponent mAuthorization;

    public AccountSafePresenterImpl(Activity activity) {
        this.mActivity = activity;
        mAccount = TDSGlobalAccountComponent.INSTANCE;
        mAuthorization = TDSXDGAuthorizationComponent.INSTANCE;
    }

    @Override
    public void attachView(AccountContract.AccountSafeView view) {
        this.mView = view;
    }

    @Override
    public void unAttachView() {
        // Callbacks still in flight after this leave the view and activity alone.
        this.mActivity = null;
        this.mView = null;
    }

    @Override
    public void load() {
        // 检查用户信息
        TDSGlobalUser user = mAccount.getTDSUser();
        Token token = mAuthorization.getThirdToken();
        // Without a stored user or a current sign-in token there is nothing to show. The view goes
        // back to sign-in and no request is made.
        if (user == null || token == null) {
            mView.returnSignIn();
            return;
        }
        // 获取账号上个性化绑定配置
        List<TDSConfig.BindEntriesConfig> accountBindConfig = mAccount.getComponentConfig().config().bindEntriesConfig;

        // 登录类型 7 为游客
        mView.showCurrentAccountInfo(LoginEntriesHelper.getLoginEntryNameByType(token.getSignInType()),
                String.valueOf(user.getId()),
                token.getSignInType() == 7 && LoginEntriesHelper.isGuestConfigurationCanDeleteAccount(accountBindConfig));

        // 填充绑定列表渠道数据
        mAccount.getBindAccountStatus().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(jsonObject -> {
                    // Because observeOn comes before it, this mapping runs on the main thread and
                    // walks the configured bind entry list in its order.
                    List<AccountBindBean> beans = new ArrayList<>();
                    // 跳过 Apple 和游客登录
                    for (String loginEntry : mAccount.getComponentConfig().config().bindEntryList) {
                        // Apple and guest entries are skipped whatever their case, so neither can
                        // be bound or unbound from this list.
                        if (AccountConstants.APPLE_LOGIN.toLowerCase().equals(loginEntry.toLowerCase())
                                || AccountConstants.GUEST_LOGIN.toLowerCase().equals(loginEntry.toLowerCase())) {
                            continue;
                        }
                        try {
                            // Each remaining entry becomes a row with the stored token for its
                            // type, the bound flag and its matching configuration. For example,
                            // entry "Line" is bound when the response has the key "line".
                            int loginType = LoginEntriesHelper.getLoginEntryType(loginEntry);
                            Class<? extends Token> classType = LoginEntriesHelper.getLoginEntryClassType(loginType);
                            beans.add(new AccountBindBean(mAuthorization.getToken(loginType, classType),
                                    loginType, jsonObject.has(loginEntry.toLowerCase()), LoginEntriesHelper.getLoginEntryConfig(loginEntry, accountBindConfig)));
                        } catch (IllegalArgumentException e) {
                            TDSLogger.e(e.getMessage());
                        }
                    }
                    return Observable.just(beans);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())/*定义输出线程*/
                .subscribe(new AbstractSubscriber<>(new CallbackStub<List<AccountBindBean>>() {
                    @Override
                    public void onStart() {
                        // Loading is shown as the request starts. onCallback dismisses it before
                        // checking the view, so the spinner does not stay up after the screen has
                        // detached.
                        TDSToastManager.instance().showLoading(mActivity);
                    }

                    @Override
                    public void onCallback(List<AccountBindBean> response, TDSGlobalError error) {
                        TDSToastManager.instance().dismiss();
                        if (mView == null) {
                            return;
                        }
                        // A null list stands for a failed request, and the view shows an error
                        // message instead of rows.
                        if (response != null) {
                            mView.showBindAccount(response);
                        } else {
                            mView.showError(Res.getStringValue(mActivity, "tds_loading_error_retry"));
                        }
                    }
                }));
    }

    @Override
    public void handlerBindAccount(AccountBindBean bindAccount) {
        // Decides by the row's cached bind flag, which bind and unbind update after each answer.
        if (bindAccount.isBind()) {
            unbind(bindAccount);
        } else {
            signIn(bindAccount);
        }
    }

    /**
     * 注销账户
     */
    @Override
    public void deleteAccount() {
        // Deleting the account is done by unbinding login type 7, the guest type, from the current
        // user.
        mAccount.unBind(7)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<BindStatusBean>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The same message is shown again on success, so the user sees it when the
                        // request starts and again when the account is gone.
                        mView.showToast(Res.getStringValue(mActivity, "tds_unbind_guest_return"));
                    }

                    @Override
                    public void onCallback(BindStatusBean bindStatusBean, TDSGlobalError error) {
                        if (bindStatusBean != null) {
                            // A false status changes nothing and shows nothing. Only a null
                            // result, treated as a failure, gets a message.
                            if (bindStatusBean.isStatus()) {
                                // The status change is reported and the user logged out before the
                                // view check, so the logout happens even when the screen has
                                // already detached.
                                TDSGlobalSDK.getUserStatusChangeCallback().userStatusChange(Constants.USER_STATUS_RESULT.UNBIND_CHANGE_CODE,
                                        LoginEntriesHelper.getLoginEntryNameByType(7));
                                TDSGlobalSDK.logout();
                                if (mView == null) {
                                    return;
                                }
                                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_unbind_guest_return"));
                                mView.returnSignIn();
                            }
                        } else if (mView != null) {
                            // With a network available the failure reads as an unbind error;
                            // without one, as a network error.
                            mView.showToast(Res.getStringValue(mActivity, NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_unbind_error" : "tds_network_error_safe_retry"));
                        }
                    }
                }));
    }

    /**
     * unbind
     *
     * @param bindBean
     */
    private void unbind(AccountBindBean bindBean) {
        // The entry name is read before the request so the callback can report it. If the token or
        // name lookup throws, the error is logged and the initial value is reported instead.
        String targetBindType = "";
        try {
            targetBindType = LoginEntriesHelper.getLoginEntryNameByType(bindBean.getToken().getSignInType()).toUpperCase();
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
        // Copied into an effectively final local because the anonymous callback below captures it.
        final String targetBindType1 = targetBindType;
        mAccount.unBind(bindBean.getType())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new AbstractSubscriber<>(new CallbackStub<BindStatusBean>() {
            @Override
            public void onCallback(BindStatusBean bindStatusBean, TDSGlobalError error) {
                if (bindStatusBean != null) {
                    if (bindStatusBean.isStatus()) {
                        TDSGlobalSDK.getUserStatusChangeCallback()
                                .userStatusChange(Constants.USER_STATUS_RESULT.UNBIND_CHANGE_CODE,
                                        targetBindType1);
                        // Unbinding the provider the user is signed in with ends the session: a
                        // notice, then logout, then back to sign-in. Any other provider is marked
                        // unbound, its stored token is cleared and its row is redrawn.
                        if (bindBean.getType() == mAuthorization.getThirdToken().getSignInType()) {
                            if (mView != null) {
                                mView.showToast(Res.getStringValue(mActivity, "tds_unbind_success_return_sign"));
                            }
                            TDSGlobalSDK.logout();
                            if (mView != null) {
                                mView.returnSignIn();
                            }
                        } else {
                            bindBean.setBind(false);
                            mAuthorization.clearToken(bindBean.getType());
                            if (mView != null) {
                                mView.updateBindAccountStatus(bindBean);
                                mView.showToast(Res.getStringValue(mActivity, "tds_unbind_success"));
                            }
                        }
                    } else if (mView != null) {
                        // A false status shows an unbind error. A null result picks between an
                        // unbind error and a network error by connectivity.
                        TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_unbind_error"));
                    }
                } else if (mView != null) {
                    TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity,
                            NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_unbind_error" : "tds_network_error_safe_retry"));
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // When the current sign-in provider is being unbound, the return-to-sign-in notice
                // shows as the request starts and again on success.
                if (mAuthorization.getThirdToken().getSignInType() == bindBean.getType()) {
                    TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_unbind_success_return_sign"));
                }
            }
        }));
    }

    /**
     * bind
     *
     * @param bindBean
     */
    private void bind(AccountBindBean bindBean) {
        // Sends the newly obtained provider token to be bound. The bean passed in is a new one
        // built by signIn, not the row the view holds.
        mAccount.bind(bindBean.getToken())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<BindStatusBean>() {
                    @Override
                    public void onCallback(BindStatusBean bindStatusBean, TDSGlobalError error) {
                        if (bindStatusBean != null) {
                            if (bindStatusBean.isStatus()) {
                                TDSGlobalSDK.getUserStatusChangeCallback()
                                        .userStatusChange(Constants.USER_STATUS_RESULT.BIND_CHANGE_CODE,
                                                LoginEntriesHelper.getLoginEntryNameByType(bindBean.getToken().getSignInType()).toUpperCase());
                                if (mView == null) {
                                    return;
                                }
                                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_bind_success"));
                            } else {
                                // A refused bind shows its reason half a second later on the main
                                // looper. The delayed task rechecks the activity because the
                                // screen may be gone by then.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mActivity == null) {
                                            return;
                                        }
                                        TDSToastManager.instance().showShortMessage(mActivity,
                                                Res.getStringValue(mActivity,
                                                        "tds_bind_error_reason_format",
                                                        LoginEntriesHelper.getLoginEntryNameByType(bindBean.getType())));
                                    }
                                }, 500L);
                            }
                            // The flag follows the server status whether true or false, and the
                            // view redraws the row while still attached.
                            bindBean.setBind(bindStatusBean.isStatus());
                            if (mView != null) {
                                mView.updateBindAccountStatus(bindBean);
                            }
                        } else if (mView != null) {
                            // A null result shows a network error when offline, and otherwise the
                            // message of the returned error.
                            TDSToastManager.instance().showShortMessage(mActivity,
                                    !NetworkStatusHelper.isNetworkAvailable(mActivity) ? Res.getStringValue(mActivity, "tds_network_error_safe_retry") : error.getMessage());
                        }
                    }
                }));
    }

    /**
     * sign in
     *
     * @param bindBean
     */
    private void signIn(AccountBindBean bindBean) {
        // No provider sign-in starts while offline; the user gets the network message at once.
        if (!NetworkStatusHelper.isNetworkAvailable(mActivity)) {
            TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_network_error_safe_retry"));
            return;
        }
        int type = bindBean.getType();
        mAuthorization.with(mActivity).signIn(type, new AuthorizationSaveThirdTokenStub() {
            @Override
            public void signInStart() {
            }

            @Override
            public void signInSuccess(int signInType, Token token) {
                // Loading covers the gap between provider sign-in and the bind request.
                TDSToastManager.instance().showLoading(mActivity);
                // The new row takes the type and token the provider returned, starts unbound, and
                // keeps the configuration of the row that was tapped.
                bind(new AccountBindBean(token, signInType, false, bindBean.getAccountBindConfig()));
            }

            @Override
            public void signInFailed(int signInType, String reason) {
                super.signInFailed(signInType, reason);
                // A failure reads as a bind error when online and as a network error when offline;
                // a cancel gets its own message.
                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, NetworkStatusHelper.isNetworkAvailable(mActivity)
                        ? "tds_bind_error"
                        : "tds_network_error_safe_retry"));
            }

            @Override
            public void signInCancel(int signInType) {
                super.signInCancel(signInType);
                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_cancel_bind"));
            }
        });
    }
}
