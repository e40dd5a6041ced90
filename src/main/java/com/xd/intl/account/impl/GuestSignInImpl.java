/*
 * Has no fragment (it passes null) and no provider step. login announces start and then reports
 * success in the same call. The guest id serves as both open id and secret, the token fields are
 * empty, and authType is guest.
 */
package com.xd.intl.account.impl;

import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.CurrentSessionDataManager;

/**
 * Guest sign-in: the device's guest id is the account; it succeeds at once.
 */
public class GuestSignInImpl extends AbstractSignInTask {

    public GuestSignInImpl(AuthorizationSaveThirdTokenStub callback) {
        super(null, callback);
    }

    @Override
    public void login() {
        // super.login sends signInStart, so the callback sees start before success.
        super.login();
        String guestId = CurrentSessionDataManager.getInstance().getGuestUniqueID();
        // mCallback is used here without a null check, so login must run before release.
        mCallback.signInSuccess(LoginEntryType.GUEST, new SignInToken(LoginEntryType.GUEST.getType(),
                guestId, guestId, "", "", "", "", "guest"));
    }
}
