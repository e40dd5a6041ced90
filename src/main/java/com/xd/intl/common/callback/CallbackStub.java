/*
 * onStart is empty by default, so subclasses override it only when they need it.
 */
package com.xd.intl.common.callback;

/**
 * A Callback that is also told when the request starts.
 */
public abstract class CallbackStub<T> implements Callback<T> {
    public void onStart() {
    }
}
