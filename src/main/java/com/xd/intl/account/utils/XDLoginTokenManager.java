/*
 * Refreshes the Facebook access token at most once every 24 hours, then copies a changed token
 * into the "facebook" auth data of the signed-in TDS user. updateThirdPlatformToken first checks
 * that the TDSUser class loads, that a current XD user exists, and that the stored timestamp is
 * more than a day old. It then calls updateThirdPlatformTokenWithCallback, and that callback saves
 * the timestamp. After a successful refresh, for a user with a bound Facebook account and a
 * Facebook config, it runs syncTDSUserData. syncTDSUserData fetches the user from the server and
 * compares its stored uid and token with getFBTokenValueMap before re-associating.
 * isTokenActiveWithType is a separate check for each login type and is not part of this path.
 */
package com.xd.intl.account.utils;

import android.text.TextUtils;

import com.facebook.FacebookException;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.lc.LCObject;
import com.tapsdk.lc.LCUser;
import com.taptap.sdk.AccessToken;
import com.tds.common.isc.IscServiceManager;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 *  这里会触发静默刷新登录token的操作.
 *    </p>
 */
public class XDLoginTokenManager {

    /**
     * 更新第三方平台的Token
     * <p> 登录成功后,会每隔24小时进行一次第三方登录 token更新(刷新)
     */
    public static void updateThirdPlatformToken() {
        // If the TDS bootstrap classes cannot be loaded, the Throwable is caught and nothing is
        // refreshed, so hosts without that library skip the whole path.
        try {
            //检查TDSUser是否存在，如果不存在则跳过
            Class.forName(TDSUser.class.getName());
        } catch (Throwable e) {
            XDLogger.w(e.getMessage());
            return;
        }
        final XDGUser currentXdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (null == currentXdgUser) {
            return;
        }
        // A stored value of 0 means no refresh time has been saved yet. The first call only
        // records the current time, so the first real refresh waits a full day.
        long lastTime = LocalCacheManager.getLastUpdateTokenTime();
        final long currentTime = System.currentTimeMillis();
        if (lastTime == 0) {
            LocalCacheManager.setUpdateTokenTime(currentTime);
            return;
        } else {
            //刷新时间在1天,进行下一步操作
            long oneDayGapTime = 24 * 60 * 60 * 1000;
            if ((currentTime - lastTime) <= oneDayGapTime) {
                //时间差小于24小时,直接返回
                return;
            }
        }
        // The callback runs only if updateThirdPlatformTokenWithCallback invokes it. With no
        // active Facebook token it is not called, so no timestamp is saved and the next call
        // checks again.
        updateThirdPlatformTokenWithCallback(new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean data, XDGError error) {
                //策略:不管token是否刷新成功,数据是否返回，直接将时间戳保存本地
                LocalCacheManager.setUpdateTokenTime(currentTime);
                if (!data || error != null) {
                    //token异常直接返回,不更新数据token
                    return;
                }
                XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
                if (xdConfig == null) {
                    return;
                }
                final List<String> loginTypeList =  currentXdgUser != null ? currentXdgUser.getBoundAccounts() : null;
                if (loginTypeList != null && !loginTypeList.isEmpty()) {
                    for (String loginType : loginTypeList) {
                        // TapTap entries are skipped on purpose. Only a Facebook entry leads to a
                        // sync, and a second Facebook entry in the list would start a second sync.
                        if (LoginEntryType.TAP_TAP.getName().equalsIgnoreCase(loginType)) {
                            //TDS+的Token
                            //不需要自动更新
                        } else if (LoginEntryType.FACEBOOK.getName().equalsIgnoreCase(loginType)) {
                            //确保Facebook配置的正确性
                            if (xdConfig.facebookConfig != null) {
                                syncTDSUserData();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * 检查Token的状态
     *
     * @param loginType 当前登录类型
     * @return true:表示token是有效的
     */
    public static boolean isTokenActiveWithType(LoginEntryType loginType) {
        // Each branch catches any Throwable, for example from a platform SDK that is not present,
        // and falls through to the final return. A failed check therefore reads as an active
        // token.
        if (loginType == LoginEntryType.TAP_TAP) {
            try {
                //检查taptap 是否有access_token
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                return accessToken != null && !TextUtils.isEmpty(accessToken.access_token);
            } catch (Throwable e) {
                XDLogger.e("check TapTap token active error:" + e.getMessage());
            }
        } else if (loginType == LoginEntryType.FACEBOOK) {
            try {
                return com.facebook.AccessToken.isCurrentAccessTokenActive();
            } catch (Throwable e) {
                XDLogger.e("check facebook token active error:" + e.getMessage());
            }
        } else if (loginType == LoginEntryType.TWITTER) {
            try {
                // The result is cast and unboxed from a cross-module service call. A null result
                // throws on unboxing, is caught, and also ends in true.
                return (Boolean) IscServiceManager.service("XDThirdLogin").method("isTwitterTokenActive").call();
            } catch (Throwable e) {
                XDLogger.e("check Twitter token active error:" + e.getMessage());
            }
        }
        // Login types without a branch, and every failed check, end here and count as active.
        XDLogger.w(loginType.getName() + " type is unsupported to check currently on Native SDK, default is true");
        return true;
    }


    /**
     * Calls the callback at most once: asynchronously from one of the Facebook refresh callbacks,
     * or synchronously from the catch block. If the current token is not active, neither happens.
     */
    public static void updateThirdPlatformTokenWithCallback(final Callback<Boolean> callback) {
        try {
            XDLogger.i("updateThirdPlatformToken check facebook token.");
            //1.Facebook
            if (com.facebook.AccessToken.isCurrentAccessTokenActive()) {
                XDLogger.i("updateThirdPlatformToken start refresh facebook token.");
                com.facebook.AccessToken.refreshCurrentAccessTokenAsync(new com.facebook.AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(com.facebook.AccessToken accessToken) {
                        XDLogger.i("refresh Facebook accessToken OnTokenRefreshed.");
                        if (callback != null) {
                            callback.onCallback(true, null);
                        }
                    }
                    @Override
                    public void OnTokenRefreshFailed(FacebookException exception) {
                        // Builds the message without dereferencing a null exception, so the
                        // callback always receives a non-null error text.
                        String msg = ("refresh Facebook accessToken error, " + ((exception == null) ? "exception is null" : exception.getMessage()));
                        XDLogger.e(msg);
                        if (callback != null) {
                            callback.onCallback(false, new XDGError(-1, msg, msg));
                        }
                    }
                });
            }
        } catch (Throwable e) {
            XDLogger.w("refreshFBToken error: " + e.getMessage());
            if (callback != null) {
                callback.onCallback(false, new XDGError(-1, "refreshFBToken error: " + e.getMessage(), e.getMessage()));
            }
        }
    }

    /**
     * Returns quietly when no TDS user is signed in. The fetch runs on the io scheduler and its
     * result is handled on the main thread. A fetch error is only logged.
     */
    private static void syncTDSUserData() {
        try {
            TDSUser user = TDSUser.getCurrentUser();
            if (user == null) {
                return;
            }
            user.fetchInBackground().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LCObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(LCObject lcObject) {
                            if (lcObject instanceof TDSUser) {
                                TDSUser tdsUser = (TDSUser) lcObject;
                                // The server record stores third-party logins under "authData".
                                // Each platform has its own map there, and only the "facebook" map
                                // is read.
                                Object authData = tdsUser.getServerData().get("authData");
                                if (authData instanceof Map) {
                                    Object facebook = ((Map) authData).get("facebook");
                                    if (facebook instanceof Map) {
                                        try {
                                            Map<String, Object> facebookMap = (Map<String, Object>) facebook;
                                            // A value that is not a String throws
                                            // ClassCastException here. The catch below only logs
                                            // it, and the server data stays unchanged.
                                            String oldToken = (String) facebookMap.get("access_token");
                                            String oldUid = (String) facebookMap.get("uid");
                                            Map<String, String> fbTokenValueMap = getFBTokenValueMap();
                                            // Null means no current Facebook token or a failed
                                            // read; empty means the token and user id were both
                                            // blank. Both cases leave the server data untouched.
                                            if (fbTokenValueMap == null || fbTokenValueMap.isEmpty()) {
                                                return;
                                            }
                                            String newUid = fbTokenValueMap.get("userID");
                                            String newToken = fbTokenValueMap.get("access_token");
                                            // Updates only when the device token belongs to the
                                            // same Facebook user and the token text differs.
                                            // Example: server uid "A" with token "t1" and device
                                            // uid "A" with token "t2" triggers an update. Device
                                            // uid "B" does nothing. TextUtils.equals treats two
                                            // nulls as equal.
                                            if (TextUtils.equals(newUid, oldUid) && !TextUtils.equals(oldToken, newToken)) {
                                                //更新token
                                                facebookMap.put("access_token", newToken);
                                                // The fetched map is changed in place, so the new
                                                // token goes with the existing fields. The result is
                                                // only logged, and the log of the returned user is
                                                // printed only when debug logging is on.
                                                tdsUser.associateWithAuthData(facebookMap, "facebook")
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new Observer<LCUser>() {
                                                            @Override
                                                            public void onSubscribe(Disposable d) {

                                                            }

                                                            @Override
                                                            public void onNext(LCUser lcUser) {
                                                                if (EnvHelper.isLogDebuggable()) {
                                                                    XDLogger.i("saveInBackground accept: " + lcUser.toString());
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(Throwable throwable) {
                                                                XDLogger.e("saveInBackground error: " + throwable.getMessage());
                                                            }

                                                            @Override
                                                            public void onComplete() {

                                                            }
                                                        });
                                            }
                                        } catch (Exception e) {
                                            XDLogger.w("syncTDSUserData error: " + e.getMessage());
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            XDLogger.e("fetchInBackground error: " + throwable.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Throwable e) {
            XDLogger.e("syncTDSUserData error: " + e.getMessage());
        }
    }



    /**
     * Returns null when there is no current Facebook token or reading it throws. Otherwise it
     * returns a map with "access_token" and "userID", and each is included only when it is
     * non-empty. The map can therefore be empty or partial.
     */
    public static Map<String, String> getFBTokenValueMap() {
        Map<String, String> result = null;
        try {
            com.facebook.AccessToken currentAccessToken = com.facebook.AccessToken.getCurrentAccessToken();
            if (currentAccessToken != null) {
                result = new HashMap<>();
                String accessToken = currentAccessToken.getToken();
                if (!TextUtils.isEmpty(accessToken)) {
                    result.put("access_token", accessToken);
                }
                String uid = currentAccessToken.getUserId();
                if (!TextUtils.isEmpty(uid)) {
                    result.put("userID", uid);
                }
            }
        } catch (Throwable e) {
            XDLogger.w("getFBToken error: " + e.getMessage());
        }
        return result;
    }
}
