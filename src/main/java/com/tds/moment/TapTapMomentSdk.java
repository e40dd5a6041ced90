/*
 * Static entry point that turns host-app calls into a Bundle handed to
 * TapTapMomentPlatform.showMomentDialog. It keeps a weak reference to the host activity and a
 * client id. initSdk must succeed before any open or publish call, because checkInit throws
 * otherwise. initSdk also registers lifecycle callbacks and a local broadcast receiver, which turn
 * resume/pause events and broadcast action strings into numeric codes for the single callback set
 * by setCallback. Notice fetching runs token → AccessToken → NoticeHandler and reports through
 * that same callback, while closeMoment either acts at once or waits until the dialog reports it
 * is showing.
 */
package com.tds.moment;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tds.common.localize.LocalizeManager;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;
import com.tds.common.net.XUAParams;
import com.tds.common.net.intercerptor.AddXUAInterceptor;
import com.tds.common.reactor.exceptions.FlowException;
import com.tds.common.utils.GUIDHelper;
import com.tds.moment.utils.SimpleLocalBroadcastManager;
import com.tds.moment.view.Alert;
import com.tds.moment.view.BottomSheet;
import com.tds.moment.view.FilePicker;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapTapMomentSdk {
    public static final String TAG = "TapTapMomentSdk";
    /**
     * Written on every initSdk call, even one that then fails on a null activity, and later passed
     * on to LocalizeManager.
     */
    public static boolean isCN;
    public static final String SDK_NAME = "TdsMoment";
    public static final int SDK_VERSION = 10204000;
    public static final String SDK_VERSION_NAME = "1.2.4";
    /**
     * 竖屏
     */
    public static int ORIENTATION_PORTRAIT = 1;

    /**
     * 横屏
     */
    public static int ORIENTATION_LANDSCAPE = 0;

    /**
     * 自适应
     */
    public static int ORIENTATION_SENSOR = 2;

    /**
     * 自读取配置
     */
    public static int ORIENTATION_DEFAULT = -1;

    /**
     * A weak reference, so the SDK does not keep the host activity alive; get() can return null
     * once the activity is collected, which checkInit reports as "invalid activity setting".
     */
    private static WeakReference<Activity> activityWeakReference;
    /**
     * Stays null until initSdk gets past its activity check; checkInit and getNoticeData both test
     * it.
     */
    private static String clientId;

    /**
     * Only one listener is kept; a later setCallback replaces the earlier one.
     */
    private static TapMomentCallback tapMomentListener;
    /**
     * Used here only to fetch the access token in getNoticeData.
     */
    private static TapTapMomentModel model = new TapTapMomentModel();

    /**
     * These become the "show_type" integer in the Bundle built by openTapMoment and are read from
     * MomentComponent.
     */
    static int MOMENT_TYPE_COMMON = MomentComponent.COMMON.type;
    static int MOMENT_TYPE_PUBLISH_CONTENT = MomentComponent.MOMENT.type;
    static int MOMENT_TYPE_PUBLISH_VIDEO = MomentComponent.VIDEO.type;
    static int MOMENT_TYPE_USER_DOMAIN = MomentComponent.USER.type;
    static int MOMENT_TYPE_SCENE_ENTRY = MomentComponent.SCENE.type;

    /**
     * First argument of onCallback: the appear, disappear, publish, close and login codes come
     * from broadcasts, ON_STOP and ON_RESUME from activity lifecycle events, and the rest from
     * init and notice fetching.
     */
    public static final int CALLBACK_CODE_GET_NOTICE_SUCCESS = 20000;
    public static final int CALLBACK_CODE_GET_NOTICE_FAIL = 20100;
    public static final int CALLBACK_CODE_PUBLISH_SUCCESS = 10000;
    public static final int CALLBACK_CODE_PUBLISH_FAIL = 10100;
    public static final int CALLBACK_CODE_PUBLISH_CANCEL = 10200;
    public static final int CALLBACK_CODE_INIT_SUCCESS = 40000;
    public static final int CALLBACK_CODE_INIT_FAIL = 40100;
    public static final int CALLBACK_CODE_MOMENT_APPEAR = 30000;
    public static final int CALLBACK_CODE_MOMENT_DISAPPEAR = 30100;
    public static final int CALLBACK_CODE_ClOSE_CONFIRM = 50100;
    public static final int CALLBACK_CODE_ClOSE_CANCEL = 50000;
    public static final int CALLBACK_CODE_ON_STOP = 500;
    public static final int CALLBACK_CODE_ON_RESUME = 600;
    public static final int CALLBACK_CODE_LOGIN_SUCCESS = 60000;


    /**
     * Matched by the receiver that initSdk registers; closeMoment(title, content) sends the two
     * close actions itself.
     */
    public static final String TAP_MOMENT_APPEAR_ACTION = "appear.moment.taptap.action";
    public static final String TAP_MOMENT_DISAPPEAR_ACTION = "disappear.moment.taptap.action";
    public static final String TAP_MOMENT_PUBLISH_SUCCESS_ACTION = "publish_success.moment.taptap.action";
    public static final String TAP_MOMENT_LOGIN_SUCCESS_ACTION = "login_success.moment.taptap.action";
    public static final String TAP_MOMENT_PUBLISH_FAIL_ACTION = "publish_fail.moment.taptap.action";
    public static final String TAP_MOMENT_PUBLISH_CANCEL_ACTION = "publish_cancel.moment.taptap.action";
    public static final String TAP_MOMENT_CLOSE_CONFIRM_ACTION = "close_confirm.moment.taptap.action";
    public static final String TAP_MOMENT_CLOSE_CANCEL_ACTION = "close_cancel.moment.taptap.action";

    /**
     * Set this before initSdk to hear INIT_SUCCESS or INIT_FAIL, because initSdk reports its
     * result only to a listener that is already present.
     */
    public static void setCallback(TapMomentCallback callback) {
        tapMomentListener = callback;
    }

    /**
     * Uses true for isCN.
     */
    public static void initSdk(Activity activity, String clientId) {
        initSdk(activity, clientId, true);
    }

    /**
     * A null activity reports INIT_FAIL and returns before the activity reference and clientId are
     * stored, so checkInit keeps throwing "please init first" afterwards.
     */
    public static void initSdk(Activity activity, String clientId, boolean isCN) {
        TapTapMomentSdk.isCN = isCN;
        if (activity == null) {
            if (tapMomentListener != null) {
                tapMomentListener.onCallback(CALLBACK_CODE_INIT_FAIL, "invalid activity");
            }
            return;
        }
        // Must be stored before initSkynet, because makeCommonHeaders reads
        // activityWeakReference.get() to initialise GUIDHelper.
        activityWeakReference = new WeakReference<>(activity);
        initSkynet();
        TapTapMomentPlatform.init(activity);
        // A null clientId is accepted here, but it makes checkInit throw on every later open or
        // publish call.
        TapTapMomentSdk.clientId = clientId;

        // Forwards events only for the activity that TapTapMomentPlatform currently reports,
        // compared by reference: resume sends ON_RESUME (600) and pause sends ON_STOP (500), with
        // an empty message.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == TapTapMomentPlatform.getActivity()) {
                    if (tapMomentListener != null) {
                        tapMomentListener.onCallback(CALLBACK_CODE_ON_RESUME, "");
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // It is onActivityPaused, not onActivityStopped, that triggers
                // CALLBACK_CODE_ON_STOP.
                if (activity == TapTapMomentPlatform.getActivity()) {
                    if (tapMomentListener != null) {
                        tapMomentListener.onCallback(CALLBACK_CODE_ON_STOP, "");
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        SimpleLocalBroadcastManager manager = SimpleLocalBroadcastManager.getInstance();
        manager.unRegisterReceiver();
        manager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(String action, Map<String, String> params) {
                // A null action or a missing listener drops the broadcast; unknown actions reach
                // the empty default branch and are ignored.
                if (action != null && tapMomentListener != null) {
                    switch (action) {
                        case TAP_MOMENT_APPEAR_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_MOMENT_APPEAR, "");
                            break;
                        case TAP_MOMENT_DISAPPEAR_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_MOMENT_DISAPPEAR, "");
                            break;
                        case TAP_MOMENT_PUBLISH_SUCCESS_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_PUBLISH_SUCCESS, "");
                            break;
                        case TAP_MOMENT_PUBLISH_FAIL_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_PUBLISH_FAIL, "");
                            break;
                        case TAP_MOMENT_PUBLISH_CANCEL_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_PUBLISH_CANCEL, "");
                            break;
                        case TAP_MOMENT_CLOSE_CANCEL_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_ClOSE_CANCEL, "");
                            break;
                        case TAP_MOMENT_CLOSE_CONFIRM_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_ClOSE_CONFIRM, "");
                            break;
                        case TAP_MOMENT_LOGIN_SUCCESS_ACTION:
                            // Login is the only action that forwards a payload, the "token" entry
                            // of the broadcast params; every other case passes an empty string.
                            tapMomentListener.onCallback(CALLBACK_CODE_LOGIN_SUCCESS, params.get("token"));
                            break;
                        default:
                    }
                }
            }
        });
        // INIT_SUCCESS is reported before localization is configured on the next line.
        if (tapMomentListener != null) {
            tapMomentListener.onCallback(CALLBACK_CODE_INIT_SUCCESS, "");
        }
        LocalizeManager.configSDKLocalize(SDK_NAME, activity, "TDSMomentLanguage.json", isCN);
    }


    /**
     * Registers an API client under SDK_NAME with Skynet; its interceptor attaches the XUA
     * parameters built once here, at init time.
     */
    private static void initSkynet() {
        TdsApiClient client = new TdsApiClient.Builder()
                .baseUrl("")
                .tdsClient(TdsHttp.newClientBuilder()
                        .addInterceptor(new AddXUAInterceptor(makeCommonHeaders())).build()).build();
        Skynet.getInstance().registerTdsClient(SDK_NAME, client);
    }

    private static XUAParams makeCommonHeaders() {
        // Reads the stored activity, so this only works after initSdk has set
        // activityWeakReference.
        GUIDHelper.INSTANCE.init(activityWeakReference.get());
        return XUAParams.getCommonXUAParams(SDK_NAME, SDK_VERSION, SDK_VERSION_NAME);

    }

    /**
     * Requests the token with true, then parses it into an AccessToken and passes it to
     * sendNoticeRequest. There is no checkInit here, so a null clientId is reported as
     * GET_NOTICE_FAIL instead of being thrown.
     */
    public static void getNoticeData() {
        model.getAccessToken(true, new TapTapMomentModel.GetTapTokenListener() {
            @Override
            public void onSuccess(String token) {
                if (token == null || clientId == null) {
                    tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_FAIL, "invalid token or clientId");
                    return;
                }
                AccessToken accessToken = null;
                try {
                    // The token string is parsed as JSON; on a parse error GET_NOTICE_FAIL is
                    // reported first and the exception is then rethrown wrapped in a
                    // RuntimeException.
                    accessToken = new AccessToken(token);
                } catch (JSONException e) {
                    tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_FAIL, "invalid token");
                    throw new RuntimeException(e);
                }
                sendNoticeRequest(accessToken);
            }

            @Override
            public void onFail(FlowException e) {
                tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_FAIL, e.getMessage());
                return;
            }
        });
    }

    private static void sendNoticeRequest(AccessToken token) {
        // Each call passes a new listener to NoticeHandler.getInstance; the results come back as
        // GET_NOTICE_SUCCESS with the payload string or GET_NOTICE_FAIL with the error message.
        NoticeHandler noticeHandler = NoticeHandler.getInstance(new NoticeHandler.NoticeListener() {
            @Override
            public void onGetNoticeSuccess(String s) {
                if (tapMomentListener != null) {
                    tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_SUCCESS, s);
                }
            }

            @Override
            public void onGetNoticeFail(String errMsg) {
                if (tapMomentListener != null) {
                    tapMomentListener .onCallback(CALLBACK_CODE_GET_NOTICE_FAIL, errMsg);
                }
            }
        });
        noticeHandler.startObserverNotice(clientId, token);
    }

    /**
     * 打开 tapmoment 社区
     *
     * @param config Tap moment 配置类
     */
    public static void openTapMoment(Config config) {
        // Throws RuntimeException when initSdk has not succeeded; opens the COMMON view with null
        // data, which is sent as "".
        checkInit();
        openTapMoment(config, MOMENT_TYPE_COMMON, null);
    }

    /**
     * 打开 tapmoment 发视频moment
     *
     * @param config Tap moment 配置类
     * @param title  标题
     * @param desc   内容
     */
    public static void publishVideoMoment(Config config, String[] videoPaths, String title, String desc) {
        checkInit();
        // FilePicker filters the given paths using the stored activity. Each key is added only
        // when its value is non-empty, so a call with no valid videos and an empty title and desc
        // still opens the VIDEO view with data "{}".
        JSONArray array = FilePicker.getFileValidPathArray(videoPaths, activityWeakReference.get());
        JSONObject data = new JSONObject();
        try {
            if (array != null && array.length() > 0) {
                data.put("video_paths", array);
            }
            if (title != null && title.length() > 0) {
                data.put("title", title);
            }
            if (desc != null && desc.length() > 0) {
                data.put("desc", desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_PUBLISH_VIDEO, data);
    }

    /**
     * 打开 tapmoment 发视频moment
     *
     * @param config Tap moment 配置类
     * @param title  标题
     * @param desc   内容
     */
    public static void publishVideoMoment(Config config, String[] videoPaths, String[] imgPaths, String title, String desc) {
        // Same as the three-argument overload but also adds "image_paths"; the show type stays
        // VIDEO even when only images survive filtering.
        checkInit();
        JSONArray videoArray = FilePicker.getFileValidPathArray(videoPaths, activityWeakReference.get());
        JSONArray imageArray = FilePicker.getFileValidPathArray(imgPaths, activityWeakReference.get());
        JSONObject data = new JSONObject();
        try {
            if (videoArray != null && videoArray.length() > 0) {
                data.put("video_paths", videoArray);
            }
            if (imageArray != null && imageArray.length() > 0) {
                data.put("image_paths", imageArray);
            }
            if (title != null && title.length() > 0) {
                data.put("title", title);
            }
            if (desc != null && desc.length() > 0) {
                data.put("desc", desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_PUBLISH_VIDEO, data);
    }

    /**
     * 打开 tapmoment 发文本内容moment
     *
     * @param config   Tap moment 配置类
     * @param imgPaths 图片路径
     * @param content  文本内容
     */
    public static void publishMoment(Config config, String[] imgPaths, String content) {
        // Opens the MOMENT type with "image_paths" and "content" keys; each key is left out when
        // its value is null or empty.
        checkInit();
        JSONArray array = FilePicker.getFileValidPathArray(imgPaths, activityWeakReference.get());
        JSONObject data = new JSONObject();
        try {
            if (array != null && array.length() > 0) {
                data.put("image_paths", array);
            }
            if (content != null && content.length() > 0) {
                data.put("content", content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_PUBLISH_CONTENT, data);
    }

    /**
     * 打开某个用户对应的tapmoment界面
     *
     * @param config Tap moment 配置类
     * @param id     tapmoment 提供的用户 id
     */
    public static void openUserMoment(Config config, String id) {
        // The id goes into params, not data, so the Bundle carries data "" plus a "params" string
        // such as {"id":"123"}.
        Log.d("moment", "openUserMoment id = " + id);
        checkInit();
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_USER_DOMAIN, null, params);
    }

    /**
     * 打开tapmoment的场景入口页面
     *
     * @param config Tap moment 配置类
     * @param entry  场景entry
     */
    public static void openSceneEntryMoment(Config config, String entry) {
        // The entry is stored under the same "id" key as openUserMoment; only show_type SCENE
        // tells the two apart.
        checkInit();
        JSONObject params = new JSONObject();
        try {
            params.put("id", entry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_SCENE_ENTRY, null, params);
    }

    /**
     * 打开某个指定taptap 用户id 对应的tapmoment界面
     *
     * @param config Tap moment 配置类
     * @param tapId  taptap 用户 id
     */
    static void openUserMomentById(Config config, String tapId) {
        // Uses the "tap_id" key instead of "id" with the same USER_DOMAIN type, so the receiving
        // view can tell a TapTap id from a moment user id.
        Log.d("moment", "openUserMomentById id = " + tapId);
        checkInit();
        JSONObject params = new JSONObject();
        try {
            params.put("tap_id", tapId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_USER_DOMAIN, null, params);
    }

    private static void openTapMoment(Config config, int type, JSONObject data) {
        openTapMoment(config, type, data, null);
    }


    /**
     * config must be non-null because its orientation is read. "data" is always present, as ""
     * when null, while "params" is added only when non-null; clientId is whatever initSdk stored.
     */
    private static void openTapMoment(Config config, int type, JSONObject data, JSONObject params) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "moment");
        bundle.putString("client_id", clientId);
        bundle.putInt("orientation", config.orientation);
        bundle.putInt("show_type", type);
        bundle.putString("data", data == null ? "" : data.toString());
        if (params != null) {
            bundle.putString("params", params.toString());
        }
        TapTapMomentPlatform.showMomentDialog(bundle);
    }

    /**
     * 关闭tapmoment 窗口
     */
    public static void closeMoment() {
        // If the dialog is not showing yet, closing is deferred to a callback that runs when it
        // appears. The bottom sheet is dismissed before the dialog in both paths.
        if (TapTapMomentPlatform.isShowing()) {
            BottomSheet.dismissWhenShow();
            TapTapMomentPlatform.closeMomentDialog();
        } else {
            TapTapMomentPlatform.setMomentShowCallback(new Runnable() {
                @Override
                public void run() {
                    BottomSheet.dismissWhenShow();
                    TapTapMomentPlatform.closeMomentDialog();
                }
            });
        }
    }

    /**
     * 弹出确认框，确认后关闭tapmoment 窗口
     */
    public static void closeMoment(String title, String content) {
        // A null or empty title or content falls back to translated defaults, so this depends on
        // the localize store that initSdk configures.
        final Alert alert = Alert.newInstance(TextUtils.isEmpty(title) ? Utils.getTranslatedString("dialog_title") : title,
                TextUtils.isEmpty(content) ? Utils.getTranslatedString("dialog_content") : content,
                Utils.getTranslatedString("dialog_confirm"), Utils.getTranslatedString("dialog_cancel"),
                false, new Alert.ClickStub() {
                    @Override
                    public void onPositive() {
                        // Confirm broadcasts CLOSE_CONFIRM, which the receiver turns into code
                        // 50100, then closes through closeMoment(), which may itself defer.
                        super.onPositive();
                        SimpleLocalBroadcastManager.getInstance().sendBroadcast(TAP_MOMENT_CLOSE_CONFIRM_ACTION);
                        closeMoment();
                    }

                    @Override
                    public void onNegative() {
                        super.onNegative();
                        // Cancel broadcasts CLOSE_CANCEL (code 50000) and leaves the dialog open.
                        SimpleLocalBroadcastManager.getInstance().sendBroadcast(TAP_MOMENT_CLOSE_CANCEL_ACTION);
                    }
                }
        );
        // The fragment manager comes from the activity stored by initSdk; this overload does not
        // call checkInit first.
        if (TapTapMomentPlatform.isShowing()) {
            alert.show(activityWeakReference.get().getFragmentManager(), Alert.TAG);
        } else {
            // If the dialog is not yet showing, the alert is shown only once TapTapMomentPlatform
            // runs the show callback.
            TapTapMomentPlatform.setMomentShowCallback(new Runnable() {
                @Override
                public void run() {
                    alert.show(activityWeakReference.get().getFragmentManager(), Alert.TAG);
                }
            });
        }
    }

    /**
     * Two separate failures: never initialised, or missing client id, versus the activity having
     * been collected since init.
     */
    private static void checkInit() {
        if (activityWeakReference == null || clientId == null) {
            throw new RuntimeException("please init first");
        }

        if (activityWeakReference.get() == null) {
            throw new RuntimeException("invalid activity setting");
        }
    }

    /**
     * Returns the name string "1.2.4", not the numeric SDK_VERSION.
     */
    public static String getSdkVersion() {
        return SDK_VERSION_NAME;
    }


    /**
     * orientation starts at ORIENTATION_DEFAULT (-1) and is copied as-is into the Bundle's
     * "orientation" int; setOrientation does not check the value.
     */
    public static class Config {
        public int orientation;

        public Config() {
            orientation = ORIENTATION_DEFAULT;
        }

        /**
         * 设置屏幕方向
         *
         * @param orientation 配合 TapTapMomentSdk 的方向常量使用如
         *                    TapTapMomentSdk.ORIENTATION_PORTRAIT 为竖屏
         *                    TapTapMomentSdk.ORIENTATION_LANDSCAPE 为横屏
         */
        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }
    }

    /**
     * code is one of the CALLBACK_CODE_* constants; s is empty for most events, the token for
     * login, and the payload or error message for notice and init failures.
     */
    public interface TapMomentCallback {
        /**
         * @param code 代码编号
         * @param s    信息
         */
        public void onCallback(int code, String s);
    }
}
