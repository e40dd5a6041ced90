/*
 * All state is static: a copy-on-write list of status callbacks and one dispatcher that passes
 * each status change on to them. Logout and the bind paths call the dispatcher, and other modules
 * get it through getUserStatusChangeCallback. Sign-in, binding and the two pages need the top
 * Activity from LifeUtil, and they fail or return at once without it. getUser and bindByType also
 * require a stored access token. Network answers run on the io scheduler and reach callbacks on
 * the Android main thread through NetRespObserver.
 */
package com.xd.intl.account;

import android.app.Activity;
import android.text.TextUtils;

import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.impl.AccountSignInPresenterImpl;
import com.xd.intl.account.impl.TDSGlobalAccountComponent;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;
import com.xd.intl.account.ui.AccountSafeFragment;
import com.xd.intl.account.ui.AccountSignInDialogFragment;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.constants.Constants;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.net.CommonParameterManager;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;
import com.xd.intl.web.WebRequest;
import com.xd.intl.web.bean.WebParams;
import com.xd.intl.account.bean.BindStatusBean;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The account side of the global SDK: sign-in (with the sign-in screen or one entry), the user,
 * logout, binding, and the user status listeners.
 */
public final class XDGAccount {
    /**
     * A CopyOnWriteArrayList lets the dispatcher iterate while another thread adds a callback,
     * without a ConcurrentModificationException. add does not filter duplicates, so a callback
     * added twice hears each change twice.
     */
    private static final List<XDGUserStatusChangeCallback> statusCallbacks = new CopyOnWriteArrayList<>();
    /**
     * One shared listener passes each change to the callbacks in the order they were added. A
     * callback that throws stops the ones after it from hearing that change.
     */
    private static final XDGUserStatusChangeCallback statusDispatcher = (code, message) -> {
        for (XDGUserStatusChangeCallback callback : statusCallbacks) {
            callback.userStatusChange(code, message);
        }
    };

    private XDGAccount() {
    }

    /**
     * Shows the sign-in screen with the configured entries; the callback gets the user, or the
     * error (4099 when the player closes the screen).
     */
    public static void login(LoginEntriesConfig config, final Callback<XDGUser> callback) {
        // Without a foreground Activity there is nowhere to show the dialog, so the callback gets
        // error -1 at once.
        Activity activity = LifeUtil.getTopActivity();
        if (activity == null) {
            callback.onCallback(null, new XDGError(-1, "no activity to show sign-in"));
            return;
        }
        // The presenter reports success or error through the wrapped callback. The dialog's cancel
        // action calls the raw callback directly with 4099.
        AccountSignInPresenterImpl presenter = new AccountSignInPresenterImpl(activity, wrap(callback));
        AccountSignInDialogFragment dialog = AccountSignInDialogFragment.newInstance(presenter,
                () -> callback.onCallback(null, new XDGError(4099, "user cancel", "user cancel")));
        // Filtering runs before show, so the presenter already holds the configured entries when
        // the dialog appears.
        presenter.filterLoginEntries(config);
        dialog.show(activity.getFragmentManager(), AccountSignInDialogFragment.TAG);
    }

    /**
     * Signs in with one entry, without the sign-in screen.
     */
    public static void loginByType(LoginEntryType type, Callback<XDGUser> callback) {
        Activity activity = LifeUtil.getTopActivity();
        if (activity == null) {
            callback.onCallback(null, new XDGError(-1, "no activity to sign in"));
            return;
        }
        // The presenter is not kept here; it runs login for the one type and reports through the
        // wrapped callback.
        new AccountSignInPresenterImpl(activity, wrap(callback)).login(type);
    }

