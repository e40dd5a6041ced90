/*
 * status has no setter or constructor, so it can only be filled by reflection. A missing value
 * leaves the Java default, false.
 */
package com.xd.intl.account.bean;

/**
 * The server's answer to a bind or unbind: whether it took place.
 */
public class BindStatusBean {
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
