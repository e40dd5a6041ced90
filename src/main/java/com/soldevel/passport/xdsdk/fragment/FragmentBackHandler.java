package com.soldevel.passport.xdsdk.fragment;

/**
 * A fragment of the passport screens that handles the back key itself; XDWayLoginActivity offers
 * the key to the visible one first.
 */
public interface FragmentBackHandler {
    /** True when the fragment consumed the back key. */
    boolean onBackPressed();
}
