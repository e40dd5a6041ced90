/*
 * Checked exception for sign-in errors, carrying a message and an optional cause.
 */
package com.tds.xdg.authorization.exception;

public class SignInException extends Exception {

    public SignInException() {

    }

    public SignInException(String format) {
        super(format);
    }

    public SignInException(String format, Throwable e) {
        super(format, e);
    }

}
