/*
 * Supplies the Kakao SDK with its configuration: sessions use only KAKAO_STORY auth, the
 * application context comes from the activity given to the constructor, and push setup gets a
 * device UUID plus a token-register callback that only logs. getDeviceUUID computes the UUID once
 * and stores it in the current session's app cache under PROPERTY_DEVICE_ID, so later calls that
 * read that cache return the same string.
 */
package com.soldevel.passport.xdsdk.share.kakao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.IPushConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.util.helper.SharedPreferencesCache;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class KakaoSDKAdapter extends KakaoAdapter {

	private static final String TAG = "KakaoSDKAdapter";

	/**
	 * Only used to reach the application context, which is read from it on each
	 * getApplicationContext call.
	 */
	private Activity activity;

	public KakaoSDKAdapter(Activity activity){
		this.activity = activity;
	}

	@Override
	public ISessionConfig getSessionConfig() {
		return new ISessionConfig() {

			@Override
			public AuthType[] getAuthTypes() {
				// KAKAO_STORY is the single type, matching the type KakaoHelper passes to
				// session.open.
				return new AuthType[]{AuthType.KAKAO_STORY};
			}

			@Override
			public boolean isUsingWebviewTimer() {
				return false;
			}

			@Override
			public boolean isSecureMode() {
				return false;
			}

			@Override
			public ApprovalType getApprovalType() {
				return ApprovalType.INDIVIDUAL;
			}

			@Override
			public boolean isSaveFormData() {
				return true;
			}
		};
	}

	@Override
	public IApplicationConfig getApplicationConfig() {
		return new IApplicationConfig() {
			@Override
			public Context getApplicationContext() {
				return activity.getApplicationContext();
			}
		};
	}

	@Override
	public IPushConfig getPushConfig() {
		return new IPushConfig() {
			// Returns the cached device UUID, deriving and caching one on first use
			public String getDeviceUUID() {
				SharedPreferencesCache cache = Session.getCurrentSession().getAppCache();
				String cached = cache.getString(PROPERTY_DEVICE_ID);
				// Once a value has been saved below, every later call returns here without reading
				// any device identifier.
				if (cached != null) {
					return cached;
				}

				Context ctx = getApplicationConfig().getApplicationContext();
				String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
				UUID uuid;
				try {
					// Android ID is used unless it is null or equals this literal value. In that case the
					// telephony device id is used instead, and a random UUID if that is null. Only
					// the random path changes between installs; the caching below keeps it fixed
					// afterwards.
					if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
						// nameUUIDFromBytes builds a name-based (MD5) UUID, so the same id bytes
						// always give the same UUID.
						uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
					} else {
						final String deviceId = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
						uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
					}
				} catch (UnsupportedEncodingException e) {
					// Every Java platform must support UTF-8, so this checked exception is only
					// rethrown unchecked.
					throw new RuntimeException(e);
				}

				Bundle bundle = new Bundle();
				// Saved under the same key that is read above, so the stored string and the
				// returned string match.
				bundle.putString(PROPERTY_DEVICE_ID, uuid.toString());
				cache.save(bundle);

				return uuid.toString();
			}

			@Override
			public ApiResponseCallback<Integer> getTokenRegisterCallback() {
				return new ApiResponseCallback<Integer>() {
					@Override
					public void onFailure(ErrorResult errorResult) {
						LogUtil.e("KakaoSDKAdapter", "getTokenRegisterCallback---onFailure--- " + errorResult.toString());
					}

					@Override
					public void onSessionClosed(ErrorResult errorResult) {
						LogUtil.e("KakaoSDKAdapter", "getTokenRegisterCallback---onSessionClosed--- " + errorResult.toString());
					}

					@Override
					public void onNotSignedUp() {
						LogUtil.e("KakaoSDKAdapter", "getTokenRegisterCallback---onNotSignedUp--- ");
					}

					@Override
					public void onSuccess(Integer result) {
						LogUtil.d("KakaoSDKAdapter", "getTokenRegisterCallback---onSuccess---" + result.toString());
					}
				};
			}
		};
	}

	/**
	 * The cache key shared by the read and the save in getDeviceUUID.
	 */
	protected static final String PROPERTY_DEVICE_ID = "device_id";
}
