/*
 * Listener for user status changes, given an int status and the user as a JSON string.
 */
package com.tds.xdg.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface TDSGlobalUserStatusChangeCallback {
    void userStatusChange(@UserStatus int status, String userJson);

    /**
     * UserStatus is kept only in source and declares no allowed values, so the status parameter is
     * not checked against any set.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    @interface UserStatus {
    }
}