    /**
     * Adapts a plain Callback to the CallbackStub that the presenter takes, forwarding data and
     * error unchanged.
     */
    private static CallbackStub<XDGUser> wrap(final Callback<XDGUser> callback) {
        return new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser data, XDGError error) {
                callback.onCallback(data, error);
            }
        };
    }

    /**
     * The signed-in user as the server has it now; an error when nobody is signed in.
     */
    public static void getUser(final Callback<XDGUser> callback) {
        // Only the presence of a token is checked here. Whether the token is still valid is
        // decided by the server call below, and a rejection arrives as onFailure.
        if (GlobalUserStore.INSTANCE.getCurrentAccessToken() == null) {
            callback.onCallback(null, new XDGError(4101, "no user signed in"));
            return;
        }
        // The no-token error above reaches the callback on the caller's thread, but the server's
        // answer always arrives on the main thread.
        TDSGlobalAccountComponent.INSTANCE.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<XDGUser>() {
                    @Override
                    public void onSuccess(XDGUser data) {
                        callback.onCallback(data, null);
                    }

                    @Override
                    public void onFailure(int code, XDGError error) {
                        callback.onCallback(null, error);
                    }
                }));
    }

    /**
     * Forgets the user, their token and the providers' tokens, and tells the status listeners.
     */
    public static void logout() {
        // The user and token are cleared before the listeners are told. A listener that reads
        // GlobalUserStore on LOGOUT_CODE therefore already finds nobody signed in.
        GlobalUserStore.INSTANCE.saveXDUser(null);
        GlobalUserStore.INSTANCE.saveAccessToken(null);
        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
        statusDispatcher.userStatusChange(Constants.USER_STATUS_RESULT.LOGOUT_CODE, "logout");
    }

    public static void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback) {
        statusCallbacks.add(callback);
    }

    /**
     * The listener that hands a status change to every added callback.
     */
    public static XDGUserStatusChangeCallback getUserStatusChangeCallback() {
        return statusDispatcher;
    }

    /**
     * Signs in with the entry's provider and binds that account to the signed-in user.
     */
    public static void bindByType(final LoginEntryType type, final XDGBindResultCallback callback) {
        Activity activity = LifeUtil.getTopActivity();
        // Binding attaches a provider to an existing account, so it needs a stored access token as
        // well as an Activity. If either is missing, the result is false with error -1.
        if (activity == null || GlobalUserStore.INSTANCE.getCurrentAccessToken() == null) {
            callback.onBindResult(false, new XDGError(-1, "no user signed in"));
            return;
        }
        // The success, failure and phone-result overrides call super first, so the stub's own
        // handling runs before the bind result is reported. signInStart and signInCancel do not
        // call super.
        TDSXDGAuthorizationComponent.INSTANCE.with(activity).signIn(type, new AuthorizationSaveThirdTokenStub(true) {
            @Override
            public void signInStart() {
            }

            @Override
            public void signInSuccess(LoginEntryType loginEntryType, SignInToken signInToken) {
                super.signInSuccess(loginEntryType, signInToken);
                // The provider's token goes to the server; only a true status counts as bound.
                TDSGlobalAccountComponent.INSTANCE.bind(signInToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetRespObserver<>(new OnNetReqResultListener<BindStatusBean>() {
                            @Override
                            public void onSuccess(BindStatusBean data) {
                                // Listeners get BIND_CHANGE_CODE with the entry name in upper
                                // case, so a name google gives GOOGLE. Locale.US keeps this
                                // mapping independent of the device language; under a Turkish
                                // locale, for example, i would become a dotted capital I.
                                if (data.isStatus()) {
                                    statusDispatcher.userStatusChange(Constants.USER_STATUS_RESULT.BIND_CHANGE_CODE,
                                            type.getName().toUpperCase(Locale.US));
                                }
                                // A false status without a network error still carries error -1,
                                // bind refused. This path therefore never reports false with a
                                // null error.
                                callback.onBindResult(data.isStatus(), data.isStatus() ? null
                                        : new XDGError(-1, "bind refused"));
                            }

                            @Override
                            public void onFailure(int code, XDGError error) {
                                callback.onBindResult(false, error);
                            }
                        }));
            }

            @Override
            public void signInFailed(LoginEntryType loginEntryType, String message) {
                super.signInFailed(loginEntryType, message);
                // The error code is the entry's numeric type rather than a fixed failure code, so
                // the caller can tell which provider failed.
                callback.onBindResult(false, new XDGError(loginEntryType.getType(), message));
            }

            @Override
            public void signInCancel(LoginEntryType loginEntryType) {
                // Uses the same 4099 as a closed sign-in screen in login, so callers can treat
                // both cancels alike.
                callback.onBindResult(false, new XDGError(4099, "user cancel", "user cancel"));
            }

            /** The phone entry binds in its own code dialog and reports here. */
            @Override
            public void onPhoneBindStatusResult(BindStatusBean result, XDGError err) {
                super.onPhoneBindStatusResult(result, err);
                // A null result counts as not bound.
                boolean bound = result != null && result.isStatus();
                if (bound) {
                    statusDispatcher.userStatusChange(Constants.USER_STATUS_RESULT.BIND_CHANGE_CODE,
                            type.getName().toUpperCase(Locale.US));
                }
                // Error order: none when bound, otherwise the given error, otherwise -1 bind
                // refused when the server said false without an error.
                callback.onBindResult(bound, bound ? null : err != null ? err : new XDGError(-1, "bind refused"));
            }
        });
    }

    public static void openUserCenter() {
        Activity activity = LifeUtil.getTopActivity();
        // Requires a stored user, not just a token. Without one it only logs a warning, and the
        // caller gets no signal.
        if (activity == null || GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            XDLogger.w("openUserCenter: no activity or no user signed in");
            return;
        }
        AccountSafeFragment.newInstance().show(activity.getFragmentManager(), AccountSafeFragment.TAG);
    }

    /**
     * Opens the account cancellation page of the config (the region's default without one), with
     * the common parameters, in the web page.
     */
    public static void accountCancellation() {
        Activity activity = LifeUtil.getTopActivity();
        if (activity == null || GlobalUserStore.INSTANCE.getCurrentXDUser() == null) {
            XDLogger.w("accountCancellation: no activity or no user signed in");
            return;
        }
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        // Uses the config's logoutUrl when the config exists and the URL is non-empty. A null
        // config or an empty URL falls back to the CN or global default, chosen by region.
        String url = config != null && !TextUtils.isEmpty(config.logoutUrl) ? config.logoutUrl
                : (XDConfigManager.getInstance().isRegionTypeCN()
                ? Constants.API.DEFAULT_LOGOUT_URL_CN : Constants.API.DEFAULT_LOGOUT_URL_GLOBAL);
        // The current time in milliseconds goes to the common-parameter builder together with the
        // chosen URL, once per call.
        String pageUrl = CommonParameterManager.getInstance().buildNewRequestUrlString(url, System.currentTimeMillis());
        WebRequest.openWebPage(WebParams.newBuilder().activity(activity).url(pageUrl).build());
    }
}
