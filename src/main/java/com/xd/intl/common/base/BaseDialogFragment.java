/*
 * Builds a title-less dialog that stays open on outside touches and sends the back key to
 * onDialogBackPressed. The subclass's layout is inflated in onCreateView and handed to initView.
 * In onStart the window gets a transparent background and its size, which is wrap content unless
 * setupDialogSize is overridden.
 */
package com.xd.intl.common.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.xd.intl.common.utils.Res;

/**
 * The SDK's dialogs: a layout, its views set up once, a size, and back handled by the dialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract int getLayoutResId();

    public abstract void initView(View view);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // The back key is consumed on both down and up, so the platform never cancels the dialog
        // itself; only the up event calls onDialogBackPressed, so it runs once per press.
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                onDialogBackPressed();
                return true;
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setupDialogSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Does nothing when the fragment has no dialog or window; the transparent background lets the
     * layout's own background and shape show.
     */
    protected void setupDialogSize(int width, int height) {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * A string in the SDK's language.
     */
    protected String getLocalizedString(int resId) {
        return Res.wrapInLocalizedContext(getActivity()).getString(resId);
    }

    /**
     * Back closes the dialog unless a subclass does more.
     */
    protected void onDialogBackPressed() {
        dismissAllowingStateLoss();
    }
}
