/*
 * Drives account sign-in, registration and account binding for the app, keeping every piece of
 * session state in SP preferences and in static CometOptions fields. setAppInfo must run first: it
 * saves the app id, key, fuid and device id once, then on a worker thread fetches the advertising
 * id and calls init, which posts to /api2/init and stores the update and payment flags. Each
 * sign-in entry point builds a form string, signs it through CometUtility.setPost and getSig, and
 * posts it on a worker thread. It then returns to the UI thread and hands the reply to
 * processSignin. processSignin checks the reply's signature, saves the fields through saveSP, and
 * lets callBackOrAlertDailog either fire loginCallback and loginSuccess or show an update dialog
 * first.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.naver.glink.android.sdk.Glink;
import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.IabPayment;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.fragment.XDBindFragment;
import com.soldevel.passport.xdsdk.helper.http.RequestParams;
import com.soldevel.passport.xdsdk.pull.JobSchedulerManager;
import com.soldevel.passport.xdsdk.share.kakao.KakaoHelper;
import com.soldevel.passport.xdsdk.share.kakao.KakaoSDKAdapter;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.wight.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Code reaches the single instance through model(). The instance's only own field is mBaseAct, and
 * the rest of the shared state lives in SP and CometOptions, so static and instance methods see
 * the same data.
 */
public class CometPassport
{
	private static final String TAG = "SDK CometPassport";
	public static String SDK_Ver = "2020-6-15 15:00:00";
	/**
	 * Invoked when a guest or platform login finds an account that must be signed in from the
	 * account page. guestLogged and the status 0 branch of signWithWegames call it, each only
	 * after recordGuestLogged.
	 */
	public interface  GuestLoggedListener{
		void goAccountLogin();
	}

	/**
	 * wegamesPassport calls this only when needOpenBindPage is true. It then passes hasBind false,
	 * userId from the reply's uid, openId as the platform uid it was given, and bindState as the
	 * raw bind_state text.
	 */
	public interface  BindListener{
		void onBindState(boolean hasBind,String userId, String openId,String msg, String bindState);
	}

	/**
	 * Created lazily by model(). The UI-thread callbacks below call m_obj directly, so they rely
	 * on model() having run before any sign-in method.
	 */
	private static CometPassport m_obj = null;
	/**
	 * A process-wide guard. After the first setAppInfo call, later calls only repeat the clipboard
	 * debug check and the two log lines, so a new appId or key passed later is never saved.
	 */
	private static Boolean isOnceSetAppinfo = false;
	/**
	 * showSignIn also overwrites this. loginCallback (payment setup), loginSuccess (review alert
	 * and push fetch) and userControllerGlink read it, and it stays null if neither setAppInfo nor
	 * showSignIn has run.
	 */
	private Activity mBaseAct;	//初始化保存传入的Activity，后期调用使用此Activity

	/**
	 * Returns the existing instance, or creates one on the first call and keeps it for the life of
	 * the process.
	 */
	public static CometPassport model()
	{
		if (m_obj != null)
			return m_obj;
		m_obj = new CometPassport();
		return m_obj;
	}

