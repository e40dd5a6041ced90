/*
 * Each constant pairs a type code, -1 for DEFAULT and 0 to 9 for the rest, with its name. Lookup
 * is offered only by name, through a linear scan of values().
 */
package com.xd.intl.common.entities;

/**
 * The ways to sign in, each with the name the game and server use and its type code.
 */
public enum LoginEntryType {
    DEFAULT(-1, "Default"),
    TAP_TAP(0, "TapTap"),
    GOOGLE(1, "Google"),
    FACEBOOK(2, "Facebook"),
    APPLE(3, "Apple"),
    LINE(4, "Line"),
    TWITTER(5, "Twitter"),
    GUEST(6, "Guest"),
    STEAM(7, "Steam"),
    PHONE(8, "Phone"),
    EMAIL(9, "Email");

    private final int type;
    private final String name;

    LoginEntryType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * The entry of that name, case ignored; DEFAULT is never one. Unknown names throw.
     */
    public static LoginEntryType getLoginEntryTypeByName(String name) {
        for (LoginEntryType tmp : values()) {
            // For example, "google" finds GOOGLE; "default" or null matches nothing, since
            // equalsIgnoreCase(null) is false, and so the call throws.
            if (tmp != DEFAULT && tmp.name.equalsIgnoreCase(name)) {
                return tmp;
            }
        }
        throw new IllegalArgumentException("unsupported login entry: " + name);
    }
}
