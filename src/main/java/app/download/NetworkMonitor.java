/*
 * Tracks which kind of validated network the device is using and stores it in the static
 * networkType, where any code can read it. The constructor builds a request for cellular and wifi
 * transports, and register hands this callback to ConnectivityManager with that request. The
 * system then drives onCapabilitiesChanged and onLost, which set networkType to 1, 0 or -1.
 * unregister stops the callbacks.
 */
package app.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import app.util.SystemUtil;

public final class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    public ConnectivityManager connectivityManager; //连接管理者
    /**
     * -1 means no usable network, 0 cellular, 1 wifi, matching the values of
     * NetworkCapabilities.TRANSPORT_CELLULAR and TRANSPORT_WIFI.
     */
    public static int networkType = -1;  //当前的网络类型
    public static int previousNetworkType = -1;
    /**
     * Matches networks that have either a cellular or a wifi transport, and is used by register.
     */
    public NetworkRequest request;  //网络请求

    public NetworkMonitor(Context c) {
        this.request = (new NetworkRequest.Builder()).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        this.connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    //注册监听
    public final void register() {
        (new NetworkRequest.Builder()).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Callbacks arrive only after this call, so networkType keeps its last value, -1 at first,
        // until then.
        this.connectivityManager.registerNetworkCallback(this.request, this);
    }

    //取消注册
    public final void unregister() {
        // Must follow a successful register; the manager rejects a callback it does not have
        // registered.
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
        // A network counts only once its connectivity has been verified.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            // Wifi is tested first, so a network that reports both transports counts as wifi (1).
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                networkType = 1;
                msg = "onCapabilitiesChanged: 网络类型为wifi";
                SystemUtil.logDebug("ConnectionStateMonitor", msg);
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                networkType = 0;
                SystemUtil.logDebug("ConnectionStateMonitor", "onCapabilitiesChanged: 蜂窝网络");
            } else {
                // A validated network with some other transport leaves networkType as it was.
                msg = "onCapabilitiesChanged: 其他网络";
                SystemUtil.logDebug("ConnectionStateMonitor", msg);
            }
        } else {
            SystemUtil.logDebug("ConnectionStateMonitor", "onCapabilitiesChanged: 网络不可用");
            // An unvalidated network resets the type to -1 even if another network is still up;
            // onLost is the only place that looks at other networks.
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
            // The lost network is given null capabilities so it is never counted, even if it is
            // still listed.
            NetworkCapabilities c = n.equals(network) ? null : this.connectivityManager.getNetworkCapabilities(n);
            if (c != null && c.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                if (c.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    // Wifi wins outright, so the scan stops; a cellular match keeps scanning in
                    // case wifi comes later.
                    type = 1;
                    break;
                } else if (c.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    type = 0;
                }
            }
        }
        // Example: wifi is lost and a validated cellular network remains, so the scan finds only
        // cellular and networkType becomes 0.
        networkType = type;
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
    }
}
