/*
 * Base sign-in listener. On success it stores the token in TDSXDGAuthorizationComponent for that
 * entry type, and on failure it clears it. Cancellation and the phone callbacks do nothing. A
 * subclass that overrides success or failure without calling super skips that store or clear.
 */
package com.xd.intl.account.callback;

import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.entities.LoginEntryType;

public abstract class AuthorizationSaveThirdTokenStub implements  AuthorizationCallback{

    /**
     * Stays false when the no-argument constructor is used. AuthorizationTask reads it to skip the
     * TapTap pre-approve step when binding.
     */
    private boolean isAuthorization4Bind;

    public boolean isAuthorization4Bind() {
        return isAuthorization4Bind;
    }

    public AuthorizationSaveThirdTokenStub(boolean isAuthorization4Bind) {
        this.isAuthorization4Bind = isAuthorization4Bind;
    }

    public AuthorizationSaveThirdTokenStub() {
    }


    @Override
    public void signInSuccess(LoginEntryType loginEntryType, SignInToken signInToken) {
        TDSXDGAuthorizationComponent.INSTANCE.saveToken(loginEntryType, signInToken);
    }

    @Override
    public void signInFailed(LoginEntryType loginEntryType, String message) {
        TDSXDGAuthorizationComponent.INSTANCE.clearToken(loginEntryType);
    }

    /**
     * Unlike a failure, a cancellation leaves any stored token for the type in place.
     */
    @Override
    public void signInCancel(LoginEntryType loginEntryType) {

    }

    @Override
    public void onPhoneBindStatusResult(BindStatusBean result, XDGError err) {

    }

    @Override
    public void onPhoneSignInResult(SignInToken signInToken, XDGUser user, XDGError error) {

    }


}
