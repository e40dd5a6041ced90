/*
 * Adapts the Custom Tabs service binding callbacks to an IServiceConnectionCallback, forwarding
 * the connected client or the disconnection, and dropping either event once the callback has been
 * garbage-collected.
 */
package com.xd.intl.common.cct;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * 管理 CustomTab 中的 Service 捆绑链接
 */
public class CCTServiceConnection extends CustomTabsServiceConnection {

    /**
     * Held weakly so a bound service connection does not keep the callback's owner alive; every
     * event re-reads it and skips the call if it is gone.
     */
    private final WeakReference<IServiceConnectionCallback> mConnectionCallback;

    public CCTServiceConnection(IServiceConnectionCallback connectionCallback) {
        mConnectionCallback = new WeakReference<>(connectionCallback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        IServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        if (connectionCallback != null) {
            connectionCallback.onServiceConnected(client);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        IServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        if (connectionCallback != null) {
            connectionCallback.onServiceDisconnected();
        }
    }
}
