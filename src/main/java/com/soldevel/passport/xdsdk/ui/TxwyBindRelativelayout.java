/*
 * Builds the bind screen in code: a full-screen background holding a centred rounded panel of
 * 1000×670 design units. The panel holds a back button in its top-left corner and a centred
 * vertical column of two image buttons and a grey text. Resources and view ids are resolved by
 * name through XDHelper.getIdentifier, so code that finds these views must use the same names. No
 * click handling is set here.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

/**
 * The bind screen, built in code like the login screens: a back button, the Facebook and Google
 * bind buttons and the "skip" text, each with the id the bind fragment looks up by name.
 */
public class TxwyBindRelativelayout extends RelativeLayout {

    public TxwyBindRelativelayout(Activity context) {
        super(context);
        setBackgroundResource(XDHelper.getIdentifier(context, "txwy_main_activity_bg", "drawable"));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        RelativeLayout content = new RelativeLayout(context);
        content.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg", "drawable"));
        // Sizes go through TxwyLayout, so on a 1920×1080 landscape screen the panel is exactly
        // 1000×670 pixels and scales proportionally on other screens.
        LayoutParams lp = new LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(670));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(content, lp);

        RelativeLayout back = new RelativeLayout(context);
        // The id goes on the 76×76 container rather than the 36×36 image, which gives the back
        // button a larger touch area; the image sits at the container's top-left because no rule
        // centres it.
        back.setId(XDHelper.getIdentifier(context, "btn_back", "id"));
        ImageView backImg = new ImageView(context);
        backImg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_back", "drawable"));
        back.addView(backImg, new LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36)));
        content.addView(back, new LayoutParams(TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76)));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.setGravity(Gravity.CENTER_HORIZONTAL);
        // Full width with horizontal-centre gravity keeps the buttons centred in the panel
        // whatever their scaled width.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.addView(buttons, lp);

        ImageView facebook = new ImageView(context);
        facebook.setId(XDHelper.getIdentifier(context, "bind_facebook", "id"));
        facebook.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_facebook", "drawable"));
        buttons.addView(facebook, new LinearLayout.LayoutParams(TxwyLayout.L1080P.w(760), TxwyLayout.L1080P.h(110)));

        ImageView google = new ImageView(context);
        google.setId(XDHelper.getIdentifier(context, "bind_google", "id"));
        google.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_google", "drawable"));
        buttons.addView(google, new LinearLayout.LayoutParams(TxwyLayout.L1080P.w(760), TxwyLayout.L1080P.h(110)));

        TextView jump = new TextView(context);
        jump.setId(XDHelper.getIdentifier(context, "bind_jump_text", "id"));
        jump.setText(context.getString(XDHelper.getIdentifier(context, "TXWY_BIND_JUMP", "string")));
        jump.setTextColor(Color.GRAY);
        // The skip text keeps wrap-content size and the default text size, unscaled, unlike the
        // buttons above it.
        buttons.addView(jump);
    }
}
