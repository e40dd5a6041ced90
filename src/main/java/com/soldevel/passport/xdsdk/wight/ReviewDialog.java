/*
 * Builds the dialog's vertical layout in code: a message text, then three buttons in fixed order.
 * One helper creates each button and looks up both its id and its label by the same resource name.
 * Clicks only forward to that button's listener. The dialog never dismisses itself or records the
 * answer, so the caller must do both, for example through Utils.setShowReviewDialogHistotyTime.
 */
package com.soldevel.passport.xdsdk.wight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The store review alert: asks the player to rate the game, with review, later and refuse
 * buttons, each reported to its listener. setNoneVisibily(false) hides the refuse button.
 */
public class ReviewDialog extends Dialog {
    public interface OnReviewOnClickListener {
        void onReview();
    }

    public interface OnWaitOnClickListener {
        void onWait();
    }

    public interface OnRefuseOnClickListener {
        void onRefuse();
    }

    private OnReviewOnClickListener reviewListener;
    private OnWaitOnClickListener waitListener;
    private OnRefuseOnClickListener refuseListener;
    /**
     * Kept as a field only so its visibility can be switched after construction.
     */
    private final Button refuse;

    public ReviewDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        // The string must exist in the app's own package; Resources.getIdentifier gives 0 when it
        // is missing, and getString then throws Resources.NotFoundException.
        text.setText(context.getString(context.getResources().getIdentifier("TXWY_REVIEW_INFO", "string", context.getPackageName())));
        layout.addView(text);
        Button review = button(context, layout, "TXWY_REVIEW_OK");
        review.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Listeners are read at click time, so setting them after construction, or even
                // after show, takes effect.
                if (reviewListener != null) reviewListener.onReview();
            }
        });
        Button wait = button(context, layout, "TXWY_REVIEW_WAIT");
        wait.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (waitListener != null) waitListener.onWait();
            }
        });
        refuse = button(context, layout, "TXWY_REVIEW_REFUSE");
        refuse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (refuseListener != null) refuseListener.onRefuse();
            }
        });
        setContentView(layout);
    }

    private static Button button(Context context, LinearLayout layout, String name) {
        Button b = new Button(context);
        b.setId(context.getResources().getIdentifier(name, "id", context.getPackageName()));
        // Each label needs a string resource with the same name as the id, such as TXWY_REVIEW_OK.
        b.setText(context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName())));
        layout.addView(b);
        return b;
    }

    public void setNoneVisibily(boolean visible) {
        // GONE removes the button from the layout, so the remaining two buttons close up.
        refuse.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnReviewOnClickListener(OnReviewOnClickListener listener) {
        reviewListener = listener;
    }

    public void setOnWaitOnClickListener(OnWaitOnClickListener listener) {
        waitListener = listener;
    }

    public void setOnRefuseOnClickListener(OnRefuseOnClickListener listener) {
        refuseListener = listener;
    }
}
