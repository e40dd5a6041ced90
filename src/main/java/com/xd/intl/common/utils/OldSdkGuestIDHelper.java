/*
 * Returns the guest id derived from the device by DeviceUtils, or null before LifeUtil knows the
 * application.
 */
package com.xd.intl.common.utils;

/**
 * The guest id the earlier SDK (com.tds.xdg) gave this device, so a CN guest keeps it.
 */
public final class OldSdkGuestIDHelper {
    private OldSdkGuestIDHelper() {
    }

    public static String getOldGuestID() {
        return LifeUtil.getApp() == null ? null : DeviceUtils.getUniqueIdForGuestUser(LifeUtil.getApp());
    }
}
