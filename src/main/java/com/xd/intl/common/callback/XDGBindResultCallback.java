/*
 * Reports a bind attempt as a success flag plus an error object.
 */
package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

public interface XDGBindResultCallback {
    void onBindResult(boolean success, XDGError error);
}
