// Stand-in for Unity's player (com.unity3d.player.UnityPlayer): the engine that hosts this code is not here.
// It keeps the activity Unity runs and records each message sent to the C# side, printing it on one line.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    private static final List<String> sent = new ArrayList<>();

    /**
     * Unity calls method on GameObject object; this stub only prints and stores the line.
     */
    public static void UnitySendMessage(String object, String method, String text) {
        String line = object + "." + method + "(" + text + ")";
        System.out.println(line);
        synchronized (sent) {
            sent.add(line);
        }
    }

    /** The messages sent so far, oldest first, for the host (or a test) to read. */
    public static List<String> sentMessages() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }
}
