/*
 * Builds the ISignInTask for a login entry type. Guest sign-in is constructed locally, while phone
 * and social sign-ins are fetched by method name from services registered with IscServiceManager,
 * passing the fragment and listener. A failed service call is only logged. That case and any
 * unmatched type leave the instance null, which ends in an IllegalArgumentException.
 */
package com.xd.intl.account.base;

import android.app.Fragment;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.isc.Service;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.impl.GuestSignInImpl;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.XDLogger;

public class SignInFactory {

    public static ISignInTask create(Fragment fragment, LoginEntryType entryType, AuthorizationSaveThirdTokenStub listener) {
        ISignInTask instance = null;
        if (entryType == LoginEntryType.GUEST) {
            // Guest sign-in is the only branch that does not use the fragment.
            instance = new GuestSignInImpl(listener);
        } else if (entryType == LoginEntryType.PHONE){
            try {
                instance = (ISignInTask) IscServiceManager.service("XDThirdLoginCN").method("getPhoneVerificationCodeSignInImpl").call(fragment, listener);
            } catch (IscException exception) {
                XDLogger.w("get XDThirdLoginCN impl error: " + exception.getMessage());
            }
        }else {
            // Google, Facebook, Twitter and Line all share one service. Any other type, for
            // example TAP_TAP, matches no branch and leaves the instance null.
            try {
                Service service = IscServiceManager.service("XDThirdLogin");
                if (entryType == LoginEntryType.GOOGLE) {
                    // The call result is cast directly. A ClassCastException is not caught here,
                    // only IscException.
                    instance = (ISignInTask) service.method("getGoogleImpl").call(fragment, listener);
                } else if (entryType == LoginEntryType.FACEBOOK) {
                    instance = (ISignInTask) service.method("getFacebookImpl").call(fragment, listener);
                } else if (entryType ==  LoginEntryType.TWITTER) {
                    instance = (ISignInTask) service.method("getTwitterImpl").call(fragment, listener);
                } else if (entryType ==  LoginEntryType.LINE) {
                    instance = (ISignInTask) service.method("getLineImpl").call(fragment, listener);
                }
            } catch (IscException exception) {
                XDLogger.w("get XDThirdLogin impl error: " + exception.getMessage());
            }
        }

        // Null means either an unlisted type or a logged IscException. AuthorizationTask turns
        // this exception into signInFailed.
        if (instance == null) {
            throw new IllegalArgumentException("unsupported login entry type: " + entryType);
        }
        return instance;
    }
}
