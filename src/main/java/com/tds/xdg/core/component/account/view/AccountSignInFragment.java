/*
 * Shows a fixed-width, non-cancelable sign-in dialog that lists the requested login entries and
 * hands each tap to a presenter. newInstance stores the entry names in the arguments and the
 * result callback in a field, and keeps the fragment across configuration changes. onViewCreated
 * builds the presenter with that callback and passes it the entries; showSignIn then draws up to
 * two large vertical buttons and puts the rest in a horizontal row. Distribution logos are read
 * from a JSON asset and added as images, and repeated taps on the version label reveal it.
 */
package com.tds.xdg.core.component.account.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tds.common.widgets.image.TdsImage;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.FileUtils;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.views.SafeDialogFragment;
import com.tds.xdg.core.component.account.AccountContract;
import com.tds.xdg.core.component.account.presenter.AccountSignInPresenterImpl;
import com.tds.xdg.core.component.account.utils.LoginEntriesHelper;
import com.tds.xdg.core.entities.TDSGlobalInfo;
import com.tds.xdg.core.utils.HoloThemeHelper;
import com.tds.xdg.core.widget.TDSToastManager;

import java.util.Objects;

public class AccountSignInFragment extends SafeDialogFragment implements
    AccountContract.AccountSignInView {

    public static final String TAG = AccountSignInFragment.class.getSimpleName();
    /**
     * Argument key for the array of login entry names passed to newInstance.
     */
    private static final String KEY_LOGIN_ENTRY = "LoginEntry";

  /**
   * Times of the last five taps on the version label, oldest first; created on the first tap and
   * dropped after each reveal.
   */
  private long[] mHits = null;
  /**
   * Flipped on each reveal; the label is always set visible regardless.
   */
  private boolean mShow = false;

    private CallbackStub<TDSGlobalUser> mCallback;
    private LinearLayout mLLHorLoginLayout;
    private LinearLayout mLLVerLoginLayout;
    private LinearLayout mLLLogoLayout;
    private AccountContract.AccountSignInPresenter mPresenter;
    private TDSGlobalInfo mInfo;
    private boolean moreButtonClicked = false;
    private TextView mTvVersion;

    public AccountSignInFragment() {

    }

  public static AccountSignInFragment newInstance(CallbackStub<TDSGlobalUser> callback,
      String... loginEntries) {
    Bundle args = new Bundle();
    // The entries go in the arguments; the callback lives in a field, so the fragment is kept
    // across a configuration change instead of being recreated without it.
    args.putStringArray(KEY_LOGIN_ENTRY, loginEntries);
        AccountSignInFragment signInFragment = new AccountSignInFragment();
        signInFragment.setArguments(args);
        signInFragment.setCallback(callback);
        signInFragment.setRetainInstance(true);
        return signInFragment;
    }

    private void setCallback(CallbackStub<TDSGlobalUser> callback) {
        this.mCallback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        // requireNonNull throws if the fragment is not attached to an activity when the view is
        // inflated.
        int layoutId = Res
            .getLayoutId(Objects.requireNonNull(getActivity()),
                "tds_account_sign_in_dialog");
        View view = inflater.inflate(layoutId, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null
            || getActivity() == null
            || getActivity().getWindowManager() == null
            || dialog.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Replaced below by setLayout, which sets the final size of 360 dp wide by wrap-content
        // high.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (getDialog() != null && getDialog().getWindow() != null) {
          Window window = getDialog().getWindow();
          View decorView = window.getDecorView();
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
          }
          decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(Res.dip2px(getActivity(), 360), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Neither back nor an outside touch can close the dialog; it closes only through
        // dismissSignIn.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        HoloThemeHelper.fixHoloDialogBlueLine(dialog);
        // Each time the dialog starts, the presenter's login state is reset, for example after
        // coming back from another app; on a start before the presenter exists this is skipped.
        if (mPresenter != null) {
            mPresenter.resetLoginStatus();
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Activity activity = getActivity();
    if (ActivityUtils.isActivityNotAlive(activity)) {
      return;
    }
    if (mCallback == null) {
      // Restored after the process was lost: no caller waits for this sign-in any more.
      dismissAllowingStateLoss();
      return;
    }
    Bundle bundle = getArguments();
    // A new presenter is built each time a view is created, bound to the same callback that was
    // kept in the field.
    mPresenter = new AccountSignInPresenterImpl(activity, mCallback);
    mPresenter.attachView(this);
    initView(view, Objects.requireNonNull(bundle));
  }

    @Override
    public void onDestroyView() {
        // The kept fragment only hides its dialog here; that dismissal must not remove it.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is not built if onViewCreated returned early.
        if (mPresenter != null) {
            mPresenter.unAttachView();
        }
    }

    private void initView(View view, Bundle bundle) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // Returns before touching views if there is no layout.
        if (view == null) {
            return;
        }
        mLLVerLoginLayout = view.findViewById(Res
            .getViewId(activity, "ll_login_entries_layout"));
        mLLHorLoginLayout = view.findViewById(Res
            .getViewId(activity, "ll_login_entries_cir_layout"));
        mLLLogoLayout = view.findViewById(Res
            .getViewId(activity, "ll_login_dis_layout"));
        mTvVersion = view.findViewById(Res.getViewId(activity,"tv_version"));
      mTvVersion.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onDisplaySettingButton();
        }
      });
        String[] loginEntries = bundle.getStringArray(KEY_LOGIN_ENTRY);
        // The presenter receives the requested entries; the buttons themselves are drawn when
        // showSignIn is called.
        mPresenter.filterLoginEntries(loginEntries);
        Gson gson = new GsonBuilder().create();
        String jsonFromAssetsFile = FileUtils.getJsonFromAssetsFile(activity,
            "TDSGlobal_info.json");
        // mInfo must be assigned before showDistributionLogo, which reads its gameLogos list.
        mInfo = gson.fromJson(jsonFromAssetsFile, TDSGlobalInfo.class);
        showDistributionLogo();
    }

    @Override
    public void showToast(String toastMessage) {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        TDSToastManager.instance().showShortMessage(activity, toastMessage);
    }

    @Override
    public void showSignIn(String... loginEntries) {
        // A null or empty entry list leaves the dialog without buttons.
        if (loginEntries == null || loginEntries.length <= 0) {
            return;
        }
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // At most the first two entries become large vertical buttons. With four entries, two go
        // vertical with a 50 dp top margin and two go to the horizontal row; with two, both are
        // centered and the row stays empty.
        int verLoginEntriesCount = Math.min(loginEntries.length, 2);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLLVerLoginLayout
            .getLayoutParams();

        if (loginEntries.length > 2) {
            layoutParams.topMargin = Res.dip2px(activity, 50);
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }
        mLLVerLoginLayout.setLayoutParams(layoutParams);
        for (int i = 0; i < verLoginEntriesCount; i++) {
            // A copy of i is needed because the lambda can capture only effectively final locals.
            final int finalIndex = i;
            mLLVerLoginLayout.addView(LoginEntriesHelper.createLoginVerView(activity, loginEntries[i],
                v -> mPresenter.login(loginEntries[finalIndex])));
        }
        reArrangeHorizontalLayout(activity, verLoginEntriesCount, loginEntries);
    }

  private void reArrangeHorizontalLayout(Activity activity, int verLoginEntriesCount,
      String... loginEntries) {
    // Cleared first so that repeated calls do not duplicate the small buttons.
    mLLHorLoginLayout.removeAllViews();
    // Starts after the entries already placed vertically, so each entry appears exactly once.
    for (int j = verLoginEntriesCount; j < loginEntries.length; j++) {
      String loginEntry = loginEntries[j];
      mLLHorLoginLayout.addView(LoginEntriesHelper
          .createLoginHorView(activity, loginEntry, v -> mPresenter.login(loginEntry)));
    }
  }

    @Override
    public void showDistributionLogo() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        // An asset without a gameLogos list shows no logos.
        if (mInfo.gameLogos == null) {
            return;
        }
        for (String gameLogo : mInfo.gameLogos) {
            ImageView imageView = new ImageView(activity);
            // Each logo is a 62 by 14 dp image with 20 dp on each side, loaded asynchronously by
            // TdsImage.
            LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(
                Res.dip2px(activity, 62),
                Res.dip2px(activity, 14));
            logoLayoutParams.leftMargin = Res.dip2px(activity, 20);
            logoLayoutParams.rightMargin = Res.dip2px(activity, 20);
            imageView.setLayoutParams(logoLayoutParams);
            TdsImage.get(activity).load(gameLogo).into(imageView);
            mLLLogoLayout.addView(imageView);
        }
    }

    @Override
    public void dismissSignIn() {
        dismiss();
    }

  // Five taps within three seconds reveal the version label
  public void onDisplaySettingButton() {
    if (mHits == null) {
      mHits = new long[5];
    }
    // Shifts the tap times one place left and appends now. With taps at 0, 500, 1000, 1500 and
    // 2000 ms, mHits[0] is 0 and now is 2000, which is within 3000, so the label appears.
    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
    mHits[mHits.length - 1] = SystemClock.uptimeMillis();

    if (SystemClock.uptimeMillis() - mHits[0] <= 3000) {
      // Resetting the array means the next reveal needs five fresh taps.
      mHits = null;
      mShow = !mShow;
      mTvVersion.setVisibility(View.VISIBLE);
      mTvVersion.setText("1.3.0");
    }
  }
}
