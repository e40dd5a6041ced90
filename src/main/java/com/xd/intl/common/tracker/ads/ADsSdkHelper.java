/*
 * Connects the app's loaded XDConfig and its login and purchase flow to the XDADs advertising SDK
 * through static methods. Initialization passes the TT and GDT settings to the SDK. Login keeps a
 * list of seen user ids in preferences so that a new id also produces a register action. Purchase
 * reporting and server-driven event reporting run only when checkADConfigEnable passes, and each
 * first asks the backend through Api whether to report. checkNeedReportEvents uses the shared
 * AtomicBoolean so only one query chain runs at a time, and it schedules itself again after a
 * server-supplied interval.
 */
package com.xd.intl.common.tracker.ads;

import android.content.Context;
import android.text.TextUtils;

import com.xd.ads.subpkg.XDADs;
import com.xd.ads.subpkg.constant.XDADsActionType;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.ADNeedReportEventData;
import com.xd.intl.common.bean.ADReportCompleteParams;
import com.xd.intl.common.bean.ADReportCompleteResult;
import com.xd.intl.common.bean.ADReportEvent;
import com.xd.intl.common.bean.CheckADReportStatus;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.entities.ADConfig;
import com.xd.intl.common.entities.ADsPurchaseBean;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.Api;
import com.xd.intl.common.utils.GsonUtils;
import com.tds.xdg.architecture.utils.SP;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDGBHelper;
import com.xd.intl.common.utils.XDLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the private constructor below prevents instances.
 */
public final class ADsSdkHelper {

    private static final String TAG = "ADsSdkHelper";

    private static final String ADS_TYPE_TT = "TT";
    private static final String ADS_TYPE_GDT = "GDT";

    /**
     * Name of the preferences store whose "id" key holds every user id already seen on this
     * device, joined by commas.
     */
    private static final String SP_NAME_UNIQUE_ID = "uniqueId";

    public static final int EVENT_ON_RESUME = 25;
    public static final int EVENT_ON_PAUSE = 26;

    /**
     * ADs最近是否正在查询上报事件
     */
    private static final AtomicBoolean isCheckingReportLoading = new AtomicBoolean(false);

    private ADsSdkHelper() {}

    /**
     * 初始化ADs sdk（头条和广点通）
     */
    public static void initADsSDK(Context context) {
        // With no loaded config the method returns without logging, unlike the missing-adConfig
        // case below.
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig == null) {
            return;
        }

        ADConfig adConfig = xdConfig.adConfig;
        if (adConfig == null) {
            XDLogger.w("init ADs SDK error, adConfig in XDConfig.json file is null, can be ignored if not use.");
            return;
        }

