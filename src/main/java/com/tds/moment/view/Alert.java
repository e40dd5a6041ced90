/*
 * A confirm dialog fragment. newInstance puts the four texts into the arguments bundle and keeps
 * the click stub in a field. onCreateDialog later reads those texts back and builds a platform
 * AlertDialog whose two buttons call the stub.
 */
package com.tds.moment.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Confirm dialog with a title, a message and a positive and a negative button.
 */
public class Alert extends DialogFragment {
    public static final String TAG = "Alert";
    /**
     * Set only by newInstance and not stored in the arguments bundle, so it may be null; both
     * button handlers check for that.
     */
    private ClickStub clickStub;

    /**
     * Button handlers; each does nothing unless overridden.
     */
    public static class ClickStub {
        public void onPositive() {
        }

        public void onNegative() {
        }
    }

    /**
     * Each text goes in under the key that onCreateDialog reads. cancelable decides whether back
     * or a tap outside can close the dialog without a button.
     */
    public static Alert newInstance(String title, String content, String positive, String negative,
                                    boolean cancelable, ClickStub clickStub) {
        Alert alert = new Alert();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putString("positive", positive);
        args.putString("negative", negative);
        alert.setArguments(args);
        alert.setCancelable(cancelable);
        alert.clickStub = clickStub;
        return alert;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expects a fragment made by newInstance. Without arguments this bundle is null and the
        // builder calls below cannot read their texts.
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("content"))
                .setPositiveButton(args.getString("positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no stub, a tap does nothing beyond the closing that AlertDialog
                        // buttons do by themselves.
                        if (clickStub != null) clickStub.onPositive();
                    }
                })
                .setNegativeButton(args.getString("negative"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (clickStub != null) clickStub.onNegative();
                    }
                })
                .create();
    }
}
