/*
 * Starts a sign-in for a login entry type from an Activity's fragment manager, then reports the
 * outcome to an AuthorizationSaveThirdTokenStub. TapTap, Steam and Apple run an AuthTask inside an
 * added AuthFragment, and its union token is wrapped into a SignInToken. Every other type gets an
 * ISignInTask from SignInFactory, attaches it to a SignInFragment and starts it.
 */
package com.xd.intl.account.base;

import android.app.Activity;
import android.app.Fragment;

import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.ui.PhoneSignInWrapperFragment;
import com.xd.intl.account.ui.SignInFragment;
import com.xd.intl.account.v2.base.AuthTask;
import com.xd.intl.account.v2.domain.LoginTaskFactory;
import com.xd.intl.account.v2.domain.auth.TapTapPreApproveImpl;
import com.xd.intl.account.v2.domain.model.LoginException;
import com.xd.intl.account.v2.domain.model.UnionToken;
import com.xd.intl.account.v2.ui.AuthFragment;
import com.xd.intl.common.entities.LoginEntryType;

public class AuthorizationTask {

    private Activity activity;

    public AuthorizationTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * The fragment must already be attached, otherwise getActivity() returns null and signIn fails
     * when it reads the fragment manager.
     */
    public AuthorizationTask(Fragment fragment) {
        this(fragment.getActivity());
    }

    public void signIn(final LoginEntryType type, final AuthorizationSaveThirdTokenStub listener) {
        android.app.FragmentManager fm = activity.getFragmentManager();
        if (type == LoginEntryType.TAP_TAP || type == LoginEntryType.STEAM || type == LoginEntryType.APPLE) {
            // These entries sign in on their own page and hand back a union token; a TapTap
            // sign-in (not a bind) asks the player to confirm first.
            AuthTask task = type == LoginEntryType.TAP_TAP && !listener.isAuthorization4Bind()
                    ? new TapTapPreApproveImpl() : LoginTaskFactory.INSTANCE.createAuthTask(type);
            // The listener is told the sign-in has started before the AuthFragment is even added.
            listener.signInStart();
            fm.beginTransaction().add(AuthFragment.Companion.newInstance(task, new AuthFragment.AuthCallback() {
                @Override
                public void onAuthSuccess(UnionToken token) {
                    // The union token's value fills both the second and fourth constructor
                    // arguments, and the remaining four arguments are empty strings.
                    listener.signInSuccess(type, new SignInToken(token.getType(), token.getToken(),
                            token.getSecret(), token.getToken(), "", "", "", ""));
                }

                @Override
                public void onAuthError(LoginException exception) {
                    // A cancellation is kept apart from a failure, so the base stub's
                    // signInFailed, which clears the saved token, does not run when the user backs
                    // out.
                    if (exception instanceof LoginException.CancelException) {
                        listener.signInCancel(type);
                    } else {
                        listener.signInFailed(type, exception.getMessage());
                    }
                }
            }), AuthFragment.TAG).commitAllowingStateLoss();
            // Without this return, these three types would fall through into the SignInFragment
            // path.
            return;
        }
        // An existing SignInFragment is reused as it is. Only its task is swapped, so an already
        // present phone wrapper is not replaced for another type, or the reverse.
        SignInFragment signInFragment = (SignInFragment) fm.findFragmentByTag(SignInFragment.TAG);
        try {
            if (signInFragment == null) {
                signInFragment = type == LoginEntryType.PHONE ? PhoneSignInWrapperFragment.newInstance() : SignInFragment.newInstance();
                // The fragment is created first because SignInFactory needs it to build the task.
                signInFragment.updateSignInTask(SignInFactory.create(signInFragment, type, listener));
                android.app.FragmentTransaction ft = fm.beginTransaction();
                if (ft != null) {

                    // phone sign-in shows its own UI, other types use a headless fragment
                    if (type == LoginEntryType.PHONE) {
                        ft.add(android.R.id.content, signInFragment, SignInFragment.TAG);
                    } else {
                        ft.add(signInFragment, SignInFragment.TAG);
                    }

                    // The commit is synchronous, so the fragment is attached before start() runs
                    // below.
                    ft.commitNowAllowingStateLoss();
                }
            } else {
                signInFragment.updateSignInTask(SignInFactory.create(signInFragment, type, listener));
            }
        } catch (Exception e) {

            // This also catches the IllegalArgumentException that SignInFactory throws for
            // unsupported types, and the return skips start().
            listener.signInFailed(type, e.getMessage());
            return;
        }

        signInFragment.start();
    }

}
