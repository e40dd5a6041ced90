/*
 * Plain public fields with no logic; both start null until assigned.
 */
package com.xd.intl.account.entity;

/**
 * A renewed access token's key id and key.
 */
public class RefreshToken {
    public String kid;
    public String macKey;
}
