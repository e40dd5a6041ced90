/*
 * Receives the Custom Tabs client on connection and a signal on disconnection.
 */
package com.xd.intl.common.cct;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Service 链接回调状态
 */
public interface IServiceConnectionCallback {
    void onServiceConnected(CustomTabsClient client);

    void onServiceDisconnected();
}
