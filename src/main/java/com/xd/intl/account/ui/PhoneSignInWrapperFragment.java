/*
 * Adds no behavior to SignInFragment; only its own type sets the phone entry's fragment apart.
 */
package com.xd.intl.account.ui;

/**
 * The sign-in fragment of the phone entry; it sits in the content view, as the phone screens
 * show inside it.
 */
public class PhoneSignInWrapperFragment extends SignInFragment {
    public static PhoneSignInWrapperFragment newInstance() {
        return new PhoneSignInWrapperFragment();
    }
}
