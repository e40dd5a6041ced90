/*
 * Implementers must define all six methods. The provider methods carry only what the provider
 * returned, and their errors come as a message string. The phone methods carry the server's own
 * answer (a bind status, or a token and user) with an XDGError.
 */
package com.xd.intl.account.callback;

import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.entities.LoginEntryType;

/**
 * What a provider's sign-in reports: start, its token, failure, cancel, and the phone sign-in's
 * own results.
 */
public interface AuthorizationCallback {
    void signInStart();

    void signInSuccess(LoginEntryType loginEntryType, SignInToken signInToken);

    void signInFailed(LoginEntryType loginEntryType, String message);

    void signInCancel(LoginEntryType loginEntryType);

    void onPhoneBindStatusResult(BindStatusBean result, XDGError err);

    void onPhoneSignInResult(SignInToken signInToken, XDGUser user, XDGError error);
}
