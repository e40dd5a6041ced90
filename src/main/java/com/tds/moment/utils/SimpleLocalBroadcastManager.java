/*
 * Holds at most one receiver in a process-wide singleton, and registering replaces any earlier
 * receiver. Sending copies the current receiver under the lock and calls it outside the lock. A
 * receiver may therefore register, unregister or send again from onReceive without deadlock.
 */
package com.tds.moment.utils;

import java.util.Collections;
import java.util.Map;

/**
 * In-process broadcasts of the moment pages' events to the one receiver registered by the SDK; each
 * is delivered at once, on the sender's thread.
 */
public class SimpleLocalBroadcastManager {
    private static final SimpleLocalBroadcastManager INSTANCE = new SimpleLocalBroadcastManager();
    private BroadcastReceiver receiver;

    public interface BroadcastReceiver {
        void onReceive(String action, Map<String, String> params);
    }

    public static SimpleLocalBroadcastManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public synchronized void unRegisterReceiver() {
        receiver = null;
    }

    public void sendBroadcast(String action) {
        // Receivers get an immutable empty map, so they must not modify params.
        sendBroadcast(action, Collections.<String, String>emptyMap());
    }

    public void sendBroadcast(String action, Map<String, String> params) {
        BroadcastReceiver current;
        synchronized (this) {
            current = receiver;
        }
        if (current != null) {
            current.onReceive(action, params);
        }
    }
}
