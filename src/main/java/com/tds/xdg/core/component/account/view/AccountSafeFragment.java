/*
 * Shows a full-screen account-security screen with the current account name and id, one row per
 * login type with a bind or unbind action, and a delete-account button. A presenter is attached in
 * onViewCreated and asked to load at the end of initView. The view methods this class implements
 * then fill the screen or switch it to an error panel. Unbinding and deletion each take two
 * dialogs: a content dialog whose left button opens a confirm dialog, whose right button calls the
 * presenter. The delete-button flag stored by showCurrentAccountInfo is read later by
 * showBindAccount and isLastBindAccount, so those results depend on it having been set first.
 */
package com.tds.xdg.core.component.account.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.tds.xdg.architecture.entity.TDSConfig;
import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.views.SafeDialogFragment;
import com.tds.xdg.core.component.account.AccountContract;
import com.tds.xdg.core.component.account.bean.AccountBindBean;
import com.tds.xdg.core.component.account.presenter.AccountSafePresenterImpl;
import com.tds.xdg.core.component.account.utils.LoginEntriesHelper;
import com.tds.xdg.core.utils.NetworkStatusHelper;
import com.tds.xdg.core.widget.AbstractAlertDialog;
import com.tds.xdg.core.widget.TDSToastManager;

import java.util.List;

public class AccountSafeFragment extends SafeDialogFragment implements AccountContract.AccountSafeView {

  public static final String TAG = AccountSafeFragment.class.getSimpleName();

  /**
   * Index from which showBindAccount removes rows; with 0, every existing row is cleared before
   * the list is rebuilt.
   */
  private static final int BIND_VIEW_START = 0;

  private LinearLayout mLLBindContainer;
  private TextView mDeleteView;
  private TextView mTvCurrentAccount;
  private TextView mTvErrorMessage;

  private View mErrorView;
  private View mDeleteViewDivider;
  /**
   * Stays false until showCurrentAccountInfo sets it, so a bind list shown before that hides the
   * delete button and treats a single bound account as the last one.
   */
  private boolean isDeleteCurrentAccountButtonVisible;

  private AccountContract.AccountSafePresenter mPresenter;
  private ClipboardManager mClipboardManager;
  private TextView mTvToken;
  /**
   * Kept in the same order as the rows in mLLBindContainer; updateBindAccountStatus replaces an
   * entry by the row index it found.
   */
  private List<AccountBindBean> mAccountBindBeanList;

  public AccountSafeFragment() {
  }

  public static AccountSafeFragment newInstance() {
    return new AccountSafeFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // No frame plus a full-screen, untitled theme, so the layout alone draws the whole screen.
    setStyle(STYLE_NO_FRAME, android.R.style.Theme_NoTitleBar_Fullscreen);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // The layout is found by name at runtime through Res rather than through a compile-time R
    // constant.
    int layoutId =
        Res.getLayoutId(getActivity(), "tds_account_safe_fragment");
    View view = inflater.inflate(layoutId, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Built here rather than in onCreate because initView, called next, uses it to register the
    // retry handler and start the first load.
    mPresenter = new AccountSafePresenterImpl(getActivity());
    mPresenter.attachView(this);
    initView(view, getArguments());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mPresenter != null) {
      mPresenter.unAttachView();
    }
    // The clipboard manager is fetched lazily by the id click handler and dropped here along with
    // the presenter link.
    mClipboardManager = null;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The dialog window exists by onStart, so its size and flags can be changed now.
    resetWindowAttribute();
  }

