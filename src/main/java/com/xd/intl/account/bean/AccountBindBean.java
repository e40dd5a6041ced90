/*
 * An immutable view model: all five values are fixed in the constructor and only read through
 * getters. A screen line reflects the state at the moment it was built, so after a bind or unbind
 * a new bean must be made to show the change. The config for the entry sits beside the bind flag,
 * so each line carries everything it needs.
 */
package com.xd.intl.account.bean;

import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.entities.LoginEntryType;

/**
 * One line of the account-safe screen: the entry, its token, whether it is bound, what the
 * config allows for it, and the bound account's open id.
 */
public class AccountBindBean {
    private final SignInToken token;
    private final LoginEntryType loginEntryType;
    private final boolean bind;
    private final TDSConfig.BindEntriesConfig accountBindConfig;
    private final String openId;

    public AccountBindBean(SignInToken token, LoginEntryType loginEntryType, boolean bind,
                           TDSConfig.BindEntriesConfig accountBindConfig, String openId) {
        this.token = token;
        this.loginEntryType = loginEntryType;
        this.bind = bind;
        this.accountBindConfig = accountBindConfig;
        this.openId = openId;
    }

    public SignInToken getToken() {
        return token;
    }

    public LoginEntryType getLoginEntryType() {
        return loginEntryType;
    }

    public boolean isBind() {
        return bind;
    }

    public TDSConfig.BindEntriesConfig getAccountBindConfig() {
        return accountBindConfig;
    }

    public String getOpenId() {
        return openId;
    }
}
