// Stand-in for TapTap's SDK pages (login, forum, board): their web content cannot be had, so each
// page is a plain Fragment that shows its name (and the app id or request it was opened with).
package com.taptap.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class PageFragment extends Fragment {
    protected abstract String pageName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        StringBuilder text = new StringBuilder(pageName());
        Bundle args = getArguments();
        if (args != null && args.getString("app_id") != null) text.append("\napp ").append(args.getString("app_id"));
        view.setText(text);
        return view;
    }

    /** Whether the page used the back press itself; a plain page never does. */
    public boolean handleBackPressed() {
        return false;
    }
}
