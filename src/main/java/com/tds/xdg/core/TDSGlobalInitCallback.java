/*
 * Callback passed to init that receives a single boolean result.
 */
package com.tds.xdg.core;

public interface TDSGlobalInitCallback {
    void initCallback(boolean paramBoolean);
}
