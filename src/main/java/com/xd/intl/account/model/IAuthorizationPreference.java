/*
 * Contract for device storage of provider tokens, keyed by entry type, with a pointer to the type
 * saved last; getToken takes the raw int type.
 */
package com.xd.intl.account.model;

import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.entities.LoginEntryType;

/**
 * The providers' tokens kept on the device, and which one signed in last.
 */
public interface IAuthorizationPreference {
    void saveToken(LoginEntryType loginType, SignInToken token);

    SignInToken getToken(int loginType);

    SignInToken getCurrentThirdToken();

    void clearToken(LoginEntryType loginType);

    void clearCurrentThirdToken();

    void clearToken();
}
