/*
 * Adds the platform's clear icon as the right compound drawable whenever the text is non-empty,
 * driven by a text watcher. It also intercepts touch releases over that icon to empty the text.
 * Left, top and bottom drawables set elsewhere are kept on each change.
 */
package com.soldevel.passport.xdsdk.wight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * The input field of the sign-in and register screens: while it holds text a clear mark shows at
 * its right edge, and touching the mark empties the field.
 */
public class ClearableEditText extends EditText {
    private Drawable clear;

    public ClearableEditText(Context context) {
        super(context);
        clear = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        // setCompoundDrawables draws with the bounds already set, so they are fixed once to the
        // icon's own size.
        clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher also fires for setText(""), so clearing hides the icon again.
                showClear(s.length() > 0);
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showClear(boolean show) {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], show ? clear : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is the icon's width just inside the right padding; a touch there with no
        // icon showing falls through to normal editing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
