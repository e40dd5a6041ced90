/*
 * Builds a login panel entirely in code, as a RelativeLayout that fills its parent with a
 * transparent background and centers one rounded panel inside it. The constructor sets up the
 * outer view, then picks a landscape or portrait arrangement once, using Utils.isHorizontal on the
 * Activity. Both branches create the same set of widgets: back and close controls, a logo,
 * username and password boxes, register and login buttons, a forgot-password text and a bottom
 * strip with two small icon buttons. They also give these widgets the same ids, so code that finds
 * views by id works with either arrangement. Sizes, margins and font sizes pass through
 * TxwyLayout.L1080P, and drawables, strings and most ids come from XDHelper.getIdentifier by name.
 * No listeners are attached here; the class only creates and lays out widgets.
 */
package com.soldevel.passport.xdsdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.utils.Utils;
import com.soldevel.passport.xdsdk.wight.ClearableEditText;

public class TxwyLoginRelativelayout extends RelativeLayout
{
	/**
	 * Log tag passed to LogUtil.d when one of the two orientation branches is chosen.
	 */
	private final String TAG = "TxwyLoginRelativelayout";
	/**
	 * Activity used both to construct every child view and to resolve drawables, strings and ids
	 * through XDHelper.
	 */
	private Activity context;
	/**
	 * Fixed ids for the account and password boxes and their icons. RelativeLayout rules such as
	 * BELOW and RIGHT_OF store a sibling's id at the moment addRule is called, so each of these
	 * must be set before any rule reads it with getId.
	 */
	private final int ID_ACCOUNT_LAYOUT = 1111;
	private final int ID_ACCOUNT_LAYOUT_ICON = 2222;
	private final int ID_PASSWORD_LAYOUT = 3333;
	private final int ID_PASSWORD_LAYOUT_ICON = 4444;

	/**
	 * Orientation is read once here, and nothing in this class rebuilds the children later, so
	 * getting the other arrangement needs a new instance.
	 */
	public TxwyLoginRelativelayout(Activity context) {
		super(context);
		this.context = context;
		// initBase runs first so the outer view already has its transparent background and
		// full-size params before either branch adds the panel to it.
		initBase();
		if (Utils.isHorizontal(context)) {
			initHorizontalView();
		} else {
			initPortraitView();
		}
	}

	/**
	 * Configures the outer view itself. It is transparent, so only the panel is drawn, and
	 * MATCH_PARENT in both directions, so the panel's CENTER_IN_PARENT rule centers it in whatever
	 * area the parent gives.
	 */
	private void initBase()
	{
		setBackgroundColor(Color.TRANSPARENT);
		Configuration configuration = new Configuration(this.getResources().getConfiguration());
		configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// These are RelativeLayout.LayoutParams stored on the view itself; a parent that adds this
		// view without passing params of its own will use them.
		LayoutParams rllp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(rllp);
	}

