/*
 * login picks a branch by type. Google and LINE start the provider's sign-in Activity from the
 * fragment and get their answer back in onActivityResult by request code. Facebook and Twitter
 * register callbacks with their SDKs, which onActivityResult also feeds. Every branch ends in one
 * of three private reporters, succeeded, failed or cancelled, and each does nothing once release
 * has cleared the callback. The host must forward the fragment's activity results and call
 * release, because the Facebook callback stays registered with the shared LoginManager until then.
 */
package com.xd.intl.account.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.Collections;

/**
 * A Google, Facebook, Twitter or LINE sign-in through that provider's SDK; the provider's account
 * id and token become the SignInToken the server signs in or binds with.
 */
public class ThirdPartySignInImpl extends AbstractSignInTask {
    /**
     * Request codes for the Activities this task starts. Every result is also offered to the
     * Facebook and Twitter SDKs, so these codes must differ from the ones those SDKs use.
     */
    private static final int REQUEST_GOOGLE = 9001;
    private static final int REQUEST_LINE = 9002;
    /**
     * Google reports a user cancel with status code 12501, and its exception message begins with
     * that code; the cancel check below relies on this.
     */
    private static final String GOOGLE_CANCEL = "12501";

    private final LoginEntryType type;
    /**
     * Created for each Facebook login and cleared in release. A non-null value is what makes
     * onActivityResult forward results to Facebook.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Created for each Twitter login and cleared in release. A non-null value makes
     * onActivityResult forward results to Twitter.
     */
    private TwitterAuthClient twitterAuthClient;

    public ThirdPartySignInImpl(Fragment fragment, AuthorizationCallback callback, LoginEntryType type) {
        super(fragment, callback);
        this.type = type;
    }

    @Override
    public void login() {
        // Start is announced before the Activity check, so with no Activity the callback sees
        // start and then nothing more.
        super.login();
        Activity activity = mFragment == null ? null : mFragment.getActivity();
        if (activity == null) {
            return;
        }
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        if (type == LoginEntryType.GOOGLE) {
            // A null config or a missing Google section gives null, which the empty check treats
            // like an empty id.
            String clientId = config == null || config.googleConfig == null ? null : config.googleConfig.appId;
            if (TextUtils.isEmpty(clientId)) {
                failed("google client id is not configured");
                return;
            }
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(clientId).build();
            // Started from the fragment, so the result reaches the fragment's onActivityResult,
            // which must forward it to this task.
            mFragment.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), REQUEST_GOOGLE);
        } else if (type == LoginEntryType.FACEBOOK) {
            // The SDK is initialized with the application context only when it is not initialized
            // yet.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
            }
            // A new manager for each login; registerCallback ties this task's callback to the
            // shared LoginManager.
            facebookCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    String userId = result.getAccessToken().getUserId();
                    succeeded(userId, result.getAccessToken().getToken(), null);
                }

                @Override
                public void onCancel() {
                    cancelled();
                }

                @Override
                public void onError(FacebookException e) {
                    failed(e.getMessage());
                }
            });
            // Logging out first drops any current Facebook access token, so logIn starts a fresh
            // authorization instead of reusing it.
            LoginManager.getInstance().logOut();
            // Only public_profile is requested; the user id and access token arrive in onSuccess
            // above.
            LoginManager.getInstance().logIn(mFragment, Collections.singletonList("public_profile"));
        } else if (type == LoginEntryType.TWITTER) {
            twitterAuthClient = new TwitterAuthClient();
            twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    // The numeric user id becomes the open id, and both the OAuth token and its
                    // secret are sent. Twitter has no cancel path here: every non-success ends in
                    // failed.
                    succeeded(String.valueOf(result.data.getUserId()), result.data.getAuthToken().token,
                            result.data.getAuthToken().secret);
                }

                @Override
                public void failure(TwitterException exception) {
                    failed(exception.getMessage());
                }
            });
        } else if (type == LoginEntryType.LINE) {
            // Same rule as for Google: a null config or section, or an empty channel id, fails
            // before anything starts.
            String channelId = config == null || config.lineConfig == null ? null : config.lineConfig.appId;
            if (TextUtils.isEmpty(channelId)) {
                failed("line channel id is not configured");
                return;
            }
            LineAuthenticationParams params = new LineAuthenticationParams.Builder()
                    .scopes(Collections.singletonList(Scope.PROFILE)).build();
            mFragment.startActivityForResult(LineLoginApi.getLoginIntent(activity, channelId, params), REQUEST_LINE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to the Facebook and Twitter SDKs first, whatever the request
        // code, and each SDK checks the code itself.
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (twitterAuthClient != null) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_GOOGLE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // A successful task that has an account gives the Google account id as open id and the
            // id token as token.
            if (task.isSuccessful() && task.getResult() != null) {
                succeeded(task.getResult().getId(), task.getResult().getIdToken(), null);
            } else if (task.isCanceled() || (task.getException() != null
                    && String.valueOf(task.getException().getMessage()).startsWith(GOOGLE_CANCEL))) {
                // A cancelled task counts as the user backing out, and so does an error whose
                // message starts with 12501: a message 12501: ... goes to cancelled, while any
                // other code goes to failed. String.valueOf turns a null message into the text
                // null, so startsWith never throws.
                cancelled();
            } else {
                failed(task.getException() == null ? "google sign-in failed" : task.getException().getMessage());
            }
        } else if (requestCode == REQUEST_LINE) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            // A success with no profile does not count as success. It falls through, and unless
            // the code is CANCEL it is reported as failed with the result's error message.
            if (result.isSuccess() && result.getLineProfile() != null) {
                succeeded(result.getLineProfile().getUserId(),
                        result.getLineCredential().getAccessToken().getTokenString(), null);
            } else if (result.getResponseCode() == com.linecorp.linesdk.LineApiResponseCode.CANCEL) {
                cancelled();
            } else {
                failed(result.getErrorMessage());
            }
        }
    }

    @Override
    public void release() {
        // Unregistering detaches this task's callback from the shared LoginManager, so a later
        // Facebook login does not report to a released task.
        if (facebookCallbackManager != null) {
            LoginManager.getInstance().unregisterCallback(facebookCallbackManager);
            facebookCallbackManager = null;
        }
        if (twitterAuthClient != null) {
            // Stops any pending Twitter authorization before the client is dropped.
            twitterAuthClient.cancelAuthorize();
            twitterAuthClient = null;
        }
        // super.release runs last, so the callback is cleared only after the providers are
        // detached.
        super.release();
    }

    private void succeeded(String openId, String token, String secret) {
        if (mCallback != null) {
            // The open id is sent again as userId, and authToken, extra and authType stay null.
            // The third argument is secret: Twitter passes its token secret here, and the other
            // providers pass null.
            mCallback.signInSuccess(type, new SignInToken(type.getType(), openId, secret, token, null, openId, null, null));
        }
    }

    private void failed(String message) {
        if (mCallback != null) {
            mCallback.signInFailed(type, message);
        }
    }

    private void cancelled() {
        if (mCallback != null) {
            mCallback.signInCancel(type);
        }
    }
}
