/*
 * NetRespObserver calls onFailure with the same code the error holds.
 */
package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

public interface OnNetReqResultListener<T> {
    void onSuccess(T data);

    void onFailure(int code, XDGError error);
}