	/**
	 * Landscape arrangement: logo on the left, the input column and buttons on the right, and an
	 * icon strip along the bottom. In the numbers passed to w(), the 1000-wide panel minus the 90
	 * right margin and the 590-wide boxes leaves 320 on the left, and the logo takes 30 + 264 =
	 * 294 of that.
	 */
	private void initHorizontalView()
	{
		LogUtil.d(TAG, "横屏");
		RelativeLayout rl_root = new RelativeLayout(context);
		LayoutParams rlp = new LayoutParams(TxwyLayout.L1080P.w(1000), TxwyLayout.L1080P.h(670));
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Alpha on the panel applies to it and all its children together, so the whole card, text
		// and buttons included, is drawn slightly see-through.
		rl_root.setAlpha(0.97f);
		rl_root.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg", "drawable"));
		this.addView(rl_root, rlp);

		// The back control is a 61 by 79 container holding a smaller 21 by 39 image centered in
		// it. The btn_back id goes on the container, so a lookup by that id returns the
		// RelativeLayout, not the ImageView.
		RelativeLayout rl_backbtn = new RelativeLayout(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(61), TxwyLayout.L1080P.h(79));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl_backbtn.setId(XDHelper.getIdentifier(context, "btn_back", "id"));

		rl_root.addView(rl_backbtn, rlp);

		// A new LayoutParams is created for every child rather than changing the previous one,
		// which already belongs to the view it was added with.
		rlp = new LayoutParams(TxwyLayout.L1080P.w(21), TxwyLayout.L1080P.h(39));
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImageView iv_backbtn = new ImageView(context);
		iv_backbtn.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_back", "drawable"));

		rl_backbtn.addView(iv_backbtn, rlp);

		// The close control mirrors the back control in the top-right corner: a 76 by 76 container
		// carrying the btn_close id, with a 36 by 36 image centered inside.
		RelativeLayout rl_closebtn = new RelativeLayout(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl_closebtn.setId(XDHelper.getIdentifier(context, "btn_close", "id"));

		rl_root.addView(rl_closebtn, rlp);

		rlp = new LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImageView iv_closebtn = new ImageView(context);
		iv_closebtn.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_close", "drawable"));

		rl_closebtn.addView(iv_closebtn, rlp);

		// The logo is pinned by margins from the panel's top-left corner and is not tied by rules
		// to the input column.
		ImageView iv_logo = new ImageView(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(264), TxwyLayout.L1080P.h(219));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.topMargin = TxwyLayout.L1080P.h(168);
		rlp.leftMargin = TxwyLayout.L1080P.w(30);
		iv_logo.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
		iv_logo.setImageResource(XDHelper.getIdentifier(context, "v3_txwy_logo", "drawable"));
		rl_root.addView(iv_logo, rlp);

		// Username box: an icon at the left and a field filling the rest. Top and right margins of
		// 90 fix it from the panel's top-right corner, and the password box uses the same width
		// and right margin so the two form one column.
		RelativeLayout rl_account = new RelativeLayout(context);
		// This must be set before rl_password reads it with getId for its BELOW rule.
		rl_account.setId(ID_ACCOUNT_LAYOUT);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(590), TxwyLayout.L1080P.h(98));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.topMargin = TxwyLayout.L1080P.h(90);
		rlp.rightMargin = TxwyLayout.L1080P.w(90);
		rl_account.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_edittext", "drawable"));
		rl_root.addView(rl_account, rlp);

		View ico_account = new View(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(51));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.leftMargin = TxwyLayout.L1080P.w(26);
		// Gives the icon an id so the field beside it can use RIGHT_OF; without it, getId would
		// return View.NO_ID.
		ico_account.setId(ID_ACCOUNT_LAYOUT_ICON);
		ico_account.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_ico_user", "drawable"));
		rl_account.addView(ico_account, rlp);

		ClearableEditText et_account = new ClearableEditText(context);
		// MATCH_PARENT width, together with RIGHT_OF and the 24 left margin, makes the field span
		// from just right of the icon to the box's right edge. Its height of 98 equals the box
		// height here, so it fills the box vertically.
		rlp = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(98));
		rlp.addRule(RelativeLayout.RIGHT_OF, ico_account.getId());
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.leftMargin = TxwyLayout.L1080P.w(24);
		et_account.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		et_account.setHint(context.getResources().getString(XDHelper.getIdentifier(context, "TXWY_XD_INPUT_USERNAME", "string")));
		et_account.setSingleLine();
		et_account.setTextColor(Color.BLACK);
		// The value from getFontSize is applied with COMPLEX_UNIT_PX, so it is taken as raw pixels
		// and not scaled by the system font-size setting.
		et_account.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
		// The portrait branch uses the same id, so one lookup finds the username field in either
		// arrangement.
		et_account.setId(XDHelper.getIdentifier(context, "et_input_username", "id"));
		et_account.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_edittext", "drawable"));
		rl_account.addView(et_account, rlp);

