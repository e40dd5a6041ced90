/*
 * A keyed registry of in-process event channels, each with one receiver. getBroadCastManager
 * returns the same manager for a key until removeBroadCastManager drops it, and sendBroadcast
 * delivers events synchronously on the caller's thread to whichever receiver is registered at that
 * moment.
 */
package com.xd.intl.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * describe: 简易本地广播
 */
public class SimpleLocalBroadcastManager {

    private static Map<String, SimpleLocalBroadcastManager> broadcastManagerMap = new ConcurrentHashMap<>();

    /**
     * Synchronized so that two callers asking for the same new key at once cannot create two
     * managers.
     */
    public static synchronized SimpleLocalBroadcastManager getBroadCastManager(String key) {
        if (broadcastManagerMap.containsKey(key)) {
            return broadcastManagerMap.get(key);
        }
        SimpleLocalBroadcastManager manager = new SimpleLocalBroadcastManager();
        broadcastManagerMap.put(key, manager);
        return manager;
    }

    public static synchronized void removeBroadCastManager(String key) {
        broadcastManagerMap.remove(key);
    }

    private SimpleLocalBroadcastManager() {
    }

    /**
     * Holds at most one receiver; registering again replaces the previous one.
     */
    private BroadcastReceiver receiver;

    public void registerReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void unRegisterReceiver() {
        this.receiver = null;
    }

    public void sendBroadcast(int eventCode) {
        // Read once into a local so an unRegisterReceiver on another thread cannot null it between
        // the check and the call. With no receiver, the event is dropped.
        BroadcastReceiver receiver = this.receiver;
        if (receiver != null) {
            receiver.onReceive(eventCode, new HashMap<String, Object>());
        }
    }

    public void sendBroadcast(int eventCode, Map<String, Object> param) {
        BroadcastReceiver receiver = this.receiver;
        if (receiver != null) {
            receiver.onReceive(eventCode, param);
        }
    }

    public interface BroadcastReceiver {
        void onReceive(int eventCode, Map<String, Object> param);
    }
}
