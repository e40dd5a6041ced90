/*
 * Inflates the layout resource named txwy_facebook_fragment and returns it as this fragment's
 * whole view; the fragment does nothing else.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FacebookFragment extends Fragment {
    View view;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is found by name at run time, so it must exist in the app's resources under
        // this exact name.
        int layout_id = inflater.getContext().getApplicationContext().getResources().getIdentifier("txwy_facebook_fragment","layout", inflater.getContext().getPackageName());
        View view = inflater.inflate(layout_id, container, false);
        return view;
    }
}
