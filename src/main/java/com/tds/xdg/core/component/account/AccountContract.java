/*
 * Declares the two view and presenter pairs of the account screens: one for picking a sign-in
 * entry, one for the account safety page that lists bound third-party accounts. A presenter gets
 * its view through attachView and forgets it in unAttachView. Its asynchronous callbacks can land
 * after that, so the implementations look for a missing view before drawing.
 */
package com.tds.xdg.core.component.account;

import com.tds.xdg.core.component.account.bean.AccountBindBean;

import java.util.List;

public interface AccountContract {

    interface AccountSignInView {
        void showSignIn(String... signType);

        void dismissSignIn();

        void showDistributionLogo();

        void showToast(String message);
    }

    interface AccountSignInPresenter {
        void attachView(AccountSignInView view);

        void unAttachView();

        void filterLoginEntries(String... signTypes);

        void login(String signType);

        void resetLoginStatus();
    }

    interface AccountSafeView {
        void returnSignIn();

        void showCurrentAccountInfo(String name, String id, boolean canDelete);

        void showBindAccount(List<AccountBindBean> bindAccounts);

        void updateBindAccountStatus(AccountBindBean bindAccount);

        void showDeleteAccountDialog();

        void showConfirmDeleteDialog();

        void showUnBindAccountDialog(AccountBindBean bindBean, boolean canUnbind);

        void showConfirmUnBindAccountDialog(AccountBindBean bindBean, boolean canUnbind);

        void showToast(String e);

        void showError(String error);
    }

    interface AccountSafePresenter {

        void attachView(AccountSafeView view);

        void unAttachView();

        void load();

        /**
         * Acts on one row. A bound row is unbound, and an unbound row goes through provider
         * sign-in and is then bound.
         */
        void handlerBindAccount(AccountBindBean bindAccount);

        void deleteAccount();

    }
}
