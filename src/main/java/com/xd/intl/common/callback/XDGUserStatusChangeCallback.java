/*
 * The codes are plain ints; nothing here checks them against a fixed set.
 */
package com.xd.intl.common.callback;

/**
 * Told when the signed-in user changes: a code (e.g. 4097 bound, 4098 unbound, 36865 logged out)
 * and its message.
 */
public interface XDGUserStatusChangeCallback {
    void userStatusChange(int code, String message);
}
