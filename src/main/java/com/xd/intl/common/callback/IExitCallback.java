/*
 * Carries no data: onExit takes no arguments and returns nothing.
 */
package com.xd.intl.common.callback;

public interface IExitCallback {
    void onExit();
}