  /**
   * Stretches the dialog window over the whole screen with a transparent background; it returns
   * without change if the dialog, activity, window manager or window is missing.
   */
  private void resetWindowAttribute() {
    Dialog dialog = getDialog();
    if (dialog == null
        || getActivity() == null
        || getActivity().getWindowManager() == null
        || dialog.getWindow() == null) {
      return;
    }
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    if (getDialog() != null && getDialog().getWindow() != null) {
      Window window = getDialog().getWindow();
      View decorView = window.getDecorView();
      // From Android P on, content may extend into the display cutout on the short edges, so the
      // full-screen layout is not cut off by a notch.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        params.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
      }
      decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
    // Applied again for all API levels, since the call inside the version check runs only on P and
    // later.
    dialog.getWindow().setAttributes(params);
    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT);
    // FLAG_FULLSCREEN hides the status bar on top of the layout-fullscreen UI flag set above.
    dialog.getWindow()
        .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  private void initView(View view, Bundle arguments) {
    Activity activity = getActivity();
    if (ActivityUtils.isActivityNotAlive(activity)) {
      return;
    }

    // Back and close both simply dismiss the dialog.
    view.findViewById(Res.getViewId(activity, "iv_safe_back")).setOnClickListener(v -> dismiss());
    view.findViewById(Res.getViewId(activity, "iv_safe_close")).setOnClickListener(v -> dismiss());
    ((TextView) view.findViewById(Res.getViewId(activity, "tv_safe_title"))).setText(
        Res.getStringValue(activity, "tds_account_safe_info"));
    ((TextView) view.findViewById(Res.getViewId(activity, "tv_safe_account"))).setText(
        Res.getStringValue(activity, "tds_account_info"));
    mTvCurrentAccount = view.findViewById(Res.getViewId(activity, "tv_safe_current_login"));
    mTvToken = view.findViewById(Res.getViewId(activity, "tv_safe_current_login_info"));

    mDeleteView = view.findViewById(Res.getViewId(activity, "tv_account_safe_delete"));
    mDeleteView.setOnClickListener(v -> showDeleteAccountDialog());
    mDeleteView.setText(Res.getStringValue(activity, "tds_delete_account"));

    mErrorView = view.findViewById(Res.getViewId(activity, "ic_error"));
    // Tapping the error panel retries the same load as the first open.
    mErrorView.setOnClickListener(v -> mPresenter.load());
    mTvErrorMessage = view.findViewById(Res.getViewId(activity, "tv_error"));
    mLLBindContainer = view.findViewById(Res.getViewId(activity, "ll_bind_container"));
    ((TextView) view.findViewById(Res.getViewId(activity, "tv_bind_title"))).setText(
        Res.getStringValue(activity, "tds_account_bind_info"));
    mDeleteViewDivider = view.findViewById(Res.getViewId(activity, "v_divider_2"));
    // Called last because the presenter's results are written into the views found above.
    mPresenter.load();
  }

