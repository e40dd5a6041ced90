/*
 * Checks that ConnectionStateMonitor and NetworkMonitor both follow network changes delivered
 * through ConnectivityManager callbacks. No real network changes; the test calls every callback
 * registered with the shadow ConnectivityManager with capabilities it builds itself, so both
 * monitors must be registered before the first change. Results are read from static fields on the
 * two classes, which is why both monitors are unregistered at the end.
 */
package com.zenlelix.Download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.download.NetworkMonitor;

@RunWith(RobolectricTestRunner.class)
public class ConnectionStateMonitorTest {
    /**
     * Builds capabilities with one transport type, adding the VALIDATED capability only when
     * asked.
     */
    private static NetworkCapabilities caps(int transport, boolean validated) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        return caps;
    }

    /** Tells every registered callback, as the system does, that the network changed. */
    private static void change(NetworkCapabilities caps) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every change uses the same network id, so each call reads as one network changing its
        // capabilities.
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(network, caps);
        }
    }

    @Test
    public void bothMonitorsReportAWifiToCellularChange() {
        ConnectionStateMonitor monitor = new ConnectionStateMonitor(RuntimeEnvironment.getApplication());
        monitor.request();
        NetworkMonitor networkMonitor = new NetworkMonitor(RuntimeEnvironment.getApplication());
        networkMonitor.register();

        change(caps(NetworkCapabilities.TRANSPORT_WIFI, true));
        // Taken while on Wi-Fi, so the following switch to cellular is seen as a change away from
        // it.
        ConnectionStateMonitor.setNetTypeUserConfirm();
        // networkType is 1 for validated Wi-Fi, 0 for validated cellular and -1 for none, as the
        // asserts below show.
        assertEquals(1, NetworkMonitor.networkType);
        assertFalse(ConnectionStateMonitor.isWifiChToCellular());

        change(caps(NetworkCapabilities.TRANSPORT_CELLULAR, true));
        assertTrue(ConnectionStateMonitor.isWifiChToCellular());
        assertEquals(0, NetworkMonitor.networkType);

        // A network that is not validated counts as none.
        change(caps(NetworkCapabilities.TRANSPORT_CELLULAR, false));
        assertEquals(-1, ConnectionStateMonitor.getCurNetCap());
        assertEquals(-1, NetworkMonitor.networkType);
        // Both monitors keep static state, so they are unregistered to leave no callback behind
        // for other tests.
        monitor.unregist();
        networkMonitor.unregister();
    }
}
