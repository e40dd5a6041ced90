/*
 * Callers forward the host fragment's activity results to onActivityResult and call release once
 * the task is done.
 */
package com.xd.intl.account.base;

import android.content.Intent;

/**
 * One sign-in with a provider, run from the sign-in fragment.
 */
public interface ISignInTask {
    void login();

    void release();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
