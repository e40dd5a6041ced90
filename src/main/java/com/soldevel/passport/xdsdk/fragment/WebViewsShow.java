/*
 * Shows a web page in a full-screen WebView fragment and turns the special links that page opens
 * into native actions: closing, payment and question results, storing a platform user id, guest
 * binding, photo picking and broadcasts. onCreateView inflates the layout and calls init, which
 * configures the WebView, installs the link-handling client and loads the "url" argument. A photo
 * request starts a picker with request code 5002. onActivityResult sends the picked image back to
 * the page as base64 through a JavaScript call. The close button, back button and onBackPressed
 * step back in page history while possible, then pop this fragment, and also finish the host
 * activity when its intent carries a non-empty "type" extra.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.wight.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class WebViewsShow extends Fragment implements View.OnClickListener,FragmentBackHandler {
	private View view;
	private WebView mWebView;
	/**
	 * Start address from the arguments, used by the back logic and by the host check for
	 * sdk_bind_phone links.
	 */
	private String url;
	private int webType;
	private TextView webTittle;
	private static final String TAG = "SDK";
	/**
	 * When true, no loading dialog is created, the header is hidden and the page gets a dim
	 * translucent background.
	 */
	private boolean justWebview = false;
	/**
	 * Only created when justWebview is false, so it stays null otherwise, and onPageFinished
	 * checks for null.
	 */
	private Dialog mDialog;

	public WebViewsShow() {
		super();
	}

	public WebViewsShow(boolean justWebview) {
		super();
		this.justWebview = justWebview;
	}

	@Override
	public @Nullable
	View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Makes the host activity's window full screen while this fragment is shown.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout and view ids are looked up by resource name through XDHelper.getIdentifier
		// rather than by R constants.
		view = inflater.inflate(XDHelper.getIdentifier(getActivity(), "txwy_webview_show", "layout"), container, false);
		view.findViewById(XDHelper.getIdentifier(getActivity(), "back", "id")).setOnClickListener(this);
		view.findViewById(XDHelper.getIdentifier(getActivity(), "close", "id")).setOnClickListener(this);
		// init must run before the justWebview block below, because it is what assigns mWebView.
		init();
		if (justWebview == true) {
			(view.findViewById(XDHelper.getIdentifier(getActivity(), "head", "id"))).setVisibility(View.GONE);
			// Replaces the transparent background set in init with a dark color, then lowers the
			// drawable's alpha to 40 out of 255.
			mWebView.setBackgroundColor(0x7d000000);
			mWebView.getBackground().setAlpha(40);
		}
		return view;
	}

	private void init() {

		if (justWebview == false) {
			// The dialog can be dismissed with back but not by touching outside, and
			// onPageFinished dismisses it after the first page load.
			mDialog = CustomProgressDialog.createLoadingDialog(getActivity(),
					getResources().getString(XDHelper.getIdentifier(getActivity(), "MSG_LOADING", "string")));
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		}

		webTittle = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "txwy_xd_tv_web", "id"));
		mWebView = (WebView) view.findViewById(XDHelper.getIdentifier(getActivity(), "wv_webview_show", "id"));
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is needed because the app answers the page through javascript: URLs such as
		// sdk_snapshot.
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);

		// With the app cache off and LOAD_NO_CACHE set, each load fetches the page again.
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存：
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		mWebView.setBackgroundColor(0);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);

				LogUtil.d("sdk uri", uri.toString());

				if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0) {
					getActivity().finish();
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_payment_callback") == 0) {
					// RESULT_OK is set before finish so the caller sees it, then the payment
					// delegate, if one is set, gets onPayment(null).
					Intent intent = new Intent();
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
					LogUtil.d("WebView", "sdk txwyDidPay start");
					if (CometOptions.m_payment_delegete != null) {
						CometOptions.m_payment_delegete.onPayment(null);
					}
					LogUtil.d("WebView", "sdk txwyDidPay end");
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_question_callback") == 0) {
					Intent intent = new Intent();
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_bind_phone?platform_uid=") == 0) {
					// Only a page on the host this view opened may set the platform user, not one reached through its links.
					if (!TextUtils.equals(Uri.parse(String.valueOf(view.getUrl())).getHost(), Uri.parse(WebViewsShow.this.url).getHost())) {
						return true;
					}
					String uriS = uri.toString();
					String platform_uid = uriS.substring(uriS.indexOf("=") + 1);
					SP.putString(getActivity(), Constants.WEGAMES_PLATFORM_UID, platform_uid);


					Intent intent = new Intent();
					// Tells listeners that the stored passport data changed; the send is skipped
					// if the fragment is detached.
					intent.setAction("PASSPORT_UPDATED");
					if (getActivity() != null) {
						getActivity().sendBroadcast(intent);
					}

					LogUtil.d(TAG, "-WebViewsShow---Platform_uid: " + platform_uid);
					LogUtil.d(TAG, "-WebViewsShow-sendBroadcast-- Action: PASSPORT_UPDATED");

					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://switch_cafe_widget") == 0) {
					CometPassport.model().userControllerGlink();
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_storereview") == 0) {
					XDHelper.showReviewAlert(view.getContext(), false);
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0) {
					getActivity().finish();
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("sdk_target_outside") >= 0) {
					CometUtility.startBrower(getActivity(), uri);
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_take_photos") == 0) {
					String args = "ok";
					// Answers the page's question by calling its JavaScript function with "ok".
					view.loadUrl(String.format("javascript:sdk_should_take_snapshot('%s');", args));
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_facebook") == 0) {
					LogUtil.d("SDK", "------------sdk_should_guest_bind_facebook-----------");
					String args = "ok";
					view.loadUrl(String.format("javascript:sdk_should_guest_bind_facebook('%s');", args));
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_facebook") == 0) {
					CometPassport.guestbinding(getActivity(), "facebook");
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_google") == 0) {
					LogUtil.d("SDK", "------------sdk_should_guest_bind_google-----------");
					String args = "ok";
					view.loadUrl(String.format("javascript:sdk_should_guest_bind_google('%s');", args));
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_google") == 0) {
					CometPassport.guestbinding(getActivity(), "google");
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_photos") == 0) {
					Intent intent = new Intent();
						/* 开启Pictures画面Type设定为image */
					intent.setType("image/*");
						/* 使用Intent.ACTION_GET_CONTENT这个Action */
					intent.setAction(Intent.ACTION_GET_CONTENT);
						/* 取得相片后返回本画面 */
					startActivityForResult(intent, 5002);
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("cometid://signin_with_queue") == 0) {
					Intent intent = new Intent();
					intent.setAction("SIGNIN_WITH_QUEUE");
					if (getActivity() != null) {
						getActivity().sendBroadcast(intent);
					}
					LogUtil.d(TAG, "-WebViewsShow---排队结束，请重新触发登录。");
					// 关闭 fragment
					if (getFragmentManager() != null) {
						getFragmentManager().popBackStack();
					}
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_dismiss") == 0) {
					LogUtil.d(TAG, "-WebViewsShow---webview close");
					// 关闭 fragment
					if (getFragmentManager() != null) {
						getFragmentManager().popBackStack();
					}
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_signin_continue") == 0) {
					// The saved login message defaults to "" and is passed to loginSuccess after
					// loginCallback runs.
					getActivity().finish();
					String msg = SP.getString(getActivity(), Constants.LOGIN_MSG, "");
					CometPassport.model().loginCallback(getActivity());
					CometPassport.model().loginSuccess(getActivity(), msg);
					return true;
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://") == 0) {
					// 其余 comet:// 链接不加载
					return true;
				}

				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Replaces the "Loading..." text set in onPageStarted with the page's title.
				webTittle.setText(view.getTitle());

				try {
					// 取消进度等待框
					if (mDialog != null && mDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
						mDialog.dismiss();
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				webTittle.setText("Loading...");
			}
		});
		// getArguments() must be non-null and hold "url". Loading happens last so the client above
		// is already installed.
		webType = getArguments().getInt("webType");
		url = getArguments().getString("url");
		LogUtil.d(TAG, "url:" + url);
		mWebView.loadUrl(url);


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 5002) {
			// Without result data nothing is sent to the page.
			if (data == null) {
				return;
			}

			//得到uri，读取图片并转成base64传给网页
			Uri uri = data.getData();
			LogUtil.d("uri", uri.toString());

			ContentResolver cr = getActivity().getContentResolver();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// JPEG at quality 85. NO_WRAP keeps the base64 on one line so it fits inside the
				// quoted JavaScript string argument.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
				String picbase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

				mWebView.loadUrl(String.format("javascript:sdk_snapshot('%s');", picbase64));
			} catch (Exception e) {
				// On a failed decode or open, the page receives no sdk_snapshot call.
				LogUtil.d("Exception", e.getMessage());
			}


		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click, which requires the view's context to be an
		// Activity.
		if (v.getId() == XDHelper.getIdentifier((Activity) v.getContext(), "close", "id")) {
			LogUtil.d("WebView", "sdk onClick start");
			Intent activityIntent = getActivity().getIntent();
			Bundle extras = activityIntent.getExtras();

			// A non-empty "type" extra marks a typed launch; "thirdPay" also tells the payment
			// delegate the payment was cancelled.
			if (extras != null && extras.getString("type", "").length() > 0) {
				if (extras.getString("type", "").equals("thirdPay")) {
					if (CometOptions.m_payment_delegete != null) {
						LogUtil.d("WebView", "sdk txwyDidPay start");
						CometOptions.m_payment_delegete.onCancel();
						LogUtil.d("WebView", "sdk txwyDidPay stop");
					}

				}
			}

			if (extras != null && extras.getString("type", "").length() > 0) {
				getActivity().finish();
			}
			// The fragment is popped in every case, after finishing the activity when needed.
			getFragmentManager().popBackStack();
		} else if (v.getId() == XDHelper.getIdentifier((Activity) v.getContext(), "back", "id")) {
			onBackPressed();
		}
	}

	@Override
	public boolean onBackPressed() {
		Intent activityIntent = getActivity().getIntent();
		Bundle extras = activityIntent.getExtras();

		LogUtil.d("WebView", "sdk onClick start");
		// The cancel fires only when this press will leave the page, not when it steps back in
		// history. For example, at the start url it fires even if canGoBack is true.
		if (!(mWebView.canGoBack() && !mWebView.getUrl().equals(this.url)) && extras != null && extras.getString("type", "").length() > 0) {
			if (extras.getString("type", "").equals("thirdPay")) {
				if (CometOptions.m_payment_delegete != null) {
					LogUtil.d("WebView", "sdk txwyDidPay start");
					CometOptions.m_payment_delegete.onCancel();
					LogUtil.d("WebView", "sdk txwyDidPay stop");
				}

			}
		}

		// Going back is handled inside the WebView only when history exists and the current page
		// is not the start url.
		if (mWebView.canGoBack() && !mWebView.getUrl().equals(this.url)) {
			mWebView.goBack();
			return true;
		} else {
			return back();
		}
	}

	/**
	 * Returns true when detached. Otherwise it finishes a typed activity, pops the fragment and
	 * returns false.
	 */
	private boolean back() {
		if (getActivity() == null) {
			LogUtil.d(TAG, "------getActivity() == null-------");
			return true;
		} else {
			Intent activityIntent = getActivity().getIntent();
			Bundle extras = activityIntent.getExtras();
			if (extras != null && extras.getString("type", "").length() > 0) {
				getActivity().finish();
			}
			getFragmentManager().popBackStack();
			return false;
		}
	}

}
