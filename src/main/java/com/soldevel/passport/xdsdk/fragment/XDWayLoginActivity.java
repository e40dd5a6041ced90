/*
 * Overrides the back key so that fragments can intercept it before the activity's default back
 * handling runs.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * The activity that hosts the passport's fragments (login, register, bind, terms, web pages): a
 * back press goes first to the visible fragment that handles it (FragmentBackHandler).
 */
public class XDWayLoginActivity extends FragmentActivity {
    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Walks the list from the end, so the most recently added fragment is offered the key
        // first. The first handler that returns true stops the search.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null && f.isVisible() && f instanceof FragmentBackHandler
                    && ((FragmentBackHandler) f).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
