/*
 * Starts one shared IntlSdkServer on first use and points the SDK at it through a system property.
 * Builds bridge commands in the shape Unity sends them, and collects every callback answer into a
 * list. Pumps the Robolectric main looper so that asynchronous answers and UI work get delivered.
 * Tests call server() before initializing the SDK, then call() followed by await() when they
 * expect an answer, or settle() when they do not.
 */
package com.xd.intl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tds.common.bridge.Bridge;
import com.xd.intl.common.net.HostManager;

import intlserver.IntlSdkServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the intl tests: one server stand-in the SDK is pointed at, and bridge calls as Unity
 * makes them, waiting for the answer while the main looper runs.
 */
public final class IntlTestSupport {
    /**
     * Static, so every test class in the JVM shares one server and its state. It is created at
     * most once.
     */
    private static IntlSdkServer server;

    private IntlTestSupport() {
    }

    public static synchronized IntlSdkServer server() throws Exception {
        if (server == null) {
            server = new IntlSdkServer();
            // The host property is set only when the server first starts, so later calls never
            // repoint the SDK.
            System.setProperty(HostManager.HOST_PROPERTY, server.start());
        }
        return server;
    }

    /** Runs a bridge command and returns the answers the callback got so far. */
    public static List<String> call(String service, String method, String args) {
        List<String> answers = new ArrayList<>();
        // The args string is spliced in raw, so it must already be JSON; null becomes an empty
        // object. The answers list stays empty until the callback fires, which may happen after
        // this method returns.
        Bridge.getInstance().execCommand("{\"service\":\"" + service + "\",\"method\":\"" + method
                + "\",\"args\":" + (args == null ? "{}" : args) + "}", answers::add);
        return answers;
    }

    /** Runs the main looper until the list holds an answer (10 s at most) and returns the first. */
    public static String await(List<String> answers) throws InterruptedException {
        // 400 rounds of 25 ms sleep give the 10 s bound. The loop stops as soon as the first
        // answer arrives.
        for (int i = 0; i < 400 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle runs any work that the last answer queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return answers.isEmpty() ? null : answers.get(0);
    }

    /** Runs the main looper for a while, for work without an answer (a dialog, a request). */
    public static void settle() throws InterruptedException {
        // Twenty rounds of 25 ms give about half a second, plus the idle time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
