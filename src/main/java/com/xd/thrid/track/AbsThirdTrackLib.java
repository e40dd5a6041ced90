/*
 * Abstract contract for a third-party tracking library: start with an activity, set a customer id,
 * send named events with a value map, and read two install ids.
 */
package com.xd.thrid.track;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * 三方打点抽象类 (AppsFlyer, Firebase, Adjust)
 */
public abstract class AbsThirdTrackLib {

    public abstract void init(Activity activity);

    public abstract void setAFCustomerId(String customerId);

    public abstract void trackThirdEvent(String eventName, Map<String, Object> valueMap);

    public abstract String getAppsFlyerUID(Context context);

    public abstract String getFirebaseAppInstanceId();
}
