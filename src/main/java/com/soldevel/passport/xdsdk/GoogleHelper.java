/*
 * Runs Google sign-in for passport login and account binding on the wegames platform, and hands
 * every call to GoogleHelperOld on any other platform. Both flows start the same sign-in intent
 * with a different request code. onActivityResult reads the account, then either caches the email
 * and re-enters getUsername to sign in through CometPassport, or passes email and id to the bind
 * listener kept in a static field. The email cache and the API client are static, so they outlive
 * the activity until signOut.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.soldevel.passport.xdsdk.fragment.XDBindFragment;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

public class GoogleHelper {
	/**
	 * Same values as Activity.RESULT_OK and RESULT_CANCELED; the two request codes tell the login
	 * and bind flows apart in onActivityResult.
	 */
	private static final int RESULT_OK = -1;
	private static final int RESULT_CANCELED = 0;
	private static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
	private static final int REQUEST_CODE_BIND_ACCOUNT = 1002;

	public static String mEmail;
	static final String TAG = "GOOGLE_HELPER";
	private static GoogleApiClient mGoogleApiClient = null;
	/**
	 * Set by bindGoogle and kept after use, so the last listener set receives every later bind
	 * result.
	 */
	static XDBindFragment.BindAuthListerner bindAuthListerner;

	/**
	 * Opens the account picker while no email is cached; once onActivityResult has cached one, the
	 * same call signs in with it directly.
	 */
	public static void getUsername(Activity act) {
		if(!ThirdParty.isPlatform(act, "wegames")){
			GoogleHelperOld.getUsername(act);
			return;
		}
		
		try {
			if (mEmail == null) {
				LogUtil.d(TAG, "getUsername");
				signIn(act, REQUEST_CODE_PICK_ACCOUNT);
			} else {
				LogUtil.d(TAG, "signWithGoogle");
				CometPassport.model().signWithGoogle(act, mEmail);// 自动登陆或直接登陆
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void bindGoogle(Activity mAct, XDBindFragment.BindAuthListerner listerner) {
		bindAuthListerner = listerner;
		signIn(mAct, REQUEST_CODE_BIND_ACCOUNT);
	}

	public static void geteEmail(Activity act) {
		LogUtil.d(TAG, "oh! My God! 居然调用一个empty method~~");
	}

	public static void onActivityResult(Activity mAct, int requestCode,
			int resultCode, Intent data) {
		
		if(!ThirdParty.isPlatform(mAct, "wegames")){
			GoogleHelperOld.onActivityResult(mAct, requestCode, resultCode, data);
			return;
		}

		LogUtil.d("requestCode", requestCode + "-");
		String personEmail="";
		String personId="";
		// The intent is parsed before the request code is checked; if sign-in failed or returned
		// no account, email and id stay empty strings and are passed on as such.
		GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
		if (result != null) {
			if (result.isSuccess()) {
				Log.d(TAG, "GoogleSignInResult:" + result.isSuccess());
				GoogleSignInAccount acct = result.getSignInAccount();
				if (acct != null) {
					personEmail = acct.getEmail();
					personId = acct.getId();
					SP.putString(mAct, Constants.GOOGLE_OPENID,personId);
					LogUtil.d(TAG, "GoogleHelper--------personId:"+personId);
					LogUtil.d(TAG, "GoogleHelper--------personEmail:"+personEmail);
				} else {
					LogUtil.d(TAG, "GoogleHelper-----GoogleSignInAccount is null !!");
				}
				
			}
		}

		if (requestCode == REQUEST_CODE_BIND_ACCOUNT) {
			if (resultCode == RESULT_OK) {
				if (bindAuthListerner != null) {
					// The bind listener gets the email first and the id second, whereas the
					// Facebook binding passes the id and then the business token.
					bindAuthListerner.onSuccess(personEmail, personId);
				}
			}
		}

		if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
			if (resultCode == RESULT_OK) {
				// An empty email still makes mEmail non-null, so the getUsername call below goes
				// straight to signWithGoogle with an empty string rather than opening the picker
				// again.
				mEmail = personEmail;
				if (!TextUtils.isEmpty(mEmail)) {
					SP.putString(mAct, Constants.EMAIL, mEmail);
				}
				getUsername(mAct);// 重新调用一次获取username
			}
		}
	}

	private static void signIn(Activity mAct,int requestcode) {
		LogUtil.d(TAG, "GooglHelper-->signIn");
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail().requestId().build();
		FragmentActivity mFragmentActivity = null;
		if (mAct instanceof FragmentActivity) {
			mFragmentActivity = (FragmentActivity) mAct;
		}
		// A connected client is reused; otherwise a new one is built with the email and id options
		// above.
		if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
			// The passport's screens are support-library activities: sign-in gets them as its context, and manages only an androidx one.
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mAct).addApi(Auth.GOOGLE_SIGN_IN_API, gso);
			if (mFragmentActivity != null) builder
					.enableAutoManage(mFragmentActivity, new GoogleApiClient.OnConnectionFailedListener() {
						@Override
						public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
							LogUtil.d(TAG, "--onConnectionFailed :" + connectionResult.toString());
						}
					});
			mGoogleApiClient = builder.build();
		}
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		mAct.startActivityForResult(signInIntent, requestcode);
	}

	/**
	 * Clears only the cached email, so the next getUsername opens the account picker again; the
	 * API client and the values in SP are kept.
	 */
	public static void signOut() {
		mEmail = null;
	}


}
