/*
 * Implements the login bridge service by forwarding each call to TDSGlobalSDK. getUser,
 * loginByType and login all reply through constructorUserForBridge, which turns the SDK's user and
 * error into one JSON string. The status-change listener instead replies with its own code and
 * message JSON. showUserCenter and logout send nothing back to the bridge.
 */
package com.tds.xdg.core.bridge;

import android.util.Log;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.TDSGlobalUserStatusChangeCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 登录模块Bridge服务实现
 **/
public class TDSGlobalLoginServiceImpl implements TDSGlobalLoginService {

    private static final String TAG = TDSGlobalLoginService.class.getSimpleName();

    @Override
    public void getUser(final BridgeCallback callback) {
        Log.i(TAG, "getUser");
        TDSGlobalSDK.getUser(new Callback<TDSGlobalUser>() {
            @Override
            public void onCallback(TDSGlobalUser tdsGlobalUser, TDSGlobalError e) {
                callback.onResult(constructorUserForBridge(tdsGlobalUser, e));
            }
        });
    }

    @Override
    public void loginByType(int type, final BridgeCallback callback) {
        TDSGlobalSDK.loginByType(type, new Callback<TDSGlobalUser>() {
            @Override
            public void onCallback(TDSGlobalUser tdsGlobalUser, TDSGlobalError e) {
                callback.onResult(constructorUserForBridge(tdsGlobalUser, e));
            }
        });
    }

    @Override
    public void login(final BridgeCallback callback) {
        Log.i(TAG, "login");
        TDSGlobalSDK.login(new Callback<TDSGlobalUser>() {
            @Override
            public void onCallback(TDSGlobalUser tdsGlobalUser, TDSGlobalError e) {
                callback.onResult(constructorUserForBridge(tdsGlobalUser, e));
            }
        });
    }


    /**
     * Each call hands the SDK a new listener. That listener calls the same BridgeCallback every
     * time the SDK reports a status change, so this callback can fire many times, for example
     * {"code":1,"message":"..."} per change.
     */
    @Override
    public void addUserStatusChangeCallback(final BridgeCallback callback) {
        Log.i(TAG, "addUserStatusChangeCallback");
        TDSGlobalSDK.addUserStatusChangeCallback(new TDSGlobalUserStatusChangeCallback() {
            @Override
            public void userStatusChange(int code, String message) {
                Map<String, Object> result = new HashMap<>();
                result.put("code", code);
                result.put("message", message);
                callback.onResult(BridgeJsonHelper.object2JsonString(result));
            }
        });
    }

    @Override
    public void showUserCenter() {
        Log.i(TAG, "showUserCenter");
        TDSGlobalSDK.openUserCenter();
    }

    @Override
    public void logout() {
        Log.i(TAG, "logout");
        TDSGlobalSDK.logout();
    }

    /**
     * Either part may be absent, and both may appear together. A non-null user adds a user object,
     * a non-null error adds an error object with code and error_msg, and with neither the result
     * is {}.
     */
    private String constructorUserForBridge(TDSGlobalUser tdsGlobalUser, TDSGlobalError error) {
        // The capacities are sizing hints only; the maps grow if more entries are added.
        Map<String, Object> data = new HashMap<>(2);
        if (tdsGlobalUser != null) {
            Map<String, Object> user = new HashMap<>(4);
            user.put("userId", tdsGlobalUser.getId());
            user.put("sub", tdsGlobalUser.getSub());
            user.put("name", tdsGlobalUser.getName());
            user.put("loginType", tdsGlobalUser.getLoginType());
            // A null bound-account list becomes an empty list, so boundAccounts is always a JSON
            // array.
            user.put("boundAccounts", tdsGlobalUser.getBoundAccounts() == null ?
                    new ArrayList<>() : tdsGlobalUser.getBoundAccounts());
            // getAccessToken is called for every token field without a null check. A non-null user
            // must therefore carry an access token, or this throws a NullPointerException.
            Map<String, Object> token = new HashMap<>(5);
            token.put("kid", tdsGlobalUser.getAccessToken().getKid());
            token.put("accessToken", tdsGlobalUser.getAccessToken().getAccessToken());
            token.put("tokenType", tdsGlobalUser.getAccessToken().getTokenType());
            token.put("macKey", tdsGlobalUser.getAccessToken().getMacKey());
            token.put("macAlgorithm", tdsGlobalUser.getAccessToken().getMacAlgorithm());
            user.put("token", token);
            data.put("user", user);
        }
        if (error != null) {
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("code", error.getCode());
            errorMap.put("error_msg", error.getMessage());
            data.put("error", errorMap);
        }
        return BridgeJsonHelper.object2JsonString(data);
    }

}
