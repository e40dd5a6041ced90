/*
 * Declares the login bridge service, exposing user lookup, login, a status-change listener, the
 * user center and logout under their @BridgeMethod names. The user center is called as userCenter,
 * while the Java method is showUserCenter.
 */
package com.tds.xdg.core.bridge;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

/**
 * @Description 登录模块Bridge服务
 **/
@BridgeService("TDSGlobalLoginService")
public interface TDSGlobalLoginService extends IBridgeService {

    @BridgeMethod("getUser")
    void getUser(BridgeCallback callback);

    /**
     * The login type arrives under the key loginByType.
     */
    @BridgeMethod("loginByType")
    void loginByType(@BridgeParam("loginByType") int type,
                     BridgeCallback callback);

    @BridgeMethod("login")
    void login(BridgeCallback callback);

    @BridgeMethod("addUserStatusChangeCallback")
    void addUserStatusChangeCallback(BridgeCallback callback);

    @BridgeMethod("userCenter")
    void showUserCenter();

    @BridgeMethod("logout")
    void logout();
}
