/*
 * The client arrives through onServiceConnected and is warmed up at once. getSession then builds
 * one session for each connection and reuses it. A disconnect or an unbind clears the client and
 * the session together, so getSession returns null until a new connection arrives.
 */
package com.xd.intl.common.cct;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.List;

/**
 * Binds an activity to the browser's Custom Tabs service, keeps the session of the connection and
 * tells the activity when it connects or drops.
 */
public class CCTActivityHelper implements IServiceConnectionCallback {

    public interface IConnectionCallback {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    private CustomTabsClient client;
    private CustomTabsSession session;
    private CCTServiceConnection connection;
    private IConnectionCallback connectionCallback;

    public void setConnectionCallback(IConnectionCallback callback) {
        this.connectionCallback = callback;
    }

    public void bindCustomTabsService(Activity activity) {
        // Already connected, so no second connection is opened.
        if (client != null) {
            return;
        }
        String packageName = CustomTabUtils.getChromePackage();
        // When getChromePackage gives no package there is nothing to bind, and no connection is
        // kept.
        if (packageName == null) {
            return;
        }
        connection = new CCTServiceConnection(this);
        CustomTabsClient.bindCustomTabsService(activity, packageName, connection);
    }

    public void unbindCustomTabsService(Activity activity) {
        if (connection == null) {
            return;
        }
        // Only a connection made by bindCustomTabsService is unbound; all three fields are then
        // cleared so binding can start over.
        activity.unbindService(connection);
        client = null;
        session = null;
        connection = null;
    }

    /**
     * The session of the current connection, made on first use; null while not connected.
     */
    public CustomTabsSession getSession() {
        if (client == null) {
            // Clearing the session here keeps an old one from outliving its client.
            session = null;
        } else if (session == null) {
            session = client.newSession(null);
        }
        return session;
    }

    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        CustomTabsSession s = getSession();
        // Returns false while not connected, without asking the browser.
        return s != null && s.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        this.client = client;
        // warmup with flags 0 asks the browser to start its process before the first launch.
        this.client.warmup(0L);
        if (connectionCallback != null) {
            connectionCallback.onCustomTabsConnected();
        }
    }

    @Override
    public void onServiceDisconnected() {
        client = null;
        session = null;
        if (connectionCallback != null) {
            connectionCallback.onCustomTabsDisconnected();
        }
    }
}
