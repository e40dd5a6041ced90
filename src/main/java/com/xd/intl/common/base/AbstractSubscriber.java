/*
 * Adapts an RxJava observer to the SDK's Callback. Each emitted item goes to onCallback with a
 * null error, and a failure goes as null data with an XDGError. An XDGError is passed through as
 * it is. Any other throwable is wrapped with COMMON_ERROR: an IOException gets a network-error
 * message (a fixed Chinese text when the region is CN), and other throwables keep their own
 * message.
 */
package com.xd.intl.common.base;

import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;

public class AbstractSubscriber<T> extends DisposableObserver<T> {

    private final Callback<T> mCallback;
    /**
     * The single code given to every throwable that is not already an XDGError.
     */
    public static final int COMMON_ERROR = 1028;

    public AbstractSubscriber(Callback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only CallbackStub callbacks are told about the start, so plain callbacks see nothing
        // until a result or an error arrives.
        if (mCallback instanceof CallbackStub) {
            ((CallbackStub) mCallback).onStart();
        }
    }

    @Override
    public void onNext(T t) {
        if (mCallback != null) {
            mCallback.onCallback(t, null);
        }
    }

    @Override
    public void onError(Throwable e) {
        XDLogger.e(e.getMessage());
        if (e instanceof XDGError) {
            XDGError error = (XDGError) e;
            if (mCallback != null) {
                mCallback.onCallback(null, error);
            }
        } else {
            String errMsg = "";
            if (e instanceof IOException) {
                // The resource text is read first and then replaced for CN, so a CN build never
                // shows the localized resource string.
                errMsg = Res.getStringValue(LifeUtil.getApp(), "tds_network_error_safe_retry");
                if (XDConfigManager.getInstance().isRegionTypeCN()) {
                    errMsg = "网络错误，请稍后重试";
                }
            } else {
                errMsg = e.getMessage();
            }
            if (mCallback != null) {
                mCallback.onCallback(null, new XDGError(COMMON_ERROR, errMsg));
            }
        }
    }

    /**
     * Left empty, so a stream that completes without emitting never calls the callback.
     */
    @Override
    public void onComplete() {

    }
}
