/*
 * Implements the bridge service by passing each call on to XDGSDK, EnvHelper, LoginLogger,
 * TDSToastManager or the session data manager. Asynchronous results are turned into JSON strings
 * with BridgeJsonHelper before they reach the BridgeCallback. initSDK does the most work: once
 * XDGSDK.init reports back, it reads the current XDConfig and builds a nested map of the success
 * flag, region and TapSDK/TapDB settings. trackEvent parses its property string with Gson.
 */
package com.xd.intl.common.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.IExitCallback;
import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.intl.common.entities.TapDBConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.tracker.ads.ADsSdkHelper;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;
import com.tds.xdg.core.widget.TDSToastManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XDGCoreServiceImpl implements XDGCoreService {
    /**
     * Log tag shared by every Log.i call in this class.
     */
    private static final String TAG = "XDGCoreService";

    @Override
    public void initSDK(Activity activity, BridgeCallback tempCallback) {
        Log.i(TAG, "initTDSGlobalSDK");
        // The config is read inside the init callback, so it reflects whatever state init left
        // behind.
        XDGSDK.init(activity, new XDGInitCallback() {
            @Override
            public void initCallback(boolean success, String message) {
                Map dataMap = new HashMap();
                dataMap.put("success", success);

                final String CONFIG_INFO = "configInfo";
                Map configInfo = new HashMap();
                XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
                // If no config is loaded, sdkConfig is null and configInfo carries only the
                // region.
                TapSdkConfig sdkConfig = null == xdConfig ? null : xdConfig.tapSdkConfig;
                // The region is sent as the string "0" for CN and "1" for any other region.
                configInfo.put("region", XDConfigManager.getInstance().isRegionTypeCN() ? "0" : "1");
                if (null != sdkConfig) {
                    // Null fields become "" so the caller always gets strings for these three
                    // keys.
                    configInfo.put("clientId", null == sdkConfig.clientId ? "" : sdkConfig.clientId);
                    configInfo.put("clientToken", null == sdkConfig.clientToken ? "" : sdkConfig.clientToken);
                    configInfo.put("serverURL", null == sdkConfig.serverUrl ? "" : sdkConfig.serverUrl);

                    // dbConfig is still added when tapDBConfig is null, so the caller then gets an
                    // empty object rather than no key.
                    Map dbConfig = new HashMap();
                    TapDBConfig tapDBConfig = sdkConfig.tapDBConfig;
                    if (null != tapDBConfig) {
                        // the ads channel wins over the configured one
                        String channel = ADsSdkHelper.getChannelName(activity);
                        // If the ads channel is empty, the configured channel is used, and if that
                        // is also empty the value is "". For example, an empty ads channel with a
                        // null configured channel gives "".
                        if (TextUtils.isEmpty(channel)) {
                            channel = tapDBConfig.channel;
                            if (TextUtils.isEmpty(channel)) {
                                channel = "";
                            }
                        }
                        dbConfig.put("enableTapDB", tapDBConfig.enable);
                        dbConfig.put("channel", channel);
                        dbConfig.put("gameVersion", null == tapDBConfig.gameVersion ? "" : tapDBConfig.gameVersion);
                        // This key is left out entirely when the value is null.
                        if (null != tapDBConfig.deviceLoginProperties) {
                            dbConfig.put("deviceLoginProperties", tapDBConfig.deviceLoginProperties);
                        }
                    }
                    configInfo.put("dbConfig", dbConfig);
                }
                dataMap.put(CONFIG_INFO, configInfo);
                // The message is included only on failure.
                if (!success) {
                    dataMap.put("message", message);
                }
                // For example, a non-CN config whose TapSDK section has no values and no TapDB
                // section gives success, plus configInfo with region "1", empty clientId,
                // clientToken and serverURL, and an empty dbConfig.
                tempCallback.onResult(BridgeJsonHelper.object2JsonString(dataMap));
            }
        });
    }

    @Override
    public boolean isInitialized() {
        return XDGSDK.isInitialized();
    }

    @Override
    public void setLanguage(int langDefType) {
        Log.i(TAG, "setLanguage:" + langDefType);
        XDGSDK.setLanguage(langDefType);
    }

    @Override
    public void report(String serverId, String roleId, String roleName) {
        Log.i(TAG, "report:" + serverId + " roleId:" + roleId + " roleName:" + roleName);
        XDGSDK.report(serverId, roleId, roleName);
    }

    @Override
    public void trackUser(String userId) {
        Log.i(TAG, "trackUser:" + userId);
        XDGSDK.trackUser(userId);
    }

    @Override
    public void trackRole(String serverId, String roleId, String roleName, int level) {
        Log.i(TAG, "trackUser:" + serverId + " roleId:" + roleId + " roleName:" + roleName + " level:" + level);
        XDGSDK.trackRole(serverId, roleId, roleName, level);
    }

    @Override
    public void trackAchievement() {
        Log.i(TAG, "trackAchievement");
        XDGSDK.trackAchievement();
    }

    @Override
    public void eventCompletedTutorial() {
        Log.i(TAG, "eventCompletedTutorial");
        XDGSDK.eventCompletedTutorial();
    }

    @Override
    public void eventCreateRole() {
        Log.i(TAG, "eventCreateRole");
        XDGSDK.eventCreateRole();
    }

    @Override
    public String getSDKVersionName() {
        Log.i(TAG, "getTDSGlobalSDKVersion");
        return XDGSDK.getVersionName();
    }

    @Override
    public void storeReview() {
        Log.i(TAG, "storeReview");
        XDGSDK.storeReview();
    }

    @Override
    public void getRegionInfo(BridgeCallback callback) {
        XDGSDK.getRegionInfo(new Callback<XDGRegionInfo>() {
            @Override
            public void onCallback(XDGRegionInfo data, XDGError err) {
                Map dataMap = new HashMap();
                dataMap.put("info", data);
                callback.onResult(BridgeJsonHelper.object2JsonString(dataMap));
            }
        });
    }

    @Override
    public void showLoading(Activity activity) {
        TDSToastManager.instance().showLoading(activity);
    }

    @Override
    public void hideLoading() {
        TDSToastManager.instance().dismiss();
    }

    @Override
    public void loginSuccessEvent() {
        LoginLogger.getInstance().loginSuccess();
    }

    @Override
    public void loginFailEvent(String loginFailMsg) {
        LoginLogger.getInstance().loginFailed(loginFailMsg);
    }

    @Override
    public void customerId(String customerId) {
        Log.i(TAG, "设置AF customer id: " + customerId);
        XDGSDK.setAFCustomerId(customerId);
    }

    @Override
    public void trackEvent(String eventName, String properties) {
        XDLogger.i(TAG, "eventName:" + eventName + ", properties: " + properties);
        // A null or empty property string tracks the event with no property map.
        if (TextUtils.isEmpty(properties)) {
            XDGSDK.trackEvent(eventName);
            return;
        }
        Map<String, Object> propertiesMap = null;
        try {
            // The anonymous TypeToken subclass keeps the generic Map<String, Object> type that
            // erasure would otherwise lose.
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            propertiesMap = GsonUtils.getGson().fromJson(properties, type);
        } catch (Exception e) {
            XDLogger.w("trackEventWithProperties no properties send due to error: " + e.getMessage());
        }

        XDGSDK.trackEvent(eventName, propertiesMap);
    }

    @Override
    public String getDid() {
        // The device id given to the bridge is the guest unique ID from the current session.
        return CurrentSessionDataManager.getInstance().getGuestUniqueID();
    }

    @Override
    public void setLogDebuggable(int debuggable) {
        // Only 1 turns debug logging on. 0 or any other value turns it off.
        EnvHelper.setLogDebuggable(debuggable == 1);
    }

    @Override
    public void setTargetCountryOrRegion(String targetCountryOrRegion) {
        EnvHelper.setTargetCountryOrRegion(targetCountryOrRegion);
    }

    @Override
    public void disableAgreementUI() {
        // Nothing in this bridge can turn the agreement UI back on.
        EnvHelper.setAgreementUIEnable(false);
    }

    @Override
    public void updateConfigFileName(String configFilename) {
        EnvHelper.updateConfigFileName(configFilename);
    }

    @Override
    public void setExitHandler(BridgeCallback callback) {
        XDGSDK.setExitHandler(new IExitCallback() {
            @Override
            public void onExit() {
                // Sends {"exit":"yes"} each time the SDK calls the exit handler.
                callback.onResult(BridgeJsonHelper.object2JsonString(Collections.singletonMap("exit", "yes")));
            }
        });
    }

    @Override
    public void getAgreementList(BridgeCallback callback) {
        // The agreement list is fetched synchronously and wrapped under the key "list".
        callback.onResult(BridgeJsonHelper.object2JsonString(Collections.singletonMap("list", XDGSDK.getAgreementList())));
    }

    @Override
    public void showDetailAgreement(String agreementKey) {
        XDGSDK.showDetailAgreement(agreementKey);
    }

    /**
     * The error object is added only when error_msg is non-empty, and cancel is always present.
     * For example, ("fail", false) gives error.error_msg "fail" with cancel false, and (null,
     * true) gives only cancel true.
     */
    private String constructorShareCallbackForBridge(String error_msg, boolean isCancelled) {
        Map dataMap = new HashMap();
        if (!TextUtils.isEmpty(error_msg)) {
            Map errorMap = new HashMap();
            errorMap.put("error_msg", error_msg);
            dataMap.put("error", errorMap);
        }

        dataMap.put("cancel", isCancelled);

        return BridgeJsonHelper.object2JsonString(dataMap);
    }

    /**
     * Recursively turns a JSONObject into plain Java maps, with nested objects becoming maps and
     * arrays becoming lists. Any other value is kept as get returns it. Any JSONException is
     * passed on to the caller.
     */
    private Map<String, Object> parse2Map(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = parse2List((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = parse2Map((JSONObject) value);
            }
            map.put(key, value);
        }

        return map;
    }

    /**
     * Does the same for arrays and keeps the element order, recursing back into parse2Map for
     * nested objects.
     */
    private List<Object> parse2List(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int index = 0; index < array.length(); index++) {
            Object temp = array.get(index);
            if (temp instanceof JSONArray) {
                temp = parse2List((JSONArray) temp);
            } else if (temp instanceof JSONObject) {
                temp = parse2Map((JSONObject) temp);
            }
            list.add(temp);
        }

        return list;
    }
}
