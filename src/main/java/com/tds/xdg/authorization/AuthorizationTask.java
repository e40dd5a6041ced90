/*
 * Starts a sign-in through a headless SignInFragment attached to the activity under a fixed tag.
 * An existing fragment with that tag is reused, and only its task is replaced.
 */
package com.tds.xdg.authorization;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;

import com.tds.xdg.authorization.signin.SignInFactory;
import com.tds.xdg.authorization.signin.SignInFragment;

public class AuthorizationTask {
    private Activity activity;

    public AuthorizationTask(Activity activity) {
        this.activity = activity;
    }

    public AuthorizationTask(Fragment fragment) {
        // Uses the fragment's host activity, so the fragment must already be attached.
        this(fragment.getActivity());
    }

    public void signIn(int signType, AuthorizationSaveThirdTokenStub callback) {
        // Looking the fragment up by tag keeps the activity to at most one such fragment, even
        // when signIn is called repeatedly.
        SignInFragment signInFragment = (SignInFragment)activity.getFragmentManager().findFragmentByTag(SignInFragment.TAG);
        if (signInFragment == null) {
            signInFragment = SignInFragment.newInstance();

            signInFragment.updateSignInTask(SignInFactory.create(signInFragment, signType, callback));

            FragmentTransaction ft = activity.getFragmentManager().beginTransaction().add(signInFragment, SignInFragment.TAG);
            //兼容SDK>=24执行方法commitNow()
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // From API 24 the fragment is attached at once, before start() below runs. Both
                // variants accept commits after the activity state has been saved.
                ft.commitNowAllowingStateLoss();
            } else {
                ft.commitAllowingStateLoss();
            }
        } else {
            signInFragment.updateSignInTask(SignInFactory.create(signInFragment, signType, callback));
        }

        signInFragment.start();
    }
}
