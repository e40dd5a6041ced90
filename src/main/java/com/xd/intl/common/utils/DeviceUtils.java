/*
 * Extends the core SDK's device helpers with two carrier readings from TelephonyManager. Both
 * return an empty string instead of null, so callers can send them without checks.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The device values of the global SDK (com.tds.xdg.core.utils.DeviceUtils) and the carrier's name
 * and network code that the common parameters also send.
 */
public class DeviceUtils extends com.tds.xdg.core.utils.DeviceUtils {

    public static String getCarrier(Context context) {
        // The service can be null on devices without telephony, which gives an empty name.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
    }

    /**
     * MCC and MNC together, e.g. "46000"; empty without a network.
     */
    public static String getMobileNetworkCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator code is empty or null when the device is not registered on a mobile
        // network; null maps to "".
        return tm == null || tm.getNetworkOperator() == null ? "" : tm.getNetworkOperator();
    }
}