        try {
            // Keys are added only for the sub-configs that exist, so an adConfig with neither
            // section still calls XDADs.init with an empty object.
            JSONObject data = new JSONObject();

            ADConfig.TTConfig ttConfig = adConfig.ttConfig;
            if (ttConfig != null) {
                data.put("appID", ttConfig.appID);
                data.put("appName", ttConfig.appName);
            }

            ADConfig.GDTConfig gdtConfig = adConfig.gdtConfig;
            if (gdtConfig != null) {
                data.put("userActionSetID", gdtConfig.userActionSetID);
                data.put("appSecretKey", gdtConfig.appSecretKey);
            }

            XDADs.init(context, data);
        } catch (JSONException e) {
            XDLogger.e("init ADs SDK error: " + e);
        } catch (Throwable e) {
            XDLogger.w("init ADs SDK error: " + e + ",can be ignored if not use.");
        }
    }

    /**
     * Unlike the purchase and event methods, this one does not check checkADConfigEnable. It
     * updates the stored id list, then sends an optional register action, a login action and a
     * user-unique-id action. For example, with "a,b" stored, uniqueId "c" stores "a,b,c" and sends
     * register plus login, while uniqueId "b" sends login only.
     */
    public static void logRegisterLoginEventWithUniqueID(String uniqueId, String loginType) {
        final SP uniqueIdSP = SP.getSP(SP_NAME_UNIQUE_ID);
        boolean isRegisterForTheFirstTime = false;
        // A null value means no id has been stored yet, so any id counts as a first registration.
        String idList = uniqueIdSP.getString("id", null);
        if (idList == null) {
            //首次登陆，记录id并上报注册
            uniqueIdSP.putString("id", uniqueId);
            isRegisterForTheFirstTime = true;
        } else {
            // Membership is an exact string match against the comma-split entries; the list is
            // only read, never changed.
            List<String> list = Arrays.asList(idList.split(","));
            if (!list.contains(uniqueId)) {
                //该id首次登陆，追加记录并上报注册
                uniqueIdSP.putString("id", idList + "," + uniqueId);
                isRegisterForTheFirstTime = true;
            }
        }

        //使用JSONObject封装参数
        JSONObject data = new JSONObject();
        try {
            data.put("method", loginType);
            data.put("isSuccess", true);
            // Register is sent before login so that a first-time id produces both actions, in that
            // order, with the same payload.
            if (isRegisterForTheFirstTime) {
                XDADs.logPredefinedAction(XDADsActionType.REGISTER, data.toString());
                XDGBHelper.Companion.getInstance().onRegister(uniqueId);
            }
            XDADs.logPredefinedAction(XDADsActionType.LOGIN, data.toString());
            XDGBHelper.Companion.getInstance().onLogin(uniqueId);
            // The unique id action is sent on every call, whether or not the user is new.
            XDADs.logPredefinedAction(XDADsActionType.USER_UNIQUE_ID, new JSONObject().put("userUniqueID", uniqueId).toString());
        } catch (JSONException e) {
            XDLogger.e("ADs SDK logRegisterLoginEventWithUniqueID error: " + e.getMessage());
        } catch (Throwable e) {
            XDLogger.w("ADs SDK logRegisterLoginEventWithUniqueID error: " + e.getMessage() + ", can be ignored if not use.");
        }
    }

    /**
     * Asks the backend whether a "charge" event should be reported for the current user before
     * logging a purchase. The user id is an empty string when no user is signed in, and the Tap
     * client id is null when the config or tapSdkConfig is missing. The check runs on the io
     * scheduler and the result is handled on the main thread.
     */
    public static void logPurchaseEvent(final ADsPurchaseBean purchaseBean) {
        if (!checkADConfigEnable()) {
            XDLogger.w("ADs SDK logPurchaseEvent error: ADs SDK config is not enable, can be ignored if not use.");
            return;
        }

        String userUID = "";
        XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (xdgUser != null) {
            userUID = xdgUser.getId();
        }

        String tapClientId = null;
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig != null) {
            TapSdkConfig tapSdkConfig = xdConfig.tapSdkConfig;
            if (tapSdkConfig != null) {
                tapClientId = tapSdkConfig.clientId;
            }
        }

        Api.getInstance().getDBApiService().checkClientReportEvent(userUID, "charge", tapClientId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<CheckADReportStatus>(new OnNetReqResultListener<CheckADReportStatus>() {
                    @Override
                    public void onSuccess(final CheckADReportStatus checkADReportStatus) {
                        // The purchase is logged only when the response is present and needReport
                        // is true; otherwise nothing happens and nothing is logged.
                        if (checkADReportStatus != null && checkADReportStatus.getNeedReport()) {
                            try {
                                // The bean goes through Gson and then into a JSONObject, so its
                                // serialized field names become the action's keys. A JSONException
                                // from that parsing is logged as a warning.
                                JSONObject purchaseJson = new JSONObject(GsonUtils.obj2Json(purchaseBean));
                                XDADs.logPredefinedAction(XDADsActionType.PURCHASE, purchaseJson.toString());
                            } catch (JSONException e) {
                                XDLogger.w("ADs SDK logPurchaseEvent error: " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, XDGError xdgError) {
                        // A failed check only logs a warning; the purchase is not retried or
                        // queued.
                        XDLogger.w("ADs SDK logPurchaseEvent error: " + xdgError.getMessage());
                    }
                }));
    }

    /**
     * 获取上报事件列表并进行上报
     */
    public static void checkNeedReportEvents() {
        if (!checkADConfigEnable()) {
            XDLogger.w("ADs SDK checkNeedReportEvents error: ADs SDK config is not enable, can be ignored if not use.");
            return;
        }

        //保证上一次的查询已处理完毕
        if (isCheckingReportLoading.compareAndSet(false, true)) {

            // Reached only by the caller that switched the flag from false to true. Concurrent
            // calls skip the whole query until onSuccess or onFailure below sets it back to false.
            String userUID = "";
            XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (xdgUser != null) {
                userUID = xdgUser.getId();
            }

            String tapClientId = null;
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            if (xdConfig != null) {
                TapSdkConfig tapSdkConfig = xdConfig.tapSdkConfig;
                if (tapSdkConfig != null) {
                    tapClientId = tapSdkConfig.clientId;
                }
            }

            // The flatMap runs on the io scheduler, so the SDK calls inside it happen off the main
            // thread; only the final result is delivered on the main thread.
            Api.getInstance().getDBApiService().getNeedReportEvents(userUID, tapClientId)
                    .flatMap(new Function<ADNeedReportEventData, ObservableSource<ADReportCompleteResult>>() {
                        @Override
                        public ObservableSource<ADReportCompleteResult> apply(ADNeedReportEventData adNeedReportEventData) {
                            if (adNeedReportEventData != null) {
                                //按间隔安排下一次查询
                                if (adNeedReportEventData.getInterval() > 0) {
                                    // The next query is scheduled before any events are handled,
                                    // and even when the list is empty. For example, interval 30
                                    // triggers another checkNeedReportEvents on the main thread
                                    // after 30 seconds. If the current chain has not yet reset the
                                    // flag by then, that call does nothing. The Disposable is not
                                    // kept, so this timer cannot be cancelled here.
                                    Single.timer(adNeedReportEventData.getInterval(), TimeUnit.SECONDS)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new SingleObserver<Long>() {
                                                @Override
                                                public void onSubscribe(Disposable d) {

                                                }

                                                @Override
                                                public void onSuccess(Long aLong) {
                                                    checkNeedReportEvents();
                                                }

                                                @Override
                                                public void onError(Throwable e) {

                                                }
                                            });
                                }

                                List<ADReportEvent> events = adNeedReportEventData.getEvents();
                                if (events != null && !events.isEmpty()) {
                                    //上报AD事件
                                    for (ADReportEvent adReportEvent : events) {
                                        String eventName = adReportEvent.getEventName();
                                        if (!TextUtils.isEmpty(eventName)) {
                                            JSONObject data = new JSONObject();
                                            Map<String, Object> paramsMap = adReportEvent.getParamsMap();
                                            // Each parameter is copied on its own; a pair that
                                            // JSONObject rejects is skipped without a log, and the
                                            // rest are still sent.
                                            if (paramsMap != null && !paramsMap.isEmpty()) {
                                                for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                                                    try {
                                                        data.put(entry.getKey(), entry.getValue());
                                                    } catch (JSONException e) {

                                                    }
                                                }
                                            }

                                            try {
                                                // A failure for one event is logged and the loop
                                                // continues with the next event.
                                                XDADs.logCustomAction(eventName, data.toString());
                                            } catch (Throwable e) {
                                                XDLogger.w("ADs SDK logNeedReportEvents error: " + e.getMessage());
                                            }
                                        } else {
                                            XDLogger.w("ADs SDK logNeedReportEvents ignore: eventName is empty");
                                        }
                                    }

                                    // Completion is reported once per batch, after every event has
                                    // been tried, and its result becomes the value delivered to
                                    // the subscriber below.
                                    return reportEventComplete();
                                }
                            }

                            // Turning a null or empty response into an error sends it to
                            // onFailure, which is what resets the loading flag in that case.
                            return Observable.error(new XDGError(1028,
                                    "need report events is null or empty, ignore it."));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetRespObserver<ADReportCompleteResult>(new OnNetReqResultListener<ADReportCompleteResult>() {
                        @Override
                        public void onSuccess(ADReportCompleteResult adReportCompleteResult) {
                            // The flag is reset on both the success and failure paths; if neither
                            // ran, every later call would be skipped.
                            XDLogger.i("ADs SDK reportEventComplete success: " + adReportCompleteResult.toString());
                            isCheckingReportLoading.set(false);
                        }

                        @Override
                        public void onFailure(int i, XDGError xdgError) {
                            XDLogger.w("ADs SDK checkNeedReportEvents error: " + xdgError.getMessage());
                            isCheckingReportLoading.set(false);
                        }
                    }));
        }
    }

    /**
     * 上报事件完成
     */
    private static Observable<ADReportCompleteResult> reportEventComplete() {
        // Reads the current user and config when called, so the completion request carries the ids
        // current at that moment, which can differ from those used in the query. The user id falls
        // back to an empty string, and both client ids fall back to null.
        String userUID = "";
        XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (xdgUser != null) {
            userUID = xdgUser.getId();
        }

        String xdClientId = null;
        String tapClientId = null;
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig != null) {
            xdClientId = xdConfig.clientId;
            TapSdkConfig tapSdkConfig = xdConfig.tapSdkConfig;
            if (tapSdkConfig != null) {
                tapClientId = tapSdkConfig.clientId;
            }
        }

        ADReportCompleteParams params = new ADReportCompleteParams(userUID, xdClientId, tapClientId);
        return Api.getInstance().getDBApiService().reportEventComplete(params);
    }

    /**
     * Returns null when the SDK call throws.
     */
    public static String getChannelName(Context context) {
        try {
            return XDADs.getChannelName(context);
        } catch (Throwable e) {
            XDLogger.w("ADs SDK getChannelName error: " + e.getMessage() + ", can be ignored if not use.");
        }

        return null;
    }

    /**
     * Any failure here is swallowed without a log.
     */
    public static void setLoggable(boolean loggable) {
        try {
            XDADs.setDebuggable(loggable);
        } catch (Throwable e) {

        }
    }

    /**
     * Returns an empty string when the SDK call throws, unlike getChannelName, which returns null.
     */
    public static String getClickId(Context context) {
        try {
            return XDADs.getClickId(context);
        } catch (Throwable e) {
            XDLogger.w("ADs SDK getClickId error: " + e.getMessage() + ", can be ignored if not use.");
        }

        return "";
    }

    /**
     * True only when the region is CN and at least one SDK has its key id set: a non-empty TT
     * appID or a non-empty GDT userActionSetID. For example, a CN config with ttConfig null and
     * userActionSetID "x" passes, while any non-CN region fails whatever its adConfig holds.
     */
    private static boolean checkADConfigEnable() {
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig == null || xdConfig.getRegionType() != RegionType.CN) {
            return false;
        }

        ADConfig adConfig = xdConfig.adConfig;
        return adConfig != null &&
                (
                        (adConfig.ttConfig != null && !TextUtils.isEmpty(adConfig.ttConfig.appID)) ||
                        (adConfig.gdtConfig != null && !TextUtils.isEmpty(adConfig.gdtConfig.userActionSetID))
                );
    }
}
