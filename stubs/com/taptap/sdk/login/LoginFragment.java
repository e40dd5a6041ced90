// Stand-in for TapTap login's web sign-in page (com.taptap.sdk.login.LoginFragment): a plain page
// showing its name.
package com.taptap.sdk.login;

public class LoginFragment extends BackHandlingFragment {
    @Override
    protected String pageName() {
        return "TapTap login";
    }
}
