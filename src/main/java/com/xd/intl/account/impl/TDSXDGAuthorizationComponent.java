/*
 * Enum singleton for third-party authorization. with() builds a fresh AuthorizationTask for an
 * activity or a fragment, and the token storage methods of IAuthorizationPreference delegate to an
 * AuthorizationPreferenceImpl created on first use. AccountSignInPresenterImpl starts its sign-in
 * through with(activity).
 */
package com.xd.intl.account.impl;

import android.app.Activity;
import android.app.Fragment;

import com.xd.intl.account.base.AuthorizationTask;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.model.AuthorizationPreferenceImpl;
import com.xd.intl.account.model.IAuthorizationPreference;
import com.xd.intl.common.entities.LoginEntryType;

/**
 * 鉴权，签发组件
 */
public enum TDSXDGAuthorizationComponent implements IAuthorizationPreference {

    INSTANCE;

    private IAuthorizationPreference mPreference;

    /**
     * Each call returns a new task; nothing is cached between calls.
     */
    public AuthorizationTask with(Activity activity) {
        return new AuthorizationTask(activity);
    }

    public AuthorizationTask with(Fragment fragment) {
        return new AuthorizationTask(fragment);
    }

    @Override
    public void saveToken(LoginEntryType loginType, SignInToken token) {
        getAuthorizationPreferenceImpl().saveToken(loginType, token);
    }

    @Override
    public SignInToken getToken(int loginType) {
        return getAuthorizationPreferenceImpl().getToken(loginType);
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        return getAuthorizationPreferenceImpl().getCurrentThirdToken();
    }

    @Override
    public void clearToken(LoginEntryType loginType) {
        getAuthorizationPreferenceImpl().clearToken(loginType);
    }

    @Override
    public void clearCurrentThirdToken() {
        getAuthorizationPreferenceImpl().clearCurrentThirdToken();
    }

    @Override
    public void clearToken() {
        getAuthorizationPreferenceImpl().clearToken();
    }

    /**
     * Creates the preference store on first use and reuses it for every later token call.
     */
    private IAuthorizationPreference getAuthorizationPreferenceImpl() {
        if (mPreference == null) {
            mPreference = new AuthorizationPreferenceImpl();
        }
        return mPreference;
    }
}
