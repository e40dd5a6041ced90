/*
 * Init reports a success flag and a plain message, not an XDGError.
 */
package com.xd.intl.common.callback;

public interface XDGInitCallback {
    void initCallback(boolean success, String message);
}
