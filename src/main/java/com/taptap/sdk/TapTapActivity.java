/*
 * Hosts one SDK screen, chosen by the intent extra "type": "forum" shows ForumFragment, "board"
 * shows AppBoardFragment, and any other value, or none, shows LoginFragment in portrait for a
 * LoginRequest parcel. A fragment lifecycle callback keeps currentFragment pointing at the most
 * recently created fragment. onBackPressed uses that fragment to decide whether the fragment or
 * the activity handles back. The callback is registered in onCreate and removed in onDestroy.
 */
package com.taptap.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.taptap.sdk.board.AppBoardFragment;
import com.taptap.sdk.forum.ForumFragment;
import com.taptap.sdk.login.BackHandlingFragment;
import com.taptap.sdk.login.LoginFragment;

public class TapTapActivity extends FragmentActivity {

    /**
     * Tag used for the login fragment; the forum and board fragments use the tags "forum" and
     * "board".
     */
    private final String singleFragmentTag = "SINGLE_FRAGMENT";
    /**
     * Set by the lifecycle callback when a fragment is created and cleared when that same fragment
     * is destroyed; onBackPressed reads it.
     */
    private Fragment currentFragment;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by resource name at run time through ResourceUtil
        // rather than through generated R fields.
        setContentView(ResourceUtil.getLayoutId(this,"sdk_activity_container"));
        // Registered before any fragment is added, so the fragment added below reaches
        // onFragmentCreated and becomes currentFragment; false means child fragments are not
        // tracked.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(lifecycleCallbacks, false);
        if (getIntent() != null) {
            String type = getIntent().getStringExtra("type");
            if (type != null && type.equals("forum")) {
                String appId = getIntent().getStringExtra("app_id");
                // The uri extra is optional and goes into the arguments only when present, while
                // app_id is always put, even if null.
                String uri = getIntent().getStringExtra("uri");
                ForumFragment forumFragment = new ForumFragment();
                Bundle bundle = new Bundle();
                bundle.putString("app_id", appId);
                if (uri != null) {
                    bundle.putString("uri",uri);
                }
                forumFragment.setArguments(bundle);
                // commitAllowingStateLoss lets the transaction run even after state has been
                // saved, at the cost of the transaction being lost if the activity is restored.
                getSupportFragmentManager().beginTransaction().add(ResourceUtil.getId(this,"taptap_sdk_container"), forumFragment, "forum").commitAllowingStateLoss();
            } else if (type != null && type.equals("board")) {
                String appId = getIntent().getStringExtra("app_id");
                AppBoardFragment appBoardFragment = new AppBoardFragment();
                Bundle bundle = new Bundle();
                bundle.putString("app_id", appId);
                appBoardFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(ResourceUtil.getId(this,"taptap_sdk_container"), appBoardFragment, "board").commitAllowingStateLoss();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // When no LoginRequest parcel is present, no fragment is added and the container
                // stays empty.
                LoginRequest loginRequest = getIntent().getParcelableExtra("request");
                if (loginRequest != null) {
                    LoginFragment loginFragment = new LoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("request", loginRequest);
                    loginFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(ResourceUtil.getId(this,"taptap_sdk_container"), loginFragment, singleFragmentTag).commitAllowingStateLoss();
                }
            }
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back-aware fragments get the first chance. The default back handling runs only when such a
     * fragment returns false, when the fragment has no back handling, or when no fragment is
     * tracked.
     */
    public void onBackPressed() {
        // Let the current fragment consume the back press first
        if (currentFragment != null) {
            if (currentFragment instanceof BackHandlingFragment) {
                if (!((BackHandlingFragment) currentFragment).handleBackPressed()) {
                    super.onBackPressed();
                }
            } else if (currentFragment instanceof ForumFragment) {
                if (!((ForumFragment) currentFragment).handleBackPressed()) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    protected void onPause() {
        super.onPause();
    }

    public void finish() {
        super.finish();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    private FragmentManager.FragmentLifecycleCallbacks lifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {

        @Override
        public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
            super.onFragmentPreAttached(fm, f, context);
        }

        @Override
        public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
            super.onFragmentAttached(fm, f, context);
        }

        @Override
        public void onFragmentPreCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            super.onFragmentPreCreated(fm, f, savedInstanceState);
        }

        // Every fragment created in this manager replaces the reference, so the last one created
        // wins.
        @Override
        public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            super.onFragmentCreated(fm, f, savedInstanceState);
            currentFragment = f;
        }

        @Override
        public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            super.onFragmentActivityCreated(fm, f, savedInstanceState);
        }

        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        }

        @Override
        public void onFragmentStarted(FragmentManager fm, Fragment f) {
            super.onFragmentStarted(fm, f);
        }

        @Override
        public void onFragmentResumed(FragmentManager fm, Fragment f) {
            super.onFragmentResumed(fm, f);
        }

        @Override
        public void onFragmentPaused(FragmentManager fm, Fragment f) {
            super.onFragmentPaused(fm, f);
        }

        @Override
        public void onFragmentStopped(FragmentManager fm, Fragment f) {
            super.onFragmentStopped(fm, f);
        }

        @Override
        public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
            super.onFragmentSaveInstanceState(fm, f, outState);
        }

        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
            super.onFragmentViewDestroyed(fm, f);
        }

        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
            super.onFragmentDestroyed(fm, f);
            // Clears the reference only when the destroyed fragment is the tracked one; destroying
            // an older fragment leaves currentFragment unchanged.
            if (f == currentFragment) {
                currentFragment = null;
            }
        }

        @Override
        public void onFragmentDetached(FragmentManager fm, Fragment f) {
            super.onFragmentDetached(fm, f);
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the callback object stops being called once
        // the activity is gone.
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(lifecycleCallbacks);
    }

}
