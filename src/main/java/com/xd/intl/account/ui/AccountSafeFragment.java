/*
 * Shows a full-screen account-center dialog with the current login type and user id, a row per
 * login entry with a bind or unbind button, and a logout button. An AccountSafePresenterImpl
 * created in onViewCreated loads the data and calls back into the view methods here, which fill
 * widgets looked up in initView. The fragment keeps the last bean list next to the row views so
 * rows can be rebuilt and bound entries counted. Binding TapTap, Steam or Apple runs an AuthTask
 * whose UnionToken goes to the presenter. Email, and phone outside the CN region, bind and unbind
 * through OTP tasks handled here, and every other entry goes through the presenter. Scrolling
 * fades in a compact title bar, and orientation changes switch between landscape and portrait
 * padding.
 */
package com.xd.intl.account.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.xd.intl.account.R;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.bean.AccountBindBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.impl.AccountSafePresenterImpl;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.account.v2.base.AuthTask;
import com.xd.intl.account.v2.base.OtpTask;
import com.xd.intl.account.v2.domain.LoginTaskFactory;
import com.xd.intl.account.v2.domain.model.LoginException;
import com.xd.intl.account.v2.domain.model.UnionToken;
import com.xd.intl.account.v2.domain.otp.OtpLoginImpl;
import com.xd.intl.account.v2.ui.otp.EmailOtpType;
import com.xd.intl.account.v2.ui.otp.PhoneOtpType;
import com.xd.intl.common.base.XDFullscreenDialogFragment;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.constants.Constants;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.tds.xdg.architecture.utils.ActivityUtils;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.NetworkUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.ToastUtils;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.AbstractAlertDialog;
import com.tds.xdg.core.widget.TDSToastManager;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

import tds.androidx.core.content.ContextCompat;

/**
 * Acts as the AccountSafeView for the presenter; every presenter callback that touches the
 * Activity first checks that it is still alive and returns quietly otherwise.
 */
public class AccountSafeFragment extends XDFullscreenDialogFragment implements AccountContract.AccountSafeView {
    public static final String TAG = AccountSafeFragment.class.getSimpleName();
    /**
     * First child index of the bind rows in mLLBindContainer; rows from here on map one to one
     * onto mAccountBindBeanList.
     */
    private static final int BIND_VIEW_START = 0;
    private LinearLayout mLLBindContainer;
    private AccountContract.AccountSafePresenter mPresenter;
    private ImageButton ivBack;
    private ImageButton ivClose;
    private TextView tvCurrentLoginTypeTitle;
    private TextView tvCurrentLoginType;
    private TextView tvCurrentUserId;
    private ImageView ivCopyButton;
    private Button btnLogout;
    private ClipboardManager mClipboardManager;
    private ImageView ivErrorIcon;
    private LinearLayout llErrorView;
    private TextView tvErrorTips;
    private NestedScrollView nsContentContainer;
    /**
     * Scroll distance in pixels over which the compact title fades fully in; it stays 0 until
     * initView sets it to 62dp.
     */
    private int MAX_SCROLL_TITLE_SHOW;
    private TextView tvTitleBarCurrentLoginType;
    private TextView tvTitleBarCurrentLoginTypeTitle;
    private FrameLayout flTitleContainer;
    private LinearLayout llTitleBar;
    private RelativeLayout rlSecondTitleBar;
    private LinearLayout llContentContainer;
    /**
     * Beans in the same order as the rows in mLLBindContainer; isLastBindAccount counts bound
     * entries in this list.
     */
    private List<AccountBindBean> mAccountBindBeanList;
    /**
     * Auth task of the running third-party bind, kept so that onActivityResult can forward results
     * to it.
     */
    private AuthTask authTask;
    private TextView tvAccountCenterTitle;

    public static AccountSafeFragment newInstance() {
        return new AccountSafeFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.xd_acc_dialog_account_center;
    }

