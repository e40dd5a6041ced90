/*
 * A base for sign-in tasks. login only announces signInStart, so subclasses call super.login first
 * and then start their provider. release nulls the fragment and callback, and subclass reports
 * that check for null are dropped after it. onActivityResult does nothing unless a subclass
 * overrides it.
 */
package com.xd.intl.account.base;

import android.app.Fragment;
import android.content.Intent;

import com.xd.intl.account.callback.AuthorizationCallback;

/**
 * A sign-in that runs from a fragment and reports to the callback; starting tells the callback.
 */
public abstract class AbstractSignInTask implements ISignInTask {
    protected Fragment mFragment;
    protected AuthorizationCallback mCallback;

    public AbstractSignInTask(Fragment fragment, AuthorizationCallback callback) {
        mFragment = fragment;
        mCallback = callback;
    }

    @Override
    public void login() {
        if (mCallback != null) {
            mCallback.signInStart();
        }
    }

    @Override
    public void release() {
        mFragment = null;
        mCallback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
