/*
 * Guest sign-in with no external flow: login reports success at once with a new GuestToken under
 * type code 7, and activity results are ignored.
 */
package com.tds.xdg.authorization.signin;

import android.content.Intent;

import com.tds.xdg.architecture.entity.GuestToken;
import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;

public class GuestSignInImpl implements ISignInTask {

    private AuthorizationSaveThirdTokenStub mCallback;

    public GuestSignInImpl(AuthorizationSaveThirdTokenStub callback) {
        mCallback = callback;
    }

    @Override
    public void login() {
        // No signInStart is sent here, unlike the tasks built on AbstractSignInTask.
        mCallback.signInSuccess(7, new GuestToken());
    }

    @Override
    public void release() {
        mCallback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