  @Override
  public void showCurrentAccountInfo(@NonNull String accountName,
      @NonNull String accountId, boolean isDeleteCurrentAccountButtonVisible) {
    Activity activity = getActivity();
    if (ActivityUtils.isActivityNotAlive(activity)) {
      return;
    }
    this.isDeleteCurrentAccountButtonVisible = isDeleteCurrentAccountButtonVisible;

    // The literal "Guest" is replaced with the localized guest label; any other name is shown as
    // given.
    if (accountName.equals("Guest")) {
      accountName = Res.getStringValue(activity, "tds_guest");
    }

    // Built as prefix（account）, using full-width brackets around the formatted name.
    mTvCurrentAccount.setText(String
        .format("%s（%s）", Res.getStringValue(activity, "tds_current_account_prefix"),
            Res.getStringValue(activity, "tds_account_format", accountName)));
    mTvToken.setOnClickListener(v -> {
      if (mClipboardManager == null) {
        mClipboardManager =
            (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
      }
      // Copies the shown id text without its first three characters, so it relies on
      // tds_current_id placing exactly three characters before the id.
      mClipboardManager.setText(mTvToken.getText().toString().substring(3));
      TDSToastManager.instance()
          .showShortMessage(activity, Res.getStringValue(activity, "tds_copy_success"));
    });
    String format = Res.getStringValue(activity, "tds_current_id", accountId);
    mTvToken.setText(format);
    // A successful load hides any earlier error panel and shows the bind list again.
    mErrorView.setVisibility(View.GONE);
    mLLBindContainer.setVisibility(View.VISIBLE);
  }

  @Override
  public void showBindAccount(List<AccountBindBean> accountList) {
    if (mLLBindContainer.getChildCount() > 0) {
      // removeViews(0, count) clears every row, so calling this again redraws the list instead of
      // appending.
      mLLBindContainer.removeViews(BIND_VIEW_START, mLLBindContainer.getChildCount());
    }
    mAccountBindBeanList = accountList;
    // One row per bean, in list order, which keeps row index i and list index i pointing at the
    // same account.
    for (int i = 0; i < mAccountBindBeanList.size(); i++) {
      AccountBindBean accountBindBean = mAccountBindBeanList.get(i);
      mLLBindContainer.addView(constructorBindItemView(accountBindBean));
    }
    mLLBindContainer.setVisibility(View.VISIBLE);
    mErrorView.setVisibility(View.GONE);
    // Shown only when showCurrentAccountInfo allowed it; showError hides it again.
    controlDeleteViewVisible(
        isDeleteCurrentAccountButtonVisible ? View.VISIBLE : View.GONE);
  }

  /**
   * Inflates one row: the account type maps to an entry name, which gives the logo, label and the
   * tag later used to find this row.
   */
  private View constructorBindItemView(AccountBindBean accountBindBean) {
    Activity activity = getActivity();
    LayoutInflater inflater = LayoutInflater.from(activity);
    View mLayoutView = inflater
        .inflate(Res.getLayoutId(activity, "tds_account_type_item"), mLLBindContainer,
            false);
    ImageView logo = mLayoutView.findViewById(Res.getViewId(activity, "tv_account_item_logo"));
    TextView value = mLayoutView.findViewById(Res.getViewId(activity, "tv_account_item_value"));
    TextView unBind = mLayoutView.findViewById(Res.getViewId(activity, "tv_account_unbind"));
    ImageView rightIcon = mLayoutView.findViewById(Res.getViewId(activity, "iv_right"));
    int type = accountBindBean.getType();
    String entryName = LoginEntriesHelper.getLoginEntryNameByType(type);
    int logoRes = LoginEntriesHelper.getLoginEntryRes(activity, entryName, true);
    logo.setImageResource(logoRes);
    value.setText(Res.getStringValue(activity, "tds_account_format", entryName));
    boolean isBind = accountBindBean.isBind();
    // A bound account gets the gray arrow and an unbound one the normal arrow.
    rightIcon
        .setImageResource(isBind ? Res.getDrawable(activity, "tds_account_right_gray") : Res
            .getDrawable(activity, "tds_account_right"));
    TDSConfig.BindEntriesConfig bindConfig = accountBindBean.getAccountBindConfig();
    int visibility = View.GONE;
    // The action and its arrow are shown only when the config permits it: bound rows need
    // canUnBind == 1 and unbound rows need canBind == 1. A null config hides both.
    if (isBind) {
      if (bindConfig != null && bindConfig.canUnBind == 1) {
        visibility = View.VISIBLE;
      }
    } else {
      if (bindConfig != null && bindConfig.canBind == 1) {
        visibility = View.VISIBLE;
      }
    }
    unBind.setVisibility(visibility);
    rightIcon.setVisibility(visibility);
    unBind.setTextColor(
        isBind ? ContextCompat.getColor(activity, Res.getColor(activity, "tds_font_gray"))
            : ContextCompat.getColor(activity, Res.getColor(activity, "tds_font_black")));
    // The button reads "unbind" in gray for bound rows and "bind" in black for unbound ones.
    unBind.setText(
        isBind ? Res.getStringValue(activity, "tds_unbind") : Res.getStringValue(activity, "tds_bind"));
    unBind.setOnClickListener(v -> {
      // isBind and isLastBindAccount are read at click time, so they reflect the list as it is
      // when the user taps.
      if (accountBindBean.isBind()) {
        showUnBindAccountDialog(accountBindBean, isLastBindAccount());
      } else {
        // Binding skips dialogs and goes straight to the presenter.
        mPresenter.handlerBindAccount(accountBindBean);
      }
    });
    // updateBindAccountStatus matches rows against this tag.
    mLayoutView.setTag(entryName);
    return mLayoutView;
  }

  @Override
  public void updateBindAccountStatus(AccountBindBean bindBean) {
    // Finds the row whose tag equals the updated bean's entry name and rebuilds it in place. For
    // rows [A, B, C] and an update to B, index 1 is removed, list[1] is replaced and a new row is
    // inserted at 1, so the order is kept.
    for (int i = 0; i < mLLBindContainer.getChildCount(); i++) {
      String loginType = LoginEntriesHelper.getLoginEntryNameByType(bindBean.getType());
      if (mLLBindContainer.getChildAt(i).getTag().equals(loginType)) {
        mLLBindContainer.removeViewAt(i);
        mAccountBindBeanList.set(i, bindBean);
        mLLBindContainer.addView(constructorBindItemView(bindBean), i);
      }
    }
  }

  @Override
  public void showUnBindAccountDialog(AccountBindBean bindBean, boolean isLastAccount) {
    Activity activity = getActivity();
    if (ActivityUtils.isActivityNotAlive(activity)) {
      return;
    }
    String loginType = LoginEntriesHelper
        .getLoginEntryNameByType(bindBean.getType());
    // When this is the last account, the texts switch to the delete-account wording; otherwise the
    // unbind wording names the login type.
    AccountSimpleContentDialog
        .newInstance(Res.getStringValue(activity, isLastAccount ?
                "tds_delete_account_sure_title"
                : "tds_unbind_account_title"),
            isLastAccount ? Res.getStringValue(activity, "tds_unbind_delete_content", loginType)
                : Res.getStringValue(activity, "tds_unbind_content", loginType),
            Res.getStringValue(activity, isLastAccount ?
                "tds_delete_account_sure" :
                "tds_unbind_account"),
            Res.getStringValue(activity, "tds_cancel"),
            new AbstractAlertDialog.AlertClickCallback() {
              @Override
              public void onLeftClick() {
                // The left button moves on to the second confirmation; the right (cancel) button
                // does nothing.
                showConfirmUnBindAccountDialog(bindBean, isLastAccount);
              }

              @Override
              public void onRightClick() {
              }
            }).show(getChildFragmentManager(),AccountSimpleContentDialog.TAG);
  }

  @Override
  public void showConfirmUnBindAccountDialog(AccountBindBean accountBindBean,
      boolean isLastAccount) {
    Activity activity = getActivity();
    if (ActivityUtils.isActivityNotAlive(activity)) {
      return;
    }
    // The confirm texts follow the same last-account switch as the first dialog.
    AccountConfirmDialog.newInstance(
        isLastAccount ?
            Res.getStringValue(activity, "tds_delete_account") :
            Res.getStringValue(activity, "tds_unbind_account"),
        isLastAccount ?
            Res.getStringValue(activity, "tds_delete_confirm_content") :
            Res.getStringValue(activity, "tds_unbind_confirm_Content"),
        Res.getStringValue(activity, "tds_cancel"),
        isLastAccount ?
            Res.getStringValue(activity, "tds_delete_account") :
            Res.getStringValue(activity, "tds_unbind_account_button"),
        Res.getStringValue(activity, isLastAccount ? "tds_delete" : "tds_confirm"),
        new AbstractAlertDialog.AlertClickCallback() {
          @Override
          public void onRightClick() {
            // The same presenter method used for binding; here it receives a bean whose isBind is
            // true.
            mPresenter.handlerBindAccount(accountBindBean);
          }

          @Override
          public void onLeftClick() {
          }
        }).show(getChildFragmentManager(),AccountConfirmDialog.TAG);
  }

  @Override
  public void showDeleteAccountDialog() {
    Activity activity = getActivity();
    if (ActivityUtils.isActivityNotAlive(activity)) {
      return;
    }
    // First of the two delete steps; only its left button leads on.
    AccountSimpleContentDialog.newInstance(
        Res.getStringValue(activity, "tds_delete_account_title"),
        Res.getStringValue(activity, "tds_delete_content"),
        Res.getStringValue(activity, "tds_delete_account_sure"),
        Res.getStringValue(activity, "tds_cancel"),
        new AbstractAlertDialog.AlertClickCallback() {
          @Override
          public void onLeftClick() {
            showConfirmDeleteDialog();
          }

          @Override
          public void onRightClick() {
          }
        }).show(getChildFragmentManager(), AccountSimpleContentDialog.TAG);
  }

  @Override
  public void showConfirmDeleteDialog() {
    Activity activity = getActivity();
    if (ActivityUtils.isActivityNotAlive(activity)) {
      return;
    }
    AccountConfirmDialog.newInstance(
        Res.getStringValue(activity, "tds_delete_account"),
        Res.getStringValue(activity, "tds_delete_confirm_content"),
        Res.getStringValue(activity, "tds_cancel"),
        Res.getStringValue(activity, "tds_delete_account"),
        Res.getStringValue(activity, "tds_delete"),
        new AbstractAlertDialog.AlertClickCallback() {
          @Override
          public void onRightClick() {
            // Deletion starts only after both dialogs have been confirmed.
            mPresenter.deleteAccount();
          }

          @Override
          public void onLeftClick() {
          }
        }).show(getChildFragmentManager(),AccountConfirmDialog.TAG);
  }

  @Override
  public void returnSignIn() {
    // Dismissing this dialog is all this view does when asked to return to sign-in.
    dismiss();
  }

  @Override
  public void showError(String errorMessage) {
    Activity activity = getActivity();
    if (ActivityUtils.isActivityNotAlive(activity)) {
      return;
    }
    // Errors hide both the bind list and the delete button (and its divider), leaving only the
    // retry panel.
    mErrorView.setVisibility(View.VISIBLE);
    controlDeleteViewVisible(View.GONE);
    mLLBindContainer.setVisibility(View.GONE);
    // When offline, the presenter's message is replaced by the localized network-retry text.
    if (!NetworkStatusHelper.isNetworkAvailable(activity)) {
      errorMessage = Res.getStringValue(activity, "tds_network_error_retry");
    }
    mTvErrorMessage.setText(errorMessage);
  }

  @Override
  public void showToast(String alterError) {
    if (ActivityUtils.isActivityNotAlive(getActivity())) {
      return;
    }
    TDSToastManager.instance().showShortMessage(getActivity(), alterError);
  }

  // True when only one account is bound and the current account itself cannot be deleted
  private boolean isLastBindAccount() {
    int count = 0;
    boolean isLast = false;
    for (AccountBindBean accountBindBean : mAccountBindBeanList) {
      if (accountBindBean.isBind()) {
        count++;
      }
    }
    // Example: beans [bound, unbound] with the delete button hidden gives count 1, so true; with
    // the button visible, false.
    if (count == 1 && !isDeleteCurrentAccountButtonVisible) {
      isLast = true;
    }
    return isLast;
  }

  /**
   * The divider is toggled with the button so no separator is left behind on its own.
   */
  private void controlDeleteViewVisible(int visible) {
    mDeleteView.setVisibility(visible);
    mDeleteViewDivider.setVisibility(visible);
  }
}
