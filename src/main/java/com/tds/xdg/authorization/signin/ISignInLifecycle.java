/*
 * Start and destroy hooks; SignInFragment implements them to run its task and tear it down.
 */
package com.tds.xdg.authorization.signin;

public interface ISignInLifecycle {
    void start();

    void destroy();

}
