/*
 * Presents the account-security screen: it loads the signed-in user, builds the list of configured
 * login entries with their bound state, and handles bind, unbind and guest-account deletion.
 * Requests go through the account component or AccountApiManager on an IO thread, and their
 * results are delivered on the main thread. A loading indicator is shown before most calls and
 * dismissed in the result callback. Bind and unbind outcomes from every path, including the phone
 * fragments, end in handleBindOrUnbindResult. That method notifies the user-status callback, shows
 * a message, and either refreshes the list through updateBindList or logs out and returns to
 * sign-in. attachView must be called before results can reach the view, and because unAttachView
 * clears the activity and view, each async callback checks them for null.
 */
package com.xd.intl.account.impl;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.os.Looper;

import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.bean.AccountBindBean;
import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.ui.PhoneSignInWrapperFragment;
import com.xd.intl.account.ui.PhoneVerificationCodeSignInFragment;
import com.xd.intl.account.ui.SignInFragment;
import com.xd.intl.account.utils.AccountApiManager;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.account.v2.domain.model.UnionToken;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.constants.Constants;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.NetworkError;
import com.xd.intl.common.net.NetworkObserver;
import com.xd.intl.common.utils.NetworkUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.ToastUtils;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;
import com.tds.xdg.core.widget.TDSToastManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AccountSafePresenterImpl implements AccountContract.AccountSafePresenter {

    /**
     * Toasts, the loading dialog, resource strings and fragment transactions all need the
     * activity, so every callback checks it for null before using it.
     */
    private Activity mActivity;
    private AccountContract.AccountSafeView mView;
    /**
     * Both components are singletons taken in the constructor, and the request methods return
     * early when mAccount is null.
     */
    private TDSGlobalAccountComponent mAccount;
    private TDSXDGAuthorizationComponent mAuthorization;

    public AccountSafePresenterImpl (Activity activity) {
        mActivity = activity;
        mAccount = TDSGlobalAccountComponent.INSTANCE;
        mAuthorization = TDSXDGAuthorizationComponent.INSTANCE;
    }

    @Override
    public void attachView(AccountContract.AccountSafeView view) {
        mView = view;
    }

    @Override
    public void unAttachView() {
        // Requests still in flight are not cancelled; their callbacks find these fields null and
        // skip the UI work.
        mActivity = null;
        mView = null;
    }

    @Override
    public void load() {
        // Without a current user nothing can be shown, so the view is sent back to sign-in and no
        // bind request is made.
        XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (user == null) {
            if (mView != null) {
                mView.returnSignIn();
            }
            return;
        }
        if (mView != null) {
            mView.showCurrentAccountInfo(user);
        }

        // The account header is shown at once, and the bind list follows asynchronously.
        updateBindList();
    }

    private void updateBindList() {
        if (mAccount == null) {
            return;
        }
        // bindEntriesConfig supplies per-entry display settings, while bindEntryList below decides
        // which entries appear and in what order.
        final List bindConfigList = XDConfigManager.getInstance().getXdConfig().bindEntriesConfig;
        TDSToastManager.instance().showLoading(mActivity);
        // Because observeOn(mainThread) comes before flatMap, the mapping below runs on the main
        // thread, and only the status request itself runs on IO.
        mAccount.getBindAccountStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<List<BindItemBean>, ObservableSource<List<AccountBindBean>>>() {
                    @Override
                    public ObservableSource<List<AccountBindBean>> apply(List<BindItemBean> bindItemBeanList) {
                        List<AccountBindBean> list = new ArrayList<>();
                        if (bindItemBeanList != null && bindItemBeanList.size() > 0) {
                            // Server names are lowercased with Locale.US so that matching against
                            // configured names ignores case and does not depend on the device
                            // locale.
                            List<String> bindStatusList = new ArrayList<>(bindItemBeanList.size());
                            for (BindItemBean item : bindItemBeanList) {
                                bindStatusList.add(item.loginName.toLowerCase(Locale.US));
                            }
                            List<String> bindEntryConfigList = XDConfigManager.getInstance().getXdConfig().bindEntryList;
                            if (bindEntryConfigList != null && !bindEntryConfigList.isEmpty()) {
                                int length = bindEntryConfigList.size();
                                // Example: with server items Phone then Email and configured list
                                // Guest, Email, Phone, X, Guest is skipped. Email matches index 1
                                // and is bound with that item's openId, Phone matches index 0 and
                                // is bound with its openId, and X gets index -1 and is unbound.
                                // Output order follows the configuration, not the server.
                                for (int i = 0; i < length; i++) {
                                    String loginName = bindEntryConfigList.get(i);
                                    if (!LoginEntryType.GUEST.getName().equalsIgnoreCase(loginName)) {
                                        try {
                                            LoginEntryType loginEntryType = LoginEntriesHelper.getLoginEntryTypeByName(loginName);
                                            // indexOf returns the first match, so a repeated
                                            // server login name uses the first item's openId;
                                            // indices line up with bindItemBeanList because both
                                            // lists were filled in the same order.
                                            int typeIndex = bindStatusList.indexOf(loginName.toLowerCase(Locale.US));
                                            boolean isBind = false;
                                            String openID = null;
                                            if (typeIndex >= 0) {
                                                isBind = true;
                                                // Only phone and email entries carry an openId
                                                // forward, and unbindPhoneAccount later reads it
                                                // from the bean.
                                                if (LoginEntryType.PHONE == loginEntryType || LoginEntryType.EMAIL == loginEntryType) {
                                                    BindItemBean itemBean = bindItemBeanList.get(typeIndex);
                                                    openID = itemBean.openId;
                                                }
                                            }
                                            // The stored token for this entry type is attached,
                                            // and entries that are not bound are still added.
                                            list.add(new AccountBindBean(
                                                    mAuthorization.getToken(loginEntryType.getType()),
                                                    loginEntryType,
                                                    isBind,
                                                    LoginEntriesHelper.getLoginEntryConfig(loginName, bindConfigList),
                                                    openID
                                            ));
                                        } catch (IllegalArgumentException e) {
                                            // An entry whose lookup throws
                                            // IllegalArgumentException is logged and skipped, so
                                            // the remaining entries are still built.
                                            XDLogger.e(e.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                        // An empty list is emitted as a normal result, not an error, and onSuccess
                        // below treats it as a load failure.
                        return Observable.just(list);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<List<AccountBindBean>>() {
                    @Override
                    public void onSuccess(List<AccountBindBean> list) {
                        TDSToastManager.instance().dismiss();
                        // The list is empty when the server returns no items, when no entries are
                        // configured, or when every configured entry was skipped.
                        if (list != null && list.size() > 0) {
                            if (mView != null) {
                                mView.showBindAccount(list);
                            }
                        } else {
                            if (mView != null && mActivity != null) {
                                mView.showError(Res.getStringValue(mActivity, "tds_loading_error_retry"));
                            }
                        }
                    }

                    // A request failure shows the same retry message as an empty result.
                    @Override
                    public void onFailure(int errorCode, XDGError xdgError) {
                        TDSToastManager.instance().dismiss();
                        XDLogger.e("getBindAccountStatus error: " + xdgError.getDetailDebugMsg());
                        if (mView != null && mActivity != null) {
                            mView.showError(Res.getStringValue(mActivity, "tds_loading_error_retry"));
                        }
                    }
                }));
    }

    @Override
    public void handlerBindAccount(AccountBindBean bean) {
        // Bound entries are unbound, and unbound entries go through sign-in to get a token before
        // binding; a bound phone entry is unbound through a verification fragment rather than a
        // direct request.
        if (bean.isBind()) {
            if (LoginEntryType.PHONE == bean.getLoginEntryType()) {
                unbindPhoneAccount(bean);
            } else {
                unbind(bean);
            }
        } else {
            signIn(bean);
        }
    }

    @Override
    public void deleteAccount() {
        if (mAccount == null) {
            return;
        }
        TDSToastManager.instance().showLoading(mActivity);
        // Deleting the account is an unbind of the guest login type, and success ends the session.
        mAccount.unBind(new UnbindTypeBean(LoginEntryType.GUEST.getType()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<BindStatusBean>() {
                    @Override
                    public void onSuccess(BindStatusBean statusBean) {
                        TDSToastManager.instance().dismiss();
                        if (statusBean != null && statusBean.isStatus()) {
                            // The status callback is notified before logout, and the toast and
                            // return to sign-in follow afterwards.
                            XDGAccount.getUserStatusChangeCallback().userStatusChange(Constants.USER_STATUS_RESULT.UNBIND_CHANGE_CODE, LoginEntryType.GUEST.getName());
                            XDGAccount.logout();
                            if (mActivity != null) {
                                TDSToastManager.instance().showShortMessage(
                                        mActivity,
                                        Res.getStringValue(mActivity, "tds_unbind_guest_return"));
                            }
                            if (mView != null) {
                                mView.returnSignIn();
                            }
                        } else {
                            if (mView != null && mActivity != null) {
                                mView.showToast(
                                        Res.getStringValue(
                                                mActivity,
                                                NetworkUtils.isNetworkAvailable(mActivity) ? "tds_unbind_error" : "tds_network_error_safe_retry"
                                        )
                                );
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, XDGError xdgError) {
                        TDSToastManager.instance().dismiss();
                        if (mView != null && mActivity != null) {
                            mView.showToast(
                                    NetworkUtils.isNetworkAvailable(mActivity) ? xdgError.getMessage() : Res.getStringValue(mActivity, "tds_network_error_safe_retry")
                            );
                        }
                    }
                }));
    }

    @Override
    public void handlerUnionToken(final String loginName, UnionToken unionToken) {
        // Unlike the other requests, no loading indicator is shown and the result does not go
        // through handleBindOrUnbindResult.
        AccountApiManager.INSTANCE.unionBind(unionToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkObserver<BindStatusBean>() {
                    @Override
                    public void onRequestSuccess(BindStatusBean modBindStatusBean) {
                        if (!modBindStatusBean.isStatus()) {
                            if (mActivity != null) {
                                ToastUtils.showShort(mActivity, Res.getStringValue(mActivity, "tds_bind_error_reason_format", loginName));
                            }
                        } else {
                            // The login name is uppercased with Locale.US for the status callback,
                            // in the same form handleBindOrUnbindResult uses.
                            XDGAccount.getUserStatusChangeCallback().userStatusChange(Constants.USER_STATUS_RESULT.BIND_CHANGE_CODE, loginName.toUpperCase(Locale.US));

                            if (mActivity != null) {
                                ToastUtils.showShort(mActivity, Res.getStringValue(mActivity, "tds_bind_success"));
                            }
                        }
                        // Any successful response refreshes the list, whether or not the bind was
                        // accepted, while a request failure only shows a toast.
                        updateBindList();
                    }

                    @Override
                    public void onRequestFailure(NetworkError networkError) {
                        if (mActivity != null) {
                            ToastUtils.showShort(
                                    mActivity,
                                    NetworkUtils.isNetworkAvailable(mActivity) ? networkError.getMessage() : Res.getStringValue(mActivity, "tds_network_error_safe_retry")
                            );
                        }
                    }
                });
    }

    private void unbind(final AccountBindBean bindBean) {
        if (mAccount == null) {
            return;
        }
        TDSToastManager.instance().showLoading(mActivity);
        // isBind false sends both success and failure through the unbind branch of
        // handleBindOrUnbindResult.
        mAccount.unBind(new UnbindTypeBean(bindBean.getLoginEntryType().getType()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new NetRespObserver(new OnNetReqResultListener<BindStatusBean>() {
                    @Override
                    public void onSuccess(BindStatusBean statusBean) {
                        handleBindOrUnbindResult(bindBean, statusBean, null, false);
                        TDSToastManager.instance().dismiss();
                    }

                    @Override
                    public void onFailure(int errorCode, XDGError xdgError) {
                        handleBindOrUnbindResult(bindBean, null, xdgError, false);
                        TDSToastManager.instance().dismiss();
                    }
                }));
    }

    private void unbindPhoneAccount(final AccountBindBean bean) {
        // The verification fragment receives the bound phone's openId and performs the request
        // itself, and its outcome arrives in onPhoneBindStatusResult.
        PhoneVerificationCodeSignInFragment phoneVerificationCodeSignInFragment = PhoneVerificationCodeSignInFragment.Companion.newBindProcessInstance(
                false, bean.getOpenId(), new AuthorizationSaveThirdTokenStub() {
                    @Override
                    public void signInStart() {
                        if (mView != null) {
                            // Loading is shown only while a view is attached, and
                            // handleBindOrUnbindResult dismisses it.
                            TDSToastManager.instance().showLoading(mActivity);
                        }
                    }

                    @Override
                    public void onPhoneBindStatusResult(BindStatusBean bindStatusBean, XDGError xdgError) {
                        super.onPhoneBindStatusResult(bindStatusBean, xdgError);
                        // The original bean is passed so the unbind branch can compare its entry
                        // type with the current login type.
                        handleBindOrUnbindResult(bean, bindStatusBean, xdgError, false);
                    }
                });
        if (mActivity != null && !phoneVerificationCodeSignInFragment.isAdded()) {
            phoneVerificationCodeSignInFragment.show(mActivity.getFragmentManager(), "PhoneVerificationCodeSignInFragment");
        }
    }

    private void bind(final AccountBindBean bindBean) {
        if (mAccount != null) {
            // No loading indicator is started here, because signInSuccess shows it before calling
            // bind and handleBindOrUnbindResult dismisses it.
            mAccount.bind(bindBean.getToken())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new NetRespObserver(new OnNetReqResultListener<BindStatusBean>() {
                        @Override
                        public void onSuccess(BindStatusBean statusBean) {
                            handleBindOrUnbindResult(bindBean, statusBean, null, true);
                        }

                        @Override
                        public void onFailure(int errorCode, XDGError xdgError) {
                            handleBindOrUnbindResult(bindBean, null, xdgError, true);
                        }
                    }));
        }
    }

    /**
     * Callers pass a status, an error or both, and isBind picks the branch. The wrapper fragment
     * and the loading indicator are removed first, so no dialog is left open on any path.
     */
    private void handleBindOrUnbindResult(final AccountBindBean originAccountBindBen,
                                          BindStatusBean statusBean,
                                          final XDGError xdgError,
                                          boolean isBind) {
        tryDismissPhoneSignInFragment();
        TDSToastManager.instance().dismiss();
        // In the bind branch, a call with both statusBean and xdgError null shows nothing and does
        // not refresh the list.
        if (isBind) {
            if (statusBean != null) {
                if (statusBean.isStatus()) {
                    // switch in
                    XDGAccount.getUserStatusChangeCallback().userStatusChange(
                            Constants.USER_STATUS_RESULT.BIND_CHANGE_CODE,
                            originAccountBindBen.getLoginEntryType().getName().toUpperCase(Locale.US)
                    );
                    if (mActivity != null) {
                        TDSToastManager.instance().showShortMessage(
                                mActivity,
                                Res.getStringValue(mActivity, "tds_bind_success"));
                    }
                } else {
                    // bind status failure, show the toast after a short delay
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // toast
                            if (mActivity != null) {
                                // When no error accompanies the rejected status, the formatted
                                // bind-error message names the entry type.
                                String msg = xdgError != null ? xdgError.getMessage() :
                                        Res.getStringValue(mActivity, "tds_bind_error_reason_format",
                                                originAccountBindBen.getLoginEntryType().getName());
                                TDSToastManager.instance().showShortMessage(mActivity, msg);
                            }
                        }
                    }, 500);
                }
                // update bind list
                updateBindList();
            } else if (xdgError != null) {
                // Code 4099 gets the cancel-bind message instead of the error text.
                if (4099 == xdgError.getCode()) {
                    // user canceled toast
                    if (mActivity != null) {
                        TDSToastManager.instance().showShortMessage(
                                mActivity,
                                Res.getStringValue(mActivity, "tds_cancel_bind"));
                    }
                } else {
                    // error toast
                    if (mActivity != null) {
                        TDSToastManager.instance().showShortMessage(
                                mActivity,
                                !NetworkUtils.isNetworkAvailable(mActivity) ? Res.getStringValue(mActivity, "tds_network_error_safe_retry") : xdgError.getMessage()
                        );
                    }
                }
            }
        } else {
            if (statusBean != null && statusBean.isStatus()) {
                // switch out
                XDGAccount.getUserStatusChangeCallback().userStatusChange(
                        Constants.USER_STATUS_RESULT.UNBIND_CHANGE_CODE,
                        originAccountBindBen.getLoginEntryType().getName().toUpperCase(Locale.US)
                );
                XDGUser currentUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
                // Unbinding the type the session was signed in with ends the session. For example,
                // a user signed in by email who unbinds email is logged out and sent to sign-in,
                // while unbinding phone only refreshes the list.
                if (currentUser != null && originAccountBindBen.getLoginEntryType().getType() == currentUser.getLoginType()) {
                    // if user unbinds the current logined account
                    if (mView != null && mActivity != null) {
                        mView.showToast(Res.getStringValue(mActivity, "tds_unbind_success_return_sign"));
                    }
                    XDGAccount.logout();
                    if (mView != null) {
                        mView.returnSignIn();
                    }
                } else {
                    // unbind success
                    mAuthorization.clearToken(originAccountBindBen.getLoginEntryType());
                    updateBindList();
                    if (mView != null && mActivity != null) {
                        mView.showToast(Res.getStringValue(mActivity, "tds_unbind_success"));
                    }
                }
            } else {
                String msg;
                boolean userCancelUnbind = false;
                if (xdgError != null) {
                    msg = xdgError.getMessage();
                    // Here code 4099 suppresses the message entirely, unlike the bind branch,
                    // which shows a cancel message.
                    userCancelUnbind = 4099 == xdgError.getCode();
                } else {
                    msg = Res.getStringValue(mActivity, "tds_unbind_error");
                }
                if (!userCancelUnbind && mActivity != null) {
                    // When the network is down, the retry message replaces whatever msg was
                    // chosen.
                    TDSToastManager.instance().showShortMessage(
                            mActivity,
                            !NetworkUtils.isNetworkAvailable(mActivity) ? Res.getStringValue(mActivity, "tds_network_error_safe_retry") : msg
                    );
                }
            }
        }
    }

    private void signIn(final AccountBindBean bindBean) {
        // Network is checked before any sign-in UI opens, and a null activity is treated as having
        // no network message to show.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            if (mActivity != null) {
                TDSToastManager.instance().showShortMessage(
                        mActivity,
                        Res.getStringValue(mActivity, "tds_network_error_safe_retry")
                );
            }
            return;
        }
        if (mActivity != null) {
            mAuthorization
                    .with(mActivity)
                    .signIn(bindBean.getLoginEntryType(), new AuthorizationSaveThirdTokenStub(true) {

                        @Override
                        public void signInStart() {

                        }

                        @Override
                        public void signInSuccess(LoginEntryType type, SignInToken token) {
                            TDSToastManager.instance().showLoading(mActivity);
                            // A new bean carries the fresh token; its bound flag and empty openId
                            // do not matter here, because bind reads only the token and
                            // handleBindOrUnbindResult reads only the entry type.
                            AccountBindBean newBindBean = new AccountBindBean(token, type, false, bindBean.getAccountBindConfig(), "");
                            bind(newBindBean);

                        }

                        @Override
                        public void signInFailed(LoginEntryType type, String reason) {
                            super.signInFailed(type, reason);
                            if (mActivity != null) {
                                TDSToastManager.instance().showShortMessage(
                                        mActivity,
                                        Res.getStringValue(
                                                mActivity,
                                                NetworkUtils.isNetworkAvailable(mActivity) ? "tds_bind_error" : "tds_network_error_safe_retry")
                                );
                            }
                        }

                        @Override
                        public void signInCancel(LoginEntryType type) {
                            super.signInCancel(type);
                            if (mActivity != null) {
                                TDSToastManager.instance().showShortMessage(
                                        mActivity,
                                        Res.getStringValue(mActivity, "tds_cancel_bind")
                                );
                            }
                            // A cancel can leave the phone sign-in wrapper open, so it is removed
                            // here, as handleBindOrUnbindResult does for results.
                            tryDismissPhoneSignInFragment();
                        }

                        @Override
                        public void onPhoneBindStatusResult(BindStatusBean bindStatusBean, XDGError xdgError) {
                            super.onPhoneBindStatusResult(bindStatusBean, xdgError);
                            // Phone binding completes inside the phone fragments, so its result
                            // skips bind() and goes straight to the bind branch with the original
                            // bean.
                            handleBindOrUnbindResult(bindBean, bindStatusBean, xdgError, true);
                        }
                    });
        }
    }

    /**
     * Only a fragment under SignInFragment.TAG that is a PhoneSignInWrapperFragment is removed,
     * and other sign-in fragments stay. commitAllowingStateLoss lets the removal proceed even
     * after the activity has saved its state.
     */
    private void tryDismissPhoneSignInFragment() {
        if (mActivity != null) {
            Fragment f = mActivity.getFragmentManager().findFragmentByTag(SignInFragment.TAG);
            if (f instanceof PhoneSignInWrapperFragment) {
                FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
                if (ft != null) {
                    ft.remove(f);
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }
}
