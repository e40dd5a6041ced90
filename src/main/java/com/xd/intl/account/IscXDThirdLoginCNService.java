/*
 * Registered under the ISC name XDThirdLoginCN. Each call to getPhoneVerificationCodeSignInImpl
 * builds a new phone sign-in task bound to the given fragment and callback.
 */
package com.xd.intl.account;

import android.app.Fragment;

import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.impl.PhoneVerificationCodeSignInImpl;

/**
 * The mainland sign-ins the account module finds by name: the phone verification-code sign-in.
 * This build carries no carrier one-key sign-in, so its environment is never available.
 */
@IscService("XDThirdLoginCN")
public class IscXDThirdLoginCNService {

    @IscMethod("getPhoneVerificationCodeSignInImpl")
    public static PhoneVerificationCodeSignInImpl getPhoneVerificationCodeSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        return new PhoneVerificationCodeSignInImpl(fragment, callback);
    }

    @IscMethod("isEnvAvailable")
    public static Boolean isEnvAvailable() {
        // Returns a fixed boxed false, so callers that check it never take the one-key path.
        return false;
    }

    @IscMethod("isHasPrefetchNumber")
    public static Boolean isHasPrefetchNumber() {
        // Also a fixed false, so no prefetched number is ever offered.
        return false;
    }
}
