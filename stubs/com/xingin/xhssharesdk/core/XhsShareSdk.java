// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk), which no registry serves: registers the app, opens
// XHS with a note, and hands XHS's answer to the share callback. XHS answers with a broadcast
// ACTION_SHARE_RESULT to the app's package: EXTRA_SESSION_ID, EXTRA_ERROR_CODE (0 success),
// EXTRA_ERROR_MESSAGE.
package com.xingin.xhssharesdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.util.ArrayList;
import java.util.UUID;

public class XhsShareSdk {
    public static final String ACTION_SHARE = "com.xingin.xhs.action.SHARE_NOTE";
    public static final String ACTION_SHARE_RESULT = "com.xingin.xhssharesdk.action.SHARE_RESULT";
    public static final String EXTRA_SESSION_ID = "session_id";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";
    /** Shares XHS could not even be asked for. */
    public static final int ERROR_NOT_REGISTERED = -20400001;

    private static String appId;
    private static XhsShareGlobalConfig config;
    private static XhsShareCallback shareCallback;
    private static BroadcastReceiver resultReceiver;

    public static void registerApp(Context context, String id, XhsShareGlobalConfig globalConfig,
                                   XhsShareRegisterCallback callback) {
        if (id == null || id.isEmpty()) {
            if (callback != null) {
                callback.onError(ERROR_NOT_REGISTERED, "app id is empty", null);
            }
            return;
        }
        appId = id;
        config = globalConfig;
        if (resultReceiver == null) {
            resultReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    onShareResult(intent);
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_SHARE_RESULT);
            Context app = context.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(resultReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                app.registerReceiver(resultReceiver, filter);
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void setShareCallback(XhsShareCallback callback) {
        shareCallback = callback;
    }

    /** @return the session id of the share */
    public static String shareNote(Context context, XhsNote note) {
        String sessionId = UUID.randomUUID().toString();
        if (appId == null || !XhsShareSdkTools.isXhsInstalled(context)) {
            XhsShareCallback callback = shareCallback;
            if (callback != null) {
                callback.onError2(sessionId, ERROR_NOT_REGISTERED, -1, "XHS share is not ready", null);
            }
            return sessionId;
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(XhsShareSdkTools.XHS_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("app_id", appId);
        intent.putExtra("caller_package", context.getPackageName());
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra("title", note.title);
        intent.putExtra("content", note.content);
        if (note.videoInfo != null) {
            intent.putExtra("video", note.videoInfo.video.url);
        }
        if (note.imageInfo != null) {
            ArrayList<String> images = new ArrayList<>();
            for (XhsImageResourceBean image : note.imageInfo.images) {
                images.add(image.url);
            }
            intent.putStringArrayListExtra("images", images);
        }
        if (config != null) {
            intent.putExtra("file_provider", config.fileProviderAuthority);
        }
        context.startActivity(intent);
        return sessionId;
    }

    static void onShareResult(Intent intent) {
        XhsShareCallback callback = shareCallback;
        if (callback == null) {
            return;
        }
        String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
        int code = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        if (code == 0) {
            callback.onSuccess(sessionId);
        } else {
            String message = String.valueOf(intent.getStringExtra(EXTRA_ERROR_MESSAGE));
            callback.onError2(String.valueOf(sessionId), code, code, message, null);
        }
    }
}
