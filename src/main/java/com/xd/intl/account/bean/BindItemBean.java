/*
 * Mutable public fields with no logic. status is an int rather than a boolean, so callers must
 * compare it against a value themselves.
 */
package com.xd.intl.account.bean;

/**
 * One bind entry of the user: the entry's name and whether it is bound.
 */
public class BindItemBean {
    public String loginName;
    public int loginType;
    public int status;
    /** The bound account itself (phone number or e-mail); sent for phone and e-mail entries. */
    public String openId;
}
