/*
 * Shows a full-screen view, built in code by TxwyBindRelativelayout, where a user links a Facebook
 * or Google account or skips that step. The arguments supply userId, openId, msg and bindState,
 * and a bindState of "2" hides the skip text. Tapping Facebook or Google runs that provider's
 * sign-in; its BindAuthListerner callback then passes the provider id and unique_id, together with
 * the stored userId and openId, to CometPassport's wegamesBind. Skipping runs loginCallback and
 * then loginSuccess with msg, or with a fixed text when msg is empty.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.GoogleHelper;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.TxwyBindRelativelayout;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * 第三方用户绑定界面
 */

public class XDBindFragment extends Fragment implements View.OnClickListener {

    View view;

    private final String TAG = "SDK XDBindFragment ";
    /**
     * Saved at the end of onCreateView and used by the bind callbacks, which run later, in place
     * of a fresh getActivity() call.
     */
    private Activity mCurrentActity;
    ImageView facebookImg;
    ImageView googleImg;
    RelativeLayout backLayout;
    TextView jumpText;
    String userId;
    String openId;
    String msg;
    /**
     * A string code from the arguments; only the value "2" is tested, in initView.
     */
    String bindState;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets the language from the saved LANGUAGE value, or "en" when none is saved, before the
        // view is built.
        CometUtility.setLanguage(getActivity(), SP.getString(getActivity(), Constants.LANGUAGE, "en"));
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        view = new TxwyBindRelativelayout(getActivity());

        // Without arguments, the four strings stay null; bindState is then not "2", so the skip
        // text stays visible, and jumpOver uses its fixed message.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("userId");
            openId = bundle.getString("openId");
            msg = bundle.getString("msg");
            bindState = bundle.getString("bindState");
            LogUtil.d(TAG, "UserId :" + userId);
            LogUtil.d(TAG, "openId :" + openId);
            LogUtil.d(TAG, "msg :" + msg);
            LogUtil.d(TAG, "bindState :" + bindState);
        }

        // initView must run before initListener, because initListener only attaches listeners to
        // the views that initView found.
        initView();
        initListener();
        mCurrentActity = getActivity();
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Taps that XDHelper reports as double clicks are dropped, so a quick second tap does not
        // start a second sign-in.
        if (!XDHelper.isDoubleClick()) {
            if (id == XDHelper.getIdentifier(getActivity(), "bind_facebook", "id")) {
                LogUtil.d(TAG, "click bindFacebook");
                bindFacebook();

            } else if (id == XDHelper.getIdentifier(getActivity(), "bind_google", "id")) {
                LogUtil.d(TAG, "click bindGoogle");
                bindGoogle();

            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_back", "id")) {
                LogUtil.d(TAG, "click back");
                // Back only pops this fragment and leaves the activity open.
                getFragmentManager().popBackStack();
            } else if (id == XDHelper.getIdentifier(getActivity(), "bind_jump_text", "id")) {
                LogUtil.d(TAG, "click jump over");
                jumpOver();
            }
        }
    }


    private void bindFacebook() {
        LogUtil.e(TAG, "--bindFacebook--");
        // BindAuthListerner has only onSuccess, so this class reacts to nothing except a
        // successful sign-in.
        FacebookHelper.model().doLoginAndBindAccount(getActivity(), new BindAuthListerner() {
            @Override
            public void onSuccess(final String facebookId, final String unique_id) {
                LogUtil.d(TAG, "doLoginAndBindAccount -- onSuccess facebookId:" + facebookId);
                CometPassport.model().wegamesBind(mCurrentActity, userId, openId, facebookId, "facebook", unique_id);
            }
        });
    }


    /**
     * platformId is the provider's account id (the Facebook id here, and the Google email in
     * bindGoogle); unique_id is passed unchanged to wegamesBind.
     */
    public interface BindAuthListerner {
        void onSuccess(String platformId, String unique_id);

    }

    private void bindGoogle() {
        LogUtil.e(TAG, "--bindGoogle--");
        GoogleHelper.bindGoogle(getActivity(), new BindAuthListerner() {
            @Override
            public void onSuccess(String googleEmail, String unique_id) {
                LogUtil.d(TAG, "bindGoogle --login onSuccess email:" + googleEmail);
                // For Google, the email is sent as the platform id, with "google" as the platform
                // name.
                CometPassport.model().wegamesBind(mCurrentActity, userId, openId, googleEmail, "google", unique_id);
            }
        });
    }


    private void jumpOver() {
        LogUtil.e(TAG, "--jumpOver--");
        // loginCallback runs before loginSuccess, in the same order as the
        // sdk_webview_signin_continue link in WebViewsShow.
        CometPassport.model().loginCallback(getActivity());
        if (!TextUtils.isEmpty(msg)) {
            CometPassport.model().loginSuccess(getActivity(), msg);
        }else {
            CometPassport.model().loginSuccess(getActivity(), "登錄成功");
        }

    }

    private void initView() {
        facebookImg = view.findViewById(XDHelper.getIdentifier(getActivity(), "bind_facebook", "id"));
        googleImg = view.findViewById(XDHelper.getIdentifier(getActivity(), "bind_google", "id"));
        backLayout = view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_back", "id"));
        jumpText = view.findViewById(XDHelper.getIdentifier(getActivity(), "bind_jump_text", "id"));
        // TextUtils.equals accepts null, so a missing bindState simply keeps the skip text
        // visible.
        if (TextUtils.equals(bindState, "2")) {
            jumpText.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        // Each view is checked for null, so a view that the layout lacks simply gets no listener.
        if (facebookImg != null) {
            facebookImg.setOnClickListener(this);
        }
        if (googleImg != null) {
            googleImg.setOnClickListener(this);
        }
        if (backLayout != null) {
            backLayout.setOnClickListener(this);
        }
        if (jumpText != null) {
            jumpText.setOnClickListener(this);
        }
    }
}
