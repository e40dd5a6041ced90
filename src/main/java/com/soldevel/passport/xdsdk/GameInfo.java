/*
 * Looks up a string resource whose name is built at runtime from the message. When no resource
 * matches, the message itself is returned.
 */
package com.soldevel.passport.xdsdk;

import android.content.Context;

/**
 * Turns an error message of the partner login server into the player's language: a string
 * resource named "XD_" followed by the message holds the translation; without one the message
 * stays as it came.
 */
public class GameInfo {
    public static String getXdLanguage(Context ctx, String msg) {
        // getIdentifier returns 0 when no resource of that name exists.
        int id = ctx.getResources().getIdentifier("XD_" + msg, "string", ctx.getPackageName());
        return id == 0 ? msg : ctx.getString(id);
    }
}
