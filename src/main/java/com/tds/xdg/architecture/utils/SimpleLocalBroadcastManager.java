/*
 * Keyed registry of managers, each holding at most one receiver. sendBroadcast calls that receiver
 * synchronously on the caller's thread with a result code and a data map. getBroadCastManager
 * creates a manager on first use of a key and keeps it in the static map, so a sender and a
 * receiver reach the same manager by sharing the key.
 */
package com.tds.xdg.architecture.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleLocalBroadcastManager {
    private static Map<String, SimpleLocalBroadcastManager> broadcastManagerMap = new ConcurrentHashMap<>();

    private BroadcastReceiver receiver;

    /**
     * synchronized makes the check-then-put atomic, so two callers racing on a new key get the
     * same instance. A null key throws, since ConcurrentHashMap rejects null keys.
     */
    public static synchronized SimpleLocalBroadcastManager getBroadCastManager(String key) {
        if (broadcastManagerMap.containsKey(key)) {
            return broadcastManagerMap.get(key);
        } else {
            SimpleLocalBroadcastManager simpleLocalBroadcastManager = new SimpleLocalBroadcastManager();
            broadcastManagerMap.put(key, simpleLocalBroadcastManager);
            return simpleLocalBroadcastManager;
        }
    }

    private SimpleLocalBroadcastManager() {
        super();
    }

    public void registerReceiver(BroadcastReceiver receiver) {
        // Replaces any earlier receiver, so only the latest one gets broadcasts.
        this.receiver = receiver;
    }

    public void unRegisterReceiver() {
        this.receiver = null;
    }

    /**
     * A broadcast sent while no receiver is registered is dropped, not queued.
     */
    public void sendBroadcast(int result) {
        if (receiver != null) {
            receiver.onReceive(result, new HashMap<>());
        }
    }

    public void sendBroadcast(int result, Map<String, Object> resultData) {
        if (receiver != null) {
            receiver.onReceive(result, resultData);
        }
    }

    public interface BroadcastReceiver {
        void onReceive(int result, Map<String, Object> data);
    }

}
