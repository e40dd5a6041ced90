/*
 * Two groups of callback interfaces for the account screens. A presenter receives its view through
 * attachView and drops it through unAttachView. In between, the presenter reports account details,
 * bound accounts, dialogs and toasts through the account-safety view, and login entries and
 * dismissal through the sign-in view. The view side calls the presenter to load data, start a
 * login or bind, unbind, or delete the account.
 */
package com.xd.intl.account.base;

import com.xd.intl.account.bean.AccountBindBean;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.v2.domain.model.UnionToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.entities.LoginEntryType;

import java.util.List;

public interface AccountContract {

    /**
     * 账号安全View
     */
    interface AccountSafeView {

        //显示账户信息
        void showCurrentAccountInfo(XDGUser user);
        void showError(String message);
        void showToast(String message);
        //显示已绑定账号
        void showBindAccount(List<AccountBindBean> bindAccounts);
        /**
         * Unbinding uses two dialogs: this first prompt, then the confirm variant below. Each
         * receives the same account and main-account flag.
         */
        void showUnBindAccountDialog(AccountBindBean account, boolean safeMainAccount);
        void showConfirmUnBindAccountDialog(AccountBindBean account, boolean safeMainAccount);
        void showDeleteAccountDialog();
        void showConfirmDeleteDialog();
        void showConfirmLogoutDialog();
        void updateBindAccountStatus(AccountBindBean account);
        void returnSignIn();
    }

    interface AccountSignInView {
        void showSignIn(List<LoginEntryType> entries);
        void dismissSignIn();
        void showToast(String toast);
        void showDistributionLogo();

    }

    interface AccountSignInPresenter {
        /**
         * View calls made by the presenter only apply between attachView and unAttachView.
         */
        void attachView(AccountSignInView view);
        void unAttachView();
        void filterLoginEntries(LoginEntriesConfig loginEntries);

        void resetLoginStatus();

        void login(LoginEntryType type);
    }


    interface AccountSafePresenter {
        void load();
        void attachView(AccountSafeView view);
        void unAttachView();
        void handlerBindAccount(AccountBindBean account);
        /**
         * Takes the union token that an authorization produces, together with an open id.
         */
        void handlerUnionToken(String openId, UnionToken ut);
        void deleteAccount();
    }
}
