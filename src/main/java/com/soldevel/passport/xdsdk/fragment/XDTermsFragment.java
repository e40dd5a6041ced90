/*
 * Shows a terms screen with two web pages of terms, each with its own checkbox, and one agree
 * button. onCreateView inflates the layout, applies the stored language and reads the isUserCenter
 * argument, then initView and initListener run. While the checkboxes change, the
 * shared-preferences flag Constants.TERMS_AGREE is true only when both are checked. Pressing agree
 * with both boxes checked pops this fragment and resumes the host activity. The back key does not
 * leave the screen; it opens a dialog that can send the user to the home screen.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.wight.MyWebChromeClient;

import java.util.Locale;

public class XDTermsFragment extends Fragment implements View.OnClickListener, FragmentBackHandler {
    private final String TAG = "XDTermsFragment";
    View view;
    CheckBox terms1;
    CheckBox terms2;
    Button agree;
    WebView webView1;
    WebView webView2;

    TextView tvTitle1;
    TextView tvTitle2;

    // 来自个人中心
    boolean isFromUserCenter = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // All resources are looked up by name through XDHelper.getIdentifier, so the layout, ids
        // and strings must exist under these exact names.
        view =  inflater.inflate(XDHelper.getIdentifier(getActivity(), "txwy_terms_fragment", "layout"), container,false);

        // When no language is stored, the UI uses "tw". The terms URL built in initView uses an
        // empty language in that case.
        CometUtility.setLanguage(getActivity(), SP.getString(getActivity(), Constants.LANGUAGE, "tw"));

        // The argument must be read before initView, because initView pre-checks both boxes when
        // isFromUserCenter is true.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFromUserCenter = bundle.getBoolean("isUserCenter");
        }

        initView();
        initListener();
        return view;
    }

    @Override
    public void onClick(View view) {
        // The checkboxes also send clicks here, but only the agree button is acted on.
        int id = view.getId();
        if (id == agree.getId()) {
            if (terms1.isChecked() && terms2.isChecked()) {
                // The flag is written again here even though the checkbox listeners normally keep
                // it true already.
                SP.putBoolean(getActivity(), Constants.TERMS_AGREE, true);
                // The host must be an XDWayLoginActivity, or this cast throws. Its onResume is
                // called directly so it can react to the newly stored flag.
                getFragmentManager().popBackStack();
                ((XDWayLoginActivity)getActivity()).onResume();
            } else {
                // If either box is unchecked, only a toast is shown and the fragment stays open.
                XDHelper.showToast(getActivity(),getActivity().getResources().getString(XDHelper.getIdentifier(getActivity(), "TXWY_PLEASE_CHECK_TERMS", "string")));
            }
        }
    }

    private void initView() {
        terms1 = view.findViewById(XDHelper.getIdentifier(getActivity(), "cbTerms1", "id"));
        terms2 = view.findViewById(XDHelper.getIdentifier(getActivity(), "cbTerms2", "id"));
        agree = view.findViewById(XDHelper.getIdentifier(getActivity(), "btnAgree", "id"));

        ProgressBar mProgressBar1 = view.findViewById(XDHelper.getIdentifier(getActivity(), "mProgressBar1", "id"));
        ProgressBar mProgressBar2 = view.findViewById(XDHelper.getIdentifier(getActivity(), "mProgressBar2", "id"));

        tvTitle1 = view.findViewById(XDHelper.getIdentifier(getActivity(), "tvTitle1", "id"));
        tvTitle2 = view.findViewById(XDHelper.getIdentifier(getActivity(), "tvTitle2", "id"));

        // The null checks let a layout leave out these title views.
        if (tvTitle1 != null) {
            tvTitle1.setVisibility(View.GONE);
        }
        if (tvTitle2 != null) {
            tvTitle2.setVisibility(View.GONE);
        }

        terms1.setText(XDHelper.getIdentifier(getActivity(), "TERMS_CHECK", "string"));
        terms2.setText(XDHelper.getIdentifier(getActivity(), "TERMS_CHECK", "string"));
        // The boxes are checked before any listener is attached, so pre-checking does not write
        // TERMS_AGREE.
        if (isFromUserCenter) {
            terms1.setChecked(true);
            terms2.setChecked(true);
        }

        terms1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking either box clears the flag. Checking one box sets the flag only if
                // the other is already checked. For example, checking terms1 while terms2 is
                // unchecked leaves the flag as it was, which is false after any earlier uncheck.
                if (!isChecked) {
                    SP.putBoolean(getActivity(), Constants.TERMS_AGREE, false);
                } else {
                    if (terms2.isChecked()) {
                        SP.putBoolean(getActivity(), Constants.TERMS_AGREE, true);
                    }
                }
            }
        });

        terms2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    SP.putBoolean(getActivity(), Constants.TERMS_AGREE, false);
                } else {
                    if (terms1.isChecked()) {
                        SP.putBoolean(getActivity(), Constants.TERMS_AGREE, true);
                    }
                }
            }
        });

        agree.setText(XDHelper.getIdentifier(getActivity(), "TERMS_AGREE", "string"));

        // The field webView2 is bound to the view id "webview1", and webView1 to "webview2". So
        // the type=1 page loads into the view named webview2.
        webView2 = view.findViewById(XDHelper.getIdentifier(getActivity(), "webview1", "id"));
        webView1 = view.findViewById(XDHelper.getIdentifier(getActivity(), "webview2", "id"));

        // Each web view reports loading progress to its own progress bar. A background color of 0
        // makes the page background transparent.
        webView1.setWebChromeClient(new MyWebChromeClient(mProgressBar1));
        webView1.setBackgroundColor(0);
        webView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.getSettings().setAppCacheEnabled(false);
        // Caching is off, so the terms page is fetched again on every load.
        webView1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView1.getSettings().setDatabaseEnabled(true);
        webView1.getSettings().setDomStorageEnabled(true);
        webView1.getSettings().setLoadWithOverviewMode(true);
        webView1.getSettings().setUseWideViewPort(false);
        webView1.getSettings().setSupportZoom(true);
        webView1.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        webView1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Uses the same settings as webView1, except that no layout algorithm is set.
        webView2.setWebChromeClient(new MyWebChromeClient(mProgressBar2));
        webView2.setBackgroundColor(0);
        webView2.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView2.getSettings().setJavaScriptEnabled(true);
        webView2.getSettings().setAppCacheEnabled(false);
        webView2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView2.getSettings().setDatabaseEnabled(true);
        webView2.getSettings().setDomStorageEnabled(true);
        webView2.getSettings().setLoadWithOverviewMode(true);
        webView2.getSettings().setUseWideViewPort(false);
        webView2.getSettings().setSupportZoom(true);
        webView2.getSettings().setTextSize(WebSettings.TextSize.SMALLER);


        String m_appid = SP.getString(getActivity(), Constants.APPID, "");
        String language = SP.getString(getActivity(), Constants.LANGUAGE, "");
        // The app id and language are inserted as they are, with no URL encoding. Only the type
        // value at the end differs between the two pages.
        String post = String.format(Locale.CHINESE, "appid=%s&l=%s&type=", m_appid, language);
        String url = String.format(Locale.CHINESE, "https://%s/site/terms", CometOptions.getHost(getActivity()));
        String url_1 = url + "?" + post + "1";
        String url_2 = url + "?" + post + "2";
        LogUtil.d(TAG, url_1);
        LogUtil.d(TAG, url_2);
        webView1.loadUrl(url_1);
        webView2.loadUrl(url_2);
    }

    /**
     * This must run after initView, because it uses the views that initView found.
     */
    private void initListener() {
        terms1.setOnClickListener(this);
        terms2.setOnClickListener(this);
        agree.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, reporting the back press as handled, so this fragment stays on
        // screen whatever the user picks.
        Dialog alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(getActivity().getString(XDHelper.getIdentifier(getActivity(), "MSG_QUIT_ALERT_INFO", "string")))
                .setPositiveButton(getActivity().getString(XDHelper.getIdentifier(getActivity(), "ERROR_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Starting the home activity moves the user to the launcher and leaves
                        // this app's activities in place.
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(homeIntent);
                    }
                }).setNegativeButton(getActivity().getString(XDHelper.getIdentifier(getActivity(), "MESSAGE_UPDATE_CANCEL", "string")), new DialogInterface.OnClickListener() {
                    // Cancel does nothing here. The dialog closes on its own when either button is
                    // pressed.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        alertDialog.show();
        return true;
    }
}
