/*
 * Passes a fixed key to OnlineActionSDK at start-up and forwards level log messages to it as
 * actions.
 */
package com.belnoro.ro.and;

import android.content.Context;
import android.util.Log;

import tw.net.drateria.assistant113.action.sdk.OnlineActionSDK;

public class Tool113Helper {

    static private String Tool113Key = "YOUR_TOOL113_KEY";

    public static void initSDK (Context context) {
        OnlineActionSDK.initialize(context, Tool113Key);
    }

    /**
     * Logs the message under tag "113TOOL" before reporting it, so each action also appears in
     * logcat.
     */
    public static void AddLevelLog(String msg) {
        Log.v("113TOOL", msg);
        OnlineActionSDK.action(msg);
    }
}
