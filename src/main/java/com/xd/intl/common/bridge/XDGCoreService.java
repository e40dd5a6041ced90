/*
 * Declares the core SDK operations that the TDS bridge exposes under the service name
 * "XDGCoreService". Each method is published under its @BridgeMethod name, and named arguments are
 * bound through their @BridgeParam keys. Results come back either as a direct return value or as a
 * JSON string passed to a BridgeCallback argument.
 */
package com.xd.intl.common.bridge;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

@BridgeService("XDGCoreService")
public interface XDGCoreService extends IBridgeService {
    /**
     * The callback receives one JSON string with the init outcome and the TapSDK and TapDB
     * settings built by the implementation.
     */
    @BridgeMethod("initSDK")
    void initSDK(Activity activity, BridgeCallback tempCallback);

    @BridgeMethod("isInitialized")
    boolean isInitialized();

    /**
     * langType carries one of the Lang integer codes.
     */
    @BridgeMethod("setLanguage")
    void setLanguage(@BridgeParam("langType") int langDefType);

    @BridgeMethod("report")
    void report(@BridgeParam("serverId") String serverId,
                @BridgeParam("roleId") String roleId,
                @BridgeParam("roleName") String roleName);

    @BridgeMethod("trackUser")
    void trackUser(@BridgeParam("userId") String userId);

    @BridgeMethod("trackRole")
    void trackRole(@BridgeParam("serverId") String serverId,
                   @BridgeParam("roleId") String roleId,
                   @BridgeParam("roleName") String roleName,
                   @BridgeParam("level") int level);

    @BridgeMethod("trackAchievement")
    void trackAchievement();

    @BridgeMethod("eventCompletedTutorial")
    void eventCompletedTutorial();

    @BridgeMethod("eventCreateRole")
    void eventCreateRole();

    @BridgeMethod("getSDKVersionName")
    String getSDKVersionName();

    @BridgeMethod("storeReview")
    void storeReview();

    @BridgeMethod("getRegionInfo")
    void getRegionInfo(BridgeCallback callback);

    @BridgeMethod("showLoading")
    void showLoading(Activity activity);

    @BridgeMethod("hideLoading")
    void hideLoading();

    @BridgeMethod("loginSuccessEvent")
    void loginSuccessEvent();

    @BridgeMethod("loginFailEvent")
    void loginFailEvent(@BridgeParam("loginFailMsg") String loginFailMsg);

    @BridgeMethod("customerId")
    void customerId(@BridgeParam("customerId") String customerId);

    /**
     * properties is a JSON object string. An empty value means the event has no properties.
     */
    @BridgeMethod("trackEvent")
    void trackEvent(@BridgeParam("eventName") String eventName,
                    @BridgeParam("properties") String properties);

    @BridgeMethod("getDid")
    String getDid();

    /**
     * The bridge name "setDebugMode" differs from the Java method name. The implementation treats
     * 1 as on and every other value as off.
     */
    @BridgeMethod("setDebugMode")
    void setLogDebuggable(@BridgeParam("setDebugMode") int debuggable);

    /**
     * Here and in updateConfigFileName and showDetailAgreement, the parameter key equals the
     * bridge method name.
     */
    @BridgeMethod("setTargetCountryOrRegion")
    void setTargetCountryOrRegion(@BridgeParam("setTargetCountryOrRegion") String targetCountryOrRegion);

    @BridgeMethod("disableAgreementUI")
    void disableAgreementUI();

    @BridgeMethod("updateConfigFileName")
    void updateConfigFileName(@BridgeParam("updateConfigFileName") String configFilename);

    @BridgeMethod("setExitHandler")
    void setExitHandler(BridgeCallback callback);

    @BridgeMethod("getAgreementList")
    void getAgreementList(BridgeCallback callback);

    @BridgeMethod("showDetailAgreement")
    void showDetailAgreement(@BridgeParam("showDetailAgreement") String agreementKey);
}
