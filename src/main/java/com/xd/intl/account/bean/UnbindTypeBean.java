/*
 * type is the entry's int type. The one-argument constructor leaves secret null, which suits
 * entries that are unbound without a code.
 */
package com.xd.intl.account.bean;

/**
 * Which entry to unbind.
 */
public class UnbindTypeBean {
    public int type;
    /** The one-time code that proves the account, for entries unbound by code. */
    public String secret;

    public UnbindTypeBean(int type) {
        this.type = type;
    }

    public UnbindTypeBean(int type, String secret) {
        this.type = type;
        this.secret = secret;
    }
}
