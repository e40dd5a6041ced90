/*
 * Adapts a reactive stream to the project's Callback. Each onNext value goes to onCallback with a
 * null error, and each error is logged and passed with a null result. A throwable that is not
 * already a TDSGlobalError is wrapped with code COMMON_ERROR and the throwable's message.
 * onCompleted does nothing, so a stream that completes without emitting never invokes the
 * callback.
 */
package com.tds.xdg.architecture.async;

import com.taptap.reactor.Subscriber;
import com.tds.xdg.architecture.Callback;
import com.tds.xdg.architecture.CallbackStub;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.TDSLogger;

public class AbstractSubscriber<T>  extends Subscriber<T> {

    private final static int COMMON_ERROR = 1028;

    private Callback<T> mCallback;

    public AbstractSubscriber(Callback<T> callback){
        mCallback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mCallback instanceof CallbackStub){
            ((CallbackStub<?>)mCallback).onStart();
        }

    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        TDSLogger.e(e.getMessage());
        if(e instanceof  TDSGlobalError){
            TDSGlobalError error = (TDSGlobalError)e;
            mCallback.onCallback(null,error);
        }else{
            mCallback.onCallback(null,new TDSGlobalError(COMMON_ERROR,e.getMessage()));
        }
    }

    @Override
    public void onNext(T t) {
        mCallback.onCallback(t,null);
    }
}
