// Stand-in for the Tencent open SDK (QQ share, com.tencent.tauth), which no registry serves. It
// opens the QQ app (com.tencent.mobileqq) with the share for a result, and turns the result that QQ
// sends back into IUiListener calls. QQ's answer: RESULT_CANCELED is a cancel; RESULT_OK carries
// EXTRA_RESULT "complete" (with EXTRA_RESPONSE, a JSON text), "cancel" or "error" (with
// EXTRA_ERROR_CODE, EXTRA_ERROR_MSG, EXTRA_ERROR_DETAIL).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    public static final String ACTION_SHARE = "com.tencent.tauth.action.SHARE";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_PARAMS = "params";
    public static final String EXTRA_FILE_PROVIDER = "file_provider";
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_RESPONSE = "response";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MSG = "error_msg";
    public static final String EXTRA_ERROR_DETAIL = "error_detail";

    private static Boolean qqInstalled;

    private final String appId;
    private final String fileProviderAuthority;

    private Tencent(String appId, String fileProviderAuthority) {
        this.appId = appId;
        this.fileProviderAuthority = fileProviderAuthority;
    }

    public static Tencent createInstance(String appId, Context context) {
        return createInstance(appId, context, null);
    }

    public static Tencent createInstance(String appId, Context context, String fileProviderAuthority) {
        if (appId == null || appId.isEmpty() || context == null) {
            return null;
        }
        return new Tencent(appId, fileProviderAuthority);
    }

    /** Forgets what was found out about the installed QQ; the next check asks the device again. */
    public static void resetQQAppInfoCache() {
        qqInstalled = null;
    }

    public boolean isQQInstalled(Context context) {
        if (qqInstalled == null) {
            try {
                context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                qqInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                qqInstalled = false;
            }
        }
        return qqInstalled;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        open(activity, "shareToQQ", params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        open(activity, "shareToQzone", params, listener, REQUEST_QZONE_SHARE);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        open(activity, "publishToQzone", params, listener, REQUEST_QZONE_SHARE);
    }

    private void open(Activity activity, String method, Bundle params, IUiListener listener, int requestCode) {
        if (!isQQInstalled(activity)) {
            if (listener != null) {
                listener.onError(new UiError(-6, "QQ is not installed", null));
            }
            return;
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_METHOD, method);
        intent.putExtra(EXTRA_PARAMS, params);
        intent.putExtra(EXTRA_FILE_PROVIDER, fileProviderAuthority);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @return true when the result was one of a QQ share
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String result = data == null ? null : data.getStringExtra(EXTRA_RESULT);
        if ("complete".equals(result)) {
            String response = data.getStringExtra(EXTRA_RESPONSE);
            try {
                listener.onComplete(new JSONObject(response == null ? "{}" : response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "QQ answered with a response that is not JSON", response));
            }
        } else if ("cancel".equals(result)) {
            listener.onCancel();
        } else if ("error".equals(result)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1),
                    data.getStringExtra(EXTRA_ERROR_MSG), data.getStringExtra(EXTRA_ERROR_DETAIL)));
        } else {
            listener.onError(new UiError(-4, "QQ answered without a result", null));
        }
        return true;
    }
}
