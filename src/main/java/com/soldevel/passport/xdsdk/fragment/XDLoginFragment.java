/*
 * Shows an account sign-in screen inside the host activity and routes every tap on it through one
 * click handler. onCreateView builds the view from one of three sources chosen by platform.
 * initView looks up its widgets by resource name through XDHelper.getIdentifier, and initListener
 * makes this fragment the click listener of whichever widgets exist. Each click first copies the
 * trimmed username and password into fields, then dispatches on the view id to sign-in,
 * registration, a forgot-password web page, or Google and Facebook sign-in. Sub-pages replace the
 * fl_content container and go on the back stack, so popping the stack returns to this screen.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.DeviceHelper;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.GoogleHelper;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.ViewFactory;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.TxwyLoginRelativelayout;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.Locale;

public class XDLoginFragment extends Fragment implements View.OnClickListener {
    /**
     * Trimmed copies of the two input fields, refreshed at the start of every onClick before any
     * branch reads them, so gotoSubmit and checkRegist see the current text.
     */
    String username;
    String password;
    /**
     * Passed to signIn as the captcha text; it starts empty and nothing in this class assigns it.
     */
    String captcha = "";

    Button ggLogin, fbLogin, btnRegister, btnSubmit;
    TextView tvRegister, forgetPwd, bindDescriptionText;
    View view;
    /**
     * Holds the transaction most recently begun by goToRegistPage or goToWebShow; each call begins
     * a new one, so only the last is kept.
     */
    FragmentTransaction transaction;
    RelativeLayout back, close, content;
    EditText inputUser, inputPwd;
    WebViewsShow webShow;
    XDRegistFragment xdregistfragment;
    public static final String TAG = "SDK XDLoginFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The stored language, or "en" when none is saved, is applied before any view is built or
        // any string resource is looked up.
        CometUtility.setLanguage(getActivity(), SP.getString(getActivity(), Constants.LANGUAGE, "en"));
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐藏状态栏
        // Three view sources by platform: an inflated XML layout, a ViewFactory login layout, or a
        // TxwyLoginRelativelayout built in code. Whichever is used must carry the widget ids that
        // initView looks up by name.
        if (ThirdParty.isPlatform(getActivity(), "zenlelix")) {
            view = inflater.inflate(XDHelper.getIdentifier(getActivity(), "txwy_login_fragment", "layout"), container, false);
        } else if (ThirdParty.isPlatform(getActivity(), "wegames")) {
            view = ViewFactory.getLoginLayout(getActivity(), ViewFactory.TypeView.ACOUNT_LOGGIN);
        } else {
            view = new TxwyLoginRelativelayout(getActivity());
        }
        // initView must run before initListener, because initListener attaches to the widget
        // fields that initView fills.
        initView();
        initListener();
        return view;
    }

    @Override
    public void onClick(View v) {
        // The inputs are read before the double-click check, so even an ignored click refreshes
        // username and password.
        username = inputUser.getText().toString().trim();
        password = inputPwd.getText().toString().trim();
        int id = v.getId();
        // When XDHelper.isDoubleClick() returns true the whole click is dropped and no branch
        // runs.
        if (!XDHelper.isDoubleClick()) {
            // Ids are resolved by resource name and compared in turn; the first match wins and an
            // unmatched id does nothing.
            if (id == XDHelper.getIdentifier(getActivity(), "btn_register", "id")) {
                // ***** 注册：wegames 跳转注册页面，其他直接提交注册
                if (ThirdParty.isPlatform(getActivity(), "wegames")) {
                    goToRegistPage();
                } else {
                    checkRegist();
                }
            } else if (id == XDHelper.getIdentifier(getActivity(), "tv_register", "id")) {
                goToRegistPage();
            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_back", "id")) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                getFragmentManager().popBackStack();
            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_close", "id")) {
                hideSoftInput(v);
                getFragmentManager().popBackStack();
            } else if (id == XDHelper.getIdentifier(getActivity(), "rl_regist_content", "id")) {
                hideSoftInput(v);
            } else if (id == XDHelper.getIdentifier(getActivity(), "rl_login_content", "id")) {
                hideSoftInput(v);
            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_submit", "id")) {
                // *****用户名登入
                gotoSubmit();
            } else if (id == XDHelper.getIdentifier(getActivity(), "tv_forget_password", "id")) {
                goToWebShow();
            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_gg_login", "id")) {
                // *****谷歌登入
                SP.putString(getActivity(), Constants.LOGIN_TYPE, "google");
                // The login type is stored as "google" before GoogleHelper.getUsername is called.
                GoogleHelper.getUsername(getActivity());

            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_fb_login", "id")) {
                // *****脸书登入
                FacebookHelper.islogin = true;
                // FacebookHelper.islogin is set to true before doLogin is called.
                FacebookHelper.model().doLogin(getActivity());

            } else if (id == XDHelper.getIdentifier(getActivity(), "bind_description_textview", "id")) {
                gotoBindDescriptionPage();
            }
        }
    }

    /**
     * Hides the soft keyboard with the tapped view's application window token, but only when the
     * input method manager reports it is active.
     */
    private void hideSoftInput(View v) {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                    0);
        }
    }

    /**
     * Registers straight from the login screen. An empty username or password shows a toast and
     * stops; trimming means "   " counts as empty. Otherwise registSubmit gets an empty
     * confirmation string, since this screen has no confirm field.
     */
    private void checkRegist() {
        if (TextUtils.isEmpty(username)) {
            XDHelper.showToast(getActivity(),
                    getResources().getString(XDHelper.getIdentifier(getActivity(), "MSG_INPUT_USERNAME", "string")));
        } else if (TextUtils.isEmpty(password)) {
            XDHelper.showToast(getActivity(),
                    getResources().getString(XDHelper.getIdentifier(getActivity(), "XD_SDK_MSG_USERNAME_FAILS", "string")));
        } else {
            CometPassport.model().registSubmit(getActivity(), username, password, "");
        }
    }

    /**
     * Validates, then signs in. An empty username is reported before an empty password, and each
     * check returns early, so only one toast shows.
     */
    private void gotoSubmit() {
        if (TextUtils.isEmpty(username)) {
            XDHelper.showToast(getActivity(),
                    getResources().getString(XDHelper.getIdentifier(getActivity(), "MSG_INPUT_USERNAME", "string")));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            XDHelper.showToast(getActivity(),
                    getResources().getString(XDHelper.getIdentifier(getActivity(), "MSG_INPUT_PASSWORD", "string")));
            return;
        }
        // The captcha identifier saved in SP, or 0 when none is stored, is sent along with the
        // captcha text.
        int captcha_identifier = SP.getInt(getActivity(), "captcha_identifier", 0);
        String appid = SP.getString(getActivity(), Constants.APPID, "");
        // The typed password is not sent as is. On one named platform it is the MD5 of the
        // URL-encoded password. Elsewhere it is the MD5 of the URL-encoded appid followed by the
        // URL-encoded password, so the same password gives different hashes for different appids.
        String md5Password = ThirdParty.isPlatform(getActivity(), "wegames") ? CometUtility.md5(CometUtility.urlencode(password)) :
                CometUtility.md5(CometUtility.urlencode(appid) + CometUtility.urlencode(password));
        // Sign-in is handed to CometPassport with a listener. When the listener reports that the
        // account is not bound, the user is sent to the bind page with the ids, login type and
        // state code it supplied; a bound account needs nothing more here.
        CometPassport.model().signIn(getActivity(), username, md5Password, captcha, captcha_identifier,
                new CometPassport.BindListener() {
                    @Override
                    public void onBindState(boolean hasBind, String userId, String openId, String loginType, String currentStateCode) {
                        LogUtil.d(TAG, "has binded :" + hasBind);
                        if (!hasBind) {
                            CometUtility.goToBindPage(getActivity(), userId, openId, loginType, currentStateCode);
                        }
                    }
                });
    }

    /**
     * Replaces the fl_content container with a new registration fragment and adds the change to
     * the back stack, so popping it returns to this screen.
     */
    private void goToRegistPage() {
        FragmentManager fm = getFragmentManager();
        transaction = fm.beginTransaction();
        xdregistfragment = new XDRegistFragment();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.replace(XDHelper.getIdentifier(getActivity(), "fl_content", "id"), xdregistfragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Builds the forgot-password address from the configured host, with appid, device id,
     * advertising id and language as query parameters. It then shows the address in a WebViewsShow
     * fragment, passed under the argument key "url" and pushed on the back stack.
     */
    public void goToWebShow() {
        String device_id = DeviceHelper.getDeviceID(getActivity());
        String appid = SP.getString(getActivity(), Constants.APPID, "");
        String ad_id = SP.getString(getActivity(), Constants.ADVERTISING_ID, "");
        // Device id, advertising id and language are URL-encoded, while appid is inserted as
        // stored. Missing SP values become empty parameters, such as "adid=".
        String url = String.format(Locale.CHINESE, "https://%s?appid=%s&deviceid=%s&adid=%s&l=%s",
                CometOptions.getForgetPasswordHost(getActivity()), appid, CometUtility.urlencode(device_id), CometUtility.urlencode(ad_id),
                CometUtility.urlencode(SP.getString(getActivity(), Constants.LANGUAGE, "")));
        FragmentManager fm = getFragmentManager();
        transaction = fm.beginTransaction();
        webShow = new WebViewsShow();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        webShow.setArguments(bundle);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(XDHelper.getIdentifier(getActivity(), "fl_content", "id"), webShow);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void initView() {

        btnSubmit = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_submit", "id"));
        // Some layouts give the content area the registration id, so that id is tried when the
        // login one is not found.
        content = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "rl_login_content", "id"));
        if (content == null) {
            content = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "rl_regist_content", "id"));
        }
        inputUser = (EditText) view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_username", "id"));
        inputPwd = (EditText) view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_password", "id"));
        inputPwd.setTypeface(Typeface.DEFAULT);
        inputPwd.setTransformationMethod(new PasswordTransformationMethod());
        btnRegister = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_register", "id"));
        forgetPwd = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "tv_forget_password", "id"));
        tvRegister = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "tv_register", "id"));
        back = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_back", "id"));
        close = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_close", "id"));
        fbLogin = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_fb_login", "id"));
        ggLogin = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_gg_login", "id"));
        bindDescriptionText = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "bind_description_textview", "id"));
        // Prefills the username with the last saved login name; an empty saved value leaves the
        // field as it is.
        if (SP.getString(getActivity(), Constants.LAST_LOGIN_NAME, "").length() > 0)
            inputUser.setText(SP.getString(getActivity(), Constants.LAST_LOGIN_NAME, ""));
        // Unlike the other widgets, close, inputUser and inputPwd are used without a null check,
        // so every login view source must provide them.
        close.setVisibility(View.GONE);
        inputPwd.setFocusable(true);
        inputUser.setFocusable(true);
        // Focus is requested on the password field and then on the username field; the later call
        // wins, so the username field ends up focused.
        inputPwd.requestFocus();
        inputUser.requestFocus();

    }

    /**
     * Each listener is set behind a null check because the three view sources need not contain
     * every widget; a missing one is simply not clickable.
     */
    private void initListener() {
        if (close != null)
            close.setOnClickListener(this);
        if (back != null)
            back.setOnClickListener(this);
        if (btnSubmit != null)
            btnSubmit.setOnClickListener(this);
        if (content != null)
            content.setOnClickListener(this);
        if (btnRegister != null)
            btnRegister.setOnClickListener(this);
        if (forgetPwd != null)
            forgetPwd.setOnClickListener(this);
        if (fbLogin != null)
            fbLogin.setOnClickListener(this);
        if (ggLogin != null)
            ggLogin.setOnClickListener(this);
        if (tvRegister != null)
            tvRegister.setOnClickListener(this);
        if (bindDescriptionText != null)
            bindDescriptionText.setOnClickListener(this);

    }

    /**
     * String.matches requires the whole string to match, so this accepts only one or more word
     * characters: "abc_12" passes, while "ab-c" and "" fail.
     */
    private boolean checkStr(String str) {

        String regEx = "^\\w+";
        return str.matches(regEx);
    }

    /**
     * Only logs and shows a fixed toast message; no page is opened.
     */
    private void gotoBindDescriptionPage() {
        LogUtil.d(TAG, "--gotoNotifyPage--");
        XDHelper.showToast(getActivity(), "請用戶至GNJOY平臺查看");
    }

}
