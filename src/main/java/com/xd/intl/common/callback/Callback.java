/*
 * One method receives both the data and an error for a request.
 */
package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

public interface Callback<T> {
    void onCallback(T data, XDGError error);
}
