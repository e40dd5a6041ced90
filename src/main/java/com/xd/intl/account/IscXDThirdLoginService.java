/*
 * Registered under XDThirdLogin, each IscMethod builds a new ThirdPartySignInImpl on every call
 * for one fixed LoginEntryType. The four methods differ only in that type, which decides which
 * provider branch login and onActivityResult take. The callback is an
 * AuthorizationSaveThirdTokenStub, and it is accepted where the task takes an
 * AuthorizationCallback.
 */
package com.xd.intl.account;

import android.app.Fragment;

import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.account.base.ISignInTask;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.impl.ThirdPartySignInImpl;
import com.xd.intl.common.entities.LoginEntryType;

/**
 * The third-party sign-ins the account module finds by name (SignInFactory): Google, Facebook,
 * Twitter and LINE, each through its provider's SDK.
 */
@IscService("XDThirdLogin")
public class IscXDThirdLoginService {

    @IscMethod("getGoogleImpl")
    public static ISignInTask getGoogleImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        // The caller must keep the returned task and forward the fragment's activity results to
        // it, because Google and LINE deliver their answer only through onActivityResult.
        return new ThirdPartySignInImpl(fragment, callback, LoginEntryType.GOOGLE);
    }

    @IscMethod("getFacebookImpl")
    public static ISignInTask getFacebookImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        return new ThirdPartySignInImpl(fragment, callback, LoginEntryType.FACEBOOK);
    }

    @IscMethod("getTwitterImpl")
    public static ISignInTask getTwitterImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        return new ThirdPartySignInImpl(fragment, callback, LoginEntryType.TWITTER);
    }

    @IscMethod("getLineImpl")
    public static ISignInTask getLineImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        return new ThirdPartySignInImpl(fragment, callback, LoginEntryType.LINE);
    }
}