	/**
	 * Order matters here. saveInit must store APPID, APPKEY, FUID and DEVICEID before the worker
	 * thread calls init, because init and every later request read them back from SP. The
	 * advertising id is fetched on that same worker thread ahead of init, and the rest of the
	 * start-up (Facebook, third party, job scheduling, Kakao) runs on the caller's thread without
	 * waiting for it.
	 */
	public void setAppInfo(final Activity ctx, final String appId, final String AppKey, final String fuid)
	{
		// The clipboard check is posted to the UI thread here and also run again inside the worker
		// thread below, so debug logging can turn on before the first-call guard returns.
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initLogUtilClip(ctx,appId);
			}
		});
		LogUtil.d(TAG,"sdk date:"+SDK_Ver);
		LogUtil.d(TAG,"sdk appid:"+appId);
		if (isOnceSetAppinfo) return;
		isOnceSetAppinfo = true;
		mBaseAct = ctx;
		//保存初始化参数
		saveInit(ctx, appId, AppKey, fuid);
        // A Traditional Chinese default is set only when no language has been saved yet. It is set
        // before setDefaultLanguage runs, so that call sees it.
        if(SP.getString(ctx,Constants.LANGUAGE,"").isEmpty()){
            CometOptions.lang = Locale.TRADITIONAL_CHINESE;
        }
		CometUtility.setDefaultLanguage(ctx);
		// Replaces the FACKBOOK_APP_ID that saveInit just wrote from the string resource with the
		// value from the third-party config.
		SP.putString(ctx,Constants.FACKBOOK_APP_ID,XDHelper.getThirdParty(ctx,"facebook_app_id"));
		//获取GooglePlay广告ID后执行初始化请求
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					initLogUtilClip(ctx,appId);
					// The advertising id is fetched only once: when ADVERTISING_ID is already
					// cached, the Play services call is skipped entirely.
					if(SP.getString(ctx,Constants.ADVERTISING_ID,"").length() == 0){
						AdvertisingIdClient.Info adInfo = AdvertisingIdClient
								.getAdvertisingIdInfo(ctx.getApplicationContext());
						if (adInfo != null) {
							LogUtil.d(TAG,"adInfo.onSuccess(): "+adInfo.getId());
							SP.putString(ctx,Constants.ADVERTISING_ID,adInfo.getId());
						}else{
							LogUtil.e(TAG,"Warning：AdvertisingIdClient.Info onSuccess is null !!!!!!");
						}
					}
				} catch (IOException e) {
					// Unrecoverable error connecting to Google Play services (e.g.,
					// the old version of the service doesn't support getting AdvertisingId).
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					// Google Play services is not available entirely.
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					// Encountered a recoverable error connecting to Google Play services.
					e.printStackTrace();
				}
                // This sits outside the try, so init still runs when any of the three Play
                // services exceptions leaves the advertising id unset. init does a blocking HTTP
                // call, which is why it runs on this worker thread.
                init(ctx);
			}
		}).start();
		LogUtil.d(TAG,"Facebook Hash Key:" + CometUtility.getHashKey(ctx));
		//FaceBook Sign 初始化
		FacebookHelper.model().onCreate(ctx);
		ThirdParty.startUp(ctx,fuid);
		/*
		配置定时启动SDK
		 */
		try {
			// Scheduled jobs need API 21 (Lollipop) or higher. Any exception while building the
			// job is swallowed, so set-up carries on without it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				JobSchedulerManager.getInstance(ctx).buildJob();
			}
		} catch (Exception e) {
		}
		String kakaoAppKey = XDHelper.getThirdParty(ctx,"kakao_app_key");
		// Kakao is set up only when a kakao_app_key is configured. Catching Throwable also catches
		// errors thrown when Kakao classes fail to load, so set-up still reaches its final log
		// line.
		if(!TextUtils.isEmpty(kakaoAppKey)){
			try {
				KakaoSDK.init(new KakaoSDKAdapter(ctx));
				Session.getCurrentSession().addCallback(new KakaoHelper.MySessionStatusCallback());
			} catch (Throwable e) {
				LogUtil.d(TAG, e.getMessage());
			}
		}

		LogUtil.d(TAG, "setAppInfo over");
	}

	/**
	 * Turns LogUtil.isDebug on when the first clipboard item's text equals the fixed phrase below,
	 * or when appId is "10000000". It never turns debug off, and an empty or non-text clip leaves
	 * clipStr as "", which matches neither test.
	 */
	private void initLogUtilClip(Activity ctx, String appId) {
		String clipStr = "";
		ClipboardManager clipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = clipboardManager.getPrimaryClip();
		if (clipData != null && clipData.getItemAt(0) != null) {
			ClipData.Item item = clipData.getItemAt(0);
			if (item != null) {
				CharSequence text = item.getText();
				if (text != null) {
					clipStr = text.toString();
				}
			}
		}
		if (TextUtils.equals(clipStr, "X.D.G Chicken Dinner") || TextUtils.equals(appId,"10000000")) {
			LogUtil.isDebug = true;
			LogUtil.d(TAG, "输出日志");
		}
	}

	/**
	 * Runs only when the saved language is exactly "kr" and a cafe_id is configured. clubId comes
	 * from Integer.parseInt on the cafe_id string resource, so a non-numeric value throws
	 * NumberFormatException out of this method.
	 */
	public static void initCafeSdk(final  Activity ctx) {
		String language = SP.getString(ctx,Constants.LANGUAGE,"");
		if (!TextUtils.equals(language, "kr")){
			return;
		}
		LogUtil.d(TAG, "initCafeSdk  language:" + language);
		//初始化native Cafe SDK
		String cafe_id = XDHelper.getThirdParty(ctx, "cafe_id");
		if (TextUtils.isEmpty(cafe_id)) return;
		LogUtil.d(TAG, "initCafeSdk--cafe_id:" + cafe_id);
		int clubId = Integer.parseInt(ctx.getString(CometPassport.getIdentifier(ctx, "cafe_id", "string")));
		String clientId = ctx.getString(CometPassport.getIdentifier(ctx, "cafe_clientId", "string"));
		String clientSecret = ctx.getString(CometPassport.getIdentifier(ctx, "cafe_clientSecret", "string"));
		Glink.init(ctx, clientId, clientSecret, clubId);
		// 開啟錄製影片功能
		Glink.setUseVideoRecord(ctx, true);
		// 關閉 Glink SDK widget 截圖功能
		Glink.setUseScreenshot(ctx, false);
		Glink.showWidgetWhenUnloadSdk(ctx,true);
		// GLINK_CAN_SHOW defaults to true, so the widget starts on first use. It stays hidden only
		// after userControllerGlink has saved false.
		if (SP.getBoolean(ctx,Constants.GLINK_CAN_SHOW,true)) {
			Glink.startWidget(ctx);
		}
		// A screenshot tap saves the current screen with screenshot() and passes the resulting
		// file URI string to Glink. If the write failed, that value is null.
		Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
			@Override
			public void onScreenshotClick() {
				String imgPath = screenshot(ctx);
				Glink.startImageWrite(ctx, imgPath);
			}
		});
	}

	//切换Glink widget的显示状态：显示时停止并隐藏，隐藏时重新启动
	public void userControllerGlink() {
		// The toggled state is saved to GLINK_CAN_SHOW, so initCafeSdk honors it on the next
		// start. mBaseAct must be set before this is called.
		LogUtil.d(TAG, "userControllerGlink");
		if (SP.getBoolean(mBaseAct,Constants.GLINK_CAN_SHOW,true)) {
			Glink.stopWidget(mBaseAct);
			LogUtil.d(TAG,"userControllerGlink--->stop");
			SP.putBoolean(mBaseAct, Constants.GLINK_CAN_SHOW, false);
		}else {
			Glink.startWidget(mBaseAct);
			LogUtil.d(TAG,"userControllerGlink--->start");
			SP.putBoolean(mBaseAct, Constants.GLINK_CAN_SHOW, true);
		}
	}

	/**
	 * Draws the activity's root view through its drawing cache and writes a full-quality PNG named
	 * "screenshot" plus the current millis, for example screenshot1234.png, into the app's files
	 * directory. It turns the cache off again afterward.
	 */
	private static String screenshot(Activity activity) {
		// Get root view
		View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		View view = contentView.getRootView();
		// Set the view to cache the drawing
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(true);
		// Get the drawn cache
		Bitmap bitmap = view.getDrawingCache(true);
		// Generate image name
		String imageName = "screenshot" + System.currentTimeMillis() + ".png";
		// Get output stream
		String path = null;
		try {
			File file = new File(activity.getFilesDir(), imageName);
			file.createNewFile();
			// The returned value is a file: URI string, not a plain path. It stays null if
			// creating or writing the file throws IOException.
			path = file.toURI().toString();
			OutputStream outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Release Cache
		view.setDrawingCacheEnabled(false);
		return path;
	}

    /**
     * The delegate goes into CometOptions.m_signin_delegete so that loginCallback can reach it
     * from whichever sign-in path finishes. A saved SID younger than 86400 seconds skips the login
     * screen: it shows the saved login message and calls loginCallback, but not loginSuccess.
     */
    public void showSignIn(Activity ctx, SDKTxwyPassport.SignInDelegete delegete, boolean reviewMode) {
		LogUtil.d(TAG,"*** showSignIn() ***");
		mBaseAct = ctx;
        String sid = SP.getString(ctx,Constants.SID,"");
        String msg = SP.getString(ctx,Constants.LOGIN_MSG,"");
        //设置回调
        CometOptions.m_signin_delegete = delegete;
        if (!TextUtils.isEmpty(sid)){
            //24小时内不触发登录界面
            Long nowData = System.currentTimeMillis()/1000;
            // TIMESTAMP is written by saveSP in seconds. For example, a saved 1000 against a
            // current 87000 gives 86000, which is at most 86400, so the shortcut applies. If
            // TIMESTAMP is missing, the default of 100 makes the gap huge and the login page
            // opens.
            Long spaceData = nowData - SP.getLong(ctx,Constants.TIMESTAMP,100);
            if (spaceData <= 86400){
                XDHelper.showToast(ctx,msg);
                model().loginCallback(ctx);
                LogUtil.d(TAG,"showSignIn()--> 小于24小时");
                return;
            }
        }
        LogUtil.d(TAG,"showSignIn()--> 跳转到sdk登录页面");
		// Opens MainActivity for result with request code 1. autologin is passed as the string
		// "true", and reviewMode as a boolean.
		Intent intent = new Intent(ctx, MainActivity.class);
		intent.putExtra("autologin", "true");
		intent.putExtra("reviewMode",reviewMode);
		ctx.startActivityForResult(intent, 1);
	}

    /**
     * The branch depends on the platform and on whether the username starts with '@'. Non-'@'
     * names go to the zenlelix partner login or to the wegames login when that platform is active.
     * Every '@' name, and any name on other platforms, goes to the passport /api2/signin endpoint.
     * The hashed password is saved to LOGIN_PASSWORD_TEXT before any request is sent.
     */
    public void signIn(final Activity ctx, final String username, final String md5Password, final String captcha,final int captcha_identifier,final BindListener bindListener) {
        LogUtil.d(TAG, "*** signIn() ***");
		final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(CometPassport.getIdentifier(ctx, "MSG_LOADING", "string")));
		// No loading dialog is shown for '@' names or on the zenlelix platform. On the zenlelix
		// platform zenleLix later shows its own. For '@' names the later dismissDialog call does
		// nothing, because the dialog never showed.
		if(!ThirdParty.isPlatform(ctx,"zenlelix") && username.indexOf("@") != 0){
			//xindong平台及@开头的帐号不在此显示加载框
			showDialog(ctx,mDialog);
		}
		SP.putString(ctx,Constants.LOGIN_PASSWORD_TEXT,md5Password);
		new Thread() {
            @Override
            public void run() {
                // The partner login is a GET with the form in the query string. Its reply is
                // handled on the UI thread: a captcha error opens the captcha, any other error
                // shows a translated toast, and success passes the reply's "user" value to
                // zenleLix as the openid.
                if(ThirdParty.isPlatform(ctx,"zenlelix") && username.indexOf("@") != 0){
                    RequestParams params = new RequestParams();
                    params.put("data[User][username]", username);
					params.put("data[User][password]", md5Password);
					params.put("data[User][remember_me]", "true");
					params.put("captcha", "");
					params.put("captcha_identifier", captcha_identifier + "");
					params.put("twoauth", "true");
					String post = String.format(Locale.CHINESE,
							"data[User][username]=%s&data[User][password]=%s&data[User][remember_me]=%s&captcha=%s&captcha_identifier=%d&twoauth=%s",
							CometUtility.urlencode(username),CometUtility.urlencode(md5Password), true, CometUtility.urlencode(captcha), captcha_identifier, false);
                    final String url = "https://api.partner-login.example/users/loginService?" + post;
                    final JSONObject json = HttpHelper.get(url, ctx);
                    LogUtil.d(TAG, url);
                    LogUtil.d(TAG, json.toString());
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog(ctx,mDialog);
                            try {
                                // The captcha opens only when the reply has both needCaptcha and
                                // error, and error equals that exact server text. The username and
                                // hash are first saved under fixed SP keys, and the captcha is
                                // shown in "login" mode.
                                if (json.has("needCaptcha") && json.has("error")) {
                                    if (json.getString("error").contentEquals("验证码错误")) { //验证码错误则弹出相应的Captcha
                                        SP.putString(ctx, "xd_temp_uname", username);
                                        SP.putString(ctx, "xd_temp_password", md5Password);
                                        XDCaptcha.getInstance(ctx).show("login");
                                        return;
                                    }
                                }
                                if(json.has("error")){
                                    XDHelper.showToast(ctx,GameInfo.getXdLanguage(ctx,json.getString("error")));
                                }else {
                                    zenleLix(ctx,json.getString("user"),username);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (ThirdParty.isPlatform(ctx,"wegames") && username.indexOf("@") != 0) {
                    // This moves to the UI thread because signWithWegames creates and shows a
                    // dialog and then starts its own worker thread.
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            signWithWegames(ctx,username,md5Password,mDialog,null,bindListener);
                        }
                    });
                } else {
					String m_appKey = SP.getString(ctx, Constants.APPKEY, "");
					String m_appid = SP.getString(ctx, Constants.APPID, "");
					String m_fuid = SP.getString(ctx, Constants.FUID, "");
					String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
					final long timestamp = System.currentTimeMillis() / 1000;
					// A leading '@' is stripped before sending, so "@alice" is posted as "alice".
					// The '@' prefix therefore only selects this passport path even when a partner
					// platform is active.
					String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s&l=%s",
							m_appid, CometOptions.version, timestamp, CometUtility.urlencode(username.indexOf("@") == 0 ? username.substring(1,username.length()) : username),
							CometUtility.urlencode(md5Password), CometUtility.urlencode(m_fuid), CometUtility.urlencode(dev_id),
							CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)), CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));
					// setPost transforms the form first, the signature is computed over that final
					// string, and sig is appended last. Any parameter added after getSig would not
					// be covered by the signature.
					post = CometUtility.setPost(ctx, post);
					String sig = CometUtility.getSig(post, m_appKey);
					post = String.format(Locale.CHINESE, "%s&sig=%s", post, sig);
					String url = String.format(Locale.CHINESE, "https://%s/api2/signin", CometOptions.getHost(ctx));
					final JSONObject json = HttpHelper.post(url, post, ctx);
					LogUtil.d(TAG, String.format("%s?%s\r\n%s", url, post, json.toString()));
					ctx.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissDialog(ctx,mDialog);
							m_obj.processSignin(ctx, json, timestamp, "txwy", "");
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Exchanges a partner user id for a passport session at /api2/zenlelix. uid is always empty
	 * and openid is inserted without urlencoding. The reply goes to processSignin as "zenlelix",
	 * so saveSP stores openid as XD_OPENID and xd_uname as the login names.
	 */
	public void zenleLix(final Activity ctx, final String openid,final String username) {
		final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(CometPassport.getIdentifier(ctx, "MSG_LOADING", "string")));
		mDialog.show();
		final String m_appKey = SP.getString(ctx, Constants.APPKEY, "");
		final String appid = SP.getString(ctx, Constants.APPID, "");
		final String fuid = SP.getString(ctx, Constants.FUID, "");
		final String device_id = SP.getString(ctx, Constants.DEVICEID, "");
		Thread thread = new Thread() {
			@Override
			public void run() {
				final long timestamp = System.currentTimeMillis() / 1000;
				final String uid = "";
				String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&uid=%s&openid=%s&username=%s&binding=1&l=%s",
						appid, CometOptions.version, timestamp, CometUtility.urlencode(fuid), CometUtility.urlencode(device_id),
						CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
						uid, openid, CometUtility.urlencode(username), CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));
				post = CometUtility.setPost(ctx, post);
				String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
				post = String.format(Locale.CHINESE, "%s&sig=%s", post, sig);
				String url = String.format(Locale.CHINESE, "https://%s/api2/zenlelix?", CometOptions.getHost(ctx));
				final JSONObject json = HttpHelper.post(url, post, ctx);
				LogUtil.d(TAG, String.format("%s%s\r\n%s", url, post, json.toString()));
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog(ctx,mDialog);
						m_obj.processSignin(ctx, json, timestamp, "zenlelix", openid);
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Mirrors signIn, except that the zenlelix branch is taken whatever the username, and the
	 * plain password is posted as given. The wegames branch hashes it inside registWegames. A
	 * successful passport registration goes through processSignin as "txwy", so it logs the user
	 * in straight away.
	 */
	public void registSubmit(final Activity ctx, final String username, final String password, final String confirm) {
		final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(CometPassport.getIdentifier(ctx, "MSG_LOADING", "string")));
		if (!ThirdParty.isPlatform(ctx, "zenlelix") && username.indexOf("@") != 0) {
			mDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (ThirdParty.isPlatform(ctx, "zenlelix")) {
					final String get = String.format(Locale.CHINESE,"username=%s&password=%s&confirm=%s",
							CometUtility.urlencode(username), CometUtility.urlencode(password),CometUtility.urlencode(confirm));
					final String url = "https://api.partner-login.example/users/registerService?" + get;
					final JSONObject json = HttpHelper.get(url, ctx);
					LogUtil.d(TAG, url);
					LogUtil.d(TAG, json.toString());
					ctx.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissDialog(ctx,mDialog);
							try {
								if (json.has("needCaptcha") && json.has("error")) {
									// On a captcha error the username and confirm text are saved
									// under fixed SP keys, and the captcha opens in "register"
									// mode.
									if (json.getString("error").contentEquals("验证码错误")) { //验证码错误则弹出相应的Captcha
										SP.putString(ctx,"xd_temp_uname",username);
										SP.putString(ctx,"xd_temp_confirm",confirm);
										XDCaptcha.getInstance(ctx).show("register");
										return;
									}
								}
								if(json.has("error")){
									XDHelper.showToast(ctx,GameInfo.getXdLanguage(ctx,json.getString("error")));
								}else {
									zenleLix(ctx,json.getString("user"),username);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}else if(ThirdParty.isPlatform(ctx,"wegames")){
                    // This runs directly on the current worker thread, which is required because
                    // registWegames makes its HTTP call synchronously.
                    registWegames(ctx,username,password,mDialog);
                }else {
					final String m_appKey = SP.getString(ctx, Constants.APPKEY, "");
					final String m_appid = SP.getString(ctx, Constants.APPID, "");
					final String m_fuid = SP.getString(ctx, Constants.FUID, "");
					final String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
					final long timestamp = System.currentTimeMillis() / 1000;
					String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&username=%s&password=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s&l=%s",
							m_appid, CometOptions.version, timestamp, CometUtility.urlencode(username.indexOf("@") == 0 ? username.substring(1,username.length()) : username),
							CometUtility.urlencode(password), CometUtility.urlencode(m_fuid), CometUtility.urlencode(dev_id),
							CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)), CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));
					post = CometUtility.setPost(ctx, post);
					String sig = CometUtility.getSig(post, m_appKey);
					post = String.format(Locale.CHINESE, "%s&sig=%s", post, sig);
					String url = String.format(Locale.CHINESE, "https://%s/api2/reg", CometOptions.getHost(ctx));
					final JSONObject json = HttpHelper.post(url, post, ctx);
					LogUtil.d(TAG, String.format("%s?%s\r\n%s", url, post, json.toString()));
					ctx.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissDialog(ctx,mDialog);
							m_obj.processSignin(ctx, json, timestamp, "txwy","");
						}
					});
				}
			}
		}).start();
	}

    /**
     * Blocks on the network, so it must be called off the UI thread. The password is MD5-hashed
     * once here, and that same hash is passed on to parseWegamesRegisted, so the follow-up login
     * sends the identical value. The form keys are in alphabetical order, and wg_sign is appended
     * after signing.
     */
    private void registWegames(final Activity ctx, final String username, final String password, final Dialog mDialog) {
        LogUtil.d(TAG, "CometPassport-->registWegames");
        final long timestamp = System.currentTimeMillis() / 1000;
        final String md5Password = CometUtility.md5(password);
        String post = String.format(Locale.CHINESE,"wg_game_code=%s&wg_method=user.register&wg_password=%s&wg_time=%s&wg_username=%s",
                CometOptions.getWegamesGameCode(ctx),CometUtility.urlencode(md5Password),timestamp,CometUtility.urlencode(username.indexOf("@") == 0?username.substring(1,username.length()):username));
        String sig = CometUtility.getWegamesSig(post,CometOptions.getWegamesSecret(ctx));
        post = post + "&wg_sign=" + sig;
        String url = String.format(Locale.CHINESE,"https://api.game-platform.example/api/");
        final JSONObject json = HttpHelper.post(url, post, ctx);
        LogUtil.d(TAG, String.format("%s?%s\r\n%s", url, post, json.toString()));
        ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog(ctx,mDialog);
                m_obj.parseWegamesRegisted(ctx,json,md5Password);
            }
        });
    }

    /**
     * When mDialog is null, a loading dialog is created here. It is shown only if it is not
     * already visible. Status 1 continues to wegamesPassport, which later dismisses the dialog.
     * Status 0 shows the message, dismisses the dialog and sends guests to the account page. Any
     * other status changes nothing and leaves the dialog up.
     */
    public void signWithWegames(final Activity ctx, final String username, final String md5Passport, Dialog mDialog,final GuestLoggedListener listener, final BindListener bindListener){
        LogUtil.d(TAG,"CometPassport-->signWithWegames");
        if(mDialog == null){
            mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(CometPassport.getIdentifier(ctx, "MSG_LOADING", "string")));
        }
        final Dialog finalMDialog = mDialog;
        if(finalMDialog != null && !finalMDialog.isShowing()){
            showDialog(ctx,finalMDialog);
        }
        new Thread(){
            @Override
            public void run() {
                final long timestamp = System.currentTimeMillis() / 1000;
                String post = String.format(Locale.CHINESE,"wg_game_code=%s&wg_method=user.login&wg_password=%s&wg_time=%s&wg_username=%s",
                        CometOptions.getWegamesGameCode(ctx),CometUtility.urlencode(md5Passport),timestamp,CometUtility.urlencode(username));
                String sig = CometUtility.getWegamesSig(post,CometOptions.getWegamesSecret(ctx));
                post = post + "&wg_sign=" + sig;
                String url = String.format(Locale.CHINESE,"https://api.game-platform.example/api/");
                final JSONObject json = HttpHelper.post(url, post, ctx);
                LogUtil.d(TAG, String.format("%s%s\r\n%s", url, post, json.toString()));
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
						try {
                            int status = (int) json.get("status");
                            Object msg = json.get("msg");
                            if(status == 1){
								JSONObject obj = json.getJSONObject("data");
								String platform_uid = obj.get("platform_uid").toString();
								LogUtil.d(TAG, "signWithWegames() platform_uid: " + platform_uid);
								boolean existThisGame = obj.getBoolean("existThisGame");
								// Records the register event, saves existThisGame and starts
								// wegamesPassport's thread. The hashed password is saved to
								// WEGAMES_PLATFORM_PASSWORLD right after that thread starts.
								AdjustHelper.TrackRegisterEnvent();
								//平台登录成功后请求wegames通行证
								SP.putBoolean(ctx, Constants.WEGAMES_PLATFORM_EXIST_THIS_GAME, existThisGame);
								wegamesPassport(ctx,platform_uid,username,"wegames",finalMDialog,md5Passport,bindListener);
								//保存该平台密码
								SP.putString(ctx, Constants.WEGAMES_PLATFORM_PASSWORLD,md5Passport);
							}
                            // The listener is non-null only on the guest path, which comes from
                            // guestLogged. Ordinary password logins just see the toast.
                            if(status == 0){
                                int errcode = json.getInt("errcode");
                                LogUtil.d(TAG,"parseWegamesSign --errcode:" + errcode);
                                XDHelper.showToast(ctx,msg.toString());
                                dismissDialog(ctx,finalMDialog);
                                if(listener != null){
									LogUtil.d(TAG,"guestLogged----->signWithAccountPage");
									recordGuestLogged(ctx);
									listener.goAccountLogin();
								}
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Trades a platform login for a passport session at /api2/wegames3, posting md5Passport as
     * platform_token. thirdid comes from the saved FACEBOOK_ID for "facebook" or EMAIL for
     * "google", and is empty for other types. The reply either opens the bind flow or goes through
     * processSignin as usual.
     */
    public void wegamesPassport(final Activity ctx, final String openid,final String userName, final String type, final Dialog mDialog, final String md5Passport, final BindListener bindListener) {
		LogUtil.d(TAG,"CometPassport-->wegamesPassport");
		final String appid = SP.getString(ctx, Constants.APPID, "");
		final String fuid = SP.getString(ctx, Constants.FUID, "");
		final String device_id = SP.getString(ctx, Constants.DEVICEID, "");
		String temp_thirdid = "";
		//type区分facebook,google
		if(TextUtils.equals(type,"facebook")) {
			temp_thirdid = SP.getString(ctx, Constants.FACEBOOK_ID, "");
		}else if (TextUtils.equals(type,"google")){
			temp_thirdid = SP.getString(ctx,Constants.EMAIL,"");
		}
		final String thirdid = temp_thirdid;
		new Thread() {
			@Override
			public void run() {
				final long timestamp = System.currentTimeMillis() / 1000;
				String uid = "";
				String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&uid=%s&openid=%s&username=%s&binding=1&l=%s&type=%s&platform_token=%s&thirdid=%s",
						appid, CometOptions.version, timestamp, CometUtility.urlencode(fuid), CometUtility.urlencode(device_id),
						CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
						uid, openid, CometUtility.urlencode(userName), CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")),
						type,CometUtility.urlencode(md5Passport), CometUtility.urlencode(thirdid));
				//google添加额外参数thirdid2
				if(TextUtils.equals(type,"google")){
					String openId = SP.getString(ctx,Constants.GOOGLE_OPENID,"");
					post = post + "&thirdid2=" + openId;
				}
				post = CometUtility.setPost(ctx, post);
				String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
				post = String.format(Locale.CHINESE, "%s&sig=%s", post, sig);
				String url = String.format(Locale.CHINESE, "https://%s/api2/wegames3?", CometOptions.getHost(ctx));
				final JSONObject json = HttpHelper.post(url, post, ctx);
				LogUtil.d(TAG, String.format("%s%s\r\n%s", url, post, json.toString()));
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog(ctx,mDialog);
						LogUtil.d(TAG,"wegamesPassport -- MainThread");
						// The bind flow runs only when the reply needs binding and a listener
						// exists. Callers that pass null, such as wegameThirdPassport, always go
						// through processSignin, even when bind_state is not "1".
						if(needOpenBindPage(json) && bindListener != null){
							LogUtil.d(TAG,"wegamesPassport -- bind");
							// processSigninNotCallbak checks the reply without saving the session
							// or firing the sign-in delegate, so the user is not logged in before
							// binding finishes.
							m_obj.processSigninNotCallbak(ctx, json, timestamp, type,thirdid);
							String uid = "";
							String msg = "";
							String bind_state = "";
							try {
								uid = json.get("uid").toString();
								msg = json.get("msg").toString();
								bind_state = json.getString("bind_state");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							bindListener.onBindState(false,uid,openid,msg,bind_state);
						}else {
							LogUtil.d(TAG,"wegamesPassport -- signin");
							m_obj.processSignin(ctx, json, timestamp, type,thirdid);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Binds a platform uid to a third-party identity at /api2/wegamesbind, posting type as
	 * third_type and the fixed "sdk" as type. On success processSignin logs the user in. For
	 * google the unique_id becomes third_id and ends up saved as EMAIL; for other types thirdId is
	 * saved instead.
	 */
	public void wegamesBind(final Activity ctx, final String uid, final String openid, final String thirdId, final String type, final String unique_id) {
        LogUtil.d(TAG,"CometPassport-->wegamesBind");
        final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(CometPassport.getIdentifier(ctx, "MSG_LOADING", "string")));
		showDialog(ctx,mDialog);
		final String appid = SP.getString(ctx, Constants.APPID, "");
		final String fuid = SP.getString(ctx, Constants.FUID, "");
		final String device_id = SP.getString(ctx, Constants.DEVICEID, "");
		final String inType = type;
		Thread thread = new Thread() {
			@Override
			public void run() {
				final long timestamp = System.currentTimeMillis() / 1000;
				String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&uid=%s&platform_uid=%s&binding=1&l=%s&third_type=%s&thirdid=%s&unique_id=%s&type=%s",
						appid, CometOptions.version, timestamp, CometUtility.urlencode(fuid), CometUtility.urlencode(device_id),
						CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
						CometUtility.urlencode(uid), CometUtility.urlencode(openid), CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")),
						type, CometUtility.urlencode(thirdId),unique_id,"sdk");
				post = CometUtility.setPost(ctx, post);
				String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
				post = String.format(Locale.CHINESE, "%s&sig=%s", post, sig);
				String url = String.format(Locale.CHINESE, "https://%s/api2/wegamesbind?", CometOptions.getHost(ctx));
				final JSONObject json = HttpHelper.post(url, post, ctx);
				LogUtil.d(TAG, String.format("%s%s\r\n%s", url, post, json.toString()));
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog(ctx,mDialog);
						if(TextUtils.equals(type,"google")){
							m_obj.processSignin(ctx, json, timestamp, inType,unique_id);
						}else {
							m_obj.processSignin(ctx, json, timestamp, inType,thirdId);
						}
					}
				});
			}
		};
		thread.start();
    }

    /**
     * Returns true only when bind_state is present and not the string "1". For example, "0" gives
     * true, while "1", a missing key, an unreadable value or a null reply all give false.
     */
    private boolean needOpenBindPage(JSONObject json) {
		if(json == null) return false;
        if(json.has("bind_state")){
			String bind_state = "";
			try {
				bind_state = json.getString("bind_state");
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return !TextUtils.equals("1",bind_state);
		}else {
        	return false;
		}
    }

    /**
     * Shows its own loading dialog and calls wegamesPassport with empty openid, username and token
     * and no bind listener. The third-party id is therefore read from SP by type.
     */
    public void wegameThirdPassport(Activity ctx, String thirdSource) {
		final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(CometPassport.getIdentifier(ctx, "MSG_LOADING", "string")));
		mDialog.show();
        LogUtil.d(TAG,"CometPassport-->wegameThirdPassport");
        wegamesPassport(ctx,"","",thirdSource,mDialog,"",null);
    }

    /**
     * Posts a guest login record to the platform log API, using the saved UID. A missing UID is
     * sent as "-1". wg_login_time and wg_time carry the same timestamp. Status 1 marks the account
     * as existing in this game; any other status shows the server message.
     */
    public void registerWegamesGuestLog(final Activity ctx) {
        LogUtil.d(TAG,"CometPassport-->registerWegamesGuestLog");
        new Thread(){
            @Override
            public void run() {
                final long timestamp = System.currentTimeMillis() / 1000;
                String uid = String.valueOf(SP.getInt(ctx,Constants.UID,-1));
                String post = String.format(Locale.CHINESE,"wg_game_code=%s&wg_guest_id=%s&wg_login_time=%s&wg_method=guest.login_log&wg_time=%s&wg_version=1",
                        CometOptions.getWegamesGameCode(ctx), uid,timestamp,timestamp);
                String sig = CometUtility.getWegamesSig(post,CometOptions.getWegamesSecret(ctx));
                post = post + "&wg_sign=" + sig;
                String url = String.format(Locale.CHINESE,"https://log-api.game-platform.example/api/");
                final JSONObject json = HttpHelper.post(url, post, ctx);
                LogUtil.d(TAG, String.format("%s%s\r\n%s", url, post, json.toString()));
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int status = json.getInt("status");
                            if(status == 1){
								SP.putBoolean(ctx, Constants.WEGAMES_PLATFORM_EXIST_THIS_GAME, true);
                                LogUtil.d(TAG,"registerWegamesGuestLog -- success:");
                            }else{
                                int errcode = json.getInt("errcode");
                                LogUtil.d(TAG,"registerWegamesGuestLog --errcode:" + errcode);
                                XDHelper.showToast(ctx,json.get("msg").toString());
							}
						} catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Posts to /api2/guest with the saved UID, defaulting to 0. guestLogged runs on this worker
     * thread before the UI handoff. When it returns true, the reply is never given to
     * processSignin, and that path decides what happens to the dialog.
     */
    public void signWithGuest(final Activity ctx, final GuestLoggedListener listener) {
		final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(CometPassport.getIdentifier(ctx, "MSG_LOADING", "string")));
		mDialog.show();
		final String appid = SP.getString(ctx, Constants.APPID, "");
		final String fuid = SP.getString(ctx, Constants.FUID, "");
		final String device_id = SP.getString(ctx, Constants.DEVICEID, "");
        new Thread() {
			@Override
			public void run() {
				final long timestamp = System.currentTimeMillis() / 1000;
				int uid = SP.getInt(ctx, Constants.UID, 0);
				String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&uid=%d&l=%s",
						appid, CometOptions.version, timestamp, CometUtility.urlencode(fuid), CometUtility.urlencode(device_id),
						CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
						uid, CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));
				String url = String.format(Locale.CHINESE, "https://%s/api2/guest", CometOptions.getHost(ctx));
				post = CometUtility.setPost(ctx, post);
				String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
				post = String.format(Locale.CHINESE, "%s&sig=%s", post, sig);
				final JSONObject json = HttpHelper.post(url, post, ctx);
				LogUtil.d(TAG, String.format("%s?%s\r\n%s", url, post, json.toString()));
				// The dialog is already showing at this point, so if guestLogged goes on to
				// signWithWegames, that call's showDialog check skips it and no second dialog
				// appears.
				if (guestLogged(ctx,json,mDialog,listener))
					return;
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog(ctx,mDialog);
						m_obj.processSignin(ctx, json, timestamp, "guest","");
					}
				});
			}
		}.start();
	}

	/**
	 * Like signWithGuest but posts to /api2/device with type "txwy". It has no guestLogged check,
	 * and the reply is saved under inType "txwy".
	 */
	public void signWithDevice(final Activity ctx) {
		final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(CometPassport.getIdentifier(ctx, "MSG_LOADING", "string")));
		mDialog.show();
		final String appid = SP.getString(ctx, Constants.APPID, "");
		final String fuid = SP.getString(ctx, Constants.FUID, "");
		final String device_id = SP.getString(ctx, Constants.DEVICEID, "");
		new Thread() {
			@Override
			public void run() {
				final long timestamp = System.currentTimeMillis() / 1000;
				int uid = SP.getInt(ctx, Constants.UID, 0);
				String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&uid=%d&l=%s&type=%s",
						appid, CometOptions.version, timestamp, CometUtility.urlencode(fuid), CometUtility.urlencode(device_id),
						CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
						uid, CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")),"txwy");
				String url = String.format(Locale.CHINESE, "https://%s/api2/device", CometOptions.getHost(ctx));
				post = CometUtility.setPost(ctx, post);
				String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
				post = String.format(Locale.CHINESE, "%s&sig=%s", post, sig);
				final JSONObject json = HttpHelper.post(url, post, ctx);
				LogUtil.d(TAG, String.format("%s?%s\r\n%s", url, post, json.toString()));
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog(ctx,mDialog);
						m_obj.processSignin(ctx, json, timestamp, "txwy","");
					}
				});
			}
		}.start();
	}

	/**
	 * On the wegames platform mEmail is not passed on. wegamesPassport reads the Google id from
	 * the saved EMAIL key instead. Otherwise the email is posted without urlencoding and no
	 * loading dialog is shown. processSignin saves mEmail as EMAIL on success.
	 */
	public void signWithGoogle(final Activity ctx, final String mEmail) {
		if (ThirdParty.isPlatform(ctx, "wegames")) {
			//在wegames平台走第三方登录流程
			wegameThirdPassport(ctx,"google");
		}else {
			final String appid = SP.getString(ctx, Constants.APPID, "");
			final String fuid = SP.getString(ctx, Constants.FUID, "");
			final String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
			final String is_guest = SP.getString(ctx, Constants.LOGIN_TYPE, "");
			new Thread(new Runnable() {
				@Override
				public void run() {
					long timestamp = System.currentTimeMillis() / 1000;
					String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&email=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s&l=%s&isguest=%s",
							appid, CometOptions.version, timestamp, mEmail, CometUtility.urlencode(fuid), CometUtility.urlencode(dev_id),
							CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)), CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")),
							is_guest);
					post = CometUtility.setPost(ctx, post);
					String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
					post = String.format(Locale.CHINESE, "%s&sig=%s", post, sig);
					String url = String.format(Locale.CHINESE, "https://%s/api2/google?", CometOptions.getHost(ctx));
					final JSONObject json = HttpHelper.post(url, post, ctx);
					LogUtil.d(TAG, String.format("%s%s\r\n%s", url, post, json.toString()));
					final long finalTimestamp = timestamp;
					ctx.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							m_obj.processSignin(ctx, json, finalTimestamp, "google", mEmail);
						}
					});
				}
			}).start();
		}
    }

	/**
	 * On the wegames platform the id and access token are not sent. wegamesPassport reads
	 * FACEBOOK_ID from SP. Otherwise the Facebook id and saved app id go unencoded, the token is
	 * urlencoded, and processSignin saves id as FACEBOOK_ID.
	 */
	public void signWithFb(final Activity ctx, final String id, final String accesstoken) {
		//已经在wegames平台
		if (ThirdParty.isPlatform(ctx, "wegames")){
			LogUtil.d(TAG, "signWithFb() wegames平台 facebookID:" + id);
			model().wegameThirdPassport(ctx, "facebook");
		}else{
			LogUtil.d(TAG, "signWithFb() facebookID:" + id);
			final Dialog mDialog = CustomProgressDialog.createLoadingDialog(ctx, ctx.getString(CometPassport.getIdentifier(ctx, "MSG_LOADING", "string")));
			mDialog.show();
			final String m_fackbook_app_id = SP.getString(ctx, Constants.FACKBOOK_APP_ID, "");
			final String appid = SP.getString(ctx, Constants.APPID, "");
			final String fuid = SP.getString(ctx, Constants.FUID, "");
			final String device_id = SP.getString(ctx, Constants.DEVICEID, "");
			Runnable task;
			new Thread(task = new Runnable() {
				@Override
				public void run() {
					long timestamp = System.currentTimeMillis() / 1000;
					String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fbid=%s&fuid=%s&device_id=%s&binding=1&imei=%s&mac=%s&accesstoken=%s&fbappid=%s&l=%s",
							appid, CometOptions.version, timestamp, id, CometUtility.urlencode(fuid), CometUtility.urlencode(device_id),
							CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
							CometUtility.urlencode(accesstoken), m_fackbook_app_id, CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));
					post = CometUtility.setPost(ctx, post);
					String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
					post = String.format(Locale.CHINESE, "%s&sig=%s", post, sig);
					String url = String.format(Locale.CHINESE, "https://%s/api2/fb", CometOptions.getHost(ctx));
					final JSONObject json = HttpHelper.post(url, post, ctx);
					LogUtil.d(TAG, String.format("%s?%s\r\n%s", url, post, json.toString()));
					final long finalTimestamp = timestamp;
					ctx.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissDialog(ctx,mDialog);
							m_obj.processSignin(ctx, json, finalTimestamp, "facebook", id);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Saves the payment listener in CometOptions.m_payment_delegete for whatever code later
	 * reports the result. It then opens the third-party charge page in the SDK web view,
	 * identifying the user by the saved USERNAME and UID.
	 */
	public void thirdPay(FragmentActivity ctx, String svrId, Integer golds, Double totalfee, String mark, Integer level, SDKTxwyPassport.PaymentListener delegete) {
    	//跳转第三方充值界面
		String appid = SP.getString(ctx,Constants.APPID,"");
		String language = SP.getString(ctx,Constants.LANGUAGE,"");
		int uid = SP.getInt(ctx,Constants.UID,0);
		String uname = SP.getString(ctx,Constants.USERNAME,"");
		CometOptions.m_payment_delegete = delegete;
		String url = String.format(Locale.CHINESE,"https://%s/charge.ashx?t=%s&s=%s&mark=%s&level=%d&l=%s&username=%s&passportid=%d&source=sdk",
				CometOptions.getThirdPayHost(ctx),appid,svrId,mark,level,language, CometUtility.urlencode(uname),uid);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		CometUtility.webView(ctx, bundle);
	}

	/**
	 * Only "google" and "facebook" do anything, and any other value is ignored. Each helper signs
	 * the user in to the provider and, on success, passes the provider id and unique_id to
	 * guestbindwithThirdFromCustomerSer.
	 */
	public static void guestbinding(final Activity ctx, final String thirdparty) {
		LogUtil.d(TAG,"guestbinding()>>: " + thirdparty);
		if (thirdparty.equals("google") ){
			LogUtil.e(TAG,"guestbinding()>>  bindGoogle");
			GoogleHelper.bindGoogle(ctx, new XDBindFragment.BindAuthListerner() {
				@Override
				public void onSuccess(String id,String unique_id) {
					LogUtil.d(TAG, "guestbinding()>> --login onSuccess email:" + id);
					LogUtil.d(TAG, "guestbinding()>> --login onSuccess unique_id:" + unique_id);
					model().guestbindwithThirdFromCustomerSer(ctx,id,unique_id,"google");
				}
			});
		}else if(thirdparty.equals("facebook")) {
			LogUtil.e(TAG,"guestbinding()>>  bindFacebook");
			FacebookHelper.model().doLoginAndBindAccount(ctx, new XDBindFragment.BindAuthListerner() {
				@Override
				public void onSuccess(String id,String unique_id) {
					LogUtil.d(TAG, "guestbinding()>> doLoginAndBindAccount -- onSuccess facebookId:" + id);
					LogUtil.d(TAG, "guestbinding()>> doLoginAndBindAccount -- onSuccess unique_id:" + unique_id);
					model().guestbindwithThirdFromCustomerSer(ctx,id,unique_id,"facebook");
				}
			});
		}
    }

	/**
	 * Uses the same bind endpoint as wegamesBind but sends type "web", the saved UID and the saved
	 * platform uid. The reply is only shown as a toast; nothing is saved, so the local session is
	 * unchanged.
	 */
	public void guestbindwithThirdFromCustomerSer(final Activity ctx,final String thirdId, final String unique_id, final String third){
		final String appid = SP.getString(ctx, Constants.APPID, "");
		final String fuid = SP.getString(ctx, Constants.FUID, "");
		final String device_id = SP.getString(ctx, Constants.DEVICEID, "");
		final String uid = "" + SP.getInt(ctx, Constants.UID, 0);
		final String openid = SP.getString(ctx, Constants.WEGAMES_PLATFORM_UID,"");
		new Thread() {
			@Override
			public void run() {
				final long timestamp = System.currentTimeMillis() / 1000;
				String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&uid=%s&platform_uid=%s&binding=1&l=%s&third_type=%s&thirdid=%s&unique_id=%s&type=%s",
						appid, CometOptions.version, timestamp, CometUtility.urlencode(fuid), CometUtility.urlencode(device_id),
						CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
						CometUtility.urlencode(uid), CometUtility.urlencode(openid), CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")),
						third, CometUtility.urlencode(thirdId),unique_id,"web");
				post = CometUtility.setPost(ctx, post);
				String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
				post = String.format(Locale.CHINESE, "%s&sig=%s", post, sig);
				String url = String.format(Locale.CHINESE, "https://%s/api2/wegamesbind?", CometOptions.getHost(ctx));
				final JSONObject json = HttpHelper.post(url, post, ctx);
				LogUtil.d(TAG, String.format("%s%s\r\n%s", url, post, json.toString()));
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							String msg = json.getString("msg");
							XDHelper.showToast(ctx,msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}.start();
	}

    /**
     * Links the current guest to a Google email at /api2/guestbindgoogle. The device id here is
     * read fresh from DeviceHelper, not from DEVICEID. The int UID is formatted with %s. Only the
     * reply's msg is used, as a toast.
     */
    public void guestbindingwithGoogle(final Activity ctx, final String email) {
        final String m_appid = SP.getString(ctx,Constants.APPID,"");
        final String m_facebook_id = SP.getString(ctx,Constants.FACEBOOK_ID,"");
        final String m_fuid = SP.getString(ctx,Constants.FUID,"");
        final int m_uid = SP.getInt(ctx,Constants.UID,0);
        final int ver = CometOptions.version;
        new Thread() {
			@Override
			public void run() {
				final long timestamp = System.currentTimeMillis() / 1000;
				String dev_id = DeviceHelper.getDeviceID(ctx);
				String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fid=%s&uid=%s&fuid=%s&device_id=%s&email=%s",
						m_appid, ver, timestamp,"" + m_facebook_id, m_uid, m_fuid, CometUtility.urlencode(dev_id),CometUtility.urlencode(email));
				post = CometUtility.setPost(ctx, post);
				String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
				post = String.format(Locale.CHINESE, "%s&sig=%s", post, sig);
				String url = String.format(Locale.CHINESE, "https://%s/api2/guestbindgoogle", CometOptions.getHost(ctx));
				LogUtil.d(TAG,"guestbindgoogle:" + url + "?" + post);
				final JSONObject json = HttpHelper.post(url, post, ctx);
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
                            String msg = json.getString("msg");
                            XDHelper.showToast(ctx,msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}.start();
    }

    /**
     * Same request as guestbindingwithGoogle without the email, sent to /api2/guestbinding. It
     * links the saved FACEBOOK_ID to the current guest uid and only shows the reply's msg.
     */
    public void guestbindingwithFB(final Activity ctx) {
        final String m_appid = SP.getString(ctx,Constants.APPID,"");
        final String m_facebook_id = SP.getString(ctx,Constants.FACEBOOK_ID,"");
        final String m_fuid = SP.getString(ctx,Constants.FUID,"");
        final int m_uid = SP.getInt(ctx,Constants.UID,0);
        final int ver = CometOptions.version;
        new Thread() {
			@Override
			public void run() {
				final long timestamp = System.currentTimeMillis() / 1000;
				String dev_id = DeviceHelper.getDeviceID(ctx);
				String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fid=%s&uid=%s&fuid=%s&device_id=%s",
						m_appid, ver, timestamp,"" + m_facebook_id, m_uid, m_fuid, CometUtility.urlencode(dev_id));
				post = CometUtility.setPost(ctx, post);
				String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
				post = String.format(Locale.CHINESE, "%s&sig=%s", post, sig);
				String url = String.format(Locale.CHINESE, "https://%s/api2/guestbinding", CometOptions.getHost(ctx));
				LogUtil.d(TAG,"guestbindingwithFB:" + url + "?" + post);
				final JSONObject json = HttpHelper.post(url, post, ctx);
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							String msg = json.getString("msg");
							XDHelper.showToast(ctx,msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}.start();
    }

	/**
	 * Saves the server id, then builds a device summary such as "system=ANDROID|fbl=1080_1920|..."
	 * and encodes it as UTF-8. It opens the service-center page with the sig from getBugReportSig,
	 * which covers the same timestamp placed in the URL.
	 */
	public void bugReport(final FragmentActivity ctx, final String svrId, final String nickname,String version) {
		SP.putString(ctx, Constants.SERVER_ID, svrId);
		long timestamp = System.currentTimeMillis() / 1000;
		String appid = SP.getString(ctx, Constants.APPID, "");
		String uid = "" + SP.getInt(ctx, Constants.UID, 0);
		String uname = SP.getString(ctx, Constants.USERNAME, "");
		String fuid = SP.getString(ctx, Constants.FUID, "");
		String language = SP.getString(ctx, Constants.LANGUAGE, "");
		String xd_uname = SP.getString(ctx, Constants.XD_UNAME, "");
		String xd_uid = "" + SP.getInt(ctx, Constants.XD_UID, 0);
		String platform_uid = SP.getString(ctx, Constants.WEGAMES_PLATFORM_UID, "");
		String platform_uname = SP.getString(ctx, Constants.WEGAMES_PLATFORM_USERNAME,"");
		String appver = String.format(Locale.CHINESE,"%s", CometUtility.getVersion(ctx));
		String buildnumber = String.format(Locale.CHINESE,"%s", CometUtility.getVersionCode(ctx));
		String sig = CometUtility.getBugReportSig(ctx, svrId, nickname, timestamp, appid, uid, uname);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		String fbl = String.format(Locale.CHINESE,"%d_%d", displayMetrics.widthPixels, displayMetrics.heightPixels);
		String os = String.format(Locale.CHINESE,"%s %s(%s)", Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.CODENAME);
		String cpu = String.format(Locale.CHINESE,"%s", Build.CPU_ABI);
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		String mem = String.format(Locale.CHINESE,"%s", 0);
		String info = "";
		try {
			// This value is URL-encoded here and passed through CometUtility.urlencode again when
			// it goes into the URL.
			info = URLEncoder.encode(String.format(Locale.CHINESE,"system=ANDROID|fbl=%s|deviceID=%s|fuid=%s|os=%s|cpu=%s|mem=%s|ver=%s", fbl, DeviceHelper.getDeviceID(ctx), fuid, os, cpu, mem, version), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String m_info = info;
		new Thread() {
			@Override
			public void run() {
				String url = String.format(Locale.CHINESE,"https://%s/?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d&i=%s&l=%s&xd_uname=%s&xd_uid=%s&platform_uid=%s&platform_uname=%s&appver=%s&buildnumber=%s",
						CometOptions.getServiceCenterHost(ctx),appid, svrId, uid, CometUtility.urlencode(uname), CometUtility.urlencode(nickname),
						CometUtility.urlencode(sig), timestamp, CometUtility.urlencode(m_info), language, CometUtility.urlencode(xd_uname),
						CometUtility.urlencode(xd_uid),CometUtility.urlencode(platform_uid),CometUtility.urlencode(platform_uname), CometUtility.urlencode(appver),CometUtility.urlencode(buildnumber));
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				CometUtility.webView(ctx, bundle);
			}
		}.start();
	}

	/**
	 * Builds the same query as bugReport for the user-center host. It adds sysln, built from the
	 * configuration locale's language and country, for example "zh_TW". The host is followed
	 * directly by "?" with no slash.
	 */
	public void userCenter(final FragmentActivity ctx, final String svrId, final String nickname,String version) {
        SP.putString(ctx, Constants.SERVER_ID, svrId);
        long timestamp = System.currentTimeMillis() / 1000;
        String appid = SP.getString(ctx, Constants.APPID, "");
        String uid = "" + SP.getInt(ctx, Constants.UID, 0);
        String uname = SP.getString(ctx, Constants.USERNAME, "");
        String fuid = SP.getString(ctx, Constants.FUID, "");
        String language = SP.getString(ctx, Constants.LANGUAGE, "");
        String xd_uname = SP.getString(ctx, Constants.XD_UNAME, "");
        String xd_uid = "" + SP.getInt(ctx, Constants.XD_UID, 0);
        String sig = CometUtility.getBugReportSig(ctx, svrId, nickname, timestamp, appid, uid, uname);
        String platform_uid = SP.getString(ctx,Constants.WEGAMES_PLATFORM_UID,"");
        String platform_uname = SP.getString(ctx, Constants.WEGAMES_PLATFORM_USERNAME,"");
        String appver = String.format(Locale.CHINESE,"%s", CometUtility.getVersion(ctx));
        String buildnumber = String.format(Locale.CHINESE,"%s", CometUtility.getVersionCode(ctx));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        String fbl = String.format(Locale.CHINESE,"%d_%d", displayMetrics.widthPixels, displayMetrics.heightPixels);
        String os = String.format(Locale.CHINESE,"%s %s(%s)", Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.CODENAME);
        String cpu = String.format(Locale.CHINESE,"%s", Build.CPU_ABI);
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        String mem = String.format(Locale.CHINESE,"%s", 0);
        Resources resources = ctx.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String systemLanguage = locale.getLanguage();
        String country = locale.getCountry();
        String sysln = systemLanguage + "_" + country;
        String info = "";
        try {
            info = URLEncoder.encode(String.format(Locale.CHINESE,"system=ANDROID|fbl=%s|deviceID=%s|fuid=%s|os=%s|cpu=%s|mem=%s|ver=%s|sysln=%s", fbl, DeviceHelper.getDeviceID(ctx), fuid, os, cpu, mem, version, sysln), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		final String m_info = info;
        Thread thread = new Thread() {
            @Override
            public void run() {
                String url = String.format(Locale.CHINESE,"https://%s?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d&i=%s&l=%s&xd_uname=%s&xd_uid=%s&platform_uid=%s&platform_uname=%s&appver=%s&buildnumber=%s",
                        CometOptions.getUserCenterHost(ctx), appid, svrId, uid, CometUtility.urlencode(uname), CometUtility.urlencode(nickname),
                        CometUtility.urlencode(sig), timestamp, CometUtility.urlencode(m_info), language, CometUtility.urlencode(xd_uname),
						CometUtility.urlencode(xd_uid), CometUtility.urlencode(platform_uid), CometUtility.urlencode(platform_uname), CometUtility.urlencode(appver), CometUtility.urlencode(buildnumber));
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                CometUtility.webView(ctx, bundle);
            }
        };
        thread.start();
    }

	/**
	 * sign is the MD5 of appid, uid, timestamp and a fixed suffix joined with nothing between
	 * them. For example, appid "12", uid 3 and time 500 hash "123500" plus the suffix. The page
	 * opens in an external browser.
	 */
	public void iLikeWithSvrID(Activity ctx, String svrId, String nickname) {
		String m_appid = SP.getString(ctx, Constants.APPID, "");
		String language = SP.getString(ctx,Constants.LANGUAGE,"");
		final int uid = SP.getInt(ctx, Constants.UID, 0);
		long timestamp = System.currentTimeMillis() / 1000;
		String sign = CometUtility.md5(m_appid + uid +timestamp+ "Jefsbgd");
		String url = "";
		try {
			url = String.format(Locale.CHINESE,
					"https://apps.passport-portal.example/interfaces/fb_hd.aspx?appid=%s&svrid=%s&nickname=%s&l=%s&time=%d&uid=%d&sign=%s",
					m_appid,svrId, CometUtility.urlencode(nickname),language,timestamp,uid,sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "url:" + url);
		Uri uri = Uri.parse(url);
		CometUtility.startBrower(ctx,uri);
	}

	/**
	 * Makes a blocking HTTP request, so it must run off the UI thread, as setAppInfo arranges. ver
	 * is formatted with %s here and fuid and device_id go unencoded. The update dialog is posted
	 * back to the UI thread.
	 */
	public void init(final Activity ctx)
	{
		ctx.getPackageManager();
		long timestamp = System.currentTimeMillis() / 1000;
		String m_appid = SP.getString(ctx, Constants.APPID, "");
		String m_fuid = SP.getString(ctx, Constants.FUID, "");
		String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
		String m_appKey = SP.getString(ctx, Constants.APPKEY, "");
		String sid = SP.getString(ctx, Constants.SID, "");
		String post = String.format(Locale.CHINESE,"appid=%s&ver=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&sid=%s&l=%s",
				m_appid, CometOptions.version, timestamp, m_fuid, dev_id, CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)), sid, CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));
		post = CometUtility.setPost(ctx, post);
		String url = String.format(Locale.CHINESE, "https://%s/api2/init", CometOptions.getHost(ctx));
		String sig = CometUtility.getSig(post, m_appKey);
		post = String.format(Locale.CHINESE, "%s&sig=%s", post, sig);
		final JSONObject json = HttpHelper.post(url, post, ctx);
		//ret与sid均为空时清除本地的登录信息
		try {
			// getString throws when ret or sid is missing. The catch then skips every save below
			// and the update dialog. An empty ret with an empty sid means the server holds no
			// session, so the local login state is wiped.
			if(json.getString("ret").equals("") && TextUtils.isEmpty(json.getString("sid"))){
				SP.remove(ctx,Constants.SID);
				clearSP(ctx);
			}

			if(json.has("update_code")){
				SP.putInt(ctx,Constants.UPDATE_CODE,Integer.parseInt(json.get("update_code").toString()));
			}
			if(json.has("update_url")){
				SP.putString(ctx,Constants.UPDATE_URL,json.get("update_url").toString());
			}
			if(json.has("update_msg")){
				SP.putString(ctx,Constants.UPDATE_MSG,json.get("update_msg").toString());
			}
			if(json.has("pubkey")){
				SP.putString(ctx,Constants.PUBKEY,json.get("pubkey").toString());
			}
			if(json.has("thirdpay")){
				SP.putInt(ctx,Constants.THIRD_PAY,json.getInt("thirdpay"));
			}
			if(json.has("thirdpaylevel")){
				SP.putInt(ctx,Constants.THIRD_PAY_LEVEL,json.getInt("thirdpaylevel"));
			}
			if(json.has("xd_uid")){
				SP.putInt(ctx,Constants.XD_UID,json.getInt("xd_uid"));
			}
			if(json.has("web_payment_level")){
				SP.putInt(ctx,Constants.WEB_PAYMENT_LEVEL,json.getInt("web_payment_level"));
			}
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// This reads the saved UPDATE_CODE, not the reply. A code saved on an earlier
					// start still shows its dialog when the server omits update_code. Code 1
					// offers update and cancel, code 2 offers only update, and the dialog cannot
					// be closed by touching outside it.
					if(SP.getInt(ctx, Constants.UPDATE_CODE,0) == 0){
						//无更新
						return;
					}else if(SP.getInt(ctx, Constants.UPDATE_CODE,0) == 1){
						//有更新，可继续游戏
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle(ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
								.setMessage(SP.getString(ctx, Constants.UPDATE_MSG,""))
								.setCancelable(true)
								.setPositiveButton(ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM", "string")), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialoginterface, int i) {
										//update!
										CometUtility.startBrower(ctx,Uri.parse(SP.getString(ctx, Constants.UPDATE_URL,"")));
									}
								})
								.setNegativeButton(ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_CANCEL", "string")), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialoginterface, int i) {

									}
								});
						AlertDialog mDialog = builder.create();
						mDialog.setCanceledOnTouchOutside(false);
						mDialog.show();
					}else if(SP.getInt(ctx, Constants.UPDATE_CODE,0) == 2){
						//有更新，只提供更新按钮
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setTitle(ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
								.setMessage(SP.getString(ctx, Constants.UPDATE_MSG,""))
								.setCancelable(true)
								.setPositiveButton(ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM", "string")), new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialoginterface, int i) {
										//update!
										CometUtility.startBrower(ctx,Uri.parse(SP.getString(ctx, Constants.UPDATE_URL,"")));
									}
								});
						AlertDialog mDialog = builder.create();
						mDialog.setCanceledOnTouchOutside(false);
						mDialog.show();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, String.format("%s?%s\r\n%s", url, post, json.toString()));
	}

	/**
	 * Copies only the keys present in the reply, so absent fields keep their old SP values. Some
	 * keys are saved only for certain login types. TIMESTAMP written here drives showSignIn's
	 * 24-hour shortcut. An exception stops the remaining writes and leaves the earlier ones saved.
	 */
	private void saveSP(final Activity ctx, JSONObject json, String inType,Long timestamp,String third_id)
	{
		try {
			if(json.has("uid")){
				SP.putInt(ctx,Constants.UID,json.getInt("uid"));
			}
			if(json.has("thirdpay")){
				SP.putInt(ctx,Constants.THIRD_PAY,json.getInt("thirdpay"));
			}
			if(json.has("thirdpaylevel")){
				SP.putInt(ctx,Constants.THIRD_PAY_LEVEL,json.getInt("thirdpaylevel"));
			}
			if(json.has("xd_uname")){
				SP.putString(ctx,Constants.XD_UNAME,json.getString("xd_uname"));
			}
			if(json.has("xd_uid")){
				SP.putInt(ctx,Constants.XD_UID,json.getInt("xd_uid"));
			}
			if(json.has("web_payment_level")){
				SP.putInt(ctx,Constants.WEB_PAYMENT_LEVEL,json.getInt("web_payment_level"));
			}
			if(json.has("username")){
				SP.putString(ctx,Constants.USERNAME,json.getString("username"));
			}
			if(json.has("sid")){
				SP.putString(ctx,Constants.SID,json.getString("sid"));
			}
			if(json.has("nickname")){
				SP.putString(ctx,Constants.USERNAME,json.getString("username"));
			}
			if(json.has("isBindPhoneNum")){
				SP.putBoolean(ctx,Constants.IS_BINDPHONENUM,json.getBoolean("isBindPhoneNum"));
			}
			if(json.has("pubkey")){
				SP.putString(ctx,Constants.PUBKEY,json.getString("pubkey"));
			}
			if(json.has("msg")){
				SP.putString(ctx,Constants.LOGIN_MSG,json.getString("msg"));
			}
			if(json.has("storeReview")){
				SP.putInt(ctx,Constants.STORE_REVIEW,json.getInt("storeReview"));
			}
			if(json.has("platform_uid")){
				SP.putString(ctx,Constants.WEGAMES_PLATFORM_UID,json.getString("platform_uid"));
			}
			if(json.has("platform_uname")) {
				SP.putString(ctx,Constants.WEGAMES_PLATFORM_USERNAME,json.getString("platform_uname"));
				// LAST_LOGIN_NAME is set from the platform name only when inType ends with
				// "wegames". Google or Facebook logins through the platform leave it alone.
				if(inType.endsWith("wegames")){
                     //仅记录wegames登录的帐号
                    SP.putString(ctx,Constants.LAST_LOGIN_NAME,json.getString("platform_uname"));
                }
			}
			SP.putString(ctx, Constants.INTYPE, inType);
			SP.putLong(ctx,Constants.TIMESTAMP,timestamp);
			if(inType.equals("google")){
				SP.putString(ctx,Constants.EMAIL,third_id);
			}
			if (inType.equals("facebook")){
                SP.putString(ctx,Constants.FACEBOOK_ID,third_id);
            }
			if (inType.equals("zenlelix")){
				SP.putString(ctx,Constants.XD_OPENID,third_id);
				SP.putString(ctx,Constants.LOGIN_UNAME,json.getString("xd_uname"));
				SP.putString(ctx,Constants.LAST_LOGIN_NAME,json.getString("xd_uname"));
			}
			if (inType.equals("txwy") && json.has("username")){
				SP.putString(ctx,Constants.LOGIN_UNAME,json.getString("username"));
				SP.putString(ctx,Constants.LAST_LOGIN_NAME,json.getString("username"));
				if (json.has("sid")) {
					// LOGIN_PASSWORD is derived from the reply's sid through calcBind, not from
					// the password the user typed.
					SP.putString(ctx, Constants.LOGIN_PASSWORD, CometUtility.calcBind(json.getString("sid")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Removes the session keys through clearSP plus INTYPE, and signs out of Facebook and Google.
	 * LAST_LOGIN_NAME, LOGIN_UNAME, EMAIL, FACEBOOK_ID, the update keys and the app config saved
	 * by saveInit are kept.
	 */
	public void signOut(Activity ctx)
	{
		clearSP(ctx);
		SP.remove(ctx,Constants.INTYPE);
		FacebookHelper.model().logout();
		GoogleHelper.signOut();
		LogUtil.d(TAG, "SIGN_OUT");
	}

	/**
	 * init calls this too when the server reports no session. It does not remove TIMESTAMP, but
	 * without SID showSignIn's shortcut cannot apply.
	 */
	private void clearSP(Activity ctx) {
		SP.remove(ctx,Constants.NOTFIRST);
		SP.remove(ctx,Constants.THIRD_PAY);
		SP.remove(ctx,Constants.THIRD_PAY_LEVEL);
		SP.remove(ctx,Constants.GOOGLE_THIRDPAY);
		SP.remove(ctx,Constants.WEB_PAYMENT_LEVEL);
		SP.remove(ctx,Constants.SID);
		SP.remove(ctx,Constants.USERNAME);
		SP.remove(ctx,Constants.UID);
		SP.remove(ctx,Constants.PASSPORT);
		SP.remove(ctx,Constants.IS_BINDPHONENUM);
		SP.remove(ctx,Constants.XD_UID);
		SP.remove(ctx,Constants.XD_UNAME);
		SP.remove(ctx,Constants.INVITER_UID);
		SP.remove(ctx,Constants.STORE_REVIEW);
		SP.remove(ctx,Constants.IS_GUEST_LOGIN);
		SP.remove(ctx,Constants.WEGAMES_PLATFORM_UID);
		SP.remove(ctx,Constants.WEGAMES_PLATFORM_USERNAME);
		SP.remove(ctx,Constants.WEGAMES_PLATFORM_EXIST_THIS_GAME);
		SP.remove(ctx,Constants.LOGIN_PASSWORD_TEXT);
	}

	public SDKTxwyPassportInfo getPassportInfo(Activity ctx)
	{
		if (ctx == null) {
			LogUtil.d(TAG,"ctx == null");
		}
		// A missing or zero UID means no one is signed in, so null is returned. Otherwise a new
		// info object is built from SP on every call.
		if (SP.getInt(ctx, Constants.UID, 0) == 0) return null;
		SDKTxwyPassportInfo m_passport_info = new SDKTxwyPassportInfo();
		m_passport_info.sid = SP.getString(ctx, Constants.SID, "");
		m_passport_info.uid = SP.getInt(ctx, Constants.UID, 0);
		m_passport_info.uname = SP.getString(ctx, Constants.USERNAME, "");
		m_passport_info.isGuest = SP.getBoolean(ctx,Constants.IS_GUEST_LOGIN,false);
		m_passport_info.isBindPhoneNum = SP.getBoolean(ctx,Constants.IS_BINDPHONENUM,false);
		m_passport_info.platform_uid = SP.getString(ctx,Constants.WEGAMES_PLATFORM_UID,"");
		LogUtil.d(TAG,"getPassportInfo--platform_uid: "+m_passport_info.platform_uid);
		return m_passport_info;
	}

	private void saveInit(final Activity ctx, final String appId, final String AppKey, final String fuid) {
		// The facebook_app_id string resource must exist. If it doesn't, getIdentifier returns 0
		// and getString throws. The device id is computed once here and reused from DEVICEID by
		// almost every request.
		String m_fackbook_app_id = ctx.getString(getIdentifier(ctx,"facebook_app_id", "string"));
		String dev_id = DeviceHelper.getDeviceID(ctx);
		SP.putString(ctx, Constants.APPID, appId);
		SP.putString(ctx, Constants.APPKEY, AppKey);
		SP.putString(ctx, Constants.FUID, fuid);
		SP.putString(ctx, Constants.DEVICEID, dev_id);
		SP.putString(ctx, Constants.FACKBOOK_APP_ID, m_fackbook_app_id);
	}

	public static int getIdentifier(Activity ctx, String string, String type)
	{
		// Looks the name up in the app's own package and returns 0 when no such resource exists.
		return ctx.getApplicationContext().getResources().getIdentifier(string, type, ctx.getPackageName());
	}

	/**
	 * 记录游客已登录的标记，首次记录时在wegames平台上报注册事件
	 */
	private void recordGuestLogged(Activity ctx) {
		// The register event fires only while the flag is still unset and the platform is wegames.
		// The flag is set to true whatever the platform, so the event fires at most once per
		// install.
		boolean isAlerted = SP.getBoolean(ctx,Constants.IS_ALERT_GUEST_LOGIN,false);
		if(!isAlerted){
			if(ThirdParty.isPlatform(ctx,"wegames")){
				AdjustHelper.TrackRegisterEnvent();
			}
		}
		SP.putBoolean(ctx,Constants.IS_ALERT_GUEST_LOGIN,true);
	}

	/**
	 * 解析登录回调消息
	 */
    private void processSignin(final Activity ctx, JSONObject json, long timestamp, String inType,String third_id) {
		// Checks the server's signature and applies the sign-in result. ret "" counts as 0,
		// meaning success. Codes 32204 to 32300 on a FragmentActivity open a help page instead.
		// Every other non-zero code shows a message and returns. Only code 0 with a valid
		// signature saves the session and reaches callBackOrAlertDailog.
		LogUtil.d(TAG,"--processSignin--");
		String data;
		String sign = "", r = "",msg = "", uid = "", time = "", uname = "", pid = "", passport = "";
		String httpaction = "false";
		int i;
		try {
			r = json.get("ret").toString();
			if (r.length() == 0)
			{
                i = 0;
                if(TextUtils.equals(inType,"guest")){
                    //游客登录成功没有ret字段，不能提示登录成功，只能单独增加一个标记
					recordGuestLogged(ctx);
                }
			}
			else
				i = Integer.parseInt(r);
			msg = json.get("msg").toString();
			if (json.has("sign"))
				sign = json.get("sign").toString();
			if (json.has("time"))
				time = json.get("time").toString();
			if (json.has("httpaction"))
				httpaction = json.get("httpaction").toString();
			// For 0, 92001 and 32203 the uid, username, pid and passport keys must all be present.
			// A missing one throws and shows the network-failure toast. The guest flag is set
			// here, before the signature check, so it stays set even if that check fails.
			if (i == 0 || i == 92001 || i == 32203)
			{
				uid = json.get("uid").toString();
				uname = json.get("username").toString();
				pid = json.get("pid").toString();
				passport = json.get("passport").toString();
				if (TextUtils.isEmpty(pid)){
					//pid为空时该帐号为游客
					SP.putBoolean(ctx,Constants.IS_GUEST_LOGIN,true);
                }
			}
			else if (i >= 32204 && i <= 32300 && (ctx instanceof FragmentActivity))
			{
				final FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				WebViewsShow webShow = new WebViewsShow(true);
				String post = String.format(Locale.CHINESE, "appid=%s&ver=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&l=%s",
						SP.getString(ctx, Constants.APPID, ""), CometOptions.version, timestamp, SP.getString(ctx, Constants.FUID, ""),
						SP.getString(ctx, Constants.DEVICEID, ""), CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
						CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));
				post = CometUtility.setPost(ctx, post);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://help.passport-portal.example/r/sdk/" + i + "?" + post);
				webShow.setArguments(bundle);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.add(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
				transaction.addToBackStack(null);
				transaction.commit();
				saveSP(ctx, json, inType,timestamp,third_id);
				return;
			}
		} catch (NumberFormatException | JSONException e) {
			XDHelper.showToast(ctx,ctx.getResources().getString(XDHelper.getIdentifier(ctx,"ERROR_NETWORD_FAILED","string")));
			e.printStackTrace();
			return;
		}

		// The client's own request timestamp is joined with the reply's time, ret, uid, username,
		// pid and passport. For example, 100, "101", "", "7", "bob", "", "x" gives "1001017bobx".
		// That string is MD5-hashed, the fixed suffix is appended, and the result is hashed again
		// and compared with sign.
		data = String.format(Locale.CHINESE, "%d%s%s%s%s%s%s", timestamp, time, r, uid, uname, pid, passport);
		data = String.format(Locale.CHINESE, "%s%s", CometUtility.md5(data), "ghjEfdgs");
		data = CometUtility.md5(data);
		// Replies with httpaction "help" skip signature matching, so they can reach the code
		// handling below without a valid sign.
		if (!data.equals(sign) && !httpaction.equals("help")){
			XDHelper.showToast(ctx, ctx.getString(CometPassport.getIdentifier(ctx, "ERROR_SIGNAUTH_FAILED", "string")));
			return;
		}
		if (i != 0)
		{
			if (i == 92001)
			{
				Dialog alertDialog;
				alertDialog = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(ctx.getString(CometPassport.getIdentifier(ctx, "ERROR_QUIT_INFO", "string"))).setPositiveButton(ctx.getString(CometPassport.getIdentifier(ctx, "ERROR_CONFIRM", "string")), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						// Confirming this dialog ends the whole process with status 0.
						System.exit(0);
					}
				}).create();
				alertDialog.show();
			}
            else if(i == 32203){//验证失败文字提醒
				Dialog alertDialog = new AlertDialog.Builder(ctx,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setMessage(msg)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
				alertDialog.show();
            }
            else
            {
				try {
					XDHelper.showToast(ctx,json.get("msg").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return;
		}
		saveSP(ctx, json, inType,timestamp,third_id);
		callBackOrAlertDailog(ctx,msg);
	}

	/**
	 * 用于wegames平台需要绑定的帐号：校验登录结果，但不保存登录信息也不回调
	 */
	private void processSigninNotCallbak(final Activity ctx, JSONObject json, long timestamp, String inType,String third_id) {
		LogUtil.d(TAG,"--processSigninNotCallbak--");
		String data;
		String sign = "", r = "", uid = "", time = "", uname = "", pid = "", passport = "";
		String httpaction = "false";
		int i;
		String msg = "";
		try {
			r = json.get("ret").toString();
			if (r.length() == 0)
			{
				i = 0;
				if(TextUtils.equals(inType,"guest")){
					//游客登录成功没有ret字段，不能提示登录成功，只能单独增加一个标记
					recordGuestLogged(ctx);
				}
			}
			else
				i = Integer.parseInt(r);
			msg = json.get("msg").toString();
			if (json.has("sign"))
				sign = json.get("sign").toString();
			if (json.has("time"))
				time = json.get("time").toString();
			if (json.has("httpaction"))
				httpaction = json.get("httpaction").toString();
			if (i == 0 || i == 92001 || i == 32203)
			{
				uid = json.get("uid").toString();
				uname = json.get("username").toString();
				pid = json.get("pid").toString();
				passport = json.get("passport").toString();
				if (TextUtils.isEmpty(pid)){
					//pid为空时该帐号为游客
					SP.putBoolean(ctx,Constants.IS_GUEST_LOGIN,true);
				}
			}
			else if (i >= 32204 && i <= 32300 && (ctx instanceof FragmentActivity))
			{
				final FragmentManager fm = ((FragmentActivity) ctx).getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				WebViewsShow webShow = new WebViewsShow(true);
				String post = String.format(Locale.CHINESE, "appid=%s&ver=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&l=%s",
						SP.getString(ctx, Constants.APPID, ""), CometOptions.version, timestamp, SP.getString(ctx, Constants.FUID, ""),
						SP.getString(ctx, Constants.DEVICEID, ""), CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)),
						CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));
				post = CometUtility.setPost(ctx, post);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://help.passport-portal.example/r/sdk/" + i + "?" + post);
				webShow.setArguments(bundle);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.add(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
				transaction.addToBackStack(null);
				transaction.commit();
				saveSP(ctx, json, inType,timestamp,third_id);
				return;
			}
		} catch (NumberFormatException | JSONException e) {
			XDHelper.showToast(ctx,ctx.getResources().getString(XDHelper.getIdentifier(ctx,"ERROR_NETWORD_FAILED","string")));
			e.printStackTrace();
			return;
		}

		data = String.format(Locale.CHINESE, "%d%s%s%s%s%s%s", timestamp, time, r, uid, uname, pid, passport);
		data = String.format(Locale.CHINESE, "%s%s", CometUtility.md5(data), "ghjEfdgs");
		data = CometUtility.md5(data);
		if (!data.equals(sign) && !httpaction.equals("help")){
			XDHelper.showToast(ctx, ctx.getString(CometPassport.getIdentifier(ctx, "ERROR_SIGNAUTH_FAILED", "string")));
			return;
		}
		if (i != 0)
		{
			if (i == 92001)
			{
				Dialog alertDialog;
				alertDialog = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(ctx.getString(CometPassport.getIdentifier(ctx, "ERROR_QUIT_INFO", "string"))).setPositiveButton(ctx.getString(CometPassport.getIdentifier(ctx, "ERROR_CONFIRM", "string")), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						System.exit(0);
					}
				}).create();
				alertDialog.show();
			}
			else if(i == 32203){//验证失败文字提醒
				Dialog alertDialog = new AlertDialog.Builder(ctx,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setMessage(msg)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
				alertDialog.show();
			}
			else
			{
				try {
					XDHelper.showToast(ctx,json.get("msg").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return;
		}
	}

	/**
	 * 游客登录返回wegames平台帐号时转入对应流程
	 * 有帐号和密码时登录wegames平台，只有帐号时跳转帐号登录页面；已处理返回true
	 */
	private boolean guestLogged(final Activity ctx, JSONObject json, final Dialog mDialog, final GuestLoggedListener listener) {
		// Runs on the signWithGuest worker thread. A platform_uname with a platform_token signs in
		// to the platform, using the token as the hashed password and sending unbound accounts to
		// the bind page. A uname alone closes the dialog and opens the account page. Without a
		// uname it returns false so the normal guest sign-in goes on.
		String platform_uname = "";
		String platform_token = "";
		if(json != null && json.has("platform_uname")){
			try {
				platform_uname = json.getString("platform_uname");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(json != null && json.has("platform_token")){
			try {
				platform_token = json.getString("platform_token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        LogUtil.d(TAG,"guestLogged---->platformUname  :"+platform_uname);
        if(!TextUtils.isEmpty(platform_uname) && !TextUtils.isEmpty(platform_token)){
            //登录Wegames平台，且记录过密码
            LogUtil.d(TAG,"guestLogged----->signWithWegames");
            signWithWegames(ctx,platform_uname,platform_token,mDialog,listener,new CometPassport.BindListener() {
                @Override
                public void onBindState(boolean hasBind,String userId, String openId,String msg, String bindState) {
					LogUtil.d(TAG,"has binded :"+hasBind);
					if(!hasBind) {  //没绑定帐号的引导绑定帐号
						CometUtility.goToBindPage(ctx, userId, openId, msg, bindState);
					}
                }
            });
        }else if(!TextUtils.isEmpty(platform_uname)){
            //有平台帐号但无密码，跳转帐号登录页面
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
					dismissDialog(ctx,mDialog);
                    if(listener != null){
                        LogUtil.d(TAG,"guestLogged----->signWithAccountPage");
                        recordGuestLogged(ctx);
                        listener.goAccountLogin();
                    }
                }
            });
		}else {
            return false;
        }
        return true;
    }

	/**
	 * 解析wegames注册结果，注册成功后登录wegames平台
	 */
	private void parseWegamesRegisted(final Activity ctx, JSONObject json, String md5Password) {
		// Status 1 records the register event and logs in with the returned username and the same
		// hash used to register, sending unbound accounts to the bind page. Status 0 with errcode
		// 1003 shows the signature-failure string, other errors show the server message, and a
		// JSON error shows the network-failure toast.
		try {
			int status = (int) json.get("status");
			Object msg = json.get("msg");
			if(status == 1){
				JSONObject obj = json.getJSONObject("data");
				String platform_uid = obj.get("platform_uid").toString();
				String username = obj.get("username").toString();
				AdjustHelper.TrackRegisterEnvent();
				//注册成功后登录wegames
				signWithWegames(ctx,username,md5Password,null,null,new CometPassport.BindListener() {
					@Override
					public void onBindState(boolean hasBind, String userId, String openId, String msg, String bindState) {
						LogUtil.d(TAG, "has binded :" + hasBind);
						if (!hasBind) {  //没绑定帐号的引导绑定帐号
							CometUtility.goToBindPage(ctx, userId, openId, msg, bindState);
						}
					}
				});
			}
			if(status == 0){
                int errcode = json.getInt("errcode");
                if(errcode == 1003) {
                    XDHelper.showToast(ctx,ctx.getString(CometPassport.getIdentifier(ctx, "ERROR_SIGNAUTH_FAILED", "string")));
                }else {
                    XDHelper.showToast(ctx,json.get("msg").toString());
                }
            }
		} catch (JSONException e) {
			XDHelper.showToast(ctx,ctx.getResources().getString(XDHelper.getIdentifier(ctx,"ERROR_NETWORD_FAILED","string")));
			e.printStackTrace();
		}
	}

	/**
	 * Reads UPDATE_CODE as saved by init. Code 0 completes the login at once. Code 1 completes it
	 * from either button, and the update button also opens the store URL. Code 2 never completes
	 * it. Any other value shows nothing and fires no callback.
	 */
	private void callBackOrAlertDailog(final Activity ctx,final String msg) {
    	LogUtil.d(TAG,"callBackOrAlertDailog");
		//如果有更新提示升级,若无则直接登录回调
		int m_update_code = SP.getInt(ctx, Constants.UPDATE_CODE,0);
		final String m_update_url = SP.getString(ctx, Constants.UPDATE_URL,"");
		final String m_update_msg = SP.getString(ctx, Constants.UPDATE_MSG,"");
		if(m_update_code == 0){
			model().loginCallback(ctx);
			model().loginSuccess(ctx,msg);
		}else if(m_update_code == 1){
			//有更新，可继续游戏
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
					.setMessage(m_update_msg)
					.setCancelable(true)
					.setPositiveButton(ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM", "string")), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
							//update!
							CometUtility.startBrower(ctx,Uri.parse(m_update_url));
							model().loginCallback(ctx);
							model().loginSuccess(ctx,msg);
						}
					})
					.setNegativeButton(ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_CANCEL", "string")), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
							model().loginCallback(ctx);
							model().loginSuccess(ctx,msg);
						}

					});
			AlertDialog mDialog = builder.create();
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		}else if(m_update_code == 2){
			//有更新，只提供更新按钮，不进行登录回调
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_VERSION", "string")))
					.setMessage(m_update_msg)
					.setCancelable(true)
					.setPositiveButton(ctx.getString(CometPassport.getIdentifier(ctx, "MESSAGE_UPDATE_CONFIRM", "string")), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
							//update!
							CometUtility.startBrower(ctx,Uri.parse(m_update_url));
						}
					});
			AlertDialog mDialog = builder.create();
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		}
	}

	public void loginCallback(Activity ctx) {
		// Also called directly from showSignIn's 24-hour shortcut. A missing delegate only
		// produces a toast. Google Play billing is set up with mBaseAct, and unfinished purchases
		// are retried, only when IabPayment.getInstance() is still null.
		ThirdParty.didSignIn(ctx);
		LogUtil.d(TAG, "sdk txwyDidPassport start");
		if (CometOptions.m_signin_delegete != null) {
			CometOptions.m_signin_delegete.txwyDidPassport();
		}else {
			XDHelper.showToast(ctx,ctx.getString(CometPassport.getIdentifier(ctx, "ERROR_QUIT_INFO", "string")));
		}
		if (IabPayment.getInstance() == null){
			//登录成功后初始化GooglePlay内付
			IabPayment helper = new IabPayment(mBaseAct);
			helper.init();  //调用iap帐号初始化
			helper.rePayment(); //调用补单，漏单
		}
		LogUtil.d(TAG, "sdk txwyDidPassport end");
	}

	public void loginSuccess(Activity ctx,String msg) {
		//审核版登录成功后弹框
		if (mBaseAct != null && SP.getInt(mBaseAct,Constants.STORE_REVIEW,0) == 1){
			XDHelper.showReviewAlert(mBaseAct,false);
		}
		//获取Push模式相关（登陆后）
		getPushContent(mBaseAct);
		if(ctx != null){
			ctx.finish();
		}
		//登录成功提示登录成功
		XDHelper.showToast(ctx,msg);
	}

	private void getPushContent(final Activity ctx) {
    	// Fetches push settings with a signed GET on a worker thread and saves the raw reply JSON
    	// to PUSH_CONTENT. A null reply leaves the previous content in place. The push host value
    	// is used as-is before "/opts", so it must include its scheme.
    	if(ctx == null)return;
		final String m_appid = SP.getString(ctx, Constants.APPID, "");
		final String m_fuid = SP.getString(ctx, Constants.FUID, "");
		final String dev_id = SP.getString(ctx, Constants.DEVICEID, "");
		Thread thread = new Thread() {
			@Override
			public void run() {
				long timestamp = System.currentTimeMillis() / 1000;
				int uid = SP.getInt(ctx, Constants.UID, 0);
				String post = String.format(Locale.CHINESE,"appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&uid=%d&l=%s",
						m_appid, CometOptions.version, timestamp, CometUtility.urlencode(m_fuid), CometUtility.urlencode(dev_id),
						CometUtility.urlencode(CometUtility.getIMEI(ctx)), CometUtility.urlencode(CometUtility.getLocalMacAddress(ctx)), uid, CometUtility.urlencode(SP.getString(ctx, Constants.LANGUAGE, "")));
				post = CometUtility.setPost(ctx, post);
				String sig = CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
				post = String.format(Locale.CHINESE,"%s&sig=%s", post, sig);
				String url = String.format("%s/opts/data.php?%s", CometOptions.getPushHost(ctx), post);
				final JSONObject json = HttpHelper.get(url, ctx);
				if(json == null) return;
				String str = json.toString();
				LogUtil.d("sdk push",str);
				SP.putString(ctx,Constants.PUSH_CONTENT,str);
			}
		};
		thread.start();
	}

	private void dismissDialog(Activity activity, Dialog mDialog){
		// Does nothing for a finishing activity, a null dialog or one not showing, and logs any
		// exception from dismiss. The callers here run it inside runOnUiThread.
		if(!activity.isFinishing() && mDialog != null && mDialog.isShowing()){
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				LogUtil.e(TAG, "sdk dismissDialog has error : "+e.toString());
			}
		}
	}
	private void  showDialog(Activity activity, Dialog mDialog){
		// Skips a dialog that is already visible, so a dialog passed from an earlier step is not
		// shown twice. It also skips finishing activities, and logs any exception from show.
		if(!activity.isFinishing() && mDialog != null && !mDialog.isShowing()){
			try {
				mDialog.show();
			} catch (Exception e) {
				LogUtil.e(TAG, "sdk showDialog has error : "+e.toString());
			}
		}
	}
}
