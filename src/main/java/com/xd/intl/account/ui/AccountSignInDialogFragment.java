/*
 * Sign-in screen of the presenter. newInstance attaches it to the presenter at once, so showSignIn
 * can arrive before initView has found the layout. Entries and layout can therefore arrive in
 * either order, so both call showEntries, which draws only when both are set. Each button calls
 * presenter.login with its entry. The close icon and back both dismiss the screen and run onClose.
 * onDestroy detaches the screen from the presenter.
 */
package com.xd.intl.account.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.R;
import com.xd.intl.common.base.BaseDialogFragment;
import com.tds.xdg.core.widget.TDSToastManager;
import com.xd.intl.common.entities.LoginEntryType;

import java.util.List;

/**
 * The sign-in screen: one button per entry the game offers; a tap signs in with that entry.
 */
public class AccountSignInDialogFragment extends BaseDialogFragment implements AccountContract.AccountSignInView {
    public static final String TAG = "AccountSignInDialogFragment";

    private AccountContract.AccountSignInPresenter presenter;
    private List<LoginEntryType> entries;
    private Runnable onClose;
    private LinearLayout entriesLayout;

    public static AccountSignInDialogFragment newInstance(AccountContract.AccountSignInPresenter presenter, Runnable onClose) {
        AccountSignInDialogFragment fragment = new AccountSignInDialogFragment();
        fragment.presenter = presenter;
        fragment.onClose = onClose;
        presenter.attachView(fragment);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.tds_account_sign_in_dialog;
    }

    @Override
    public void initView(View view) {
        entriesLayout = view.findViewById(R.id.ll_login_entries_layout);
        // The close icon goes through the same path as back, so both run onClose.
        view.findViewById(R.id.iv_close).setOnClickListener(v -> onDialogBackPressed());
        showEntries();
    }

    @Override
    public void showSignIn(List<LoginEntryType> entries) {
        this.entries = entries;
        showEntries();
    }

    private void showEntries() {
        if (entriesLayout == null || entries == null) {
            return;
        }
        // Clears old buttons, so a repeated showSignIn replaces the list rather than adding to it.
        entriesLayout.removeAllViews();
        for (int i = 0; i < entries.size(); i++) {
            final LoginEntryType type = entries.get(i);
            // The third argument marks the last entry: with 3 entries, only index 2 gets true.
            entriesLayout.addView(LoginEntriesHelper.createLoginVerView(getActivity(), type,
                    i == entries.size() - 1, v -> presenter.login(type)));
        }
    }

    @Override
    public void dismissSignIn() {
        // dismissAllowingStateLoss still dismisses after the state has been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void showToast(String toast) {
        TDSToastManager.instance().showShortMessage(getActivity(), toast);
    }

    @Override
    public void showDistributionLogo() {
    }

    @Override
    protected void onDialogBackPressed() {
        // Dismisses before onClose runs; the screen is gone whatever the callback does.
        dismissAllowingStateLoss();
        if (onClose != null) {
            onClose.run();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches after the super call, so the presenter no longer addresses this view.
        presenter.unAttachView();
    }
}
