/*
 * A single public field with no logic; sessionToken stays null until assigned.
 */
package com.xd.intl.account.entity;

/**
 * The TapTap cloud session of the signed-in user.
 */
public class TapSessionToken {
    public String sessionToken;
}
