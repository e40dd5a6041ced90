/*
 * Static helpers used by the SDK's login, payment and reporting code. They build request
 * signatures from MD5 and HMAC-SHA1 digests, append device and app fields to a POST body, and read
 * the package's version, label and signing hash. They also open browser, web-view and bind
 * screens. The chosen language lives in two places, the LANGUAGE preference stored through SP and
 * the static CometOptions.lang: setLanguage writes both, while setDefaultLanguage only seeds the
 * preference from CometOptions.lang when nothing is stored yet. Every signature helper reduces
 * through md5, which returns 32 lowercase hex characters.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.IabPayment;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.fragment.XDBindFragment;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CometUtility {
	private static final String TAG = "SDK CometUtility";
	/**
	 * Null or empty input gives "", an encoding failure returns the input unchanged, and any other
	 * exception gives "". Otherwise the result is UTF-8 form encoding, so a space becomes "+".
	 */
	public static String urlencode(String url)
	{
		try{
			if(url == null || url.length() == 0)
				return "";
			return URLEncoder.encode(url, "UTF-8");
		}catch(UnsupportedEncodingException exp){
			return url;
		}catch(Exception exp){ 
			return "";
		}
	}
	
	
	/**
	 * 上传游戏服日志 sign
	 */
	public static String getBugReportSig(Context ctx, String serverid, String role, long time, String bundleid, String userid, String username)
	{
		// The five fields are joined with "|" and a fixed suffix; a null argument is concatenated
		// as the text "null" rather than failing.
		String str = bundleid + "|" + serverid + "|" 
				+ userid + "|" + username + "|" + role + "|sHtsFhdssDF";
		// The time is appended to the hex digest of the joined text and the result is hashed
		// again, so a different time alone gives a different signature.
		String sig = md5(md5(str)+time);
		return sig;
		
	}
	
	
	/**
	 * @param time
	 * @param m_appid
	 * @param salt
	 * @return
	 */
	public static String getSig(long time, String m_appid, String salt)
	{
		// The signed text is a query built from appid, time and CometOptions.version; for appid
		// "a1", time 100 and version 3 it reads appid=a1&time=100&ver=3.
		String str = String.format(Locale.CHINESE, "appid=%s&time=%d&ver=%d", m_appid, time, CometOptions.version);  
		try {
			// The whole query, separators included, is URL-encoded before signing, so the MAC
			// covers text like appid%3Da1%26time%3D100 rather than the plain query.
			String escape = URLEncoder.encode(str, "UTF-8");
			// The HMAC key is the 32 hex characters of md5(md5(salt) + fixed suffix), taken as
			// UTF-8 bytes rather than as the raw digest bytes.
			String jj = CometUtility.md5(CometUtility.md5(salt) + "dGjrdfdd");
			SecretKeySpec key = new SecretKeySpec((jj).getBytes("UTF-8"), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(key);
			byte[] bytes = mac.doFinal(escape.getBytes("UTF-8"));
			// Base64.DEFAULT ends its output with a newline, which trim removes. The URL encoding
			// after it keeps '+', '/' and '=' intact inside a query string.
			String tmp = Base64.encodeToString(bytes, Base64.DEFAULT);
			return URLEncoder.encode(tmp.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only after one of the three caught exceptions; callers then get "" rather than
		// null.
		return "";
	}
	
	
	/**
	 * A null string throws NullPointerException from getBytes, and missing MD5 or UTF-8 support is
	 * rethrown as an unchecked exception.
	 */
	public static String md5(final String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // toHexString drops leading zeros, so a byte below 0x10 gets an explicit "0". For byte
            // 0x0A this appends "0" then "a", keeping every byte at two characters.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }
	
	
	/**
	 * @param url
	 * @param salt
	 * @return
	 */
	public static String getSig(final String url,final String salt)
	{
		try {
			// Unlike the other overload, the input is URL-decoded before signing, so the caller
			// passes an encoded query and the MAC covers its plain form. A malformed escape such
			// as a lone "%" throws IllegalArgumentException, which is not caught here.
			String escape = URLDecoder.decode(url, "UTF-8");

			// Same key derivation as the three-argument getSig, so both overloads use the same key
			// for the same salt.
			String jj = CometUtility.md5(CometUtility.md5(salt) + "dGjrdfdd");
			SecretKeySpec key = new SecretKeySpec((jj).getBytes("UTF-8"), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(key);
			
			byte[] bytes = mac.doFinal(escape.getBytes("UTF-8"));
			String tmp = Base64.encodeToString(bytes, Base64.DEFAULT);
			return URLEncoder.encode(tmp.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Plain MD5 of the decoded body with the salt appended, with no HMAC. The salt is decoded
	 * together with the body, so a '+' or '%' in it changes before hashing. The hex digest holds
	 * only URL-safe characters, so the final trim and encode leave it unchanged.
	 */
	public static String getWegamesSig(final String post, final String salt){
		try {
			String post_sig = post + salt;
			String escape = URLDecoder.decode(post_sig, "UTF-8");
			String sign = CometUtility.md5(escape);
			return URLEncoder.encode(sign.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}


    /**
     * Returns "" without reading anything from ctx.
     */
    @Deprecated
	public static String getIMEI( Activity ctx)
	{
        return "";
	}

    @Deprecated
	public static String getLocalMacAddress(Activity ctx) {
		return "";
	}

	/**
	 * 获取游戏包版本
	 * @param ctx
	 * @return
     */
	public static String getVersion(Activity ctx)
	{
		// Reads the running package's own info; on NameNotFoundException the error is printed and
		// "" is returned.
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(ctx.getPackageName(),0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取游戏包版本
	 * @param ctx
	 * @return
	 */
	public static int getVersionCode(Activity ctx)
	{
		// Same lookup as getVersion, but it returns the integer versionCode and falls back to 0 on
		// failure.
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(ctx.getPackageName(),0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取游戏包名称
	 * @param activity
	 * @return
	 */
	public static String getApplicationLabel(Activity activity) {
		PackageInfo pi;
		try {
			pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			return (String) activity.getPackageManager().getApplicationLabel(pi.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	
	/**
	 * Appends device fields to an existing form body, so post should already end with a key=value
	 * pair. The result is post followed by "&fbl=...&os=..." and the remaining fields.
	 */
	public static String setPost(Activity ctx, String post)
	{
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		// Screen size as width_height in pixels, e.g. 1080_1920 for a 1080 by 1920 display.
		String fbl = String.format(Locale.CHINESE, "%d_%d", displaysMetrics.widthPixels, displaysMetrics.heightPixels);
		String os = String.format(Locale.CHINESE, "%s(%s)",android.os.Build.VERSION.RELEASE,android.os.Build.VERSION.CODENAME);

		String dev = String.format(Locale.CHINESE, "%s", android.os.Build.MODEL);
		String cpu = String.format(Locale.CHINESE, "%s", android.os.Build.CPU_ABI);
		String appver = String.format(Locale.CHINESE, "%s", CometUtility.getVersion(ctx));
		String buildnumber = String.format(Locale.CHINESE, "%s", getVersionCode(ctx));
		// Read from stored preferences; it is "" when no advertising id has been saved yet.
		String advertising_id = SP.getString(ctx, Constants.ADVERTISING_ID, "");
		String platform = XDHelper.getThirdParty(ctx, "txwysdk_game_platform_name").toLowerCase();

		// Every field is URL-encoded except men, which is always the literal 0; sys is always
		// "android".
		String post1 = String.format(Locale.CHINESE,
				"%s&fbl=%s&os=%s&dev=%s&cpu=%s&men=%s&appver=%s&buildnumber=%s&sys=%s&adid=%s&platform=%s", post,
				CometUtility.urlencode(fbl), CometUtility.urlencode(os), CometUtility.urlencode(dev),
				CometUtility.urlencode(cpu), 0, CometUtility.urlencode(appver), CometUtility.urlencode(buildnumber),
				CometUtility.urlencode("android"),CometUtility.urlencode(advertising_id),
				CometUtility.urlencode(platform));
		return post1;
	}

	/**
	 * Opens uri with an ACTION_VIEW intent in a new task. When no activity can handle it, nothing
	 * happens and no error is raised.
	 */
	public static void startBrower(Activity context, Uri uri)
	{
		Intent browserIntent = new Intent();
		browserIntent.setAction(Intent.ACTION_VIEW);
		browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		browserIntent.setData(uri);
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		boolean handle_file = false;
		String scheme = uri.getScheme();
		// A scheme starting with "file" pins the intent to the platform browser's activity class.
		// A null scheme, as with a relative uri, takes the general path.
		if(scheme != null && scheme.startsWith("file"))
			handle_file = true;
		if(handle_file){
			browserIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		}
		else{
			browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		}
		// This check guards startActivity, which would otherwise throw ActivityNotFoundException.
		// For a file uri it also fails when that browser class is not installed.
		if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(browserIntent);
		}
	}

	/**
	 * Returns the Base64 SHA-1 digest of the first signing certificate, trimmed of Base64's
	 * trailing newline. It returns "" when the package or algorithm lookup fails or when no
	 * signature is present. "SHA" names SHA-1 in the standard Java providers.
	 */
	public static final String getHashKey(Activity ctx) {
		try {
			Log.i("bundleID",ctx.getPackageName());
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),PackageManager.GET_SIGNATURES);
			Signature[] infos =  info.signatures;
			if(infos.length > 0)
			{
				Signature sig = infos[0];
				MessageDigest md = MessageDigest.getInstance("SHA");

				md.update(sig.toByteArray());

				return Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("facebook", e.getLocalizedMessage());
		} catch (NoSuchAlgorithmException e) {
			Log.e("facebook", e.getLocalizedMessage());
		}
		return "";
	}

	/**
	 * Returns the stored PUBKEY preference, or "" until one has been saved.
	 */
	public static String getIABPubkey(Activity ctx)
	{
		return SP.getString(ctx, Constants.PUBKEY, "");
	}

	/**
	 * Replaces the content of the fl_content container with a WebViewsShow built from bundle and
	 * records the change on the back stack, so Back returns to the previous fragment. The activity
	 * layout must contain fl_content, and commit throws IllegalStateException once the activity
	 * has saved its state.
	 */
	public static void webView(FragmentActivity ctx, Bundle bundle){
		FragmentManager fm = ctx.getSupportFragmentManager();// 获取Fragment的管理者（也就是FragmentManager）
		FragmentTransaction t = fm.beginTransaction();// 获取一个Fragment的事务
		// 创建一个我们需要替换进去的Fragment
		WebViewsShow webShow = new WebViewsShow();
		webShow.setArguments(bundle);
		t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		t.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
		t.addToBackStack(null);//将Transaction添加到stack，为了让我们点击回退键的时候能正常的回退到我们原来的fragment
		t.commit();// 提交这个Transaction
	}

	public static void goToBindPage(final Activity ctx, final String userId, final String openId,
									 final String msg, final String bindState) {
		// Callers that are not a FragmentActivity are logged and ignored. The four strings reach
		// XDBindFragment as arguments under the keys userId, openId, msg and bindState.
		LogUtil.d(TAG, "-goToBindPage-");
		if (!(ctx instanceof FragmentActivity)) {
            LogUtil.e(TAG, "Activity传递异常！");
            return;
        }
		Bundle bundle = new Bundle();
		bundle.putString("userId",userId);
		bundle.putString("openId",openId);
		bundle.putString("msg",msg);
		bundle.putString("bindState",bindState);
		final FragmentActivity fActivity = (FragmentActivity) ctx;
		final FragmentManager fm = fActivity.getSupportFragmentManager();// 获取Fragment的管理者（也就是FragmentManager）
        if (null != fm) {
			FragmentTransaction transaction = fm.beginTransaction();// 获取一个Fragment的事务
			// 创建一个我们需要替换进去的Fragment
			final XDBindFragment xdBindFragment = new XDBindFragment();

			//判断主View是隐藏还是显示
			final View contentView;
			try {
				// The rl_main view is hidden while the bind page shows. contentView is final so
				// the listener below can read it.
				if (null != ctx.getWindow() && null != ctx.getWindow().getDecorView()) {
					contentView = ctx.getWindow().getDecorView().findViewById(XDHelper.getIdentifier(ctx, "rl_main", "id"));
					if (null != contentView && contentView.getVisibility() == View.VISIBLE) {
						LogUtil.d(TAG, "-goToBindPage-隐藏主view");
						contentView.setVisibility(View.GONE);
					}
					// The listener keeps rl_main hidden while this bind fragment is visible. It
					// shows rl_main again once the back-stack count reaches 0, that is, after Back
					// has popped every added fragment.
					fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
						@Override
						public void onBackStackChanged() {
							if (null == contentView) {
								return;
							}
							final int count = fm.getBackStackEntryCount();
							if (xdBindFragment.isVisible()) {// 判断是否存在显示的Fragment
								LogUtil.d(TAG, "-goToBindPage-2隐藏主view");
								// INVISIBLE keeps the view's space in the layout, unlike the GONE
								// used when the view is first hidden above.
								contentView.setVisibility(View.INVISIBLE);
							} else if (count == 0) {// 在退出时判断是否已经返回到首界面，此时 count 为 0
								contentView.setVisibility(View.VISIBLE);
								LogUtil.d(TAG, "-goToBindPage-显示主view");
							}
						}
					});
				}
			}catch (Exception e){
				// A failure while finding or hiding the view is only logged, and the fragment is
				// still shown below.
				LogUtil.d(TAG,"显示或隐藏主View Exception："+e.toString());
			}
			xdBindFragment.setArguments(bundle);
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			transaction.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), xdBindFragment);
			transaction.addToBackStack(null);//将Transaction添加到stack，为了让我们点击回退键的时候能正常的回退到我们原来的fragment
			transaction.commit();// 提交这个Transaction
		}
	}
	/**
	 * Maps a short code to a Locale, stores the code, and applies the locale to the process
	 * default, the activity's resources and CometOptions.lang. An unknown code falls back to
	 * English, but the unknown code itself is what gets stored. langID must be non-null, because
	 * equals is called on it.
	 */
	public static void setLanguage(final Activity ctx, final String langID){

		Resources resources = ctx.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();

		SP.putString(ctx, Constants.LANGUAGE, langID);

		Locale selected = null;

		if(langID.equals("tw")){
			selected = Locale.TRADITIONAL_CHINESE;
		}else if (langID.equals("en")){
			selected = Locale.ENGLISH;
		}else if (langID.equals("jp")){
			selected = Locale.JAPAN;
		}else if (langID.equals("kr")){
			selected = Locale.KOREA;
		}else if (langID.equals("vi")){
			selected = new Locale("vi", "VN");
		}else if (langID.equals("th")){
			selected = new Locale("th", "TH");
		}else if (langID.equals("cn")){
			selected = Locale.CHINA;
		}else if (langID.equals("es")){
			selected = new Locale("es", "ES");
		}else if (langID.equals("ru")){
			selected = new Locale("ru", "RU");
		}else if (langID.equals("tr")){
			selected = new Locale("tr", "TR");
		}else if (langID.equals("de")){
			selected = new Locale("de", "DE");
		}else if (langID.equals("fr")){
			selected = new Locale("fr", "FR");
		}else if (langID.equals("pt")){
			selected = new Locale("pt", "PT");
		}else if (langID.equals("id")){
			// Code "id" maps to language "in", the legacy code Java's Locale uses for Indonesian;
			// setDefaultLanguage matches it back through "in_id".
			selected = new Locale("in", "ID");
		}else{
			selected = Locale.ENGLISH;
		}

		config.setLocale(selected);
		Locale.setDefault(selected);
		resources.updateConfiguration(config, dm);

		CometOptions.lang = selected;
	}

	/**
	 * Does nothing once a LANGUAGE value is stored, so a code chosen through setLanguage is not
	 * overwritten here. Otherwise it derives a code from CometOptions.lang, reversing
	 * setLanguage's table, with "en" as the fallback.
	 */
	public static void setDefaultLanguage(final Activity ctx){
		if(SP.getString(ctx,Constants.LANGUAGE,"") != null && SP.getString(ctx,Constants.LANGUAGE,"").length() > 0){
			return;
		}

		// Locale.TAIWAN and Locale.TRADITIONAL_CHINESE are both zh_TW, so both checks match the
		// same locale. CometOptions.lang must be non-null here.
		if(CometOptions.lang.equals(Locale.TRADITIONAL_CHINESE) || CometOptions.lang.equals(Locale.TAIWAN)){
			SP.putString(ctx, Constants.LANGUAGE, "tw");
		}else if (CometOptions.lang.equals(Locale.JAPAN)){
			SP.putString(ctx, Constants.LANGUAGE, "jp");
		}else if (CometOptions.lang.equals(Locale.KOREA)){
			SP.putString(ctx, Constants.LANGUAGE, "kr");
		}else if (CometOptions.lang.equals(Locale.CHINA)){
			SP.putString(ctx, Constants.LANGUAGE, "cn");
		}else if(CometOptions.lang.toString().equalsIgnoreCase("vi_vn")){
			SP.putString(ctx, Constants.LANGUAGE, "vi");
		}else if(CometOptions.lang.toString().equalsIgnoreCase("th_th")){
			SP.putString(ctx, Constants.LANGUAGE, "th");
		}else if(CometOptions.lang.toString().equalsIgnoreCase("es_es")){
			SP.putString(ctx, Constants.LANGUAGE, "es");
		}else if(CometOptions.lang.toString().equalsIgnoreCase("ru_ru")){
			SP.putString(ctx, Constants.LANGUAGE, "ru");
		}else if(CometOptions.lang.toString().equalsIgnoreCase("tr_tr")){
			SP.putString(ctx, Constants.LANGUAGE, "tr");
		}else if(CometOptions.lang.toString().equalsIgnoreCase("de_de")){
			SP.putString(ctx, Constants.LANGUAGE, "de");
		}else if(CometOptions.lang.toString().equalsIgnoreCase("fr_fr")){
			SP.putString(ctx, Constants.LANGUAGE, "fr");
		}else if(CometOptions.lang.toString().equalsIgnoreCase("pt_pt")){
			SP.putString(ctx, Constants.LANGUAGE, "pt");
		}else if(CometOptions.lang.toString().equalsIgnoreCase("in_id")){
			SP.putString(ctx, Constants.LANGUAGE, "id");
		}else{
			SP.putString(ctx, Constants.LANGUAGE, "en");
		}



	}

	/**
	 * Shows a dialog with two payment choices. Its message and button labels are string resources
	 * looked up by name through XDHelper.getIdentifier.
	 */
	public static void passportShowPayOptions(final Activity ctx,
			final String productID, final String svrID, final String mark,final Integer level,
			final SDKTxwyPassport.PaymentListener delegete) {

        String msg = String.format(CometOptions.lang, ctx.getString(XDHelper.getIdentifier(ctx, "MSG_PAY_OPTIONS", "string")));

        new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(msg)
		.setPositiveButton(ctx.getString(XDHelper.getIdentifier(ctx, "MSG_PAY_GOOGLE", "string")),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        if((IabPayment.getInstance()) != null)
                        {

                        }else{
                            IabPayment.payWithProductID(ctx, productID, svrID, mark,level, delegete);
                        }
					}
		})
		.setNeutralButton(ctx.getString(XDHelper.getIdentifier(ctx, "MSG_PAY_THIRD", "string")),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							// The listener is stored in the static CometOptions.m_payment_delegete
							// before MainActivity starts, because the extras below carry only the
							// plain values. Those values are the product, server, mark and level,
							// sent under type thirdPay.
							CometOptions.m_payment_delegete = delegete;
							Intent intent = new Intent(ctx, MainActivity.class);
							intent.putExtra("type", "thirdPay");
							intent.putExtra("productid", productID);
							intent.putExtra("svrId", svrID);
							intent.putExtra("mark", mark);
							intent.putExtra("level",level);
							// The calling activity's onActivityResult receives request code 1 for
							// this launch.
							ctx.startActivityForResult(intent, 1);
					}
				})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// Cancelling the dialog, by Back or an outside tap, reports a null result to the
				// listener, so delegete must be non-null.
				delegete.onPayment(null);
			}
		}).create().show();
	}

	/**
	 * 验证密码是否存在
	 * @return
	 */
	public static boolean verifyPassword(Activity ctx){
		// True only when both LOGIN_UNAME and LOGIN_PASSWORD hold non-empty stored values; it
		// checks that they are present, not that they are correct.
		String uname = SP.getString(ctx, Constants.LOGIN_UNAME, "");
		if(uname.length() == 0){
			return false;
		}else{
			String bind = SP.getString(ctx, Constants.LOGIN_PASSWORD, "");
			if(bind.length() == 0){
				return false;
			}
		}
		return true;
	}

	/**
	 * 计算绑定md5值
	 * @param sid
	 * @return
	 */
	public static String calcBind(String sid)
	{
		// Takes the ten hex characters at indices 3 to 12 of the MD5 of sid plus a fixed suffix; a
		// digest starting "0123456789abcdef" yields "3456789abc". A null sid becomes the text
		// "null" through %s.
		String mds = "";
		mds = String.format(Locale.CHINESE, "%ssdJrdf", sid);
		String md5s = CometUtility.md5(mds);
		md5s = md5s.substring(3,13);
		return md5s;
	}
}
