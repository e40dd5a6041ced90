/*
 * Signs in with Google Sign-In from Play services and requests an ID token for the configured
 * googleClientId. login builds one GoogleSignInClient lazily, signs out, and launches the sign-in
 * intent from the fragment with request code SIGN_IN_GOOGLE_CODE. The fragment must forward
 * onActivityResult here. The returned task is then sorted into cancel, failure or success and
 * reported under type code 3.
 */
package com.tds.xdg.authorization.signin;

import android.app.Fragment;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.tds.xdg.architecture.entity.GoogleToken;
import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;
import com.tds.xdg.authorization.TDSXDGAuthorizationComponent;
import com.tds.xdg.authorization.utils.AuthorizationLogger;

import java.util.Objects;

public class GoogleSignImpl extends AbstractSignInTask {
    /**
     * Request code put on the sign-in intent; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int    SIGN_IN_GOOGLE_CODE = 9001;
    /**
     * Prefix of an exception message that onActivityResult reports as a cancel rather than a
     * failure.
     */
    private static final String SIGN_IN_CANCEL      = "12501";

    /**
     * Created on the first login and reused by later logins until release nulls it.
     */
    private GoogleSignInClient mGoogleSignInClient;

    public GoogleSignImpl(
            Fragment fragment,
            AuthorizationSaveThirdTokenStub callback) {
        super(fragment, callback);
    }

    @Override
    public void login() {
        super.login();
        AuthorizationLogger.i("[AuthorizationLogger] Google SignIn");
        Fragment fragment = mFragment;
        // With no attached fragment and activity there is nothing to launch from, so only
        // signInStart is sent and no result callback follows.
        if (fragment != null && fragment.getActivity() != null) {
            if (mGoogleSignInClient == null) {
                // Default sign-in options plus an ID token for the configured client.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                        GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(TDSXDGAuthorizationComponent.INSTANCE
                                .getComponentConfig().config().googleClientId).build();

                // Build a GoogleSignInClient with the options specified by gso.

                mGoogleSignInClient = GoogleSignIn.getClient(fragment.getActivity(), gso);
            }
            // Signing out first clears the previously signed-in account, so the sign-in flow
            // starts fresh.
            mGoogleSignInClient.signOut();
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            fragment.startActivityForResult(signInIntent, SIGN_IN_GOOGLE_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthorizationLogger.i(
                "[AuthorizationLogger] Google SignIn Result:" + resultCode + "  " + requestCode);
        // Only SIGN_IN_GOOGLE_CODE is handled; any other request code leaves the switch without a
        // callback.
        switch (requestCode) {
            case SIGN_IN_GOOGLE_CODE:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // The checks run in the order cancel, exception, success, and every reporting
                // branch breaks, so one activity result yields at most one callback.
                if (task.isCanceled()) {
                    AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Cancel");
                    mCallback.signInCancel(3);
                    break;
                }

                if (null != task.getException()) {
                    AuthorizationLogger
                            .i("[AuthorizationLogger] Google SignIn Failed:" + task.getException()
                                    .getMessage());
                    // An exception whose message starts with SIGN_IN_CANCEL, for example "12501:
                    // ...", counts as a user cancel rather than a failure.
                    if (task.getException().getMessage().startsWith(SIGN_IN_CANCEL)) {
                        mCallback.signInCancel(3);
                        break;
                    } else {
                        // Any other exception becomes a failure that carries its message.
                        mCallback.signInFailed(3, task.getException().getMessage());
                        task.getException().printStackTrace();
                        break;
                    }
                }

                if (task.isSuccessful()) {
                    AuthorizationLogger
                            .i("[AuthorizationLogger] Google SignIn Success:" + new Gson()
                                    .toJson(task.getResult()));
                    // The token pairs the account's ID token with the same googleClientId used to
                    // request it. requireNonNull throws rather than passing on a null account.
                    mCallback.signInSuccess(3, new GoogleToken(Objects
                            .requireNonNull(task.getResult()).getIdToken(), TDSXDGAuthorizationComponent
                            .INSTANCE.getComponentConfig().config().googleClientId));
                }
                break;
        }
    }

    @Override
    public void release() {
        super.release();
        AuthorizationLogger.i("[AuthorizationLogger] Google SignIn Release");
        mGoogleSignInClient = null;
    }
}
