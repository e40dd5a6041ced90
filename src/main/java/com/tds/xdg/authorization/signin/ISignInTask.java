/*
 * Contract for one sign-in flow: start it, forward activity results to it, then release it.
 */
package com.tds.xdg.authorization.signin;

import android.content.Intent;

public interface ISignInTask {
    void login();

    void release();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