    /**
     * Looks up every widget the later callbacks use and wires the static listeners; it returns
     * before any lookup if the Activity is gone.
     */
    @Override
    public void initView(View view) {
        Activity ctx = getActivity();
        if (ActivityUtils.isActivityNotAlive(ctx)) {
            return;
        }
        flTitleContainer = view.findViewById(R.id.fl_title_container);
        llTitleBar = view.findViewById(R.id.title_bar);
        rlSecondTitleBar = view.findViewById(R.id.rl_second_title_bar);
        ivBack = llTitleBar.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        ivClose = llTitleBar.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // The title id comes from the common module's R, because the title bar layout belongs to
        // that module.
        tvAccountCenterTitle =  llTitleBar.findViewById(com.xd.intl.common.R.id.tv_title);

        tvAccountCenterTitle.setText(Res.getStringValue(ctx, "tds_account_safe_info"));

        tvTitleBarCurrentLoginType = view.findViewById(R.id.tv_title_bar_current_login_type);
        tvTitleBarCurrentLoginTypeTitle = view.findViewById(R.id.tv_title_bar_current_login_type_title);

        tvCurrentLoginType = view.findViewById(R.id.tv_current_login_type);
        tvCurrentLoginTypeTitle = view.findViewById(R.id.tv_current_login_type_title);
        tvCurrentUserId = view.findViewById(R.id.tv_current_user_id);
        ivCopyButton = view.findViewById(R.id.iv_copy_button);
        btnLogout = view.findViewById(R.id.btn_logout);
        btnLogout.setText(Res.getStringValue(getActivity(), "xdg_logout"));
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return;
                }
                showConfirmLogoutDialog();
            }
        });
        TextView tvAccountBindTitle = view.findViewById(R.id.tv_account_bind_title);
        tvAccountBindTitle.setText(Res.getStringValue(getActivity(), "xdg_account_bind"));
        mLLBindContainer = view.findViewById(Res.getViewId(ctx, "ll_bind_container"));

        // Computes the fade distance only while it is still 0, so a later initView keeps the value
        // it already has.
        if (MAX_SCROLL_TITLE_SHOW == BIND_VIEW_START){
            MAX_SCROLL_TITLE_SHOW = Res.dip2px(ctx, 62);
        }

        nsContentContainer = view.findViewById(R.id.ns_content_container);
        nsContentContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                titleAlphaScrollChange(scrollY);
            }
        });
        llContentContainer = view.findViewById(R.id.ll_content_container);

        ivErrorIcon = view.findViewById(R.id.iv_error_icon);
        llErrorView = view.findViewById(R.id.ll_error_view);
        tvErrorTips = view.findViewById(R.id.tv_error_tips);
        // Tapping the error view retries by asking the presenter to load again; this relies on
        // mPresenter, which is created in onViewCreated.
        llErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.load();
            }
        });
        // Sets the start state at scroll 0: title bar background transparent, large title opaque,
        // compact login-type labels hidden.
        titleAlphaScrollChange(0);
        Resources resources = ctx.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // Only landscape is adjusted here; portrait keeps the padding from the layout until
            // onConfigurationChanged switches it.
            if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                adapterScreenLandscape();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is built after super.onViewCreated, and load() makes the presenter call
        // back into showCurrentAccountInfo, showBindAccount or showError.
        mPresenter = new AccountSafePresenterImpl(getActivity());
        mPresenter.attachView(this);
        mPresenter.load();
    }

    @Override
    public View getTitleBarContainerView() {
        return flTitleContainer;
    }

    @Override
    public View getContentContainerView() {
        return nsContentContainer;
    }

    /**
     * Detaches the view so presenter callbacks that arrive later don't touch a destroyed fragment;
     * the clipboard reference is dropped as well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.unAttachView();
        }
        mClipboardManager = null;
    }

    /**
     * Clamps scrollY to the fade distance and maps it to a 0..1 fraction that drives the
     * background alpha and the crossfade of the two titles. At 2x density the distance is 124px,
     * so scrollY 62 gives 0.5: background alpha 127, large title 0.5, compact labels 0.5. Any
     * scroll of 124px or more gives 1.0.
     */
    private void titleAlphaScrollChange(int scrollY){
        float alphaPercent = Math.min(scrollY, MAX_SCROLL_TITLE_SHOW) / (float) MAX_SCROLL_TITLE_SHOW;
        flTitleContainer.getBackground().setAlpha((int)(255.0F * alphaPercent));
        tvAccountCenterTitle.setAlpha(1.0F - alphaPercent);
        tvTitleBarCurrentLoginType.setAlpha(alphaPercent);
        tvTitleBarCurrentLoginTypeTitle.setAlpha(alphaPercent);
    }

    /**
     * Fills both the content header and the compact title bar with the same login-type label, and
     * sets the id line and its copy action.
     */
    @Override
    public void showCurrentAccountInfo(XDGUser xdgUser) {
        Activity ctx = getActivity();
        if (ActivityUtils.isActivityNotAlive(ctx)) {
            return;
        }
        if (xdgUser == null)
            return;
        String loginTypeEntryName = xdgUser.getLoginTypeEntryName();
        // Guest, Twitter, phone and email get a display label; any other entry name is shown as it
        // is. The match ignores case.
        if (LoginEntryType.GUEST.getName().equalsIgnoreCase(loginTypeEntryName)) {
            loginTypeEntryName = Res.getStringValue(ctx, "tds_guest");
        } else if (LoginEntryType.TWITTER.getName().equalsIgnoreCase(loginTypeEntryName)){
            loginTypeEntryName = "X";
        } else if (LoginEntryType.PHONE.getName().equalsIgnoreCase(loginTypeEntryName)) {
            loginTypeEntryName = Res.getStringValue(ctx, "xdg_login_type_phone");
        } else if (LoginEntryType.EMAIL.getName().equalsIgnoreCase(loginTypeEntryName)) {
            loginTypeEntryName = Res.getStringValue(ctx, "xdg_login_type_email");
        }
        tvCurrentLoginType.setText(loginTypeEntryName);
        tvTitleBarCurrentLoginType.setText(loginTypeEntryName);

        String currentLoginTypeTitle = String.format(Locale.US, "(%s)", Res.getStringValue(ctx, "tds_current_account_prefix"));
        tvCurrentLoginTypeTitle.setText(currentLoginTypeTitle);
        tvTitleBarCurrentLoginTypeTitle.setText(currentLoginTypeTitle);

        // The id is written into a format string, so the visible text has a prefix in front of the
        // id; the copy handler relies on this.
        tvCurrentUserId.setText(Res.getStringValue(ctx, "tds_current_id", xdgUser.getId()));
        // One listener serves both the id text and the copy icon. The clipboard service is fetched
        // on the first tap and cached until onDestroy.
        View.OnClickListener copyChangeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClipboardManager == null) {
                    mClipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                }
                CharSequence userIdWithPrefix = tvCurrentUserId.getText();
                // drop the 3-character label in front of the id
                mClipboardManager.setText(userIdWithPrefix.toString().substring(3));
                TDSToastManager.instance().showShortMessage(ctx, Res.getStringValue(ctx, "tds_copy_success"));
            }
        };

        tvCurrentUserId.setOnClickListener(copyChangeListener);
        ivCopyButton.setOnClickListener(copyChangeListener);
    }

    /**
     * Rebuilds the bind list from scratch on each call: it removes every row, keeps the new list,
     * and adds one row per bean with the separator hidden only on the last row. An empty list
     * leaves a visible but empty container.
     */
    @Override
    public void showBindAccount(List<AccountBindBean> accountBindBeanList) {
        if (mLLBindContainer.getChildCount() > BIND_VIEW_START) {
            mLLBindContainer.removeViews(BIND_VIEW_START, mLLBindContainer.getChildCount());
        }
        mAccountBindBeanList = accountBindBeanList;
        for (int i = 0; i < mAccountBindBeanList.size(); i++) {
            AccountBindBean accountBindBean = mAccountBindBeanList.get(i);
            mLLBindContainer.addView(constructorBindItemView(accountBindBean, i == accountBindBeanList.size() - 1));
        }
        mLLBindContainer.setVisibility(View.VISIBLE);
        // The logout button comes back only when EnvHelper allows it, because showError hides it.
        btnLogout.setVisibility(EnvHelper.isHideLogoutButton() ? View.GONE : View.VISIBLE);
        llErrorView.setVisibility(View.GONE);
    }

    /**
     * Builds one bind row, picking its logo, label, bound badge and action button from the bean's
     * entry type, bound state and bind config.
     */
    private View constructorBindItemView(final AccountBindBean tokenAccountBindBean, boolean isLast) {
        final Activity ctx = getActivity();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View bindView = inflater.inflate(R.layout.item_account_bind_info, mLLBindContainer, false);
        ImageView ivLoginTypeLogo = bindView.findViewById(R.id.iv_login_type_logo);
        TextView tvLoginTypeTitle = bindView.findViewById(R.id.tv_login_type_title);
        TextView tvBindStatus = bindView.findViewById(R.id.tv_bind_status);
        Button btnHandleBind = bindView.findViewById(R.id.btn_handle_bind);
        View viewSeparateLine = bindView.findViewById(R.id.v_separate_line);

        // The tag keeps the raw entry name, or "X" for Twitter, taken before the phone and email
        // labels are swapped in. updateBindAccountStatus finds rows by this tag.
        String loginTypeTitle = tokenAccountBindBean.getLoginEntryType().getName();
        if (LoginEntryType.TWITTER == tokenAccountBindBean.getLoginEntryType()) {
            loginTypeTitle = "X";
        }
        String bindViewTag = loginTypeTitle;
        int loginEntryRes = LoginEntriesHelper.getLoginEntryRes(ctx, tokenAccountBindBean.getLoginEntryType(), true);
        ivLoginTypeLogo.setImageResource(loginEntryRes);
        String mailOrPhoneSuffix = "";
        // For phone and email the label is localised, and the bound open id is appended in
        // parentheses when it is not empty, giving "<label> (<openId>)".
        if (LoginEntryType.PHONE == tokenAccountBindBean.getLoginEntryType()) {
            loginTypeTitle = Res.getStringValue(ctx, "xdg_login_type_phone");
            mailOrPhoneSuffix = tokenAccountBindBean.getOpenId();
            if(!TextUtils.isEmpty(mailOrPhoneSuffix)){
                loginTypeTitle = loginTypeTitle + String.format(Locale.US, " (%s)", mailOrPhoneSuffix);
            }
        } else if (LoginEntryType.EMAIL == tokenAccountBindBean.getLoginEntryType()) {
            loginTypeTitle = Res.getStringValue(ctx, "xdg_login_type_email");
            mailOrPhoneSuffix = tokenAccountBindBean.getOpenId();
            if(!TextUtils.isEmpty(mailOrPhoneSuffix)){
                loginTypeTitle = loginTypeTitle + String.format(Locale.US, " (%s)", mailOrPhoneSuffix);
            }
        }
        tvLoginTypeTitle.setText(loginTypeTitle);
        boolean isBind = tokenAccountBindBean.isBind();
        tvBindStatus.setVisibility(isBind ? View.VISIBLE : View.GONE);
        tvBindStatus.setText(Res.getStringValue(getActivity(), "xdg_bound"));
        TDSConfig.BindEntriesConfig accountBindConfig = tokenAccountBindBean.getAccountBindConfig();
        // The button shows only when the config allows the action for the current state: canUnBind
        // == 1 for a bound entry, canBind == 1 for an unbound one. A null config hides it.
        int unbindVisible = View.GONE;
        if (isBind) {
            if (accountBindConfig != null && accountBindConfig.canUnBind == 1) {
                unbindVisible = View.VISIBLE;
            }
        } else {
            if (accountBindConfig != null && accountBindConfig.canBind == 1) {
                unbindVisible = View.VISIBLE;
            }
        }
        btnHandleBind.setVisibility(unbindVisible);
        btnHandleBind.setTextColor(ContextCompat.getColor(ctx, isBind ? com.xd.intl.common.R.color.color_222222 : com.xd.intl.common.R.color.xdg_color_15c5ce));
        btnHandleBind.setText(Res.getStringValue(ctx, isBind ? "tds_unbind" : "tds_bind"));
        viewSeparateLine.setVisibility(isLast ? View.GONE : View.VISIBLE);
        btnHandleBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckClickHelper.antiShakeClickWithTips()) {
                    return;
                }
                // The bound state is read again at click time. A bound entry is blocked when it is
                // the only bound one; an unbound entry goes to handleLoginV2 first and falls back
                // to the presenter only when that returns false.
                if (tokenAccountBindBean.isBind()) {
                    if (isLastBindAccount()) {
                        showToast(Res.getStringValue(getActivity(), "xdg_cannot_unbind_last_account_tips"));
                    } else {
                        // This branch runs only when isLastBindAccount() was false, so the dialog
                        // always gets false here.
                        showUnBindAccountDialog(tokenAccountBindBean, isLastBindAccount());
                    }
                } else {
                    if (handleLoginV2(tokenAccountBindBean)){
                        return;
                    }
                    mPresenter.handlerBindAccount(tokenAccountBindBean);
                }
            }
        });
        bindView.setTag(bindViewTag);
        return bindView;
    }


    /**
     * Finds the row whose tag equals the bean's entry name, then replaces both the row and the
     * list entry at that index so the row order stays the same as before.
     */
    @Override
    public void updateBindAccountStatus(AccountBindBean accountBindBean) {
        for (int i = BIND_VIEW_START; i < mLLBindContainer.getChildCount(); i++) {
            View childAt = mLLBindContainer.getChildAt(i);
            if (childAt.getTag().equals(accountBindBean.getLoginEntryType().getName())) {
                mLLBindContainer.removeViewAt(i);
                mAccountBindBeanList.set(i, accountBindBean);
                mLLBindContainer.addView(constructorBindItemView(accountBindBean, i == mLLBindContainer.getChildCount() - 1), i);
            }
        }
    }

    /**
     * First unbind dialog. Its left button is the confirm action, labelled unbind, or delete when
     * isLastAccount is true.
     */
    @Override
    public void showUnBindAccountDialog(final AccountBindBean bindBean, final boolean isLastAccount) {
        final Activity ctx = getActivity();
        if (ActivityUtils.isActivityNotAlive(ctx)) {
            return;
        }
        String loginEntryType = "";
        if (LoginEntryType.TWITTER == bindBean.getLoginEntryType()) {
            loginEntryType = "X";
        } else if (LoginEntryType.PHONE == bindBean.getLoginEntryType()) {
            loginEntryType = Res.getStringValue(ctx, "xdg_login_type_phone");
        } else if (LoginEntryType.EMAIL == bindBean.getLoginEntryType()) {
            loginEntryType = Res.getStringValue(ctx, "xdg_login_type_email");
        } else {
            loginEntryType = bindBean.getLoginEntryType().getName();
        }
        AccountSimpleContentDialog.newInstance(
                Res.getStringValue(ctx, isLastAccount ? "tds_delete_account_sure_title" : "tds_unbind_account_title"),
                isLastAccount ? Res.getStringValue(ctx, "tds_unbind_delete_content", loginEntryType) : Res.getStringValue(ctx, "tds_unbind_content", loginEntryType),
                Res.getStringValue(ctx, isLastAccount ? "tds_delete_account_sure" : "tds_unbind_account"),
                Res.getStringValue(ctx, "tds_cancel"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                        LoginEntryType loginEntryType = bindBean.getLoginEntryType();
                        // && binds tighter than ||, so email always goes to OTP, and phone goes to
                        // OTP only outside the CN region. Everything else gets the second confirm
                        // dialog.
                        if (LoginEntryType.EMAIL == loginEntryType || LoginEntryType.PHONE == loginEntryType && !XDConfigManager.getInstance().isRegionTypeCN()){
                            handleOtpLoginV2(bindBean);
                        }else{
                            showConfirmUnBindAccountDialog(bindBean, isLastAccount);
                        }

                    }

                    @Override
                    public void onRightClick() {

                    }

                    @Override
                    public void onCloseClick() {

                    }

                }).show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    /**
     * Second unbind step. Its right button confirms and passes the bean to the same presenter call
     * used for binding; the bean's bound state is what tells the two apart.
     */
    @Override
    public void showConfirmUnBindAccountDialog(final AccountBindBean accountBindBean, final boolean isLastAccount) {
        Activity ctx = getActivity();
        if (ActivityUtils.isActivityNotAlive(ctx)) {
            return;
        }
        AccountConfirmDialog.newInstance(
                isLastAccount ? Res.getStringValue(ctx, "tds_delete_account") : Res.getStringValue(ctx, "tds_unbind_account"),
                isLastAccount ? Res.getStringValue(ctx, "tds_delete_confirm_content") : Res.getStringValue(ctx, "tds_unbind_confirm_Content"),
                Res.getStringValue(ctx, "tds_cancel"),
                isLastAccount ? Res.getStringValue(ctx, "tds_delete_account") : Res.getStringValue(ctx, "tds_unbind_account_button"),
                isLastAccount ? Res.getStringValue(ctx, "tds_delete") : Res.getStringValue(ctx, "tds_confirm"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        mPresenter.handlerBindAccount(accountBindBean);
                    }

                    @Override
                    public void onCloseClick() {

                    }

                }).show(getChildFragmentManager(), AccountConfirmDialog.TAG);
    }

    /**
     * The left button confirms: it logs out through XDGAccount and then closes this dialog. Cancel
     * and close do nothing.
     */
    @Override
    public void showConfirmLogoutDialog() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        AccountSimpleContentDialog contentDialog = AccountSimpleContentDialog.newInstance(
                Res.getStringValue(getActivity(), "xdg_logout_title"),
                Res.getStringValue(getActivity(), "xdg_logout_content_tips"),
                Res.getStringValue(getActivity(), "tds_button_confirm"),
                Res.getStringValue(getActivity(), "tds_cancel"),
                new AbstractAlertDialog.AlertClickCallback() {
            @Override
            public void onLeftClick() {
                XDGAccount.logout();
                AccountSafeFragment.this.dismissAllowingStateLoss();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onCloseClick() {

            }
        });
        contentDialog.show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    /**
     * First of two delete steps; confirming opens showConfirmDeleteDialog and does not delete yet.
     */
    @Override
    public void showDeleteAccountDialog() {
        final Activity ctx = getActivity();
        if (ActivityUtils.isActivityNotAlive(ctx)) {
            return;
        }
        AccountSimpleContentDialog accountSimpleContentDialog = AccountSimpleContentDialog.newInstance(Res.getStringValue(ctx, "tds_delete_account_title"),
                Res.getStringValue(ctx, "tds_delete_content"),
                Res.getStringValue(ctx, "tds_delete_account_sure"),
                Res.getStringValue(ctx, "tds_cancel"),
                new AbstractAlertDialog.AlertClickCallback() {
                    @Override
                    public void onLeftClick() {
                        showConfirmDeleteDialog();
                    }

                    @Override
                    public void onRightClick() {

                    }

                    @Override
                    public void onCloseClick() {

                    }
                });
        accountSimpleContentDialog.show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
    }

    /**
     * Only this dialog's right button reaches mPresenter.deleteAccount.
     */
    @Override
    public void showConfirmDeleteDialog() {
        final Activity ctx = getActivity();
        if (ActivityUtils.isActivityNotAlive(ctx)) {
            return;
        }
        AccountConfirmDialog.newInstance(Res.getStringValue(ctx, "tds_delete_account"),
                Res.getStringValue(ctx, "tds_delete_confirm_content"),
                Res.getStringValue(ctx, "tds_cancel"),
                Res.getStringValue(ctx, "tds_delete_account"),
                Res.getStringValue(ctx, "tds_delete"),
                new AbstractAlertDialog.AlertClickCallback(){
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        mPresenter.deleteAccount();
                    }

                    @Override
                    public void onCloseClick() {

                    }

                }).show(getChildFragmentManager(), AccountConfirmDialog.TAG);
    }

    @Override
    public void returnSignIn() {
        dismissAllowingStateLoss();
    }

    /**
     * Swaps the list area for the error view, hiding the logout button and bind rows. With no
     * network the presenter's message is replaced by a generic retry text. Tapping the error view
     * reloads, and showBindAccount restores the hidden views.
     */
    @Override
    public void showError(String message) {
        final Activity ctx = getActivity();
        if (ActivityUtils.isActivityNotAlive(ctx)) {
            return;
        }
        llErrorView.setVisibility(View.VISIBLE);
        btnLogout.setVisibility(View.GONE);
        mLLBindContainer.setVisibility(View.GONE);
        tvErrorTips.setText(!NetworkUtils.isNetworkAvailable(ctx) ? Res.getStringValue(ctx, "tds_network_error_retry") : message);
    }

    @Override
    public void showToast(String message) {
        if (ActivityUtils.isActivityNotAlive(getActivity())) {
            return;
        }
        ToastUtils.showShort(getActivity(), message);
    }

    /**
     * Applies the padding and error-view sizing that match the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adapterScreenLandscape();
        } else {
            adapterScreenPortrait();
        }
    }

    /**
     * Third-party sign-in started through authTask returns through this fragment, so results are
     * forwarded to it. Nothing is forwarded when no auth bind has started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (authTask != null){
            authTask.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Landscape uses 35dp side padding on both title bars and the content, a 183dp error view, and
     * no error icon.
     */
    private void adapterScreenLandscape(){
        Activity ctx = getActivity();
        if (ActivityUtils.isActivityNotAlive(ctx)) {
            return;
        }
        int horizontalMarginLandscape = Res.dip2px(ctx, 35);
        llTitleBar.setPadding(horizontalMarginLandscape, 0, horizontalMarginLandscape, 0);
        rlSecondTitleBar.setPadding(horizontalMarginLandscape, 0, horizontalMarginLandscape, 0);

        horizontalMarginLandscape = Res.dip2px(ctx, 35);
        llContentContainer.setPadding(horizontalMarginLandscape, 0, horizontalMarginLandscape, 0);
        // The height is written into the existing LayoutParams object and not set again with
        // setLayoutParams.
        ViewGroup.LayoutParams layoutParams = llErrorView.getLayoutParams();
        layoutParams.height = Res.dip2px(ctx, 183);
        ivErrorIcon.setVisibility(View.GONE);
    }

    /**
     * Portrait uses 5dp side padding and a 548dp error view. The icon is shown again only while
     * the error view is visible, so a hidden error view is left as it is.
     */
    private void adapterScreenPortrait(){
        Activity ctx = getActivity();
        if (ActivityUtils.isActivityNotAlive(ctx)) {
            return;
        }
        int horizontalMarginPortrait = Res.dip2px(ctx, 5);
        llTitleBar.setPadding(horizontalMarginPortrait, 0, horizontalMarginPortrait, 0);
        rlSecondTitleBar.setPadding(horizontalMarginPortrait, 0, horizontalMarginPortrait, 0);
        horizontalMarginPortrait = Res.dip2px(ctx, 5);
        llContentContainer.setPadding(horizontalMarginPortrait, 0, horizontalMarginPortrait, 0);
        ViewGroup.LayoutParams layoutParams = llErrorView.getLayoutParams();
        layoutParams.height = Res.dip2px(ctx, 548);
        if (llErrorView.getVisibility() == View.VISIBLE){
            ivErrorIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when exactly one bean in the list is bound. For example, two bound and one unbound
     * gives a count of 2 and false. A list with no bound beans also gives false.
     */
    private boolean isLastBindAccount(){
        int currentBindEntriesNumbers = 0;
        for (AccountBindBean mAccountBindBean : mAccountBindBeanList) {
            if (mAccountBindBean.isBind()){
                currentBindEntriesNumbers++;
            }
        }
        if (currentBindEntriesNumbers == 1){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns true when it has taken over the click, so the caller skips the presenter. Unbound
     * TapTap, Steam and Apple go through an AuthTask. Email always, and phone outside the CN
     * region, go through OTP, because && binds tighter than ||.
     */
    private boolean handleLoginV2(AccountBindBean accountBindBean){

        LoginEntryType loginEntryType = accountBindBean.getLoginEntryType();

        boolean isUnbound = !accountBindBean.isBind();

        if (isUnbound && (LoginEntryType.TAP_TAP == loginEntryType || LoginEntryType.STEAM == loginEntryType || LoginEntryType.APPLE == loginEntryType)){
            handleAuthLoginV2(accountBindBean);
            return true;
        }else if (LoginEntryType.EMAIL == loginEntryType || LoginEntryType.PHONE == loginEntryType && !XDConfigManager.getInstance().isRegionTypeCN()){
            handleOtpLoginV2(accountBindBean);
            return true;
        }

        return false;
    }

    /**
     * Binds an entry through its third-party auth task. A loading indicator shows on subscribe and
     * is dismissed in doFinally, so it closes on success, error or dispose. Work is subscribed on
     * the io scheduler and observed on the main thread.
     */
    @SuppressLint("CheckResult")
    private void handleAuthLoginV2(AccountBindBean accountBindBean){
        LoginEntryType loginEntryType = accountBindBean.getLoginEntryType();
        // The factory can throw for entry types it has no task for; that is reported as a bind
        // error and nothing is subscribed.
        try {
            authTask = LoginTaskFactory.INSTANCE.createAuthTask(loginEntryType);
        }catch (Exception e){
            showToast(Res.getStringValue(getActivity(), "tds_bind_error"));
            return;
        }

        authTask.authorize(this)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        //显示loading
                        TDSToastManager.instance().showLoading(getActivity());
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        TDSToastManager.instance().dismiss();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<UnionToken>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(UnionToken s) {
                        // Only the entry name and the token go to the presenter, which carries out
                        // the binding and refreshes the list.
                        mPresenter.handlerUnionToken(loginEntryType.getName(), s);

                    }

                    @Override
                    public void onError(Throwable e) {
                        Activity ctx = getActivity();
                        if (ctx != null){
                            // A cancel by the user gets its own message. Any other failure shows a
                            // bind error when online, or a network retry text when offline.
                            if (e instanceof LoginException.CancelException){
                                showToast(Res.getStringValue(ctx, "tds_cancel_bind"));
                            }else {
                                showToast(Res.getStringValue(ctx, NetworkUtils.isNetworkAvailable(ctx) ? "tds_bind_error" : "tds_network_error_safe_retry"));
                            }
                        }
                    }
                });
    }

    /**
     * Runs the email or phone OTP flow for binding or unbinding. The bound state is read once
     * before the flow starts, so the outcome is judged against the state at click time.
     */
    @SuppressLint("CheckResult")
    private void handleOtpLoginV2(AccountBindBean accountBindBean){
        LoginEntryType loginEntryType = accountBindBean.getLoginEntryType();
        OtpTask<BindStatusBean> task = getOtpTask(loginEntryType, accountBindBean);
        boolean isBindingProcess = !accountBindBean.isBind();
        // getOtpTask returns null for entries other than email and phone; then nothing happens and
        // no message is shown.
        if (task != null){
            task.process(getActivity())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BindStatusBean>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(BindStatusBean bindStatusBean) {

                            // In a bind, success tells the status callback with the upper-case
                            // entry name and shows a toast. The list is reloaded whether or not
                            // the bind succeeded.
                            if (isBindingProcess){

                                if (bindStatusBean.isStatus()){
                                    XDGAccount.getUserStatusChangeCallback().userStatusChange(Constants.USER_STATUS_RESULT.BIND_CHANGE_CODE, loginEntryType.getName().toUpperCase(Locale.US));
                                    showToast(Res.getStringValue(getActivity(), "tds_bind_success"));
                                }else {
                                    showToast(NetworkUtils.isNetworkAvailable(getActivity())
                                            ? Res.getStringValue(getActivity(), "tds_bind_error_reason_format", loginEntryType.getName())
                                            : Res.getStringValue(getActivity(), "tds_network_error_safe_retry"));
                                }

                                mPresenter.load();
                            }else {
                                if (bindStatusBean.isStatus()){
                                    XDGAccount.getUserStatusChangeCallback().userStatusChange(Constants.USER_STATUS_RESULT.UNBIND_CHANGE_CODE, loginEntryType.getName().toUpperCase(Locale.US));
                                    XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
                                    // Removing the entry the user is logged in with logs out and
                                    // closes the dialog. Removing another entry clears that
                                    // entry's cached token and reloads the list.
                                    if (currentXDUser != null && loginEntryType.getType() == currentXDUser.getLoginType()){
                                        showToast(Res.getStringValue(getActivity(), "tds_unbind_success_return_sign"));
                                        XDGAccount.logout();
                                        returnSignIn();
                                    }else{
                                        //清除缓存
                                        TDSXDGAuthorizationComponent.INSTANCE.clearToken(loginEntryType);
                                        mPresenter.load();
                                        showToast(Res.getStringValue(getActivity(), "tds_unbind_success"));
                                    }
                                }else {
                                    showToast(Res.getStringValue(getActivity(), NetworkUtils.isNetworkAvailable(getActivity())
                                            ? "tds_unbind_error" : "tds_network_error_safe_retry"));
                                }
                            }


                        }

                        // The error messages name binding even when the flow was an unbind.
                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof LoginException.CancelException){
                                showToast(Res.getStringValue(getActivity(), "tds_cancel_bind"));
                            }else {
                                showToast(Res.getStringValue(getActivity(), NetworkUtils.isNetworkAvailable(getActivity()) ? "tds_bind_error" : "tds_network_error_safe_retry"));
                            }
                        }
                    });
        }
    }

    /**
     * Picks the OTP mode from the entry type and bound state. An unbind carries the bound open id
     * so the flow can target it, while a bind uses the shared Binding instance. Other types give
     * null.
     */
    private OtpTask<BindStatusBean> getOtpTask(LoginEntryType loginEntryType, AccountBindBean accountBindBean){
        OtpTask<BindStatusBean> task = null;
        if (LoginEntryType.EMAIL == loginEntryType){
            if (accountBindBean.isBind()){
                task = new OtpLoginImpl<>(new EmailOtpType.Unbinding(accountBindBean.getOpenId()));
            }else {
                task = new OtpLoginImpl<>(EmailOtpType.Binding.INSTANCE);
            }
        }else if(LoginEntryType.PHONE == loginEntryType){
            if (accountBindBean.isBind()){
                task = new OtpLoginImpl<>(new PhoneOtpType.Unbinding(accountBindBean.getOpenId()));
            }else {
                task = new OtpLoginImpl<>(PhoneOtpType.Binding.INSTANCE);
            }
        }
        return task;
    }
}
