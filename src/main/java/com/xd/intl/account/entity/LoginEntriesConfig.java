/*
 * Built only through Builder. build hands the private constructor a copy, so entries added to the
 * builder afterwards do not change configs already built.
 */
package com.xd.intl.account.entity;

import com.xd.intl.common.entities.LoginEntryType;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in entries the sign-in screen offers, in the order the game gave them.
 */
public class LoginEntriesConfig {
    private final List<LoginEntryType> loginEntryList;

    private LoginEntriesConfig(List<LoginEntryType> entries) {
        this.loginEntryList = entries;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes the config.
     */
    public List<LoginEntryType> getLoginEntryList() {
        return loginEntryList;
    }

    public static class Builder {
        private final List<LoginEntryType> entries = new ArrayList<>();

        public Builder addLoginEntry(LoginEntryType type) {
            // Duplicates are dropped and the first position is kept: adding GOOGLE, FACEBOOK,
            // GOOGLE gives GOOGLE, FACEBOOK.
            if (!entries.contains(type)) {
                entries.add(type);
            }
            return this;
        }

        public LoginEntriesConfig build() {
            return new LoginEntriesConfig(new ArrayList<>(entries));
        }
    }
}
