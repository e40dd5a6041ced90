/*
 * Builds the login entry screen entirely in code. The layout has a full-screen background and a
 * centered panel holding a close container, a logo, two stacked login images and a bottom bar with
 * two more images, followed by a full-screen FrameLayout with id fl_content. The constructor picks
 * the horizontal or portrait variant once, from Utils.isHorizontal. Both variants create the same
 * views with the same resource ids and differ only in the sizes and margins passed to
 * TxwyLayout.L1080P. No click listeners are attached in this class.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.utils.Utils;

public class TXWYLoginEntraceRelativeLayout extends RelativeLayout {

    /**
     * Used as the Context for every child view and for each XDHelper.getIdentifier lookup.
     */
    private Activity context;

    public TXWYLoginEntraceRelativeLayout(Activity context) {
        super(context);
        this.context = context;
        // initBase applies to both variants; orientation is read only here, so an instance keeps
        // the layout it was built with until a new one is created.
        initBase();
        if (Utils.isHorizontal(context))
            initHorizontalView();
        else
            initPortraitView();
    }

    private void initBase(){
        setBackgroundResource(XDHelper.getIdentifier(context, "txwy_main_activity_bg", "drawable"));
        // MATCH_PARENT in both directions makes this view fill its container; the CENTER_IN_PARENT
        // panel relies on that to sit in the middle of it.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
    }

    private void initHorizontalView(){
        LayoutParams layoutParams;
        RelativeLayout contentLayout = new RelativeLayout(context);
        // The horizontal panel is 1000 by 670 in the values passed to w and h, against 960 by 764
        // in portrait, so the landscape panel is wider and shorter.
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(670));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setId(XDHelper.getIdentifier(context, "rl_main", "id"));
        contentLayout.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg", "drawable"));
        // Alpha on a ViewGroup also applies to its children, so the logo and the login images are
        // drawn at 0.97 opacity too.
        contentLayout.setAlpha(0.97f);
        addView(contentLayout, layoutParams);

        RelativeLayout closeLayout = new RelativeLayout(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The btn_close id is on the 76-by-76 container, not on the 36-by-36 image centered in it,
        // so a lookup by that id returns the container.
        closeLayout.setId(XDHelper.getIdentifier(context, "btn_close", "id"));
        contentLayout.addView(closeLayout, layoutParams);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView closeImg = new ImageView(context);
        closeImg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_close", "drawable"));
        closeLayout.addView(closeImg, layoutParams);

        ImageView logoImg = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(528), TxwyLayout.L1080P.h(120));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = TxwyLayout.L1080P.h(45);
        // The id must be set before the next view's BELOW rule reads logoImg.getId(); otherwise
        // that rule would have no anchor and the image would sit at the panel's top.
        logoImg.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
        logoImg.setImageResource(XDHelper.getIdentifier(context, "v3_txwy_main_logo", "drawable"));
        contentLayout.addView(logoImg, layoutParams);

        ImageView facebookImg = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(660), TxwyLayout.L1080P.h(110));
        layoutParams.addRule(RelativeLayout.BELOW, logoImg.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The vertical stack in the raw values handed to h() is 45 + 120 for the logo, then 34 +
        // 110 and 35 + 110, ending at 454. That is before the 120-high bottom bar, which starts at
        // 670 - 120 = 550.
        layoutParams.topMargin = TxwyLayout.L1080P.h(34);
        facebookImg.setId(XDHelper.getIdentifier(context, "iv_fb_login", "id"));
        facebookImg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_facebook", "drawable"));
        contentLayout.addView(facebookImg, layoutParams);

        ImageView googleImg = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(660), TxwyLayout.L1080P.h(110));
        // BELOW works because both images share contentLayout as parent; this image is chained to
        // facebookImg, so a change to a margin above moves it too.
        layoutParams.addRule(RelativeLayout.BELOW, facebookImg.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = TxwyLayout.L1080P.h(35);
        googleImg.setId(XDHelper.getIdentifier(context, "iv_gg_login", "id"));
        googleImg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_google", "drawable"));
        contentLayout.addView(googleImg, layoutParams);

        RelativeLayout bottomLayout = new RelativeLayout(context);
        // The bar spans the panel width and sits on its bottom edge; its two images are pinned to
        // the left and right inside it.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(120));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg_bottom", "drawable"));
        contentLayout.addView(bottomLayout, layoutParams);
        ImageView guestLoginImg = new ImageView(context);
        // Both bottom images are 340 by 42 and vertically centered in the 120-high bar, with side
        // margins of 50 in this variant and 80 in portrait.
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(340), TxwyLayout.L1080P.h(42));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = TxwyLayout.L1080P.h(50);
        guestLoginImg.setId(XDHelper.getIdentifier(context, "iv_guest_login", "id"));
        guestLoginImg.setImageResource(XDHelper.getIdentifier(context, "v2_txwy_retrieve_guest", "drawable"));
        bottomLayout.addView(guestLoginImg, layoutParams);
        ImageView accountLoginImg = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(340), TxwyLayout.L1080P.h(42));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = TxwyLayout.L1080P.h(50);
        accountLoginImg.setId(XDHelper.getIdentifier(context, "iv_login", "id"));
        accountLoginImg.setImageResource(XDHelper.getIdentifier(context, "v2_txwy_retrieve_txwy", "drawable"));
        bottomLayout.addView(accountLoginImg, layoutParams);

        // Added last to the root, so it is drawn above the panel. Its MATCH_PARENT size already
        // covers the parent, which leaves the three align rules with no visible effect.
        FrameLayout frameLayout = new FrameLayout(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        frameLayout.setId(XDHelper.getIdentifier(context, "fl_content", "id"));
        addView(frameLayout, layoutParams);
    }

    /**
     * Creates the same views, ids and adding order as initHorizontalView; only the sizes and
     * margins differ.
     */
    private void initPortraitView(){
        LayoutParams layoutParams;
        RelativeLayout contentLayout = new RelativeLayout(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(960), TxwyLayout.L1080P.h(764));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setId(XDHelper.getIdentifier(context, "rl_main", "id"));
        contentLayout.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg", "drawable"));
        contentLayout.setAlpha(0.97f);
        addView(contentLayout, layoutParams);

        RelativeLayout closeLayout = new RelativeLayout(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // As in the horizontal variant, btn_close names the container, and the image inside it has
        // no id.
        closeLayout.setId(XDHelper.getIdentifier(context, "btn_close", "id"));
        contentLayout.addView(closeLayout, layoutParams);
        ImageView closeImg = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        closeImg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_close", "drawable"));
        closeLayout.addView(closeImg, layoutParams);

        ImageView logoImg = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(528), TxwyLayout.L1080P.h(120));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = TxwyLayout.L1080P.h(60);
        // Set before the BELOW rule on the next view reads it, as in the horizontal variant.
        logoImg.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
        logoImg.setImageResource(XDHelper.getIdentifier(context, "v3_txwy_main_logo", "drawable"));
        contentLayout.addView(logoImg, layoutParams);

        ImageView facebookImg = new ImageView(context);
        // The login images grow to 680 by 115 here, from 660 by 110 in landscape.
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(680), TxwyLayout.L1080P.h(115));
        layoutParams.addRule(RelativeLayout.BELOW, logoImg.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The portrait stack in raw h() values is 60 + 120 for the logo, then 80 + 115 and 40 +
        // 115, ending at 530. That leaves room above the bottom bar, which starts at 764 - 120 =
        // 644.
        layoutParams.topMargin = TxwyLayout.L1080P.h(80);
        facebookImg.setId(XDHelper.getIdentifier(context, "iv_fb_login", "id"));
        facebookImg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_facebook", "drawable"));
        contentLayout.addView(facebookImg, layoutParams);

        ImageView googleImg = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(680), TxwyLayout.L1080P.h(115));
        layoutParams.addRule(RelativeLayout.BELOW, facebookImg.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = TxwyLayout.L1080P.h(40);
        googleImg.setId(XDHelper.getIdentifier(context, "iv_gg_login", "id"));
        googleImg.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_google", "drawable"));
        contentLayout.addView(googleImg, layoutParams);

        RelativeLayout bottomLayout = new RelativeLayout(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(120));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg_bottom", "drawable"));
        contentLayout.addView(bottomLayout, layoutParams);
        ImageView guestLoginImg = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(340), TxwyLayout.L1080P.h(42));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The side margin is 80 here, against 50 in landscape.
        layoutParams.leftMargin = TxwyLayout.L1080P.h(80);
        guestLoginImg.setId(XDHelper.getIdentifier(context, "iv_guest_login", "id"));
        guestLoginImg.setImageResource(XDHelper.getIdentifier(context, "v2_txwy_retrieve_guest", "drawable"));
        bottomLayout.addView(guestLoginImg, layoutParams);
        ImageView accountLoginImg = new ImageView(context);
        layoutParams = new LayoutParams(TxwyLayout.L1080P.w(340), TxwyLayout.L1080P.h(42));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = TxwyLayout.L1080P.h(80);
        accountLoginImg.setId(XDHelper.getIdentifier(context, "iv_login", "id"));
        accountLoginImg.setImageResource(XDHelper.getIdentifier(context, "v2_txwy_retrieve_txwy", "drawable"));
        bottomLayout.addView(accountLoginImg, layoutParams);

        // The same full-screen overlay as in the horizontal variant, again added after the panel
        // so it is drawn on top.
        FrameLayout frameLayout = new FrameLayout(context);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        frameLayout.setId(XDHelper.getIdentifier(context, "fl_content", "id"));
        addView(frameLayout, layoutParams);
    }
}
