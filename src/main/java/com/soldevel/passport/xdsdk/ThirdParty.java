/*
 * Forwards app events (startup, registration, level changes, purchases, tutorial and achievement
 * completion) to each analytics SDK whose configuration key is set: Partytrack Track, Adjust,
 * TyrantdbGameTracker, AppsFlyer and Google Analytics. FacebookHelper and AdjustHelper are also
 * called, mostly without a configuration check. Configuration values come from
 * XDHelper.getThirdParty, and an empty value turns the matching integration off, so each method
 * checks length() > 0 before calling that SDK. startUp is where the SDKs are initialized; the
 * other methods only send events or user data to them. Some events also record flags through SP.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.zenlelix.tyrantdb.TyrantdbGameTracker;

import it.partytrack.sdk.Track;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ThirdParty {
	// config key
	public static final String CONFIG_PARTY_ID = "txwysdk_party_id";
	public static final String CONFIG_PARTY_KEY = "txwysdk_party_key";
	public static final String CONFIG_TYRANTDB_ID = "txwysdk_tyrant";
	public static final String CONFIG_APPSFLYER_ID = "txwysdk_appflyer"; // appsflyer
	public static final String CONFIG_GOOGLE_TRACKER = "ga_trackingId"; // google ga
	public static final String ADJUST_APP_TOKEN = "adjust_app_token";  //adjust
	public static final String ADJUST_APP_ENVIRONMENT= "adjust_app_enviroment";
	public static final String CONFIG_TXWYSDK_HOST = "txwysdk_host";
	public static final String CONFIG_TXWYSDK_PAY_HOST = "txwysdk_pay_host";
	public static final String CONFIG_TXWYSDK_USER_CENTER_HOST = "txwysdk_user_center_host";
	public static final String CONFIG_TXWYSDK_THIRD_PAY_HOST = "txwysdk_third_pay_host";
	public static final String CONFIG_TXWYSDK_SERVICE_CENTER_HOST = "txwysdk_service_center_host";
	public static final String CONFIG_TXWYSDK_FORGET_PASSWORD_HOST = "txwysdk_forget_password_host";
	public static final String CONFIG_MAIN_CLOSE = "txwysdk_main_close";
	public static final String CONFIG_PAYMENT_SK_KEY = "txwysdk_sk";
	public static final String CONFIG_GAME_PLATFORM_NAME = "txwysdk_game_platform_name";
	public static final String CONFIG_WEGAMES_GAME_CODE = "wegames_game_code";
	public static final String CONFIG_WEGAMES_GAME_SECRET = "wegames_secret";



	// facebook
	public static final String CONFIG_FACEBOOK_APP_ID	= "facebook_app_id";
	// kakao
	public static final String CONFIG_KAKAO_APP_KEY	= "kakao_app_key";
	

    /**
     * Compared in isPlatform against the lower-cased configured name, so these values must stay
     * lower case to match.
     */
    public static final String GAME_PLATFORM_NAME_TXWY = "txwy";
    public static final String GAME_PLATFORM_NAME_ZENLELIX = "zenlelix";
    public static final String GAME_PLATFORM_NAME_WEGAMES = "wegames";

	
	/**
	 * Only the configured value is lower-cased. Example: a configured "WeGames" matches "wegames",
	 * but a caller passing "WeGames" never matches.
	 */
	public static boolean isPlatform(Activity ctx, String platName) {
		return XDHelper.getThirdParty(ctx,CONFIG_GAME_PLATFORM_NAME).toLowerCase().equals(platName);
	}
	
	/**
	 * True when a Tyrantdb ID is configured; it gates every TyrantdbGameTracker call in this
	 * class.
	 */
	public static boolean hasTyrantdbID(Activity ctx) {
		String tyrantID = XDHelper.getThirdParty(ctx,CONFIG_TYRANTDB_ID);
		return tyrantID.length() > 0;
	}
	
	/**
	 * Initializes each configured SDK in turn; fuid is passed only to the Tyrantdb init.
	 */
	static void startUp(Activity ctx, String fuid) {
		String partyID = XDHelper.getThirdParty(ctx, CONFIG_PARTY_ID);
		String partyKEY = XDHelper.getThirdParty(ctx, CONFIG_PARTY_KEY);
		if (partyID.length() > 0 && partyKEY.length() > 0) {
			String partyAppID = partyID;
			String partySecretKey = partyKEY;
			// The configured party ID must be a decimal integer; otherwise parseInt throws here
			// and the integrations below are not started.
			Track.start(ctx, Integer.parseInt(partyAppID), partySecretKey);
		}
		
		String adjustToken = XDHelper.getThirdParty(ctx, ADJUST_APP_TOKEN);
		if (adjustToken.length() > 0) {
			// The environment value is passed exactly as configured, even when it is empty.
			Adjust.onCreate(new AdjustConfig(ctx, adjustToken, XDHelper.getThirdParty(ctx, ADJUST_APP_ENVIRONMENT)));
		}

		String tyrantID = XDHelper.getThirdParty(ctx,CONFIG_TYRANTDB_ID);
		if (tyrantID.length() > 0) {
			// The host is set before init, so the tracker starts against that endpoint.
			TyrantdbGameTracker.setHost("https://e-sg.tapdb.net/");
			TyrantdbGameTracker.init(ctx, tyrantID, fuid, null, true);
		}

		String AFDev = XDHelper.getThirdParty(ctx,CONFIG_APPSFLYER_ID);
		if (AFDev.length() > 0) {
			AppsFlyerLib.getInstance().startTracking(ctx.getApplication(), AFDev);
	        // An "install" event is sent every time startUp runs with an AppsFlyer key, not only
	        // on first launch.
	        Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("install", "install");
			AppsFlyerLib.getInstance().trackEvent(ctx, "install", eventValue);
		}


		String googleTracker = XDHelper.getThirdParty(ctx,CONFIG_GOOGLE_TRACKER);
		if (googleTracker.length() > 0) {
			Tracker tracker = GoogleAnalytics.getInstance(ctx).newTracker(googleTracker);
			// The screen name is always GAME_PLATFORM_NAME_TXWY, whatever platform is configured,
			// and one fixed login event is sent.
			tracker.setScreenName(GAME_PLATFORM_NAME_TXWY);
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("login")
					.setAction("login")
					.setLabel("login_click")
					.build());
		}
	
	}


	/**
	 * Reports a completed registration. Tyrantdb receives the user profile when configured; Adjust
	 * and Facebook events are always sent; AppsFlyer is sent only when configured.
	 */
	public static void didSignIn(Activity ctx) {
		// 监测注册成功
		LogUtil.d("SDK","didSignIn");
		if (hasTyrantdbID(ctx)) {
			// The full profile is sent only when the stored name and gender are non-empty and the
			// stored age is nonzero.
			if(SP.getString(ctx,Constants.FB_NAME,"").length() > 0
					&& SP.getString(ctx,Constants.FB_GENDER,"").length() > 0
					&& SP.getInt(ctx,Constants.FB_AGE,0) != 0){
				// Only the exact string "male" reports male; any other non-empty gender, such as
				// "Male", reports female.
				if(SP.getString(ctx,Constants.FB_GENDER,"").equals("male")){
					TyrantdbGameTracker.setUser(""+SP.getInt(ctx, Constants.UID, 0),
							TyrantdbGameTracker.TGTUserType.TGTTypeRegistered, TyrantdbGameTracker.TGTUserSex.TGTSexMale, SP.getInt(ctx,Constants.FB_AGE,0),
							SP.getString(ctx,Constants.FB_NAME,""));
				}else {
					TyrantdbGameTracker.setUser(""+SP.getInt(ctx, Constants.UID, 0),
							TyrantdbGameTracker.TGTUserType.TGTTypeRegistered, TyrantdbGameTracker.TGTUserSex.TGTSexFemale, SP.getInt(ctx,Constants.FB_AGE,0),
							SP.getString(ctx,Constants.FB_NAME,""));
				}
			}else {
				// Fallback profile: unknown sex, age 0 and the stored USERNAME as the name. A
				// missing UID is sent as "0".
				TyrantdbGameTracker.setUser(""+SP.getInt(ctx, Constants.UID, 0),
						TyrantdbGameTracker.TGTUserType.TGTTypeRegistered, TyrantdbGameTracker.TGTUserSex.TGTSexUnknown, 0,
						SP.getString(ctx, Constants.USERNAME, ""));
			}

		}
		// These two calls run whether or not any configuration key is set.
		AdjustHelper.TrackLoginEnvent();
		FacebookHelper.model().completedRegistration(ctx);


		String AFDev = XDHelper.getThirdParty(ctx,CONFIG_APPSFLYER_ID);
		if (AFDev.length() > 0) {
	        Map<String, Object> eventValue = new HashMap<String, Object>();
			// The registration method is always sent as an empty string.
			eventValue.put("af_registration_method", "");
			AppsFlyerLib.getInstance().trackEvent(ctx, "af_complete_registration", eventValue);
		}
	}

	/**
	 * Sends the server and level to Tyrantdb, AppsFlyer (as af_level), Facebook and Adjust.
	 */
	public static void trackAccount(Activity ctx, String svrid, Integer level) {
		if (hasTyrantdbID(ctx)) {
			TyrantdbGameTracker.setServer(svrid);
			TyrantdbGameTracker.setLevel(level);
		}

		String AFDev = XDHelper.getThirdParty(ctx,CONFIG_APPSFLYER_ID);
		if (AFDev.length() > 0) {
	        Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_level", level);
			AppsFlyerLib.getInstance().trackEvent(ctx, "af_level_achieved", eventValue);
		}


		FacebookHelper.model().trackAccount(ctx, svrid, level);
		AdjustHelper.TrackLevelEnvent(level);


		LogUtil.d("SDK", "set over");
	}
	
	static void willPayment(Context ctx, String productID) {
		// TODO 当支付时访问此API
	}

	/**
	 * Reports a purchase to each configured tracker; the Facebook event is sent on every call.
	 */
	public static void paymentSuccess(Activity ctx, String productID, Integer price, String orderid, String cur,String transactionId) {

		// The Adjust purchase event is sent only when the configured platform is wegames.
		if (ThirdParty.isPlatform(ctx, ThirdParty.GAME_PLATFORM_NAME_WEGAMES)) {
			AdjustHelper.TrackPayEnvent(price, cur, transactionId);
		}


		
		// The guest-recharge flag is set only for sessions whose guest-login flag is true.
		if (SP.getBoolean(ctx,Constants.IS_GUEST_LOGIN,false)) {
			SP.putBoolean(ctx, Constants.IS_GUEST_RECHARGE, true);
		}

		LogUtil.d("SDK",String.format(Locale.CHINA,
				"FacebookHelper.onChargeSuccess(%s, %d, %s, %s)", productID, price, orderid, cur));
		FacebookHelper.model().onChargeSuccess(ctx, price, cur);
		
		String partyID = XDHelper.getThirdParty(ctx, CONFIG_PARTY_ID);
		// Only the party ID is checked here, not the key; the purchase is reported with quantity
		// 1.
		if (partyID.length() > 0) {
			
			LogUtil.d("SDK",String.format(Locale.CHINA,
					"Track.payment(%s, %d, %s, %s)", productID, price, orderid, cur));
			Track.payment(productID, Integer.valueOf(price), cur, 1);
		}
		
		if (hasTyrantdbID(ctx)) {
			LogUtil.d("SDK", String.format(Locale.CHINA,
					"TyrantdbGameTracker.onChargeOnlySuccess(%s, %d, %s, %s)", productID, price, orderid, cur));
			// Tyrantdb receives price multiplied by 100 (for example, 6 becomes 600), with the
			// orderid as its first argument.
			TyrantdbGameTracker.onChargeOnlySuccess(orderid, productID, Integer.valueOf(price)*100, cur,0,"");
		}

		String AFDev = XDHelper.getThirdParty(ctx,CONFIG_APPSFLYER_ID);
		if (AFDev.length() > 0) {
			LogUtil.d("SDK",String.format(Locale.CHINA,
					"AppsFlyerLib.trackEvent(%s, %d, %s, %s)", productID, price, orderid, cur));
	        Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue", price);
			// The content type is always "google".
			eventValue.put("af_content_type", "google");
			eventValue.put("af_content_id", productID);
			eventValue.put("af_currency", cur);
			AppsFlyerLib.getInstance().trackEvent(ctx, "af_purchase", eventValue);
		}


	}
	
	/**
	 * Records the tutorial flag as 1 before sending the Facebook and AppsFlyer events.
	 */
	public static void eventCompletedTutorial(Activity ctx) {
		// 完成新手教程时调用此API
		SP.putInt(ctx, Constants.ROLE_TUTORIAL, 1);
		FacebookHelper.model().evtCompletedTutorial(ctx);


		String AFDev = XDHelper.getThirdParty(ctx,CONFIG_APPSFLYER_ID);
		if (AFDev.length() > 0) {
	        Map<String, Object> eventValue = new HashMap<String, Object>();
			// The tutorial id is the fixed string "TUTORIAL_ID".
			eventValue.put("af_tutorial_id", "TUTORIAL_ID");
			AppsFlyerLib.getInstance().trackEvent(ctx, "af_tutorial_completion", eventValue);
		}
	}
	
	public static void eventUnlockedAchievement(Activity ctx) {
		// 完成成就时调用此API
		SP.putInt(ctx, Constants.ROLE_ACHIEVEMENT, 1);
		FacebookHelper.model().evtUnlockedAchievement(ctx,"evtUnlockedAchievement");


		String AFDev = XDHelper.getThirdParty(ctx,CONFIG_APPSFLYER_ID);
		if (AFDev.length() > 0) {
	        Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_achievement_id", "ACHIEVEMENT_ID");
			AppsFlyerLib.getInstance().trackEvent(ctx, "af_achievement_unlocked", eventValue);
		}
	}


	public static void evtTrack(Activity ctx,String evtName){
		// Writes evtName as a string under ROLE_ACHIEVEMENT, the same key eventUnlockedAchievement
		// writes as the int 1. The name is also sent as the Facebook and AppsFlyer achievement id.
		SP.putString(ctx, Constants.ROLE_ACHIEVEMENT, evtName);
		FacebookHelper.model().evtUnlockedAchievement(ctx,evtName);

		String AFDev = XDHelper.getThirdParty(ctx,CONFIG_APPSFLYER_ID);
		if (AFDev.length() > 0) {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_achievement_id", evtName);
			AppsFlyerLib.getInstance().trackEvent(ctx, "af_achievement_unlocked", eventValue);
		}
	}
}
