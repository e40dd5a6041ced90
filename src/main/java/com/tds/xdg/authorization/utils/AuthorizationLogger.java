/*
 * Passes sign-in messages to TDSLogger.i together with the fixed tag TDSAuthorization.
 */
package com.tds.xdg.authorization.utils;

import com.tds.xdg.architecture.utils.TDSLogger;

/**
 * Logs of the sign-in tasks, under their own tag.
 */
public class AuthorizationLogger {

    private static final String TAG = "TDSAuthorization";

    public static void i(String msg) {
        TDSLogger.i(msg, TAG);
    }
}
