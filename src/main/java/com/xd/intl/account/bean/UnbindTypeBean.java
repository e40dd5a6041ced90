package com.xd.intl.account.bean;

/**
 * Which entry to unbind.
 */
public class UnbindTypeBean {
    public int type;

    public UnbindTypeBean(int type) {
        this.type = type;
    }
}
