/*
 * Implements the core bridge service by logging each call and forwarding it to the static
 * TDSGlobalSDK methods. Results that arrive through SDK callbacks are turned into JSON strings
 * with BridgeJsonHelper and handed to the bridge's BridgeCallback. Both share methods build that
 * JSON through one helper, so they reply with the same shape. The image share runs a chain of
 * steps: a storage permission request, then loading the file into a Bitmap, then the SDK share. A
 * failure at any of these steps is reported through the same callback.
 */
package com.tds.xdg.core.bridge;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.tds.common.bridge.Bridge;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.tds.common.permission.RequestPermissionCallback;
import com.tds.common.permission.TdsPermission;
import com.tds.common.widgets.image.ImageTarget;
import com.tds.common.widgets.image.TdsImage;
import com.tds.xdg.core.TDSGlobalInitCallback;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.share.TDSGlobalShareCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 核心模块Bridge服务实现
 **/
public class TDSGlobalCoreServiceImpl implements TDSGlobalCoreService {

    /**
     * Taken from the interface, so log lines are tagged TDSGlobalCoreService rather than the Impl
     * class name.
     */
    private static final String TAG = TDSGlobalCoreService.class.getSimpleName();

    @Override
    public void initTDSGlobalSDK(Activity activity, BridgeCallback callback) {
        Log.i(TAG, "initTDSGlobalSDK");
        // Replies once the SDK reports the init outcome; a successful init sends {"success":true}
        // and a failed one {"success":false}.
        TDSGlobalSDK.init(activity, new TDSGlobalInitCallback() {
            @Override
            public void initCallback(boolean e) {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("success", e);
                callback.onResult(BridgeJsonHelper.object2JsonString(dataMap));
            }
        });
    }

    @Override
    public void setLanguage(int languageType) {
        Log.i(TAG, "setLanguage:" + languageType);
        TDSGlobalSDK.setLanguage(languageType);
    }

    @Override
    public void report(String serverId, String roleId, String roleName) {
        Log.i(TAG, "report:" + serverId + " roleId:" + roleId + " roleName:" + roleName);
        TDSGlobalSDK.report(serverId, roleId, roleName);
    }

    @Override
    public void trackUser(String userId) {
        Log.i(TAG, "trackUser:" + userId);
        TDSGlobalSDK.trackUser(userId);
    }

    @Override
    public void trackUser(String serverId, String roleId, String roleName, int level) {
        Log.i(TAG, "trackUser:" + serverId + " roleId:" + roleId + " roleName:" + roleName + " level:" + level);
        // Argument order changes here: trackRole receives roleId first and serverId second, unlike
        // this method's own parameter order.
        TDSGlobalSDK.trackRole(roleId, serverId, roleName, level);
    }

    @Override
    public void trackAchievement() {
        Log.i(TAG, "trackAchievement");
        TDSGlobalSDK.trackAchievement();
    }

    @Override
    public void eventCompletedTutorial() {
        Log.i(TAG, "eventCompletedTutorial");
        TDSGlobalSDK.eventCompletedTutorial();
    }

    @Override
    public void eventCreateRole() {
        Log.i(TAG, "eventCreateRole");
        TDSGlobalSDK.eventCreateRole();
    }

    @Override
    public String getTDSGlobalSDKVersion() {
        Log.i(TAG, "getTDSGlobalSDKVersion");
        // Returned synchronously, unlike the callback-based methods in this class.
        return TDSGlobalSDK.getVersionName();
    }

    @Override
    public void share(int shareFlavors, String uri, String message, BridgeCallback callback) {
        Log.i(TAG, "share:" + shareFlavors + " uri:" + uri + " message:" + message);
        // Each of the three SDK outcomes maps to exactly one JSON reply built by
        // constructorShareCallbackForBridge.
        TDSGlobalSDK.share(shareFlavors, uri, message, new TDSGlobalShareCallback() {
            @Override
            public void shareSuccess() {
                callback.onResult(constructorShareCallbackForBridge(null, false));
            }

            @Override
            public void shareCancel() {
                callback.onResult(constructorShareCallbackForBridge(null, true));
            }

            @Override
            public void shareFailed(String errorMsg) {
                callback.onResult(constructorShareCallbackForBridge(errorMsg, false));
            }
        });
    }

    /**
     * Builds the share reply. A non-empty errorMsg adds an error object, and cancel is always
     * present. Success gives {"cancel":false}, cancel gives {"cancel":true}, and a failure with
     * "timeout" gives {"error":{"error_msg":"timeout"},"cancel":false}. A null or empty errorMsg
     * yields the same JSON as success.
     */
    private String constructorShareCallbackForBridge(String errorMsg, boolean cancel) {
        Map<String, Object> dataMap = new HashMap<>();
        if (!TextUtils.isEmpty(errorMsg)) {
            Map<String, Object> errorMap = new HashMap<>();
            errorMap.put("error_msg", errorMsg);
            dataMap.put("error", errorMap);
        }
        dataMap.put("cancel", cancel);
        return BridgeJsonHelper.object2JsonString(dataMap);
    }

    @Override
    public void share(int shareFlavors, String imagePath, BridgeCallback callback) {
        // Uses the bridge's current Activity, not one passed in, both for the permission request
        // and for loading the image. Write and read access to external storage are requested
        // together before the file is touched.
        TdsPermission.with(Bridge.getInstance().getActivity())
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new RequestPermissionCallback() {
                    @Override
                    public void onResult(boolean granted, List<String> grantedPermission, List<String> deniedPermissions) {
                        // When granted is false, the file is never loaded and the reply carries
                        // the error message Permission Denied! with cancel false.
                        if(granted) {
                            // imagePath is wrapped in a File exactly as given, and the decoded
                            // Bitmap is delivered asynchronously to the ImageTarget.
                            TdsImage.get(Bridge.getInstance().getActivity()).load(new File(imagePath)).into(new ImageTarget() {
                                @Override
                                public void onSuccess(Bitmap bitmap) {
                                    // Same three-outcome mapping as the link share, now sending
                                    // the decoded Bitmap instead of a URI and message.
                                    TDSGlobalSDK.share(shareFlavors, bitmap, new TDSGlobalShareCallback() {
                                        @Override
                                        public void shareSuccess() {
                                            callback.onResult(constructorShareCallbackForBridge(null, false));
                                        }

                                        @Override
                                        public void shareCancel() {
                                            callback.onResult(constructorShareCallbackForBridge(null, true));
                                        }

                                        @Override
                                        public void shareFailed(String errorMsg) {
                                            callback.onResult(constructorShareCallbackForBridge(errorMsg, false));
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    // A load failure reports the throwable's message. If that
                                    // message is null, the reply has no error object and reads
                                    // like a success.
                                    callback.onResult(constructorShareCallbackForBridge(error.getMessage(), false));
                                }
                            });
                        } else {
                            callback.onResult(constructorShareCallbackForBridge("Permission Denied!", false));
                        }
                    }
                });
    }

    @Override
    public void storeReview() {
        Log.i(TAG, "storeReview");
        TDSGlobalSDK.storeReview();
    }

    @Override
    public void trackEvent(String eventName) {
        Log.i(TAG, "eventName:" + eventName);
        TDSGlobalSDK.trackEvent(eventName);
    }
}
