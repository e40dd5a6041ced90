/*
 * Declares the core bridge service. Each method is exposed under the string in its @BridgeMethod
 * annotation, and each keyed argument is read under the string in its @BridgeParam. Methods that
 * take a BridgeCallback answer asynchronously through it, while getTDSGlobalSDKVersion returns its
 * value directly. TDSGlobalCoreServiceImpl supplies the behaviour.
 */
package com.tds.xdg.core.bridge;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

/**
 * @Description 核心模块Bridge服务
 **/
@BridgeService("TDSGlobalCoreService")
public interface TDSGlobalCoreService extends IBridgeService {

    @BridgeMethod("initTDSGlobalSDK")
    void initTDSGlobalSDK(Activity activity, BridgeCallback callback);

    /**
     * The bridge name differs from the Java name: callers use changeLanguageType, and the language
     * value arrives under the key setLanguage.
     */
    @BridgeMethod("changeLanguageType")
    void setLanguage(@BridgeParam("setLanguage") int languageType);

    /**
     * The server id is read under the key reportWithServerId, not serverId.
     */
    @BridgeMethod("report")
    void report(@BridgeParam("reportWithServerId") String serverId,
                @BridgeParam("roleId") String roleId,
                @BridgeParam("roleName") String roleName);

    @BridgeMethod("trackUser")
    void trackUser(@BridgeParam("trackUser") String userId);

    /**
     * Java overloads trackUser, but the bridge names trackUser and trackRoleWithRoleId keep the
     * two calls apart. The role id arrives under the key trackRoleWithRoleId.
     */
    @BridgeMethod("trackRoleWithRoleId")
    void trackUser(@BridgeParam("serverId") String serverId,
                   @BridgeParam("trackRoleWithRoleId") String roleId,
                   @BridgeParam("roleName") String roleName,
                   @BridgeParam("level") int level);

    @BridgeMethod("trackAchievement")
    void trackAchievement();

    @BridgeMethod("eventCompletedTutorial")
    void eventCompletedTutorial();

    @BridgeMethod("eventCreateRole")
    void eventCreateRole();

    @BridgeMethod("getTDSGlobalSDKVersion")
    String getTDSGlobalSDKVersion();

    @BridgeMethod("shareWithUriMessage")
    void share(@BridgeParam("shareWithType") int shareFlavors,
               @BridgeParam("url") String uri,
               @BridgeParam("message") String message,
               BridgeCallback callback);

    /**
     * Shares a local image file instead of a link, again reporting the outcome through the
     * callback.
     */
    @BridgeMethod("shareWithImage")
    void share(@BridgeParam("shareWithType") int shareFlavors,
               @BridgeParam("imagePath") String imagePath,
               BridgeCallback callback);

    @BridgeMethod("storeReview")
    void storeReview();

    @BridgeMethod("trackEvent")
    void trackEvent(@BridgeParam("trackEvent") String eventName);
}
