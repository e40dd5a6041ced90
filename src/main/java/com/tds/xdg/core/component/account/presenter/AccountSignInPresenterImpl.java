/*
 * Runs the sign-in screen. It drops Apple from the offered entries, and on a tap signs in with the
 * chosen provider, then uses the returned token to sign in to the account service. Results reach
 * the caller through mCallback; whenever it is set, it is a wrapper that first resets loginStatus.
 * That way success, failure and cancel all reopen the guard against overlapping logins.
 * unAttachView drops the view and activity, and on success the view is dismissed only if it is
 * still attached.
 */
package com.tds.xdg.core.component.account.presenter;

import android.app.Activity;

import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.entity.Token;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;
import com.tds.xdg.core.component.account.AccountConstants;
import com.tds.xdg.core.component.account.AccountContract;
import com.tds.xdg.core.component.account.utils.LoginEntriesHelper;
import com.tds.xdg.core.utils.CheckClickHelper;
import com.tds.xdg.core.utils.NetworkStatusHelper;
import com.tds.xdg.core.widget.TDSToastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountSignInPresenterImpl implements AccountContract.AccountSignInPresenter {
    private Activity                     mActivity;
    /**
     * Stays null after the one-argument constructor until setLoginCallback is called. login's
     * callbacks call it without a check, so it must be set before login.
     */
    private CallbackStub<TDSGlobalUser>     mCallback;
    private AccountContract.AccountSignInView mView;
    private TDSGlobalAccountComponent    mAccount;
    private TDSXDGAuthorizationComponent mAuthorization;

    private static final int LOGIN_PROCESSING = 1;
    /**
     * 0 means idle, and LOGIN_PROCESSING means a provider sign-in has started. login returns early
     * while it is LOGIN_PROCESSING.
     */
    private volatile AtomicInteger loginStatus = new AtomicInteger(0);

    public AccountSignInPresenterImpl(Activity activity) {
        this.mActivity = activity;
        mAccount = TDSGlobalAccountComponent.INSTANCE;
        mAuthorization = TDSXDGAuthorizationComponent.INSTANCE;
    }

    public AccountSignInPresenterImpl(Activity activity, CallbackStub<TDSGlobalUser> stub) {
        this.mActivity = activity;
        mAccount = TDSGlobalAccountComponent.INSTANCE;
        mAuthorization = TDSXDGAuthorizationComponent.INSTANCE;
        // The caller's stub is wrapped so the status resets before the result is passed on, which
        // lets the caller start another login from inside its callback.
        this.mCallback =
                new CallbackStub<TDSGlobalUser>() {
                    @Override
                    public void onCallback(TDSGlobalUser resultInfo, TDSGlobalError error) {
                        resetLoginStatus();
                        stub.onCallback(resultInfo, error);
                    }
                };
    }

    public void setLoginCallback(CallbackStub<TDSGlobalUser> callback) {
        this.mCallback = new CallbackStub<TDSGlobalUser>() {
            @Override
            public void onCallback(TDSGlobalUser user, TDSGlobalError error) {
                resetLoginStatus();
                callback.onCallback(user, error);
            }
        };
    }

    @Override
    public void resetLoginStatus() {
        resetLoginStatus(0);
    }

    @Override
    public void attachView(AccountContract.AccountSignInView view) {
        this.mView = view;
    }

    @Override
    public void unAttachView() {
        this.mView = null;
        this.mActivity = null;
    }

    @Override
    public void filterLoginEntries(String... signTypes) {
        List<String> types = new ArrayList<>();
        // Filter out Apple
        for (String signType : signTypes) {
            // Apple is removed case-insensitively and the rest keep their order. For example,
            // ("Google", "apple", "Guest") is shown as ("Google", "Guest").
            if (AccountConstants.APPLE_LOGIN.toLowerCase().equals(signType.toLowerCase())) {
                continue;
            }
            types.add(signType);
        }
        mView.showSignIn(types.toArray(new String[]{}));
    }

    @Override
    public void login(String loginEntry) {
        // Three guards, in order: offline shows a message, while a login in progress or a too-fast
        // repeat tap is ignored silently.
        if (!NetworkStatusHelper.isNetworkAvailable(mActivity)) {
            TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_network_error_login"));
            return;
        }
        if (loginStatus.get() == LOGIN_PROCESSING) {
            return;
        }
        if (CheckClickHelper.isFastDoubleClick()) {
            return;
        }

        mAuthorization.with(mActivity)
                .signIn(LoginEntriesHelper.getLoginEntryType(loginEntry),
                        new AuthorizationSaveThirdTokenStub() {
                            @Override
                            public void signInStart() {
                                TDSToastManager.instance().showLoading(mActivity);
                                // The processing flag is set only when the provider reports start,
                                // so CheckClickHelper is what stops taps that arrive before that.
                                resetLoginStatus(LOGIN_PROCESSING);
                            }

                            @Override
                            public void signInSuccess(int signInType, Token token) {
                                super.signInSuccess(signInType, token);
                                TDSLogger.i("Authorization Success,"
                                        + LoginEntriesHelper.getLoginEntryNameByType(signInType)
                                        + " Start to SignIn TDS Account");
                                // Provider success is not the end. The token still has to sign in
                                // to the account service, and mCallback fires only after that.
                                loginTDS(token);
                            }

                            @Override
                            public void signInFailed(int signInType, String reason) {
                                super.signInFailed(signInType, reason);
                                TDSLogger.i("Login failed:" + loginEntry);
                                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity,
                                        NetworkStatusHelper.isNetworkAvailable(mActivity)
                                                ? "tds_authorization_failed"
                                                : "tds_network_error_login"
                                ));
                                // Failures and cancels report a null user with an error carrying
                                // the sign-in type, which also resets loginStatus through the
                                // wrapper.
                                mCallback.onCallback(null, new TDSGlobalError(signInType, reason));
                            }

                            @Override
                            public void signInCancel(int signInType) {
                                super.signInCancel(signInType);
                                TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_authorization_cancel"));
                                TDSLogger.i("Login signInCancel:" + loginEntry);
                                mCallback.onCallback(null, new TDSGlobalError(signInType,
                                        Res.getStringValue(mActivity,
                                                "tds_authorization_cancel")));
                            }

                        });
    }

    private void loginTDS(Token token) {
        mAccount.login(token, new CallbackStub<TDSGlobalUser>() {
            @Override
            public void onCallback(TDSGlobalUser user, TDSGlobalError error) {
                if (user != null) {
                    TDSLogger.i("SignIn TDS Account success!");
                    // The provider type is set on the user before saving, so the stored user
                    // records how it signed in.
                    user.setLoginType(token.getSignInType());
                    mAccount.saveTDSUser(user);
                    mCallback.onCallback(user, null);
                    if (mView != null) {
                        mView.dismissSignIn();
                    }
                } else {
                    TDSLogger.i("SignIn TDS Account failed code:" + "[" + error.getCode() + "]"
                            + " message:"
                            + "[" + error.getMessage() + "]");
                    // A 401 from the account service clears the stored token before the error is
                    // passed on.
                    if (error.getCode() == 401) {
                        mAccount.clearToken();
                    }
                    mCallback.onCallback(null, error);
                }
            }
        });
    }

    /**
     * Called with LOGIN_PROCESSING on sign-in start, and with 0 by resetLoginStatus() and the
     * callback wrappers.
     */
    public void resetLoginStatus(int status) {
        loginStatus.set(status);
    }
}
