/*
 * Implemented by the target a CommonJSHandler holds; data is the string passed to
 * sendJSMethodInvokeData.
 */
package com.xd.intl.common.base;

/**
 * Receives, on the main thread, the JSON a web page sent through its JS bridge.
 */
public interface ICommonMessageHandler {
    void onJSJsonDataCall(String data);
}
