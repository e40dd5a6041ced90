/*
 * Shows the registration form, checks the username, password and confirmation locally, and passes
 * valid input to CometPassport.model().registSubmit. onCreateView picks the view source by
 * platform. initView looks up the widgets by resource name and chains keyboard focus from username
 * to password to confirmation, and initListener makes this fragment the click handler for all of
 * them. Each click refreshes the three trimmed inputs before dispatching on the view id. The terms
 * link pushes a web page fragment onto the back stack, and back and close pop the stack.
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.ViewFactory;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.SP;

public class XDRegistFragment extends Fragment implements View.OnClickListener {

    RelativeLayout back, close, content;
    FrameLayout flcontent;          // 侧边注册帐密框表盘
    Button regist;                  // 注册按钮
    EditText inputUser, inputPwd, confirmPwd;               //用户帐号，密码，确认密码
    TextView terms;                 // 注册协议

    /**
     * Transaction most recently begun by gotoXDTerms; each call begins a new one.
     */
    FragmentTransaction t;
    /**
     * Trimmed input copies, refreshed at the start of every onClick and read by checkRegist.
     */
    String username;
    String password;
    String confirm;
    View view;
    public static final String TAG = "XDRegistFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The stored language, or "en" by default, is applied before the view is built.
        CometUtility.setLanguage(getActivity(), SP.getString(getActivity(), Constants.LANGUAGE, "en"));
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // One named platform builds the form with ViewFactory, and the others inflate an XML
        // layout. Both must contain every widget id initView looks up, because initListener uses
        // those widgets without null checks.
        if (ThirdParty.isPlatform(getActivity(), "wegames")) {
            view = ViewFactory.getLoginLayout(getActivity(), ViewFactory.TypeView.REGISTER);
        } else {
            view = inflater.inflate(XDHelper.getIdentifier(getActivity(), "txwy_register_fragment", "layout"), container, false);
        }
        initView();
        initListener();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Read before the double-click check, so every click, ignored or not, refreshes the three
        // values.
        username = inputUser.getText().toString().trim();
        password = inputPwd.getText().toString().trim();
        confirm = confirmPwd.getText().toString().trim();
        int id = view.getId();
        // A click that XDHelper.isDoubleClick() flags is dropped entirely.
        if (!XDHelper.isDoubleClick()) {
            // Back and close behave the same: both pop the back stack.
            if (id == XDHelper.getIdentifier(getActivity(), "btn_back", "id")) {
                getFragmentManager().popBackStack();
            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_close", "id")) {
                getFragmentManager().popBackStack();
            } else if (id == XDHelper.getIdentifier(getActivity(), "rl_regist_content", "id")) {
                // A tap on the form background only hides the keyboard, and only when the input
                // method manager reports it is active.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
            } else if (id == XDHelper.getIdentifier(getActivity(), "btn_register", "id")) {
                // *****进行注册
                checkRegist();
            } else if (id == XDHelper.getIdentifier(getActivity(), "tv_xd_terms", "id")) {
                gotoXDTerms();
            }
        }
    }

    /**
     * Opens the terms page in a WebViewsShow fragment, passing the address under the argument key
     * "url". The address is fixed on one named platform. Elsewhere it ends with the stored
     * language code and a slash, so a stored "en" gives an address ending in "/services/en/".
     */
    private void gotoXDTerms() {
        FragmentManager fm = getFragmentManager();
        t = fm.beginTransaction();
        WebViewsShow webShow = new WebViewsShow();
        Bundle bundle = new Bundle();
        if (ThirdParty.isPlatform(getActivity(), "wegames")) {
            bundle.putString("url", "http://www.publisher.example/terms/");
        } else {
            bundle.putString("url", "https://passport.partner.example/mobile/services/" + SP.getString(getActivity(), Constants.LANGUAGE, "") + "/");
        }
        webShow.setArguments(bundle);
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        t.replace(XDHelper.getIdentifier(getActivity(), "fl_content", "id"), webShow);
        t.addToBackStack(null);
        t.commit();
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and stops: empty
     * username, empty password, missing or different confirmation, username or password under 6
     * characters, then the word-character pattern. So "ab-c" gets the length message and not the
     * pattern one, while "abc-def" passes the length check and fails the pattern.
     */
    private void checkRegist() {
        if (TextUtils.isEmpty(username)) {
            XDHelper.showToast(getActivity(),
                    getResources().getString(XDHelper.getIdentifier(getActivity(), "MSG_INPUT_USERNAME", "string")));
        } else if (TextUtils.isEmpty(password)) {
            XDHelper.showToast(getActivity(),
                    getResources().getString(XDHelper.getIdentifier(getActivity(), "MSG_INPUT_PASSWORD", "string")));
        } else if (TextUtils.isEmpty(confirm) || !password.equals(confirm)) {
            XDHelper.showToast(getActivity(),
                    getResources().getString(XDHelper.getIdentifier(getActivity(), "MSG_INPUT_CONFIRM", "string")));
        } else if (username.length() < 6) {
            XDHelper.showToast(getActivity(),
                    getResources().getString(XDHelper.getIdentifier(getActivity(), "reg_uesrname", "string")));
        } else if (password.length() < 6) {
            XDHelper.showToast(getActivity(),
                    getResources().getString(XDHelper.getIdentifier(getActivity(), "reg_password", "string")));
        } else if (!checkStr(username)) {
            XDHelper.showToast(getActivity(),
                    getResources().getString(XDHelper.getIdentifier(getActivity(), "XD_SDK_MSG_USERNAME_FAILS", "string")));
        } else if (!checkStr(password)) {
            XDHelper.showToast(getActivity(),
                    getResources().getString(XDHelper.getIdentifier(getActivity(), "reg_password", "string")));
        } else {
            // Reached only when every check passes, so the confirmation sent here equals the
            // password.
            CometPassport.model().registSubmit(getActivity(), username, password, confirm);
        }
    }

    private void initView() {
        regist = (Button) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_register", "id"));
        back = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_back", "id"));
        close = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "btn_close", "id"));
        content = (RelativeLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "rl_regist_content", "id"));
        inputUser = (EditText) view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_username", "id"));
        inputPwd = (EditText) view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_password", "id"));
        inputPwd.setTypeface(Typeface.DEFAULT);
        inputPwd.setTransformationMethod(new PasswordTransformationMethod());
        confirmPwd = (EditText) view.findViewById(XDHelper.getIdentifier(getActivity(), "et_input_confirm_password", "id"));
        confirmPwd.setTypeface(Typeface.DEFAULT);
        confirmPwd.setTransformationMethod(new PasswordTransformationMethod());
        // IME actions chain the fields: username and password show Next and move focus forward to
        // the following field, and the confirmation field shows Done.
        confirmPwd.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputUser.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputUser.setNextFocusForwardId(inputPwd.getId());
        inputPwd.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputPwd.setNextFocusForwardId(confirmPwd.getId());
        flcontent = (FrameLayout) view.findViewById(XDHelper.getIdentifier(getActivity(), "framel_xd_regist", "id"));
        terms = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "tv_xd_terms", "id"));

    }

    /**
     * These views are used without null checks, so a view missing from the chosen layout leaves
     * its field null and this throws NullPointerException. The text fields are registered too, but
     * their ids match no branch in onClick, so tapping them only refreshes the inputs.
     */
    private void initListener() {
        close.setOnClickListener(this);
        regist.setOnClickListener(this);
        back.setOnClickListener(this);
        content.setOnClickListener(this);
        inputPwd.setOnClickListener(this);
        inputUser.setOnClickListener(this);
        confirmPwd.setOnClickListener(this);
        terms.setOnClickListener(this);
    }

    /**
     * Whole-string match of one or more word characters (letters, digits, underscore): "user_01"
     * passes and "user.01" fails.
     */
    private boolean checkStr(String str) {

        String regEx = "^\\w+";
        return str.matches(regEx);
    }
}
