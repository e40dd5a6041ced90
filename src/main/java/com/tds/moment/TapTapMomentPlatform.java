/*
 * Static entry point that opens the moment screen as a DialogFragment on the activity stored by
 * init. It forwards credentials, locale, data and a computed URL suffix from an incoming Bundle,
 * and it temporarily overrides the activity orientation. The activity, the moment dialog and a
 * loading dialog are held weakly in static fields, so callers must allow for a cleared reference.
 * isShowing, closeMomentDialog and setMomentShowCallback act on whichever dialog the last
 * showMomentDialog call created. getUrlExtra and constructorParams turn a component code and JSON
 * parameters into a Base64-encoded query suffix.
 */
package com.tds.moment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tds.moment.utils.SimpleLocalBroadcastManager;
import com.tds.moment.view.LoadingDialog;
import com.tds.moment.view.MomentDialog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TapTapMomentPlatform {
    private static final String MSG_PROGRESS_TIMEOUT = "msg_progress_timeout";
    /**
     * Set by each showMomentDialog call and read by isShowing, closeMomentDialog and
     * setMomentShowCallback.
     */
    private static WeakReference<MomentDialog> momentDialogWeakReference;
    /**
     * Created by the first showLoading call and reused afterwards.
     */
    private static WeakReference<LoadingDialog> loadingDialogWeakReference;
    /**
     * Must be set by init before getActivity is called, since getActivity dereferences it without
     * a null check.
     */
    private static WeakReference<Activity> activityWeakReference;
    private static final String PUBLISH_FROM = "sdk";
    private final String PUBLISH_VIDEO = "video-editor";
    private final String PUBLISH_CONTENT = "moment-editor";
    private String type;
    private Fragment current;

    protected static void init(Activity activity) {
        activityWeakReference = new WeakReference<Activity>(activity);
    }

    /**
     * Returns null once the activity has been garbage-collected, and throws NullPointerException
     * if init has never run.
     */
    public static Activity getActivity() {
        return activityWeakReference.get();
    }

    /**
     * 显示Moment弹窗
     *
     * @param bundle
     */
    static void showMomentDialog(Bundle bundle) {
        // Does nothing unless the bundle exists and its "type" is exactly "moment".
        if (bundle != null) {
            String type = bundle.getString("type");
            if (type != null && type
                    .equals("moment")) {
                String clientId = bundle.getString("client_id");
                Serializable locale = bundle.getSerializable("locale");
                String accessToken = bundle.getString("access_token");
                String tokenType = bundle.getString("token_type");
                String macAlgorithm = bundle.getString("mac_algorithm");
                String kid = bundle.getString("kid");
                String macKey = bundle.getString("mac_key");
                int moment_type = bundle.getInt("show_type",0);
                String data = bundle.getString("data");
                String params= bundle.getString("params");

                Activity activity = getActivity();
                if (activity == null) return;
                // Captured before any change, so the dialog receives the orientation requested
                // before this call rather than the one set below.
                int requestedOrientation=activity.getRequestedOrientation();
                int orientation = bundle.getInt("orientation", 0);
                // Portrait and landscape force those orientations, and default and sensor both
                // follow the sensor; any other code leaves the activity unchanged.
                if(orientation==TapTapMomentSdk.ORIENTATION_PORTRAIT)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else if(orientation==TapTapMomentSdk.ORIENTATION_LANDSCAPE)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                else if(orientation==TapTapMomentSdk.ORIENTATION_DEFAULT
                        ||orientation==TapTapMomentSdk.ORIENTATION_SENSOR)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                MomentDialog dialog = new MomentDialog();
                Bundle args = new Bundle();
                args.putString("client_id", clientId);
                args.putInt("orientation", requestedOrientation);
                args.putString("access_token", accessToken);
                args.putString("token_type", tokenType);
                args.putString("mac_algorithm", macAlgorithm);
                args.putString("kid", kid);
                args.putString("mac_key", macKey);

                // If params is not valid JSON, the exception is only printed and "url_extra" is
                // left out of the arguments.
                try {
                    args.putString("url_extra", getUrlExtra(moment_type,params));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Locale is added only when the incoming bundle carried one.
                if (locale != null) {
                    args.putSerializable("locale", locale);
                }
                args.putString("type", type);
                args.putString("data", data);
                dialog.setArguments(args);
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
                FragmentManager fragmentManager = activity.getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(dialog, dialog.getClass().getSimpleName());
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, though the addition can then be lost if the activity is
                // restored.
                transaction.commitAllowingStateLoss();
                // Held weakly so this static field does not keep the dialog alive after it is
                // released.
                momentDialogWeakReference = new WeakReference<>(dialog);
                SimpleLocalBroadcastManager.getInstance().sendBroadcast("appear.moment.taptap.action");
            }
        }
    }

    /**
     * 隐藏MomentDialog
     */
    static void closeMomentDialog() {
        // isShowing guarantees the reference is set and still alive before it is dereferenced.
        // Clearing it makes later isShowing calls return false.
        if (isShowing()) {
            momentDialogWeakReference.get().dismiss();
            momentDialogWeakReference.clear();
        }
    }

    /**
     * 显示加载中
     */
    private static void showLoading() {
        // The dialog is built for the current activity only on the first call; later calls reuse
        // the same reference.
        if (loadingDialogWeakReference == null) {
            LoadingDialog dialog = new LoadingDialog(getActivity());
            loadingDialogWeakReference = new WeakReference<>(dialog);
        }
        if (loadingDialogWeakReference.get() != null) {
            if (!loadingDialogWeakReference.get().isShowing())
                loadingDialogWeakReference.get().show();
        }

        // Each call posts a fresh timeout message to a new handler, so the loading dialog is
        // dismissed after 8 seconds (8 * 1000 ms) unless it is closed earlier. The handler binds
        // to the calling thread's Looper, so this must run on a thread that has one, such as the
        // main thread.
        Message message = Message.obtain();
        message.obj = MSG_PROGRESS_TIMEOUT;
        new LoadingProgressHandler(getActivity()).sendMessageDelayed(message, 8 * 1000);
    }

    /**
     * 隐藏加载中
     */
    private static void dismissLoading() {
        if (loadingDialogWeakReference != null && loadingDialogWeakReference.get() != null) {
            if (loadingDialogWeakReference.get().isShowing())
                loadingDialogWeakReference.get().dismiss();
        }
    }


/**
 * 设置Moment UI展示回调
 *
 * @param callback*/
    static void setMomentShowCallback(Runnable callback){
        // Attaches the callback only while a dialog from showMomentDialog is still alive; before
        // any dialog exists, the callback is silently dropped.
        if (momentDialogWeakReference != null) {
            if (momentDialogWeakReference.get() != null) {
                momentDialogWeakReference.get().setResultCallback(callback);
            }
        }

    }

    /**
     * 判断Moment是否正在显示
     *
     * @return true则显示，否则没有显示
     */
    static boolean isShowing() {
        if (momentDialogWeakReference != null) {
            if (momentDialogWeakReference.get() != null) {
                return momentDialogWeakReference.get().isShowing();
            }
        }
        return false;
    }

    /**
     * Dismisses the loading dialog when its timeout message arrives, provided the posting activity
     * and the dialog are both still alive and the dialog is still showing.
     */
    static class LoadingProgressHandler extends Handler {
        WeakReference<Activity> activityWeakReference;

        public LoadingProgressHandler(Activity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Identity comparison works because showLoading stores this same constant string
            // object in msg.obj.
            if (msg.obj == MSG_PROGRESS_TIMEOUT) {
                if (activityWeakReference.get() == null) return;
                // The reference field is non-null here because showLoading assigns it before
                // posting the message.
                if (loadingDialogWeakReference.get() == null) return;
                if (!loadingDialogWeakReference.get().isShowing()) return;
                dismissLoading();
            }
        }
    }

    /**
     * Returns "" for the common component, and "?entry=" plus the Base64 of params' "id" for the
     * scene component. For any other component it returns "?to=" plus the Base64 of a forum link
     * built from the component name and query parameters. Invalid params JSON throws JSONException
     * to the caller.
     */
    private static String getUrlExtra(int moment_type,String params) throws JSONException {
        int type = MomentComponent.COMMON.type;
        String uri = "";
        if (moment_type == type) {
            return uri;
        } else if (moment_type == MomentComponent.SCENE.type) {
            String id = "";
            // Empty params or a missing "id" both encode the empty string.
            if (!TextUtils.isEmpty(params)){
                JSONObject obj = new JSONObject(params);
                if (obj.has("id")) {
                    id = obj.getString("id");
                } else {
                    id = "";
                }
            }
            uri = "?entry=" + Utils.encodeToBase64(id);
            return uri;
        } else {
            String componentName = MomentComponent.toComponent(moment_type);
            // For params {"tap_id":"42"}, the map becomes from=sdk and id=42. When both keys
            // exist, "id" wins and is Base64-encoded as openId, while "tap_id" is passed as is.
            HashMap<String, String> params_data = new HashMap<>();
            params_data.put("from", PUBLISH_FROM);
            if (!TextUtils.isEmpty(params)){
                JSONObject obj = new JSONObject(params);
                if (obj.has("id")) {
                    params_data.put("openId", Utils.encodeToBase64(obj.getString("id")));
                } else if (obj.has("tap_id")) {
                    params_data.put("id", obj.getString("tap_id"));
                }
            }
            // The scheme prefix is chosen by the static isCN flag.
            String to = TapTapMomentSdk.isCN ? "itkMoments://forum/" : "itkmomentsintl://forum/";
            uri = "?to="
                    + Utils.encodeToBase64(to + componentName + constructorParams(params_data));
            return uri;
        }
    }
    /**
     * Joins non-empty entries into a query string, giving the first a "?" prefix and the rest "&".
     * An empty map, or one holding only empty values, yields "". HashMap iteration order is
     * unspecified, so {from=sdk, id=42} may give "?from=sdk&id=42" or "?id=42&from=sdk". Keys and
     * values are inserted without URL encoding.
     */
    private static String constructorParams(HashMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                // After the first appended entry the builder always contains "?", so every later
                // entry uses "&".
                if (builder.toString().contains("?")) {
                    builder.append(String.format("&%s=%s", entry.getKey(), entry.getValue()));
                } else {
                    builder.append(String.format("?%s=%s", entry.getKey(), entry.getValue()));
                }
            }
        }


        return builder.toString();
    }

    private static LoginResultCallback loginResultCallback;

    /**
     * Reports a login outcome through exactly one of two calls, onSuccess or onFail.
     */
    public interface LoginResultCallback {
        void onSuccess();

        void onFail();
    }

}
