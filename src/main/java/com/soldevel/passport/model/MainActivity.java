/*
 * onCreate picks one of two layouts from the intent's type extra. With no type it shows an
 * entrance view whose sign-in buttons all route to onClick. With a type it shows an empty
 * container into which the passport model loads the requested page. Later screens, the terms and
 * the account login, are fragments placed into fl_content by show, each on the back stack.
 * onActivityResult offers each result to the passport SDK first and then to the Google helper.
 */
package com.soldevel.passport.model;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.GoogleHelper;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.ViewFactory;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDLoginFragment;
import com.soldevel.passport.xdsdk.fragment.XDTermsFragment;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.ui.TXWYLoginEntraceRelativeLayout;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * The passport's own screen. Started with "autologin" it shows the sign-in entrance (Google,
 * Facebook, guest and account buttons) and, until the player agrees, the terms; started with a
 * "type" it shows that page alone: "thirdPay" the web payment, "userCenter" and "bugReport" the
 * account pages for the server and role passed with it.
 */
public class MainActivity extends XDWayLoginActivity implements View.OnClickListener {
    private static final String TAG = "SDK MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        // A missing or empty type shows the entrance, and onResume uses the same test to decide
        // whether to show the terms.
        if (type == null || type.isEmpty()) {
            // The platform check decides which entrance layout is built, and both layouts are
            // expected to use the button ids looked up below.
            View entrance = ThirdParty.isPlatform(this, "wegames")
                    ? ViewFactory.getLoginLayout(this, ViewFactory.TypeView.MAIN_LOGIN)
                    : new TXWYLoginEntraceRelativeLayout(this);
            setContentView(entrance);
            // Ids are resolved by name at run time. A layout that lacks one of these ids just
            // leaves that button without a listener.
            for (String id : new String[]{"iv_gg_login", "iv_fb_login", "iv_guest_login", "iv_login", "btn_close"}) {
                View v = findViewById(XDHelper.getIdentifier(this, id, "id"));
                if (v != null) v.setOnClickListener(this);
            }
            return;
        }
        android.widget.FrameLayout content = new android.widget.FrameLayout(this);
        // The container takes the fl_content id so the pages and the fragments placed later by
        // show can find it.
        content.setId(XDHelper.getIdentifier(this, "fl_content", "id"));
        setContentView(content);
        String svrId = intent.getStringExtra("svrId");
        if (type.equals("thirdPay")) {
            // thirdPay reads mark and level from the intent and defaults level to 1; the two
            // numeric arguments here are fixed at zero.
            CometPassport.model().thirdPay(this, svrId, 0, 0.0, intent.getStringExtra("mark"),
                    intent.getIntExtra("level", 1), CometOptions.m_payment_delegete);
        } else if (type.equals("userCenter")) {
            CometPassport.model().userCenter(this, svrId, intent.getStringExtra("nickname"), intent.getStringExtra("version"));
        } else if (type.equals("bugReport")) {
            CometPassport.model().bugReport(this, svrId, intent.getStringExtra("nickname"), intent.getStringExtra("version"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String type = getIntent().getStringExtra("type");
        // This check runs on every resume, not only at creation, so the terms return until the
        // agreement flag is stored. The tag lookup stops a second copy from being stacked while
        // one is already shown.
        if ((type == null || type.isEmpty()) && !SP.getBoolean(this, Constants.TERMS_AGREE, false)
                && getSupportFragmentManager().findFragmentByTag("terms") == null) {
            show(new XDTermsFragment(), "terms");
        }
    }

    @Override
    public void onClick(View v) {
        // Returns at once when XDHelper reports a double click, before any login starts.
        if (XDHelper.isDoubleClick()) return;
        int id = v.getId();
        if (id == XDHelper.getIdentifier(this, "iv_gg_login", "id")) {
            // The login type is stored before the login starts. The Facebook branch does not store
            // one here.
            SP.putString(this, Constants.LOGIN_TYPE, "google");
            GoogleHelper.getUsername(this);
        } else if (id == XDHelper.getIdentifier(this, "iv_fb_login", "id")) {
            FacebookHelper.islogin = true;
            FacebookHelper.model().doLogin(this);
        } else if (id == XDHelper.getIdentifier(this, "iv_guest_login", "id")) {
            SP.putString(this, Constants.LOGIN_TYPE, "guest");
            // The guest login can hand over to the account login through goAccountLogin, which
            // opens the same fragment as the iv_login button.
            CometPassport.model().signWithGuest(this, new CometPassport.GuestLoggedListener() {
                @Override
                public void goAccountLogin() {
                    showAccountLogin();
                }
            });
        } else if (id == XDHelper.getIdentifier(this, "iv_login", "id")) {
            showAccountLogin();
        } else if (id == XDHelper.getIdentifier(this, "btn_close", "id")) {
            LogUtil.d(TAG, "close sign-in");
            finish();
        }
    }

    private void showAccountLogin() {
        show(new XDLoginFragment(), "login");
    }

    private void show(Fragment fragment, String tag) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in fl_content, and addToBackStack lets Back bring
        // it back.
        t.replace(XDHelper.getIdentifier(this, "fl_content", "id"), fragment, tag);
        t.addToBackStack(null);
        // Allowing state loss lets onResume show the terms even after state has been saved, but
        // that transaction can be lost if the activity is recreated.
        t.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The passport SDK sees the result first, and the Google helper sees it only when the SDK
        // does not claim it.
        if (!SDKTxwyPassport.handleActivityResult(this, requestCode, resultCode, data)) {
            GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
