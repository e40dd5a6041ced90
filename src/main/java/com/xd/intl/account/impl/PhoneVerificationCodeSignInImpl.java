/*
 * Starts phone verification-code sign-in by showing a dialog fragment in the host fragment's child
 * manager. It picks the bind-process variant when the callback is an
 * AuthorizationSaveThirdTokenStub marked for binding, and the login variant otherwise. With no
 * host fragment, or a host not attached to an activity, it reports error 4098 through
 * onPhoneSignInResult instead. Results come back through the callback handed to the fragment, so
 * onActivityResult does nothing.
 */
package com.xd.intl.account.impl;

import android.app.Fragment;
import android.content.Intent;

import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.ui.PhoneVerificationCodeSignInFragment;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.utils.XDLogger;

public class PhoneVerificationCodeSignInImpl extends AbstractSignInTask {

    public PhoneVerificationCodeSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();
        XDLogger.i("[AuthorizationLogger] PhoneVerificationCode Sign In start");
        if (mFragment == null || mFragment.getActivity() == null) {
            XDLogger.e("PhoneVerificationCode Sign In error, fragment or it not attached an activity");
            if (mCallback != null) {
                mCallback.onPhoneSignInResult(null, null, new XDGError(4098, "PhoneVerificationCode Sign In error, fragment or it not attached an activity"));
            }
            return;
        }
        PhoneVerificationCodeSignInFragment signInFragment = null;
        if (mCallback instanceof AuthorizationSaveThirdTokenStub && ((AuthorizationSaveThirdTokenStub) mCallback).isAuthorization4Bind()) {
            //绑定流程
            signInFragment = PhoneVerificationCodeSignInFragment.Companion.newBindProcessInstance(true, null, mCallback);
        }
        // Still null here means the bind branch was not taken.
        if (signInFragment == null) {
            signInFragment = PhoneVerificationCodeSignInFragment.Companion.newLoginProcessInstance(mCallback);
        }
        // Skips show when the fragment is already added, so it is not shown twice.
        if (!signInFragment.isAdded()) {
            signInFragment.show(mFragment.getChildFragmentManager(), "PhoneVerificationCodeSignInFragment");
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
