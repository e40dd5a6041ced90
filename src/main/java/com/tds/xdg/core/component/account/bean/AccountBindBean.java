/*
 * Holds one row of the account bind list: the stored token for a login type, whether the server
 * reports the account bound to that type, and that entry's configuration. After a bind or unbind,
 * the presenter flips bind on the same object and hands it back to the view to redraw.
 */
package com.tds.xdg.core.component.account.bean;

import com.tds.xdg.architecture.entity.TDSConfig.BindEntriesConfig;
import com.tds.xdg.architecture.entity.Token;

public class AccountBindBean {
    private Token                        token;
    /**
     * Numeric login type from LoginEntriesHelper. The presenter uses it to choose what to unbind
     * or which provider to sign in with.
     */
    private int                          type;
    private boolean                      bind;
    private BindEntriesConfig accountBindConfig;

    public AccountBindBean() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AccountBindBean(Token token, int type, boolean bind, BindEntriesConfig accountBindConfig) {
        this.token = token;
        this.type = type;
        this.bind = bind;
        this.accountBindConfig = accountBindConfig;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public BindEntriesConfig getAccountBindConfig() {
        return accountBindConfig;
    }

    public void setAccountBindConfig(BindEntriesConfig accountBindConfig) {
        this.accountBindConfig = accountBindConfig;
    }
}
