/*
 * Receives the outcome of a share: cancelled, failed with a message, or succeeded.
 */
package com.tds.xdg.share;

public interface TDSGlobalShareCallback {

    void shareCancel();

    void shareFailed(String error);

    void shareSuccess();
}
