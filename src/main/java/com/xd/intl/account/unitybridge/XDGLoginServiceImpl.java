/*
 * Forwards account requests from a bridge caller to XDGAccount and XDLoginTokenManager, and turns
 * each answer into a JSON string handed to BridgeCallback.onResult. Login type names arrive as
 * strings and are resolved to LoginEntryType through LoginEntriesHelper before any account call.
 * Most results come back asynchronously through account-layer callbacks; getFacebookToken and
 * isTokenActiveWithType answer synchronously on the calling thread. When a method takes a type
 * name and that name is empty, no account call is made and the bridge callback is never invoked.
 */
package com.xd.intl.account.unitybridge;

import android.text.TextUtils;
import android.util.Log;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.impl.TDSGlobalAccountComponent;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.account.utils.XDLoginTokenManager;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.bridge.BridgeUtil;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields besides TAG, so calls share no state through this class.
 */
public class XDGLoginServiceImpl implements XDGLoginService {
    private static final String TAG = "XDGLoginService";

    /**
     * Takes a comma-separated list of entry names, builds a LoginEntriesConfig from the ones that
     * resolve, then starts login; the user or the error is shaped by
     * BridgeUtil.constructorUserForBridge before reaching tempCallback.
     */
    @Override
    public void login(String loginConfigName, final BridgeCallback tempCallback) {
        Log.i(TAG, "login");
        // The raw config string is logged only when EnvHelper reports debuggable logging.
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loginConfigName = " + loginConfigName);
        }
        String[] loginTypeArray;
        if (!TextUtils.isEmpty(loginConfigName)) {
            // Each piece is trimmed before lookup, so "x, y" is looked up as "x" and "y".
            loginTypeArray = loginConfigName.split(",");
            if (loginTypeArray.length > 0) {
                LoginEntriesConfig.Builder builder = new LoginEntriesConfig.Builder();
                LoginEntryType loginEntryType;
                for (String s : loginTypeArray) {
                    loginEntryType = null;
                    // getLoginEntryTypeByName throws IllegalArgumentException for an unknown name.
                    // The exception is caught and logged here, so one bad name is skipped instead
                    // of aborting the whole list.
                    try {
                        loginEntryType = LoginEntriesHelper.getLoginEntryTypeByName(s.trim());
                    } catch (Exception e) {
                        XDLogger.w("login name: " + s + " can't parse to LoginEntryType");
                    }
                    if (loginEntryType != null) {
                        builder.addLoginEntry(loginEntryType);
                    }
                }
                // If no name resolved, the config is built with no entries and login is still
                // called with it.
                XDGAccount.login(builder.build(), new Callback<XDGUser>() {
                    @Override
                    public void onCallback(XDGUser result, XDGError exception) {
                        tempCallback.onResult(BridgeUtil.constructorUserForBridge(result, exception));
                    }
                });
            }
        }
    }

    /**
     * getLoginTypeForLogin throws for an unknown name, and nothing here catches it, so the
     * exception reaches the caller and no callback fires.
     */
    @Override
    public void loginByType(String typeName, final BridgeCallback tempCallback) {
        if (!TextUtils.isEmpty(typeName)) {
            XDGAccount.loginByType(LoginEntriesHelper.getLoginTypeForLogin(typeName), new Callback<XDGUser>() {
                @Override
                public void onCallback(XDGUser result, XDGError exception) {
                    tempCallback.onResult(BridgeUtil.constructorUserForBridge(result, exception));
                }
            });
        }
    }

    /**
     * A new listener goes to XDGAccount on every call. Each status change is sent as {"code": int,
     * "message": string}.
     */
    @Override
    public void addUserStatusChangeCallback(final BridgeCallback tempCallback) {
        Log.i(TAG, "addUserStatusChangeCallback");
        XDGAccount.addUserStatusChangeCallback(new XDGUserStatusChangeCallback() {
            @Override
            public void userStatusChange(int code, String message) {
                Map<String,Object> map = new HashMap<String, Object>();
                map.put("code", code);
                map.put("message",message);
                tempCallback.onResult(BridgeJsonHelper.object2JsonString(map));
            }
        });
    }

    @Override
    public void getUser(final BridgeCallback tempCallback) {
        Log.i(TAG, "getUser");
        XDGAccount.getUser(new Callback<XDGUser>() {
            @Override
            public void onCallback(XDGUser result, XDGError exception) {
                tempCallback.onResult(BridgeUtil.constructorUserForBridge(result, exception));
            }
        });
    }

    @Override
    public void showUserCenter() {
        Log.i(TAG, "showUserCenter");
        XDGAccount.openUserCenter();
    }

    @Override
    public void logout() {
        Log.i(TAG, "logout");
        XDGAccount.logout();
    }

    /**
     * connectTDSServer is subscribed on the io scheduler and observed on the Android main thread,
     * so both listener methods run on the main thread.
     */
    @Override
    public void syncTDSAccount(final BridgeCallback tempCallback) {
        TDSGlobalAccountComponent.INSTANCE.connectTDSServer().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<TapSessionToken>(new OnNetReqResultListener<TapSessionToken>() {
                    @Override
                    public void onSuccess(TapSessionToken obj) {
                        // A null result or an empty sessionToken counts as a failure. The reply
                        // then has the same {"error": {success, code, errorMsg}} shape as
                        // onFailure, so the caller needs only one error path.
                        if (obj == null || TextUtils.isEmpty(obj.sessionToken)) {
                            Map<String, Object> error = new HashMap<>(3);
                            error.put("success", false);
                            error.put("code", -1);
                            error.put("errorMsg", "fetch tap session token result is empty: obj=" + (obj == null ? "null" : (", v=" + obj.sessionToken)));
                            Map<String, Object> result = new HashMap<>(1);
                            result.put("error", error);
                            tempCallback.onResult(BridgeJsonHelper.object2JsonString(result));
                        } else {
                            Map<String, Object> result = new HashMap<>(1);
                            // On success the reply is only {"sessionToken": value}, with no
                            // success flag.
                            result.put("sessionToken", obj.sessionToken);
                            tempCallback.onResult(BridgeJsonHelper.object2JsonString(result));
                        }
                    }

                    @Override
                    public void onFailure(int code, XDGError exception) {
                        Map<String, Object> error = new HashMap<>(3);
                        error.put("success", false);
                        // The code is always -1, whatever code onFailure received. The message
                        // joins the exception message with its detail debug text.
                        error.put("code", -1);
                        error.put("errorMsg", "fetch tap session token result error: " + exception.getMessage() + ", detail: " + exception.getDetailDebugMsg());
                        Map<String, Object> result = new HashMap<>(1);
                        result.put("error", error);
                        tempCallback.onResult(BridgeJsonHelper.object2JsonString(result));
                    }
                }));

    }

    @Override
    public void accountCancellation() {
        XDGAccount.accountCancellation();
    }

    /**
     * The bind result is always sent as {"success": bool}. An "error" object with code and
     * errorMsg is added only when the bind failed and an XDGError was supplied.
     */
    @Override
    public void bindByType(String typeName, final BridgeCallback callback) {
       if (!TextUtils.isEmpty(typeName)) {
           XDGAccount.bindByType(LoginEntriesHelper.getLoginTypeForLogin(typeName), new XDGBindResultCallback() {
               @Override
               public void onBindResult(boolean success, XDGError error) {
                   Map<String, Object> result = new HashMap<>();
                   result.put("success", success);
                   // A failure that comes with a null error yields just {"success": false}.
                   if (!success && error != null) {
                       Map<String, Object> error_map = new HashMap<>(2);
                       error_map.put("code", error.getCode());
                       error_map.put("errorMsg", error.getDetailDebugMsg());
                       result.put("error", error_map);
                   }
                   callback.onResult(BridgeJsonHelper.object2JsonString(result));
               }
           });
       }
    }

    @Override
    public void updateThirdPlatformTokenWithCallback(final BridgeCallback callback) {
        // The reply uses the same shape as bindByType: a success flag, plus an error object on
        // failure when an XDGError is present.
        XDLoginTokenManager.updateThirdPlatformTokenWithCallback(new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result, XDGError error) {
                Map<String, Object> result_map = new HashMap<>();
                result_map.put("success", result);
                if (!result && error != null) {
                    Map<String, Object> error_map = new HashMap<>(2);
                    error_map.put("code", error.getCode());
                    error_map.put("errorMsg", error.getDetailDebugMsg());
                    result_map.put("error", error_map);
                }
                callback.onResult(BridgeJsonHelper.object2JsonString(result_map));
            }
        });
    }

    @Override
    public void getFacebookToken(BridgeCallback callback) {
        // Returns synchronously. A non-null token map is serialized as it is; null produces an
        // error whose code is the string "-1", not a number.
        Map<String, String> tokenResult = XDLoginTokenManager.getFBTokenValueMap();
        if (tokenResult != null) {
            callback.onResult(BridgeJsonHelper.object2JsonString(tokenResult));
        } else {
            Map<String, Object> error = new HashMap<>(2);
            error.put("code", "-1");
            error.put("errorMsg", "error get facebook token.");
            Map<String, Object> result = Collections.singletonMap("error", error);
            callback.onResult(BridgeJsonHelper.object2JsonString(result));
        }
    }

    @Override
    public void isTokenActiveWithType(String typeName,final BridgeCallback callback) {
        if (!TextUtils.isEmpty(typeName)) {
            // Checked synchronously. The reply is {"success": bool}, where false means the token
            // is not active, not that the check failed.
            boolean result = XDLoginTokenManager.isTokenActiveWithType(LoginEntriesHelper.getLoginTypeForLogin(typeName));
            Map<String, Object> resultmap = Collections.singletonMap("success", result);
            callback.onResult(BridgeJsonHelper.object2JsonString(resultmap));
        }
    }
}
