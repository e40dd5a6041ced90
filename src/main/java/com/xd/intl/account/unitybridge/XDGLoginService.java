/*
 * Bridge interface that Unity calls. The @BridgeService, @BridgeMethod and @BridgeParam strings,
 * not the Java names, are what a call must match, so renaming a Java method keeps the bridge
 * working but changing a string does not.
 */
package com.xd.intl.account.unitybridge;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

/**
 * The account calls Unity makes over the bridge. Results come back through the BridgeCallback as
 * JSON strings.
 */
@BridgeService("XDGLoginService")
public interface XDGLoginService extends IBridgeService {

    /**
     * loginConfigName lists the entries to offer, comma separated, e.g. "GUEST,TAPTAP".
     */
    @BridgeMethod("login")
    void login(@BridgeParam("loginConfigName") String loginConfigName, BridgeCallback tempCallback);

    /**
     * typeName is a single entry name, unlike login's comma-separated list.
     */
    @BridgeMethod("loginByType")
    void loginByType(@BridgeParam("typeName") String typeName, BridgeCallback tempCallback);

    @BridgeMethod("addUserStatusChangeCallback")
    void addUserStatusChangeCallback(BridgeCallback tempCallback);

    @BridgeMethod("getUser")
    void getUser(BridgeCallback tempCallback);

    /**
     * Methods without a BridgeCallback send no result back to Unity.
     */
    @BridgeMethod("showUserCenter")
    void showUserCenter();

    @BridgeMethod("logout")
    void logout();

    @BridgeMethod("syncTDSAccount")
    void syncTDSAccount(BridgeCallback tempCallback);

    @BridgeMethod("accountCancellation")
    void accountCancellation();

    /**
     * typeName names the provider to bind, in the same form as loginByType.
     */
    @BridgeMethod("bindByType")
    void bindByType(@BridgeParam("typeName") String typeName, BridgeCallback callback);

    @BridgeMethod("updateThirdPlatformTokenWithCallback")
    void updateThirdPlatformTokenWithCallback(BridgeCallback callback);

    @BridgeMethod("getFacebookToken")
    void getFacebookToken(BridgeCallback callback);

    /**
     * typeName selects the provider whose token is checked; the answer comes back through
     * callback.
     */
    @BridgeMethod("isTokenActiveWithType")
    void isTokenActiveWithType(@BridgeParam("typeName") String typeName, BridgeCallback callback);
}
