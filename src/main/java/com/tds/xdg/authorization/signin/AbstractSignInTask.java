/*
 * Shared base that holds the host fragment and result callback. login reports the start to the
 * callback, and release nulls both fields, so any code that runs after release sees null
 * references.
 */
package com.tds.xdg.authorization.signin;

import android.app.Fragment;

import com.tds.xdg.authorization.AuthorizationCallback;

public abstract class AbstractSignInTask implements ISignInTask {

    protected Fragment              mFragment;
    protected AuthorizationCallback mCallback;

    public AbstractSignInTask(Fragment fragment, AuthorizationCallback callback) {
        mFragment = fragment;
        mCallback = callback;
    }

    @Override
    public void release() {
        mCallback = null;
        mFragment = null;
    }

    @Override
    public void login() {
        mCallback.signInStart();
    }
}
