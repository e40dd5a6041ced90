/*
 * Wraps the Facebook SDK for login, account binding, app-event logging, app invites and sharing,
 * all through one shared instance returned by model(). doLogin and doLoginAndBindAccount start a
 * read-permission login and register callbacks on callbackManager, which the same share methods
 * also use, so the host activity must pass its results to onActivityResult for any callback to
 * run. A successful login resolves the Profile, optionally fetches token_for_business with a Graph
 * /me request, then login() writes profile fields to SP and either signs in or binds a guest,
 * chosen by the static islogin flag. me() clears that flag and parks a one-shot listener that
 * answerMe() fires when the login succeeds or fails.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.fragment.XDBindFragment;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {
	private final String TAG = "SDK FacebookHelper";

	private ProfileTracker profileTracker;
	private SDKTxwyPassport.feedDelegete mFeedDelegate;
	private static URL m_link;
	private static String m_message;
	private static String m_picture;
	/**
	 * Lazily created single instance handed out by model(); every caller shares its
	 * callbackManager, profileTracker and meListener.
	 */
	private static FacebookHelper m_obj = null;
	public static long lastTime = 0;

	/**
	 * Read by login(): true sends the Facebook id to signWithFb, false runs guestbindingwithFB;
	 * me() sets it to false and, being static, that value holds for later logins too.
	 */
	public static boolean islogin = true;// true 登录 false 绑定
	/**
	 * Login and share callbacks are all registered on this manager, and they only fire once
	 * onActivityResult forwards the activity result to it.
	 */
	private CallbackManager callbackManager;
	/**
	 * One-shot listener left by me(); answerMe() clears it before calling it.
	 */
	private FacebookInviteListener meListener;

	public interface FacebookInviteListener {
		public void onFinish(boolean success);
	}

	public static FacebookHelper model() {
		if (m_obj != null) {
			return m_obj;
		}
		m_obj = new FacebookHelper();
		return m_obj;
	}

	/**
	 * Login is started before the callback is registered; this still works because the result only
	 * arrives later, through onActivityResult.
	 */
	public void doLogin(final Activity ctx) {
		LogUtil.d("sdk", "facebook doLogin");

		if (callbackManager == null) {
			callbackManager = CallbackManager.Factory.create();
		}

		LoginManager.getInstance().logInWithReadPermissions(ctx,
				Arrays.asList("public_profile"));
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(final LoginResult loginResult) {
						LogUtil.d("sdk", "facebook login onSuccess");
						// Right after login the current profile may not be loaded yet; in that
						// case a ProfileTracker waits for the first profile change, continues with
						// that profile and then stops tracking.
						Profile user = Profile.getCurrentProfile();
						if (user == null) {
							profileTracker = new ProfileTracker() {// 用于获取用户信息

								@Override
								protected void onCurrentProfileChanged(
										Profile oldProfile, Profile currentProfile) {
									// On the "wegames" platform, token_for_business must be
									// fetched and stored in SP before login() runs; on other
									// platforms login() is called directly.
									if (ThirdParty.isPlatform(ctx,
											"wegames")) {
										getTokenForBusniessThenLogin(ctx, loginResult.getAccessToken(), currentProfile);
									} else {
										login(ctx, currentProfile);
									}
									profileTracker.stopTracking();
								}
							};
							profileTracker.startTracking();
						} else {
							if (ThirdParty.isPlatform(ctx,
									"wegames")) {
								getTokenForBusniessThenLogin(
										ctx,
										loginResult.getAccessToken(),
										user);
							} else {
								login(ctx, user);
							}
						}
					}

					@Override
					public void onCancel() {
						LogUtil.d("sdk", "Fabcebook login onCancel");
						// Tells a waiting me() caller that the login did not complete.
						answerMe(false);
					}

					@Override
					public void onError(FacebookException error) {
						LogUtil.d("sdk", "Fabcebook: " + error.toString());
						// Logs out any token that is left over, so the next attempt starts with no
						// session.
						if(AccessToken.getCurrentAccessToken()!=null){
							LoginManager.getInstance().logOut();
						}
						answerMe(false);
					}
				});
	}

	/**
	 * 专门用于绑定facebook使用，逻辑可能和正常的登陆逻辑有所出入
	 */
	public void doLoginAndBindAccount(final Activity ctx, 
			final XDBindFragment.BindAuthListerner bindAuthListerner) {
		LogUtil.d("sdk", "facebook doLoginAndBindAccount");

		if (callbackManager == null) {
			callbackManager = CallbackManager.Factory.create();
		}

		LoginManager.getInstance().logInWithReadPermissions(ctx,
				Arrays.asList("public_profile"));
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(final LoginResult loginResult) {
						LogUtil.d("sdk", "facebook login onSuccess");
						// Used only for binding: the Facebook id and token_for_business go to
						// bindAuthListerner and never pass through login(), so SP is not written
						// and islogin is ignored.
						final Profile user = Profile.getCurrentProfile();
						if (user == null) {
							profileTracker = new ProfileTracker() {// 用于获取用户信息

								@Override
								protected void onCurrentProfileChanged(
										Profile oldProfile, final Profile currentProfile) {
									getTokenForBusniess(ctx, 
											loginResult.getAccessToken(), new GetTokenForBusniessListener() {
										@Override
										public void onCompleted(String facebookTokenForBusiness) {
											// 请求绑定
											String facebookId = currentProfile.getId();
											bindAuthListerner.onSuccess(facebookId, facebookTokenForBusiness);
											profileTracker.stopTracking();
										}
									});
								}
							};
							profileTracker.startTracking();
						} else {
							getTokenForBusniess(
									ctx,
									loginResult.getAccessToken(),
									new GetTokenForBusniessListener() {
										@Override
										public void onCompleted(String facebookTokenForBusiness) {
											// 请求绑定
											String facebookId = user.getId();
											bindAuthListerner.onSuccess(facebookId, facebookTokenForBusiness);
										}
									});
						}
					}

					@Override
					public void onCancel() {
						// Cancel and error are only logged here; bindAuthListerner is called only
						// on success.
						LogUtil.d("sdk", "Fabcebook login onCancel");
					}

					@Override
					public void onError(FacebookException error) {
						LogUtil.d("sdk", "Fabcebook: " + error.toString());
						if(AccessToken.getCurrentAccessToken()!=null){
							LoginManager.getInstance().logOut();
						}
					}
				});
	}

	/**
	 * Asks Graph /me for token_for_business, saves it in SP, then calls login(). If the response
	 * object is null, lacks the field or fails to parse, login() is not reached and no answer is
	 * sent.
	 */
	private void getTokenForBusniessThenLogin(final Activity ctx,
			AccessToken token, final Profile user) {
		GraphRequest request = GraphRequest.newMeRequest(
				token,
				new GraphRequest.GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject object,
							GraphResponse response) {
						if (object != null) {
							if (object.has("token_for_business")) {
								try {
									String token_for_business = object
											.getString("token_for_business");
									// 保存起来
									SP.putString(ctx, Constants.FACEBOOK_TOKEN_FOR_BUSINESS, token_for_business);
									login(ctx, user);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}

					}
				});
		Bundle bundle = new Bundle();
		// Graph returns only the fields listed here; token_for_business is the only one read.
		bundle.putString("fields", "id,name,link,token_for_business");
		request.setParameters(bundle);
		request.executeAsync();
	}

	/**
	 * Same /me request as above, but hands the token to the listener instead of storing it; a null
	 * listener is tolerated.
	 */
	private void getTokenForBusniess(final Activity ctx, AccessToken token,
			final GetTokenForBusniessListener listener) {
		GraphRequest request = GraphRequest.newMeRequest(
				token,
				new GraphRequest.GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject object,
							GraphResponse response) {
						if (object != null) {
							if (object.has("token_for_business")) {
								try {
									String token_for_business = object
											.getString("token_for_business");
									if (listener != null) {
										listener.onCompleted(token_for_business);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						} 

					}
				});
		Bundle bundle = new Bundle();
		bundle.putString("fields", "id,name,link,token_for_business");
		request.setParameters(bundle);
		request.executeAsync();
	}

	/**
	 * Initializes the SDK if that has not happened yet, then shows the invite dialog only when
	 * AppInviteDialog.canShow() allows it; otherwise the call does nothing.
	 */
	public static void inviteWithTitle(Activity ctx, String appLinkUrl,
			String previewImageUrl) {

		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(ctx);
		}
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl(appLinkUrl)
					.setPreviewImageUrl(previewImageUrl).build();
			AppInviteDialog.show(ctx, content);
		}
	}

	/**
	 * Replaces callbackManager with a new one, so callbacks registered on the previous manager no
	 * longer receive results through onActivityResult.
	 */
	public void onCreate(Activity ctx) {
		FacebookSdk.sdkInitialize(ctx);
		callbackManager = CallbackManager.Factory.create();
	}

	/**
	 * Stores the id and name, resets access token, gender and age to empty/0, and answers me()
	 * before starting the passport call. For example, an id of "" answers false, but the sign-in
	 * or binding still runs.
	 */
	public void login(final Activity ctx, Profile user) {
		LogUtil.d(TAG, "facebook login() user:" + user.toString());
		String fbId = user.getId();
		LogUtil.d(TAG, "facebookid:" + user.getId());
		SP.putString(ctx, Constants.FACEBOOK_ID, fbId);
		SP.putString(ctx, Constants.ASSCESS_TOKEN, "");
		SP.putString(ctx, Constants.FB_NAME, user.getName());
		SP.putString(ctx, Constants.FB_GENDER, "");
		SP.putInt(ctx, Constants.FB_AGE, 0);
		answerMe(fbId.length() > 0);
		if (islogin) {
			LogUtil.d(TAG, "facebook login() islogin true");
			CometPassport.model().signWithFb(ctx, fbId, "");
		} else {
			LogUtil.d(TAG, "facebook login() islogin false");
			CometPassport.model().guestbindingwithFB(ctx);
		}
	}

	/**
	 * Returns whether callbackManager handled the result; returns false if no manager has been
	 * created yet.
	 */
	public boolean onActivityResult(Activity ctx, int requestCode,
			int resultCode, Intent data) {
		if (this.callbackManager != null) {
			return callbackManager.onActivityResult(requestCode, resultCode,
					data);
		} else {
			return false;
		}
	}

	/**
	 * The logger uses the app id saved in SP, defaulting to "" when none is stored; the same
	 * pattern is used by the event methods below.
	 */
	public void completedRegistration(Context ctx) {
		AppEventsLogger logger = AppEventsLogger.newLogger(ctx,
				SP.getString(ctx, Constants.FACKBOOK_APP_ID, ""), null);
		logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
	}

	public void trackAccount(Activity ctx, String svrId, Integer level) {
		AppEventsLogger logger = AppEventsLogger.newLogger(ctx,
				SP.getString(ctx, Constants.FACKBOOK_APP_ID, ""), null);
		// level is unboxed to the double valueToSum, so a null level throws here; svrId is not
		// sent.
		logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, level);
	}

	public void evtCompletedTutorial(Activity ctx) {
		AppEventsLogger logger = AppEventsLogger.newLogger(ctx,
				SP.getString(ctx, Constants.FACKBOOK_APP_ID, ""), null);
		// Logs the tutorial event with a valueToSum of 0.
		logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, 0);
	}

	public void evtUnlockedAchievement(Activity ctx, String description) {
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION,
				description);
		AppEventsLogger logger = AppEventsLogger.newLogger(ctx,
				SP.getString(ctx, Constants.FACKBOOK_APP_ID, ""), null);
		logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT,
				params);
	}

	/**
	 * Uses the default app id rather than the one in SP. charge is logged as given, so 6 with
	 * "USD" records 6 USD; Currency.getInstance throws IllegalArgumentException for a code that is
	 * not ISO 4217.
	 */
	public void onChargeSuccess(Context ctx, int charge, String currency) {
		AppEventsLogger logger = AppEventsLogger.newLogger(ctx);
		logger.logPurchase(
				BigDecimal.valueOf(charge),
				Currency.getInstance(currency));
	}

	/**
	 * Shares only if the Facebook app package is installed; otherwise it shows a toast and the
	 * delegate is not called.
	 */
	public void feedWithLink(Activity activity, String link,
			final SDKTxwyPassport.feedDelegete delegate) {
		if (Utils.isInstalled(activity,
				"com.facebook.katana")) {

			LogUtil.d("FacebookHelper", "Facebook share link");

			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(activity);
			}

			// Any Throwable thrown while building or showing the dialog is printed and swallowed,
			// and the delegate gets no answer in that case.
			try {
				LogUtil.d("FacebookHelper", "FacebookHelper-----feedWithLink---- ");

				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(link)).build();

				ShareDialog shareDialog = new ShareDialog(activity);

				if (callbackManager == null) {
					callbackManager = CallbackManager.Factory.create();
				}
				shareDialog.registerCallback(callbackManager,
						new FacebookCallback<Sharer.Result>() {
							public void onSuccess(Sharer.Result result) {
								delegate.txwyDidFeed("success");
								LogUtil.d("FacebookHelper", "FacebookHelper-----share onSuccess---- ");
							}

							public void onCancel() {
								LogUtil.d("FacebookHelper", "FacebookHelper-----share onCancel---- ");
								delegate.txwyDidFeed("cancel");
							}

							public void onError(FacebookException error) {
								if (error != null) {
									LogUtil.d("FacebookHelper",
											"FacebookHelper-----share onError---- message" + error.toString());
								} else {
									LogUtil.d("FacebookHelper",
											"FacebookHelper-----share onError---- ");
								}

								delegate.txwyDidFeed("error");
							}
						});
				// AUTOMATIC lets the SDK choose between native, web and feed presentation.
				shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		} else {
			LogUtil.d("FacebookHelper", "Facebook no installed");
			// The message string is looked up by name at runtime; if no "MSG_SHARED_ERROR" string
			// resource exists, getIdentifier returns 0 and getString throws
			// Resources.NotFoundException.
			String exitInfo = activity.getString(activity.getApplicationContext().getResources().getIdentifier("MSG_SHARED_ERROR", "string", activity.getPackageName()));
			XDHelper.showToast(activity, exitInfo);
		}
	}

	/**
	 * Same flow as feedWithLink, but shares a single photo built from the bitmap.
	 */
	public void feedWithImage(Activity activity, Bitmap bitmap,
			final SDKTxwyPassport.feedDelegete delegate) {
		if (Utils.isInstalled(activity, "com.facebook.katana")) {
			LogUtil.d("FacebookHelper", "Facebook share pic");
			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(activity);
			}

			try {
				LogUtil.d("FacebookHelper", "FacebookHelper-----feedWithImage---- ");
				SharePhoto sharePhoto = new SharePhoto.Builder()
						.setBitmap(bitmap).build();
				SharePhotoContent content = new SharePhotoContent.Builder()
						.addPhoto(sharePhoto).build();

				ShareDialog shareDialog = new ShareDialog(activity);

				if (callbackManager == null) {
					callbackManager = CallbackManager.Factory.create();
				}
				shareDialog.registerCallback(callbackManager,
						new FacebookCallback<Sharer.Result>() {
							public void onSuccess(Sharer.Result result) {
								delegate.txwyDidFeed("success");
								LogUtil.d("FacebookHelper", "FacebookHelper-----onSuccess-- ");
							}

							public void onCancel() {
								LogUtil.d("FacebookHelper", "FacebookHelper-----share onCancel---- ");
								delegate.txwyDidFeed("cancel");
							}

							public void onError(FacebookException error) {
								if (error != null) {
									LogUtil.d("FacebookHelper",
											"FacebookHelper-----share onError---- messgae: " + error.toString());
								} else {
									LogUtil.d("FacebookHelper",
											"FacebookHelper-----share onError---- ");
								}
								delegate.txwyDidFeed("error");
							}
						});
				shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		} else {
			LogUtil.d("FacebookHelper", "Facebook no installed");
			String exitInfo = activity.getString(activity.getApplicationContext().getResources().getIdentifier("MSG_SHARED_ERROR", "string", activity.getPackageName()));
			XDHelper.showToast(activity, exitInfo);
		}
	}

	private void shareDialog(Activity ctx, String picture, URL link,
			String caption) {
	}

	private void publishFeedDialog(Activity ctx, String picture, URL link,
			String caption) {
	}

	/**
	 * Switches to binding mode and runs the normal login. fblistener is answered through
	 * answerMe(): true once a non-empty id is stored, false on cancel or error.
	 */
	public void me(final Activity ctx, final FacebookInviteListener fblistener) {
		islogin = false;
		meListener = fblistener;
		doLogin(ctx);
	}

	/** Answers a waiting me() once its login has stored the Facebook id, or has failed. */
	private void answerMe(boolean success) {
		if (meListener != null) {
			FacebookInviteListener listener = meListener;
			// Cleared before the call, so a second answer, including one made from inside
			// onFinish, finds no listener and is ignored.
			meListener = null;
			listener.onFinish(success);
		}
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * Called only when the Graph response carries token_for_business.
	 */
	public interface GetTokenForBusniessListener {
		public void onCompleted(String token_for_business);
	}
}
