/*
 * Runs two flows that share onActivityResult. In the first, getUsername either signs in at once
 * with a stored e-mail or opens the system account chooser, and the chosen account is stored and
 * used to sign in. In the second, results carrying the bind request code are Google sign-in
 * results, and they go to GoogleHelper's bind listener instead.
 */
package com.soldevel.passport.xdsdk;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

/**
 * Google sign-in outside the wegames platform: the player picks a Google account of the device,
 * and the passport signs in with its e-mail (kept for the next time). A bind's Google sign-in
 * (GoogleHelper.bindGoogle) answers here too, and its account goes to the bind's listener.
 */
public class GoogleHelperOld {
    private static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    private static final int REQUEST_CODE_BIND_ACCOUNT = 1002;
    private static final String TAG = "GOOGLE_HELPER_OLD";

    public static void getUsername(Activity act) {
        // A saved e-mail skips the chooser entirely. The account picked first therefore stays in
        // use until that stored value is removed.
        String email = SP.getString(act, Constants.EMAIL, "");
        if (!TextUtils.isEmpty(email)) {
            LogUtil.d(TAG, "signWithGoogle");
            CometPassport.model().signWithGoogle(act, email);
            return;
        }
        // Only accounts of the "com.google" type are offered in the chooser.
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
        act.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        // The bind branch returns whether or not the listener was called, so a bind result never
        // falls through to the sign-in path.
        if (requestCode == REQUEST_CODE_BIND_ACCOUNT && resultCode == Activity.RESULT_OK) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess() && result.getSignInAccount() != null && GoogleHelper.bindAuthListerner != null) {
                GoogleHelper.bindAuthListerner.onSuccess(result.getSignInAccount().getEmail(), result.getSignInAccount().getId());
            }
            return;
        }
        // Cancelled choices, other request codes and a missing intent all end here without calling
        // the passport.
        if (requestCode != REQUEST_CODE_PICK_ACCOUNT || resultCode != Activity.RESULT_OK || data == null) return;
        String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (TextUtils.isEmpty(email)) return;
        SP.putString(act, Constants.EMAIL, email);
        CometPassport.model().signWithGoogle(act, email);
    }
}
