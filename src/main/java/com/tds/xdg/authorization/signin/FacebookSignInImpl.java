/*
 * Signs in through the Facebook SDK's LoginManager. The constructor registers a result callback on
 * a new CallbackManager, and login starts a login from the fragment. The fragment's
 * onActivityResult must be forwarded here so the CallbackManager can dispatch the outcome.
 * Success, cancel and error are each reported under type code 4, which SignInFactory maps to this
 * class. release unregisters the callback from the shared LoginManager singleton.
 */
package com.tds.xdg.authorization.signin;

import android.app.Fragment;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tds.xdg.architecture.entity.FacebookToken;
import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;
import com.tds.xdg.authorization.utils.AuthorizationLogger;

import java.util.Collections;

public class FacebookSignInImpl extends AbstractSignInTask {
    /**
     * Routes forwarded activity results to the callback registered in the constructor; release
     * unregisters it and nulls it.
     */
    private CallbackManager mCallbackManager;

    public FacebookSignInImpl(Fragment fragment, AuthorizationSaveThirdTokenStub callback) {
        super(fragment, callback);
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AuthorizationLogger.i("[AuthorizationLogger] Facebook SignIn Success");
                        // The token combines the access token string and user id with the
                        // facebookClientId from the component config. Because release unregisters
                        // this callback, it does not fire after mCallback is nulled.
                        mCallback.signInSuccess(
                                4,
                                new FacebookToken(
                                        loginResult.getAccessToken().getToken(),
                                        loginResult.getAccessToken().getUserId(),
                                        TDSXDGAuthorizationComponent.INSTANCE.getComponentConfig()
                                                .config().facebookClientId
                                )

                        );

                    }

                    @Override
                    public void onCancel() {
                        AuthorizationLogger.i("[AuthorizationLogger] Facebook SignIn onCancel");
                        mCallback.signInCancel(4);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        AuthorizationLogger.i(
                                "[AuthorizationLogger] Facebook SignIn onFailed" + e.getMessage());
                        // The exception message is passed on as the failure reason and may be
                        // null.
                        mCallback.signInFailed(4, e.getMessage());

                    }
                });
    }

    @Override
    public void login() {
        super.login();
        AuthorizationLogger.i("[AuthorizationLogger] Facebook SignIn");
        // Logging out first drops any cached session, so the earlier account is not reused for
        // this login.
        LoginManager.getInstance().logOut();
        // Only public_profile is requested, and the result comes back through the fragment's
        // onActivityResult.
        LoginManager.getInstance()
                .logIn(mFragment, Collections.singletonList("public_profile"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthorizationLogger.i("[AuthorizationLogger] Facebook SignIn result");
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void release() {
        super.release();
        // LoginManager is a singleton, so without this it would keep a reference to this task's
        // callback.
        LoginManager.getInstance().unregisterCallback(mCallbackManager);
        mCallbackManager = null;
    }
}
