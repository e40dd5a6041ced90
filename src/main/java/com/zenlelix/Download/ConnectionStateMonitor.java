/*
 * Tracks the type of the current validated network in static state shared across instances.
 * curNetCap holds 1 for WiFi, 0 for cellular and -1 for none. A registered instance updates it
 * from platform network callbacks: request starts the updates and unregist stops them.
 * setNetTypeUserConfirm snapshots curNetCap, and isWifiChToCellular compares that snapshot with
 * the live value to detect a move from WiFi onto cellular.
 */
package com.zenlelix.Download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

public class ConnectionStateMonitor extends ConnectivityManager.NetworkCallback {
    private static String TAG = "ConnectionStateMonitor";
    /**
     * Uses the same 1/0/-1 encoding as netTypeUserConfirm. It stays -1 until a callback reports a
     * validated network.
     */
    private static int curNetCap = -1;
    private static int netTypeUserConfirm = -1;

    private NetworkRequest networkRequest;
    private ConnectivityManager connectivityManager;

    public static int getCurNetCap() {
        return curNetCap;
    }

    public static void setCurNetCap(int curNetCap) {
        ConnectionStateMonitor.curNetCap = curNetCap;
    }

    public static int getNetTypeUserConfirm() {
        return netTypeUserConfirm;
    }

    //记录用户确认的网络类型（0：蜂窝网络，1：WiFi，-1：无网络）
    public static void setNetTypeUserConfirm() {
        Log.d(TAG, "setNetTypeUserConfirm:" + getCurNetCap());
        ConnectionStateMonitor.netTypeUserConfirm = getCurNetCap();
    }

    //判断从WiFi切蜂窝网络
    public static boolean isWifiChToCellular() {
        Log.d(TAG, "isWifiChToCelllular:" + getCurNetCap() + "getNetTypeUserConfirm:" + getNetTypeUserConfirm());
        // This is true only for a WiFi snapshot (1) and a live cellular value (0). A snapshot of 0
        // or -1, or a live value of 1 or -1, gives false.
        if ((getNetTypeUserConfirm() == 1 && getCurNetCap() == 0)) {
            return true;
        } else {
            return false;
        }
    }

    public ConnectionStateMonitor(Context context) {
        // When several transport types are added to a NetworkRequest, a network with any one of
        // them matches, so both WiFi and cellular networks trigger callbacks.
        networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);


    }

    public void request() {
        NetworkRequest.Builder clear = new NetworkRequest.Builder();
        clear.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        clear.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        connectivityManager.registerNetworkCallback(networkRequest, this);
    }

    public void unregist() {
        connectivityManager.unregisterNetworkCallback(this);
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        // Only logs here. curNetCap changes when onCapabilitiesChanged reports validation.
        Log.d(TAG, "onAvailable: 网络已连接");
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        Log.e(TAG, "onLost: 网络已断开");
        // Rescans the remaining networks, skipping the lost one and any that are not validated.
        // WiFi sets 1 and ends the scan. Cellular sets 0 but keeps scanning, so a later WiFi still
        // wins. If nothing qualifies, the value stays -1. For example, a validated cellular plus a
        // validated WiFi gives 1.
        int cap = -1;
        for (Network n : connectivityManager.getAllNetworks()) {
            if (n.equals(network)) {
                continue;
            }
            NetworkCapabilities c = connectivityManager.getNetworkCapabilities(n);
            if (c == null || !c.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                continue;
            }
            if (c.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                cap = 1;
                break;
            } else if (c.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                cap = 0;
            }
        }
        curNetCap = cap;
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        // An unvalidated network sets -1 even when it is WiFi. A validated network with another
        // transport logs only and leaves curNetCap unchanged.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                curNetCap = 1;
                Log.d(TAG, "onCapabilitiesChanged: 网络类型为wifi");
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                Log.d(TAG, "onCapabilitiesChanged: 蜂窝网络");
                curNetCap = 0;
            } else {
                Log.d(TAG, "onCapabilitiesChanged: 其他网络");
            }
        } else {
            Log.d(TAG, "onCapabilitiesChanged: 网络不可用");
            curNetCap = -1;
        }
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
    }
}
