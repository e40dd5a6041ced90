package app.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import app.util.SystemUtil;

/**
 * Tracks the current network type in static fields so any class can read it without holding the
 * monitor.
 */
public final class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    public ConnectivityManager connectivityManager; //连接管理者
    /**
     * -1 means no usable network, 0 cellular, 1 wifi, matching the transport numbers tested in
     * onCapabilitiesChanged.
     */
    public static int networkType = -1;  //当前的网络类型
    public static int previousNetworkType = -1;
    public NetworkRequest request;  //网络请求

    public NetworkMonitor(Context c) {
        // Transport 0 is cellular and 1 is wifi in NetworkCapabilities, so the request covers
        // both.
        this.request = (new NetworkRequest.Builder()).addTransportType(0).addTransportType(1).build();
        this.connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    //注册监听
    public final void register() {
        (new NetworkRequest.Builder()).addTransportType(0).addTransportType(1);
        // Registers with the request built in the constructor; the builder created on the line
        // above is discarded.
        this.connectivityManager.registerNetworkCallback(this.request, this);
    }

    //取消注册
    public final void unregister() {
        this.connectivityManager.unregisterNetworkCallback(this);
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        SystemUtil.logDebug("ConnectionStateMonitor", "onAvailable: 网络已连接");
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        String msg;
        // Capability 16 is NET_CAPABILITY_VALIDATED, so a network counts only once connectivity
        // has been verified.
        if (networkCapabilities.hasCapability(16)) {
            // Wifi is checked first, so a network reporting both transports is recorded as wifi.
            if (networkCapabilities.hasTransport(1)) {
                networkType = 1;
                msg = "onCapabilitiesChanged: 网络类型为wifi";
                SystemUtil.logDebug("ConnectionStateMonitor", msg);
            } else if (networkCapabilities.hasTransport(0)) {
                networkType = 0;
                SystemUtil.logDebug("ConnectionStateMonitor", "onCapabilitiesChanged: 蜂窝网络");
            } else {
                // Other transports leave networkType at its previous value.
                msg = "onCapabilitiesChanged: 其他网络";
                SystemUtil.logDebug("ConnectionStateMonitor", msg);
            }
        } else {
            SystemUtil.logDebug("ConnectionStateMonitor", "onCapabilitiesChanged: 网络不可用");
            // An unvalidated network resets the type to -1 even if another network is still up.
            networkType = -1;
        }

    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        SystemUtil.logError("ConnectionStateMonitor", "onLost: 网络已断开");
        // The type becomes that of a validated network still up, wifi first, else -1.
        int type = -1;
        for (Network n : this.connectivityManager.getAllNetworks()) {
            NetworkCapabilities c = n.equals(network) ? null : this.connectivityManager.getNetworkCapabilities(n);
            if (c != null && c.hasCapability(16)) {
                if (c.hasTransport(1)) {
                    type = 1;
                    break;
                } else if (c.hasTransport(0)) {
                    type = 0;
                }
            }
        }
        networkType = type;
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
    }
}
