/*
 * Looks for the optional SDK's classes at run time by name and, when they are present, reads or
 * creates its current user. It also reports from class presence alone which host environment is
 * running. Callers are expected to check class presence first, since the user methods reference
 * TDSUser directly.
 */
package com.xd.intl.common.utils;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.lc.LCException;

/**
 * What the SDK needs from TapTap's own SDK when the game ships it: its cloud user, and where the
 * game runs.
 */
public final class TapSDKHelper {
    private TapSDKHelper() {
    }

    /**
     * Class.forName by name does not need the class to link, so this works whether or not the SDK
     * ships with the game.
     */
    public static boolean hasTDSUserClz() {
        try {
            Class.forName("com.tapsdk.bootstrap.account.TDSUser");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean userIdEqualsTDSUserId(String userId) {
        // False when there is no current user or the id is null. Otherwise the ids must match
        // exactly.
        TDSUser current = TDSUser.getCurrentUser();
        return current != null && userId != null && userId.equals(current.getObjectId());
    }

    public static void createTDSUserWithSessionToken(String sessionToken, String userId) {
        try {
            // Failures are only logged, so the caller gets no sign that the user was not created.
            TDSUser.createWithSessionToken(TDSUser.class, userId, sessionToken);
        } catch (LCException e) {
            XDLogger.w("createTDSUserWithSessionToken failed: " + e.getMessage());
        }
    }

    /** True when the game runs in TapTap's cloud-game host, whose SDK is then in the game. */
    public static boolean isRunInCloud() {
        return hasClass("com.taptap.sdk.cloudgame.TapCloudGame");
    }

    /** True when the game runs in TapTap's sandbox host, whose SDK is then in the game. */
    public static boolean isRunInSandbox() {
        return hasClass("com.taptap.sdk.sandbox.TapSandbox");
    }

    /**
     * Class.forName(String) also initialises the class when found; a missing class gives false.
     */
    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