		RelativeLayout rl_password = new RelativeLayout(context);
		rl_password.setId(ID_PASSWORD_LAYOUT);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(590), TxwyLayout.L1080P.h(98));
		// BELOW reads rl_account's fixed id, which is why that id is set first. The 20 top margin
		// is the gap between the two boxes.
		rlp.addRule(RelativeLayout.BELOW, rl_account.getId());
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.topMargin = TxwyLayout.L1080P.h(20);
		rlp.rightMargin = TxwyLayout.L1080P.w(90);
		rl_password.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_edittext", "drawable"));
		rl_root.addView(rl_password, rlp);

		View ico_password = new View(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(42));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.leftMargin = TxwyLayout.L1080P.w(26);
		ico_password.setId(ID_PASSWORD_LAYOUT_ICON);
		ico_password.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_ico_pwd", "drawable"));
		rl_password.addView(ico_password, rlp);

		// The password field mirrors the username field, anchored RIGHT_OF the 36 by 42 password
		// icon in its own box.
		ClearableEditText et_password = new ClearableEditText(context);
		rlp = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(98));
		rlp.addRule(RelativeLayout.RIGHT_OF, ico_password.getId());
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.leftMargin = TxwyLayout.L1080P.w(24);
		et_password.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		et_password.setHint(context.getResources().getString(XDHelper.getIdentifier(context, "TXWY_XD_INPUT_PASSWORD", "string")));
		et_password.setSingleLine();
		et_password.setTextColor(Color.BLACK);
		et_password.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
		et_password.setId(XDHelper.getIdentifier(context, "et_input_password", "id"));
		et_password.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_edittext", "drawable"));
		rl_password.addView(et_password, rlp);

		// Register and login sit side by side under the password box: register shares the box's
		// left edge through ALIGN_LEFT, and login shares its right edge through ALIGN_RIGHT. Two
		// 280-wide buttons under the 590-wide box leave a 30 gap between them, in the units passed
		// to w().
		Button btn_register = new Button(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(280), TxwyLayout.L1080P.h(88));
		rlp.addRule(RelativeLayout.BELOW, rl_password.getId());
		rlp.addRule(RelativeLayout.ALIGN_LEFT, rl_password.getId());
		rlp.topMargin = TxwyLayout.L1080P.h(32);
		btn_register.setId(XDHelper.getIdentifier(context, "btn_register", "id"));
		btn_register.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_register_button", "drawable"));
		btn_register.setTextColor(Color.WHITE);
		btn_register.setText(context.getResources().getString(XDHelper.getIdentifier(context, "TXWY_XD_REGISTER", "string")));
		btn_register.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
		btn_register.setGravity(Gravity.CENTER);
		// Padding is set after the background because setting a background resource can replace
		// the padding with the drawable's own. Setting it afterwards keeps a 1-pixel inset, so the
		// text gets nearly the full height of the 88-high button.
		btn_register.setPadding(1, 1, 1, 1);
		rl_root.addView(btn_register, rlp);

		Button btn_login = new Button(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(280), TxwyLayout.L1080P.h(88));
		rlp.addRule(RelativeLayout.BELOW, rl_password.getId());
		rlp.addRule(RelativeLayout.ALIGN_RIGHT, rl_password.getId());
		rlp.topMargin = TxwyLayout.L1080P.h(32);
		// The login button's id is named btn_submit in both branches.
		btn_login.setId(XDHelper.getIdentifier(context, "btn_submit", "id"));
		btn_login.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_button", "drawable"));
		btn_login.setTextColor(Color.WHITE);
		btn_login.setText(context.getResources().getString(XDHelper.getIdentifier(context, "TXWY_XD_LOGIN", "string")));
		btn_login.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
		btn_login.setGravity(Gravity.CENTER);
		btn_login.setPadding(1, 1, 1, 1);
		rl_root.addView(btn_login, rlp);

		// The forgot-password text sits under the register button and is left-aligned with it. Its
		// WRAP_CONTENT size follows the length of the string resource.
		TextView tv_forgetPassword = new TextView(context);
		rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.BELOW, btn_register.getId());
		rlp.addRule(RelativeLayout.ALIGN_LEFT, btn_register.getId());
		rlp.topMargin = TxwyLayout.L1080P.h(24);
		tv_forgetPassword.setText(context.getResources().getString(XDHelper.getIdentifier(context, "TXWY_XD_FORGET_PASSWORD", "string")));
		// The color is a 32-bit ARGB int whose leading ff makes it fully opaque; the other-login
		// label uses the same value.
		tv_forgetPassword.setTextColor(0xff8b6e64);
		tv_forgetPassword.setId(XDHelper.getIdentifier(context, "tv_forget_password", "id"));
		tv_forgetPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
		rl_root.addView(tv_forgetPassword, rlp);

		// The bottom strip spans the panel's full width, is 120 high and is pinned to the panel
		// bottom with its own background drawable. Its two icon buttons and their label are
		// chained from right to left inside it.
		RelativeLayout rl_gglogin = new RelativeLayout(context);
		rlp = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(120));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl_gglogin.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg_bottom", "drawable"));
		rl_root.addView(rl_gglogin, rlp);

		// First link of the right-to-left chain. It sits 90 from the right edge, the same as the
		// input column's right margin, so the icons line up with the boxes above.
		Button btn_google = new Button(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(54), TxwyLayout.L1080P.h(54));
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.rightMargin = TxwyLayout.L1080P.w(90);
		btn_google.setId(XDHelper.getIdentifier(context, "btn_gg_login", "id"));
		btn_google.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_btn_small_google", "drawable"));
		rl_gglogin.addView(btn_google, rlp);

		// Placed LEFT_OF the google button with a 30 gap; this rule reads btn_google's id, which
		// was already set when that button was built.
		Button btn_facebook = new Button(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(54), TxwyLayout.L1080P.h(54));
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.addRule(RelativeLayout.LEFT_OF, btn_google.getId());
		rlp.rightMargin = TxwyLayout.L1080P.w(30);
		btn_facebook.setId(XDHelper.getIdentifier(context, "btn_fb_login", "id"));
		btn_facebook.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_btn_small_facebook", "drawable"));
		rl_gglogin.addView(btn_facebook, rlp);

		// The label is the leftmost link of the chain, 60 from the facebook button. It needs no id
		// because no rule refers to it.
		TextView tv_other_login = new TextView(context);
		rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.LEFT_OF, btn_facebook.getId());
		rlp.rightMargin = TxwyLayout.L1080P.w(60);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		tv_other_login.setTextColor(0xff8b6e64);
		tv_other_login.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
		tv_other_login.setText(context.getResources().getString(XDHelper.getIdentifier(context, "TXWY_XD_THIRD_LOGIN", "string")));
		rl_gglogin.addView(tv_other_login, rlp);
	}

	/**
	 * Portrait arrangement, with the same widgets, ids and most drawables as initHorizontalView,
	 * stacked in one centered column: logo on top, then the two boxes, then the button row. The
	 * differences are the 960 by 968 panel, a wide logo drawable, 122-high boxes and larger
	 * buttons.
	 */
	private void initPortraitView()
	{
		LogUtil.d(TAG, "竖屏");
		RelativeLayout rl_root = new RelativeLayout(context);
		LayoutParams rlp = new LayoutParams(TxwyLayout.L1080P.w(960), TxwyLayout.L1080P.h(968));
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl_root.setAlpha(0.97f);
		rl_root.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg", "drawable"));
		this.addView(rl_root, rlp);

		RelativeLayout rl_backbtn = new RelativeLayout(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(61), TxwyLayout.L1080P.h(79));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl_backbtn.setId(XDHelper.getIdentifier(context, "btn_back", "id"));

		rl_root.addView(rl_backbtn, rlp);

		rlp = new LayoutParams(TxwyLayout.L1080P.w(21), TxwyLayout.L1080P.h(39));
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImageView iv_backbtn = new ImageView(context);
		iv_backbtn.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_back", "drawable"));

		rl_backbtn.addView(iv_backbtn, rlp);

		RelativeLayout rl_closebtn = new RelativeLayout(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(76), TxwyLayout.L1080P.h(76));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl_closebtn.setId(XDHelper.getIdentifier(context, "btn_close", "id"));

		rl_root.addView(rl_closebtn, rlp);

		rlp = new LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(36));
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImageView iv_closebtn = new ImageView(context);
		iv_closebtn.setImageResource(XDHelper.getIdentifier(context, "txwy_xd_btn_close", "drawable"));

		rl_closebtn.addView(iv_closebtn, rlp);

		// The logo uses a different drawable from the landscape one and is centered horizontally,
		// 60 below the panel top. Its id must be set before rl_account reads it for its BELOW
		// rule.
		ImageView iv_logo = new ImageView(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(528), TxwyLayout.L1080P.h(120));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.topMargin = TxwyLayout.L1080P.h(60);
		iv_logo.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
		iv_logo.setImageResource(XDHelper.getIdentifier(context, "v3_txwy_main_logo", "drawable"));
		rl_root.addView(iv_logo, rlp);

		// The boxes are 800 wide and centered, leaving 80 on each side of the 960 panel in w()
		// units. The box is 122 high while the field inside stays 98, so CENTER_VERTICAL leaves 12
		// above and below the field.
		RelativeLayout rl_account = new RelativeLayout(context);
		rl_account.setId(ID_ACCOUNT_LAYOUT);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(800), TxwyLayout.L1080P.h(122));
		rlp.addRule(RelativeLayout.BELOW, iv_logo.getId());
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.topMargin = TxwyLayout.L1080P.h(54);
		rl_account.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_edittext", "drawable"));
		rl_root.addView(rl_account, rlp);

		View ico_account = new View(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(51));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.leftMargin = TxwyLayout.L1080P.w(26);
		ico_account.setId(ID_ACCOUNT_LAYOUT_ICON);
		ico_account.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_ico_user", "drawable"));
		rl_account.addView(ico_account, rlp);

		ClearableEditText et_account = new ClearableEditText(context);
		rlp = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(98));
		rlp.addRule(RelativeLayout.RIGHT_OF, ico_account.getId());
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.leftMargin = TxwyLayout.L1080P.w(24);
		et_account.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		et_account.setHint(context.getResources().getString(XDHelper.getIdentifier(context, "TXWY_XD_INPUT_USERNAME", "string")));
		et_account.setSingleLine();
		et_account.setTextColor(Color.BLACK);
		et_account.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
		et_account.setId(XDHelper.getIdentifier(context, "et_input_username", "id"));
		et_account.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_edittext", "drawable"));
		rl_account.addView(et_account, rlp);

		RelativeLayout rl_password = new RelativeLayout(context);
		rl_password.setId(ID_PASSWORD_LAYOUT);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(800), TxwyLayout.L1080P.h(122));
		rlp.addRule(RelativeLayout.BELOW, rl_account.getId());
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// A gap of 26 between the boxes here, against 20 in landscape.
		rlp.topMargin = TxwyLayout.L1080P.h(26);
		rl_password.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_edittext", "drawable"));
		rl_root.addView(rl_password, rlp);

		View ico_password = new View(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(36), TxwyLayout.L1080P.h(42));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.leftMargin = TxwyLayout.L1080P.w(26);
		ico_password.setId(ID_PASSWORD_LAYOUT_ICON);
		ico_password.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_ico_pwd", "drawable"));
		rl_password.addView(ico_password, rlp);

		ClearableEditText et_password = new ClearableEditText(context);
		rlp = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(98));
		rlp.addRule(RelativeLayout.RIGHT_OF, ico_password.getId());
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.leftMargin = TxwyLayout.L1080P.w(24);
		et_password.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		et_password.setHint(context.getResources().getString(XDHelper.getIdentifier(context, "TXWY_XD_INPUT_PASSWORD", "string")));
		et_password.setSingleLine();
		et_password.setTextColor(Color.BLACK);
		et_password.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
		et_password.setId(XDHelper.getIdentifier(context, "et_input_password", "id"));
		et_password.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_edittext", "drawable"));
		rl_password.addView(et_password, rlp);

		// The buttons are 380 by 115 here. Two of them aligned to the edges of the 800-wide box
		// leave 40 between them, and the 54 top margin is larger than the landscape 32.
		Button btn_register = new Button(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(380), TxwyLayout.L1080P.h(115));
		rlp.addRule(RelativeLayout.BELOW, rl_password.getId());
		rlp.addRule(RelativeLayout.ALIGN_LEFT, rl_password.getId());
		rlp.topMargin = TxwyLayout.L1080P.h(54);
		btn_register.setId(XDHelper.getIdentifier(context, "btn_register", "id"));
		btn_register.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_register_button", "drawable"));
		btn_register.setTextColor(Color.WHITE);
		btn_register.setText(context.getResources().getString(XDHelper.getIdentifier(context, "TXWY_XD_REGISTER", "string")));
		btn_register.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
		btn_register.setGravity(Gravity.CENTER);
		btn_register.setPadding(1, 1, 1, 1);
		rl_root.addView(btn_register, rlp);

		Button btn_login = new Button(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(380), TxwyLayout.L1080P.h(115));
		rlp.addRule(RelativeLayout.BELOW, rl_password.getId());
		rlp.addRule(RelativeLayout.ALIGN_RIGHT, rl_password.getId());
		rlp.topMargin = TxwyLayout.L1080P.h(54);
		btn_login.setId(XDHelper.getIdentifier(context, "btn_submit", "id"));
		btn_login.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_button", "drawable"));
		btn_login.setTextColor(Color.WHITE);
		btn_login.setText(context.getResources().getString(XDHelper.getIdentifier(context, "TXWY_XD_LOGIN", "string")));
		btn_login.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(40));
		btn_login.setGravity(Gravity.CENTER);
		btn_login.setPadding(1, 1, 1, 1);
		rl_root.addView(btn_login, rlp);

		// A top margin of 32 under the register button here, against 24 in landscape.
		TextView tv_forgetPassword = new TextView(context);
		rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.BELOW, btn_register.getId());
		rlp.addRule(RelativeLayout.ALIGN_LEFT, btn_register.getId());
		rlp.topMargin = TxwyLayout.L1080P.h(32);
		tv_forgetPassword.setText(context.getResources().getString(XDHelper.getIdentifier(context, "TXWY_XD_FORGET_PASSWORD", "string")));
		tv_forgetPassword.setTextColor(0xff8b6e64);
		tv_forgetPassword.setId(XDHelper.getIdentifier(context, "tv_forget_password", "id"));
		tv_forgetPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
		rl_root.addView(tv_forgetPassword, rlp);

		// The bottom strip and its right-to-left chain of icons and label are built exactly as in
		// landscape.
		RelativeLayout rl_gglogin = new RelativeLayout(context);
		rlp = new LayoutParams(LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(120));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl_gglogin.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_round_mainbg_bottom", "drawable"));
		rl_root.addView(rl_gglogin, rlp);

		Button btn_google = new Button(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(54), TxwyLayout.L1080P.h(54));
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.rightMargin = TxwyLayout.L1080P.w(90);
		btn_google.setId(XDHelper.getIdentifier(context, "btn_gg_login", "id"));
		btn_google.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_btn_small_google", "drawable"));
		rl_gglogin.addView(btn_google, rlp);

		Button btn_facebook = new Button(context);
		rlp = new LayoutParams(TxwyLayout.L1080P.w(54), TxwyLayout.L1080P.h(54));
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.addRule(RelativeLayout.LEFT_OF, btn_google.getId());
		rlp.rightMargin = TxwyLayout.L1080P.w(30);
		btn_facebook.setId(XDHelper.getIdentifier(context, "btn_fb_login", "id"));
		btn_facebook.setBackgroundResource(XDHelper.getIdentifier(context, "txwy_xd_btn_small_facebook", "drawable"));
		rl_gglogin.addView(btn_facebook, rlp);

		TextView tv_other_login = new TextView(context);
		rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.LEFT_OF, btn_facebook.getId());
		rlp.rightMargin = TxwyLayout.L1080P.w(60);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		tv_other_login.setTextColor(0xff8b6e64);
		tv_other_login.setTextSize(TypedValue.COMPLEX_UNIT_PX, TxwyLayout.L1080P.getFontSize(35));
		tv_other_login.setText(context.getResources().getString(XDHelper.getIdentifier(context, "TXWY_XD_THIRD_LOGIN", "string")));
		rl_gglogin.addView(tv_other_login, rlp);
	}
}
