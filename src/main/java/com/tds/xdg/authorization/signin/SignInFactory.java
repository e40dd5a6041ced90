/*
 * Maps an integer sign-in type to its task: 1 TapTapSignInImpl, 3 GoogleSignImpl, 4
 * FacebookSignInImpl, 5 LineSignInImpl, 6 TwitterSignInImpl, 7 GuestSignInImpl. Each task reports
 * its results under the same code it was created for.
 */
package com.tds.xdg.authorization.signin;

import android.app.Fragment;

import com.tds.xdg.authorization.AuthorizationSaveThirdTokenStub;

public class SignInFactory {
    public static ISignInTask create(Fragment fragment, int type, AuthorizationSaveThirdTokenStub callback) {
        ISignInTask signInTask = null;
        if (type == 3) {
            signInTask = new GoogleSignImpl(fragment, callback);
        } else if (type == 4) {
            signInTask = new FacebookSignInImpl(fragment, callback);
        } else if (type == 7) {
            signInTask = new GuestSignInImpl(callback);
        } else if(type == 1){
            signInTask = new TapTapSignInImpl(fragment,callback);
        } else if(type == 6){
            signInTask = new TwitterSignInImpl(fragment,callback);
        } else if(type == 5){
            signInTask = new LineSignInImpl(fragment,callback);
        }

        // Any other type, such as 0 or 2, throws IllegalArgumentException rather than returning
        // null.
        if (null == signInTask) {
            throw new IllegalArgumentException();
        }
        return signInTask;
    }
}
