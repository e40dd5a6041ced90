/*
 * Builds the login screens of the SDK in code, as nested RelativeLayouts, without XML layouts.
 * getLoginLayout creates the full-screen root, a centred panel and the close button, and adds a
 * back button for every type except MAIN_LOGIN. It then hands the panel to one of three private
 * builders chosen by TypeView. Those builders set view IDs and drawables by name through
 * XDHelper.getIdentifier, so callers can find the returned widgets with findViewById. Every size
 * and margin passes through TxwyLayout.L1080P.w or h, and in portrait the static TOP_MARGIN set by
 * getLoginLayout pushes the form rows down.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.utils.Utils;
import com.soldevel.passport.xdsdk.wight.ClearableEditText;

/**
 * Holds only static members. Every public entry goes through getLoginLayout, which sets the shared
 * TOP_MARGIN before any builder reads it.
 */
public class ViewFactory {
	

	/**
	 * Extra top offset that the account and register builders add to their portrait row margins.
	 * getLoginLayout rewrites it on every call: h(0) in landscape and h(100) in portrait. A
	 * builder called any other way would read the value left by the last call, or 0 before the
	 * first one.
	 */
	private static int TOP_MARGIN = 0;

	/**
	 * Picks which builder fills the panel in getLoginLayout. Only MAIN_LOGIN leaves out the back
	 * button and adds the full-screen fl_content frame.
	 */
	public enum TypeView {
		MAIN_LOGIN, ACOUNT_LOGGIN, REGISTER
	}

	/**
	 * Returns the root view for the chosen screen: rl_regist_content fills the parent and holds
	 * the centred panel rl_main. A null type passes the back-button check, because != on null is
	 * true, and then throws a NullPointerException at the switch.
	 */
	public static View getLoginLayout(Activity context, TypeView type) {

		// This has to run before the switch. The account and register builders read TOP_MARGIN in
		// their portrait branches.
		boolean isHorizontal = Utils.isHorizontal(context);
		if (isHorizontal) {
			TOP_MARGIN = TxwyLayout.L1080P.h(0);
		} else {
			TOP_MARGIN = TxwyLayout.L1080P.h(100);
		}
		RelativeLayout view = new RelativeLayout(context);
		view.setBackgroundResource(XDHelper.getIdentifier(context,
				"txwy_main_activity_bg", "drawable"));
		view.setId(XDHelper.getIdentifier(context, "rl_regist_content", "id"));
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);

		// The panel has a fixed width of w(1200) and wraps its height, so its height comes from
		// the lowest child each builder adds. A bottomMargin on the last child adds padding under
		// the form.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				TxwyLayout.L1080P.w(1200), LayoutParams.WRAP_CONTENT);

		RelativeLayout layout = new RelativeLayout(context);
		layout.setId(XDHelper.getIdentifier(context, "rl_main", "id"));
		layout.setBackgroundResource(XDHelper.getIdentifier(context,
				"com_bg_bottom_wegames", "drawable"));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.addView(layout, layoutParams);

		// A 400-unit-high pattern strip drawn at 20% alpha. It is added first, so the panel's
		// other children draw on top of it.
		LayoutParams bgParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				TxwyLayout.L1080P.h(400));
		ImageView bgImg = new ImageView(context);
		bgImg.setAlpha(0.2f);
		bgImg.setBackgroundResource(XDHelper.getIdentifier(context,
				"com_bg_pattern_wegames", "drawable"));
		layout.addView(bgImg, bgParams);

		// The btn_close ID sits on the 80×80 container and not on the 70×70 icon inside it. A
		// click listener found by that ID therefore responds across the whole 80-unit box.
		RelativeLayout closeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams closeLayoutLp = new RelativeLayout.LayoutParams(
				TxwyLayout.L1080P.w(80), TxwyLayout.L1080P.h(80));
		closeLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeLayoutLp.topMargin = TxwyLayout.L1080P.h(20);
		closeLayoutLp.rightMargin = TxwyLayout.L1080P.w(20);
		closeLayout.setId(XDHelper.getIdentifier(context, "btn_close", "id"));
		layout.addView(closeLayout, closeLayoutLp);

		LayoutParams closeParams = new LayoutParams(
				TxwyLayout.L1080P.w(70), TxwyLayout.L1080P.h(70));
		closeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView closeImg = new ImageView(context);
		closeImg.setImageResource(XDHelper.getIdentifier(context,
				"txwy_xd_btn_close_wegames", "drawable"));
		closeLayout.addView(closeImg, closeParams);

		// The back button mirrors the close button on the top-left corner and carries the btn_back
		// ID. It is built only for the account and register screens.
		if (type != TypeView.MAIN_LOGIN) {

			RelativeLayout backLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams backLayoutLp = new RelativeLayout.LayoutParams(
					TxwyLayout.L1080P.w(80), TxwyLayout.L1080P.h(80));
			backLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			backLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backLayoutLp.topMargin = TxwyLayout.L1080P.h(20);
			backLayoutLp.leftMargin = TxwyLayout.L1080P.w(20);
			backLayout
					.setId(XDHelper.getIdentifier(context, "btn_back", "id"));
			layout.addView(backLayout, backLayoutLp);

			LayoutParams backParams = new LayoutParams(
					TxwyLayout.L1080P.w(70), TxwyLayout.L1080P.h(70));
			backParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			ImageView backImg = new ImageView(context);
			backImg.setImageResource(XDHelper.getIdentifier(context,
					"txwy_xd_btn_back_wegames", "drawable"));
			backLayout.addView(backImg, backParams);

		}
		// Each builder adds its own children to the panel, after the pattern strip and the corner
		// buttons. Drawing order follows that order of addition.
		switch (type) {
		case MAIN_LOGIN:
			returnMainLoginLayout(context, layout);
			break;
		case ACOUNT_LOGGIN:
			returnAccountLoginLayout(context, layout);
			break;
		case REGISTER:
			returnRegiserLayout(context, layout);
			break;
		default:
			break;
		}

		// The frame matches the root's size and is added after the panel, so it covers the whole
		// screen and draws above it. Its ID, fl_content, lets other code find it.
		if (type == TypeView.MAIN_LOGIN) {
			RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
			FrameLayout mFrameLayout = new FrameLayout(context);
			mFrameLayout.setId(XDHelper.getIdentifier(context, "fl_content",
					"id"));
			view.addView(mFrameLayout, frameLayoutParams);

		}

		return view;

	}

	/**
	 * Stacks the logo, two large sign-in images (iv_gg_login and iv_fb_login), a shadow band and
	 * the guest image (iv_guest_login). Each item hangs from the one above it through BELOW rules
	 * on their IDs.
	 */
	private static void returnMainLoginLayout(Context context,
			RelativeLayout layout) {

		LayoutParams layoutParams = new LayoutParams(
				TxwyLayout.L1080P.w(220), TxwyLayout.L1080P.h(183));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = TxwyLayout.L1080P.h(20);
		ImageView logoImg = new ImageView(context);
		logoImg.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
		logoImg.setImageResource(XDHelper.getIdentifier(context,
				"txwy_xd_logo_wegames", "drawable"));
		// INVISIBLE still takes up layout space, where GONE would not. The logo therefore keeps
		// its 183-unit height, and the BELOW rule on the next image still finds a measured anchor.
		logoImg.setVisibility(View.INVISIBLE);
		layout.addView(logoImg, layoutParams);
		RelativeLayout.LayoutParams googleLayoutParams = new RelativeLayout.LayoutParams(
				TxwyLayout.L1080P.w(700), TxwyLayout.L1080P.h(122));
		googleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		googleLayoutParams.addRule(RelativeLayout.BELOW, logoImg.getId());
		// The negative margin pulls the first sign-in image 50 units up into the empty logo area.
		// The image then sits 183 − 50 = 133 units below the logo's top, in the values passed to
		// h.
		googleLayoutParams.topMargin =TxwyLayout.L1080P.h(-50);
		ImageView googleImg = new ImageView(context);
		googleImg.setId(XDHelper.getIdentifier(context, "iv_gg_login", "id"));
		googleImg.setImageResource(XDHelper.getIdentifier(context,
				"txwy_xd_btn_google", "drawable"));
		layout.addView(googleImg, googleLayoutParams);

		RelativeLayout.LayoutParams facebookLayoutParams = new RelativeLayout.LayoutParams(
				TxwyLayout.L1080P.w(700), TxwyLayout.L1080P.h(122));
		facebookLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		facebookLayoutParams.addRule(RelativeLayout.BELOW, googleImg.getId());
		facebookLayoutParams.topMargin = TxwyLayout.L1080P.h(60);
		ImageView facebookImg = new ImageView(context);
		facebookImg
				.setId(XDHelper.getIdentifier(context, "iv_fb_login", "id"));
		facebookImg.setImageResource(XDHelper.getIdentifier(context,
				"txwy_xd_btn_facebook", "drawable"));
		layout.addView(facebookImg, facebookLayoutParams);
		
		// The shadow band starts 117 units below the second sign-in image and is 130 high, so it
		// spans 117 to 247. The guest image below starts at 157 and is 51 high, ending at 208, so
		// it sits inside the band.
		RelativeLayout.LayoutParams bottomBgLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,TxwyLayout.L1080P.h(130));
		bottomBgLayoutParams.addRule(RelativeLayout.BELOW, facebookImg.getId());
		bottomBgLayoutParams.topMargin = TxwyLayout.L1080P.h(117);
		View bottomBgView = new View(context);
		bottomBgView.setBackgroundResource(XDHelper.getIdentifier(context,
				"com_bg_head_shadow_wegames", "drawable"));
		layout.addView(bottomBgView, bottomBgLayoutParams);
		

		// The guest image is also anchored to iv_fb_login and not to the shadow band. The band has
		// no ID, so a BELOW rule could not refer to it.
		RelativeLayout.LayoutParams guestLayoutParams = new RelativeLayout.LayoutParams(
				TxwyLayout.L1080P.w(340), TxwyLayout.L1080P.h(51));
		guestLayoutParams.addRule(RelativeLayout.BELOW, facebookImg.getId());
		guestLayoutParams.topMargin = TxwyLayout.L1080P.h(157);
		guestLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ImageView guestImg = new ImageView(context);
		guestImg.setId(XDHelper.getIdentifier(context, "iv_guest_login", "id"));
		guestImg.setImageResource(XDHelper.getIdentifier(context,
				"txwy_xd_btn_guest_wegames", "drawable"));
		layout.addView(guestImg, guestLayoutParams);
	}

	private static RelativeLayout termButtonRelative(Context context) {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setGravity(RelativeLayout.CENTER_IN_PARENT);

		CheckBox termCheckBox = new CheckBox(context);
		termCheckBox.setId(XDHelper.getIdentifier(context, "notify_checkbox",
				"id"));
		termCheckBox.setText("我已閱讀並同意");
		termCheckBox.setTextColor(Color.WHITE);
		termCheckBox.setButtonDrawable(XDHelper.getIdentifier(context,
				"txwy_checkoutbox_term", "drawable"));
		termCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

		LayoutParams checkBoxParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);

		layout.addView(termCheckBox, checkBoxParams);

		TextView notifyEntranceText = new TextView(context);
		notifyEntranceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		notifyEntranceText.setId(XDHelper.getIdentifier(context,
				"notify_textview", "id"));
		notifyEntranceText.setText("會員轉移確認通知");
		notifyEntranceText.setTextColor(0xFF1E90FF);
		notifyEntranceText.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);

		LayoutParams notifyEntranceParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		notifyEntranceParams.addRule(RelativeLayout.RIGHT_OF,
				termCheckBox.getId());
		notifyEntranceParams.addRule(RelativeLayout.CENTER_VERTICAL);
		notifyEntranceParams.leftMargin = TxwyLayout.L1080P.w(10);
		layout.addView(notifyEntranceText, notifyEntranceParams);
		return layout;
	}

	/**
	 * Builds the account form: the logo, username and password rows, the btn_submit button, a
	 * notice line, the small sign-in buttons and an underlined help link. Landscape puts the logo
	 * on the left and the form to its right. Portrait centres everything in one column.
	 */
	private static void returnAccountLoginLayout(Activity context,
			RelativeLayout layout) {

		boolean isHorizontal = Utils.isHorizontal(context);
		// This right margin applies only in landscape, to the two input rows and the button row.
		// Portrait rows are centred and use no side margins.
		int RIGHT_MARGIN = TxwyLayout.L1080P.h(136);
		LayoutParams layoutParams = new LayoutParams(
				TxwyLayout.L1080P.w(220), TxwyLayout.L1080P.h(183));
		// Landscape logo: left 60, width 220, so it ends at 280. The input rows start at 336,
		// leaving a 56-unit gap between logo and fields.
		if (isHorizontal) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.topMargin = TxwyLayout.L1080P.w(180);
			layoutParams.leftMargin = TxwyLayout.L1080P.w(60);
		} else {
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.topMargin = TxwyLayout.L1080P.w(50);
		}
		ImageView logoImg = new ImageView(context);
		logoImg.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
		logoImg.setImageResource(XDHelper.getIdentifier(context,
				"txwy_xd_logo_wegames", "drawable"));
		layout.addView(logoImg, layoutParams);

		// The input rows have no ID and hang from the panel top by fixed margins: 150 for
		// username, 302 for password and 454 for the button row in portrait. The 152-unit step is
		// the 122-unit row plus a 30-unit gap.
		RelativeLayout userLayout = new RelativeLayout(context);
		userLayout.setBackgroundResource(XDHelper.getIdentifier(context,
				"txwy_xd_round_edittext_wegames", "drawable"));
		LayoutParams userLayoutLp = new LayoutParams(
				TxwyLayout.L1080P.w(680), TxwyLayout.L1080P.h(122));
		if (isHorizontal) {
			userLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			userLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			userLayoutLp.topMargin = TxwyLayout.L1080P.h(150);
			userLayoutLp.leftMargin = TxwyLayout.L1080P.w(336);
			userLayoutLp.rightMargin = RIGHT_MARGIN;
		} else {
			userLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			userLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// In portrait, TOP_MARGIN (h(100)) is added to each row's offset from the top, which
			// moves the whole form below the logo.
			userLayoutLp.topMargin = TxwyLayout.L1080P.h(150) + TOP_MARGIN;
		}
		layout.addView(userLayout, userLayoutLp);

		RelativeLayout.LayoutParams userNameLayoutParams = new RelativeLayout.LayoutParams(
				TxwyLayout.L1080P.w(680),TxwyLayout.L1080P
						.h(122));
		userNameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		userNameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The icon sits at left 50 and is 50 wide, so it ends at 100. The text field starts at
		// 120, leaving 20 units between the icon and the hint.
		userNameLayoutParams.leftMargin = TxwyLayout.L1080P.w(120);
		ClearableEditText mClearableEditText = new ClearableEditText(context);
		mClearableEditText.setId(XDHelper.getIdentifier(context,
				"et_input_username", "id"));
		mClearableEditText.setBackgroundResource(XDHelper.getIdentifier(
				context, "txwy_xd_round_edittext_wegames", "drawable"));

		mClearableEditText.setHint(context.getResources().getString(
				XDHelper.getIdentifier(context, "TXWY_XD_INPUT_USERNAME",
						"string")));
		mClearableEditText.setSingleLine();
		mClearableEditText.setTextColor(Color.BLACK);

		userLayout.addView(mClearableEditText, userNameLayoutParams);
		
		// The icon is added after the field, so it draws on top of the field's own background
		// where they overlap.
		RelativeLayout.LayoutParams userIconParams = new RelativeLayout.LayoutParams(
				TxwyLayout.L1080P.w(50),TxwyLayout.L1080P.h(54));

		userIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		userIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		userIconParams.leftMargin = TxwyLayout.L1080P.w(50);
		ImageView userIcon = new ImageView(context);
		userIcon.setImageResource(XDHelper.getIdentifier(context,
				"txwy_xd_ico_user_wegames", "drawable"));
		userLayout.addView(userIcon, userIconParams);
		

		RelativeLayout passwordLayout = new RelativeLayout(context);
		passwordLayout.setBackgroundResource(XDHelper.getIdentifier(context,
				"txwy_xd_round_edittext_wegames", "drawable"));
		LayoutParams passwordLayoutLp = new LayoutParams(
				TxwyLayout.L1080P.w(680), TxwyLayout.L1080P.h(122));

		if (isHorizontal) {
			passwordLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			passwordLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			passwordLayoutLp.topMargin = TxwyLayout.L1080P.h(302);
			passwordLayoutLp.leftMargin = TxwyLayout.L1080P.w(336);
			passwordLayoutLp.rightMargin = RIGHT_MARGIN;
		} else {
			passwordLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			passwordLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			passwordLayoutLp.topMargin = TxwyLayout.L1080P.h(302) + TOP_MARGIN;
		}

		layout.addView(passwordLayout, passwordLayoutLp);
		

		RelativeLayout.LayoutParams passwordLayoutParams = new RelativeLayout.LayoutParams(
				TxwyLayout.L1080P.w(680),TxwyLayout.L1080P
						.h(122));
		passwordLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		passwordLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		passwordLayoutParams.leftMargin = TxwyLayout.L1080P.w(120);
		ClearableEditText mPasswordEditText = new ClearableEditText(context);
		mPasswordEditText.setId(XDHelper.getIdentifier(context,
				"et_input_password", "id"));
		mPasswordEditText.setBackgroundResource(XDHelper.getIdentifier(
				context, "txwy_xd_round_edittext_wegames", "drawable"));
		mPasswordEditText.setHint(context.getResources().getString(
				XDHelper.getIdentifier(context, "TXWY_XD_INPUT_PASSWORD",
						"string")));
		mPasswordEditText.setSingleLine();
		mPasswordEditText.setTextColor(Color.BLACK);
		mPasswordEditText.setTypeface(Typeface.DEFAULT);
		// The transformation method only changes how the characters are drawn. getText() on this
		// field still returns the typed characters.
		mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
		passwordLayout.addView(mPasswordEditText, passwordLayoutParams);
		
		// The password icon is 42 wide at left 50, so it ends at 92 and clears the field, which
		// starts at 120.
		RelativeLayout.LayoutParams passwordIconParams = new RelativeLayout.LayoutParams(
				TxwyLayout.L1080P.w(42),TxwyLayout.L1080P.h(60));

		passwordIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		passwordIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		passwordIconParams.leftMargin = TxwyLayout.L1080P.w(50);
		ImageView passwordIcon = new ImageView(context);
		passwordIcon.setImageResource(XDHelper.getIdentifier(context,
				"txwy_xd_ico_pwd_wegames", "drawable"));
		passwordLayout.addView(passwordIcon, passwordIconParams);

		// Its hard-coded ID 10001 is the anchor for the BELOW rules of the notice text, the shadow
		// band and thirdLayout. Without an ID those rules would have nothing to refer to.
		RelativeLayout loginRegisterLayout = new RelativeLayout(context);
		loginRegisterLayout.setId(10001);
		LayoutParams loginRegisterLayoutLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, TxwyLayout.L1080P.h(130));
		if (isHorizontal) {
			loginRegisterLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			loginRegisterLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			loginRegisterLayoutLp.topMargin = TxwyLayout.L1080P.h(480);
			// This left margin goes through h, unlike the w-based margins of the input rows above.
			loginRegisterLayoutLp.leftMargin = TxwyLayout.L1080P.h(510);
			loginRegisterLayoutLp.rightMargin = RIGHT_MARGIN;
		} else {
			loginRegisterLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			loginRegisterLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			loginRegisterLayoutLp.topMargin = TxwyLayout.L1080P.h(454)
					+ TOP_MARGIN;
		}
		layout.addView(loginRegisterLayout, loginRegisterLayoutLp);

		LayoutParams loginParams = new LayoutParams(
				TxwyLayout.L1080P.w(332), TxwyLayout.L1080P.h(113));
		loginParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		Button loginBtn = new Button(context);
		loginBtn.setId(XDHelper.getIdentifier(context, "btn_submit", "id"));
		loginBtn.setBackgroundResource(XDHelper.getIdentifier(context,
				"txwy_xd_btn_login_wegames", "drawable"));
		loginRegisterLayout.addView(loginBtn, loginParams);
		
		// The notice line is centred 20 units under the button row. It has no ID, so nothing else
		// is positioned from it.
		TextView bindDateAlertText = new TextView(context);
		bindDateAlertText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13f);
		bindDateAlertText.setText("轉移功能將於2020/1/12結束,請用戶留意綁定時間");
		bindDateAlertText.setTextColor(0xFFFFFFFF);
		LayoutParams bindDateAlertParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		bindDateAlertParams.addRule(RelativeLayout.BELOW,loginRegisterLayout.getId());
		bindDateAlertParams.topMargin = TxwyLayout.L1080P.h(20);
		bindDateAlertParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(bindDateAlertText, bindDateAlertParams);
		
		// The shadow band and thirdLayout share the same anchor, the same 80-unit margin and the
		// same 130-unit height, so the band lies exactly behind the button strip. It is added
		// first, so it draws underneath.
		RelativeLayout.LayoutParams bottomBgLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,TxwyLayout.L1080P.h(130));
		bottomBgLayoutParams.addRule(RelativeLayout.BELOW, loginRegisterLayout.getId());
		bottomBgLayoutParams.topMargin = TxwyLayout.L1080P.h(80);
		View bottomBgView = new View(context);
		bottomBgView.setBackgroundResource(XDHelper.getIdentifier(context,
				"com_bg_head_shadow_wegames", "drawable"));
		layout.addView(bottomBgView, bottomBgLayoutParams);

		RelativeLayout thirdLayout = new RelativeLayout(context);
		thirdLayout.setId(XDHelper.getIdentifier(context,
				"account_login_thirdLayout", "id"));
		LayoutParams thirdLayoutLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, TxwyLayout.L1080P.h(130));

		thirdLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		thirdLayoutLp.addRule(RelativeLayout.BELOW, loginRegisterLayout.getId());
		thirdLayoutLp.topMargin = TxwyLayout.L1080P.h(80);

		layout.addView(thirdLayout, thirdLayoutLp);


		LayoutParams facebookLayoutParams = new LayoutParams(
				TxwyLayout.L1080P.w(365), TxwyLayout.L1080P.h(48));
		facebookLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Integer division rounds the result down. For example, if w(285) were 285, the margin
		// would be 142.
		facebookLayoutParams.leftMargin = TxwyLayout.L1080P.w(285) / 2;
		facebookLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		Button facebookBtn = new Button(context);
		facebookBtn.setId(XDHelper.getIdentifier(context, "btn_fb_login",
				"id"));
		facebookBtn.setBackgroundResource(XDHelper.getIdentifier(context,
				"txwy_xd_btn_small_facebook_wegames", "drawable"));
		thirdLayout.addView(facebookBtn, facebookLayoutParams);

		LayoutParams googleLayoutParams = new LayoutParams(
				TxwyLayout.L1080P.w(365), TxwyLayout.L1080P.h(48));
		googleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		if (isHorizontal) {
			googleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// Both branches set the same rule and margin. With w(285) = 285 and w(50) = 50, the
			// right margin would be 142 − 50 = 92, so the right button sits 50 units closer to its
			// edge than the left one does to its own.
			googleLayoutParams.rightMargin = (TxwyLayout.L1080P.w(285) / 2)
					- TxwyLayout.L1080P.w(50);
		} else {
			googleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			googleLayoutParams.rightMargin = (TxwyLayout.L1080P.w(285) / 2)
					- TxwyLayout.L1080P.w(50);
		}
		Button googleBtn = new Button(context);
		googleBtn.setId(XDHelper.getIdentifier(context, "btn_gg_login", "id"));
		googleBtn.setBackgroundResource(XDHelper.getIdentifier(context,
				"txwy_xd_btn_small_google_wegames", "drawable"));
		thirdLayout.addView(googleBtn, googleLayoutParams);

		TextView bindDescriptionText = new TextView(context);
		bindDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		bindDescriptionText.setId(XDHelper.getIdentifier(context,
				"bind_description_textview", "id"));
		bindDescriptionText.setText("帳戶綁定與登入說明");
		bindDescriptionText.setTextColor(0xFF1E90FF);
		bindDescriptionText.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		LayoutParams bindDescriptionParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The help link is the lowest child of the panel. Its 15-unit bottom margin is therefore
		// the padding that the wrap-content panel keeps below it.
		bindDescriptionParams.addRule(RelativeLayout.BELOW,
				thirdLayout.getId());
		bindDescriptionParams.topMargin = TxwyLayout.L1080P.h(10);
		bindDescriptionParams.bottomMargin = TxwyLayout.L1080P.h(15);
		bindDescriptionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(bindDescriptionText, bindDescriptionParams);

	}

	/**
	 * Builds the registration form: the logo, three stacked input rows (username, password,
	 * confirm), the btn_register button and a terms line. Landscape shifts the column right by
	 * LEFT_MARGIN, next to the logo, while portrait centres it.
	 */
	private static void returnRegiserLayout(Activity context,
			RelativeLayout layout) {

		boolean isHorizontal = Utils.isHorizontal(context);
		// Landscape column bounds: the rows start at 336, and each row and the button add the
		// 136-unit right margin.
		int LEFT_MARGIN = TxwyLayout.L1080P.w(336);
		int RIGHT_MARGIN = TxwyLayout.L1080P.w(136);
		LayoutParams layoutParams = new LayoutParams(
				TxwyLayout.L1080P.w(220), TxwyLayout.L1080P.h(183));
		if (isHorizontal) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.topMargin = TxwyLayout.L1080P.w(180);
			layoutParams.leftMargin = TxwyLayout.L1080P.w(60);
		} else {
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.topMargin = TxwyLayout.L1080P.w(50);
		}
		ImageView logoImg = new ImageView(context);
		logoImg.setId(XDHelper.getIdentifier(context, "iv_logo", "id"));
		logoImg.setImageResource(XDHelper.getIdentifier(context,
				"txwy_xd_logo_wegames", "drawable"));
		layout.addView(logoImg, layoutParams);

		RelativeLayout userLayout = new RelativeLayout(context);
		// The three rows have hard-coded IDs 2001–2003 because each next row uses a BELOW rule on
		// the one above. Only the first row is placed by a top margin.
		userLayout.setId(2001);
		userLayout.setBackgroundResource(XDHelper.getIdentifier(context,
				"txwy_xd_round_edittext_wegames", "drawable"));
		LayoutParams userLayoutParams = new LayoutParams(
				TxwyLayout.L1080P.w(680), TxwyLayout.L1080P.h(122));
		if (isHorizontal) {
			userLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			userLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			userLayoutParams.topMargin = TxwyLayout.L1080P.h(120);
			userLayoutParams.leftMargin = LEFT_MARGIN;
			userLayoutParams.rightMargin = RIGHT_MARGIN;
		} else {
			userLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The portrait branch has no vertical rule, so the row starts at the panel top and its
			// top margin alone sets its height: h(140) plus TOP_MARGIN.
			userLayoutParams.topMargin = TxwyLayout.L1080P.h(140) + TOP_MARGIN;
		}
		layout.addView(userLayout, userLayoutParams);

		RelativeLayout.LayoutParams userNameLayoutParams = new RelativeLayout.LayoutParams(
				TxwyLayout.L1080P.w(680),TxwyLayout.L1080P
						.h(122));
		userNameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		userNameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// This form has no icons, so the text starts 60 units in rather than the 120 used on the
		// account screen.
		userNameLayoutParams.leftMargin = TxwyLayout.L1080P.w(60);
		ClearableEditText mUserNameEditText = new ClearableEditText(context);
		mUserNameEditText.setId(XDHelper.getIdentifier(context,
				"et_input_username", "id"));
		mUserNameEditText.setBackgroundResource(XDHelper.getIdentifier(
				context, "txwy_xd_round_edittext_wegames", "drawable"));
		mUserNameEditText.setHint(context.getResources().getString(
				XDHelper.getIdentifier(context, "TXWY_XD_INPUT_USERNAME",
						"string")));
		mUserNameEditText.setSingleLine();
		mUserNameEditText.setTextColor(Color.BLACK);
		userLayout.addView(mUserNameEditText, userNameLayoutParams);

		RelativeLayout passwordLayout = new RelativeLayout(context);
		passwordLayout.setId(2002);
		passwordLayout.setBackgroundResource(XDHelper.getIdentifier(context,
				"txwy_xd_round_edittext_wegames", "drawable"));
		LayoutParams passwordLayoutParams = new LayoutParams(
				TxwyLayout.L1080P.w(680), TxwyLayout.L1080P.h(122));

		// Each later row sits 20 units below the row above it. A change to the first row's margin
		// moves the whole stack.
		if (isHorizontal) {
			passwordLayoutParams.addRule(RelativeLayout.BELOW, userLayout.getId());
			passwordLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			passwordLayoutParams.topMargin = TxwyLayout.L1080P.h(20);
			passwordLayoutParams.leftMargin = LEFT_MARGIN;
			passwordLayoutParams.rightMargin = RIGHT_MARGIN;
		} else {
			passwordLayoutParams.addRule(RelativeLayout.BELOW, userLayout.getId());
			passwordLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			passwordLayoutParams.topMargin = TxwyLayout.L1080P.h(20);
		}

		layout.addView(passwordLayout, passwordLayoutParams);

		RelativeLayout.LayoutParams passwordEditParams = new RelativeLayout.LayoutParams(
				TxwyLayout.L1080P.w(680),TxwyLayout.L1080P
						.h(122));
		passwordEditParams.addRule(RelativeLayout.CENTER_VERTICAL);
		passwordEditParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		passwordEditParams.leftMargin = TxwyLayout.L1080P.w(60);
		ClearableEditText mPasswordEditText = new ClearableEditText(context);
		mPasswordEditText.setId(XDHelper.getIdentifier(context,
				"et_input_password", "id"));
		mPasswordEditText.setBackgroundResource(XDHelper.getIdentifier(
				context, "txwy_xd_round_edittext_wegames", "drawable"));
		mPasswordEditText.setHint(context.getResources().getString(
				XDHelper.getIdentifier(context, "TXWY_XD_INPUT_PASSWORD",
						"string")));
		mPasswordEditText.setSingleLine();
		mPasswordEditText.setTextColor(Color.BLACK);
		mPasswordEditText.setTypeface(Typeface.DEFAULT);
		// The password and confirm fields both mask their text. Any equality check between them
		// has to read getText() from both IDs.
		mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
		passwordLayout.addView(mPasswordEditText, passwordEditParams);

		RelativeLayout passwordConfirmLayout = new RelativeLayout(context);
		passwordConfirmLayout.setId(2003);
		passwordConfirmLayout.setBackgroundResource(XDHelper.getIdentifier(
				context, "txwy_xd_round_edittext_wegames", "drawable"));
		LayoutParams passwordConfirmLayoutParams = new LayoutParams(
				TxwyLayout.L1080P.w(680), TxwyLayout.L1080P.h(122));

		if (isHorizontal) {
			passwordConfirmLayoutParams.addRule(RelativeLayout.BELOW,
					passwordLayout.getId());
			passwordConfirmLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			passwordConfirmLayoutParams.topMargin = TxwyLayout.L1080P.h(20);
			passwordConfirmLayoutParams.leftMargin = LEFT_MARGIN;
			passwordConfirmLayoutParams.rightMargin = RIGHT_MARGIN;
		} else {
			passwordConfirmLayoutParams.addRule(RelativeLayout.BELOW,
					passwordLayout.getId());
			passwordConfirmLayoutParams
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			passwordConfirmLayoutParams.topMargin = TxwyLayout.L1080P.h(20);
		}

		layout.addView(passwordConfirmLayout, passwordConfirmLayoutParams);

		RelativeLayout.LayoutParams passwordConfirmEditParams = new RelativeLayout.LayoutParams(
				TxwyLayout.L1080P.w(680),TxwyLayout.L1080P
						.h(122));
		passwordConfirmEditParams.addRule(RelativeLayout.CENTER_VERTICAL);
		passwordConfirmEditParams
				.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		passwordConfirmEditParams.leftMargin = TxwyLayout.L1080P
				.w(60);

		// The confirm field is the only field with the ID et_input_confirm_password. Username and
		// password reuse the same ID names as the account screen.
		ClearableEditText mPasswordConfireEditText = new ClearableEditText(
				context);
		mPasswordConfireEditText.setId(XDHelper.getIdentifier(context,
				"et_input_confirm_password", "id"));
		mPasswordConfireEditText.setBackgroundResource(XDHelper
				.getIdentifier(context, "txwy_xd_round_edittext_wegames",
						"drawable"));
		mPasswordConfireEditText.setHint(context.getResources().getString(
				XDHelper.getIdentifier(context,
						"TXWY_XD_INPUT_CONFIRM_PASSWORD", "string")));
		mPasswordConfireEditText.setSingleLine();
		mPasswordConfireEditText.setTextColor(Color.BLACK);
		mPasswordConfireEditText.setTypeface(Typeface.DEFAULT);
		mPasswordConfireEditText.setTransformationMethod(new PasswordTransformationMethod());
		passwordConfirmLayout.addView(mPasswordConfireEditText,
				passwordConfirmEditParams);

		// The button matches the rows' 680-unit width. In landscape it also uses their left and
		// right margins but has no ALIGN_PARENT_LEFT rule.
		LayoutParams registerParams = new LayoutParams(
				TxwyLayout.L1080P.w(680), TxwyLayout.L1080P.h(109));
		registerParams.addRule(RelativeLayout.BELOW, passwordConfirmLayout.getId());
		if (isHorizontal) {
			registerParams.leftMargin = LEFT_MARGIN;
			registerParams.rightMargin = RIGHT_MARGIN;
		} else {
			registerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		// This vertical gap uses w(45) and not h. The terms line below uses the same w(45).
		registerParams.topMargin = TxwyLayout.L1080P.w(45);
		Button registerBtn = new Button(context);
		registerBtn.setId(XDHelper.getIdentifier(context, "btn_register",
				"id"));
		registerBtn.setBackgroundResource(XDHelper.getIdentifier(context,
				"txwy_xd_btn_reg_big_wegames", "drawable"));
		layout.addView(registerBtn, registerParams);

		// The terms group is the lowest child of the panel. Its 15-unit bottom margin is the
		// padding under the form.
		RelativeLayout termsLayout = new RelativeLayout(context);
		termsLayout.setGravity(Gravity.CENTER);
		termsLayout.setId(XDHelper.getIdentifier(context,
				"terms_selected_group", "id"));
		LayoutParams termsLayoutLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, TxwyLayout.L1080P.h(80));
		termsLayoutLp.addRule(RelativeLayout.BELOW,registerBtn.getId());
		termsLayoutLp.topMargin = TxwyLayout.L1080P.w(45);
		termsLayoutLp.bottomMargin = TxwyLayout.L1080P.h(15);
		if (isHorizontal) {
			termsLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			termsLayoutLp.leftMargin = LEFT_MARGIN;
			// In landscape, the group runs from LEFT_MARGIN to the button's right edge. This
			// limits its width, so the single-line link text can shorten with an ellipsis.
			termsLayoutLp.addRule(RelativeLayout.ALIGN_RIGHT,registerBtn.getId());
		} else {
			termsLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		layout.addView(termsLayout, termsLayoutLp);

		LayoutParams agreeParams = new LayoutParams(TxwyLayout.L1080P.w(40),
				TxwyLayout.L1080P.h(40));
		agreeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		ImageView agreeImg = new ImageView(context);
		// agreeImg (10001) and termsText (10002) need IDs because the next view in the row uses a
		// RIGHT_OF rule on each. This gives the chain image, agree text, link.
		agreeImg.setId(10001);
		agreeImg.setImageResource(XDHelper.getIdentifier(context,
				"txwy_xd_agree_wegames", "drawable"));
		termsLayout.addView(agreeImg, agreeParams);

		TextView termsText = new TextView(context);
		termsText.setId(10002);
		termsText.setSingleLine();
		termsText.setTextColor(0xFF8B6E64);
		termsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		termsText.setText(context.getResources().getString(
				XDHelper.getIdentifier(context, "TXWY_XD_AGREE", "string")));
		LayoutParams termsParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		termsParams.addRule(RelativeLayout.RIGHT_OF,agreeImg.getId());
		termsParams.addRule(RelativeLayout.CENTER_VERTICAL);
		termsParams.leftMargin = TxwyLayout.L1080P.w(3);
		termsLayout.addView(termsText, termsParams);

		TextView termsLinkText = new TextView(context);
		termsLinkText.setId(XDHelper.getIdentifier(context, "tv_xd_terms",
				"id"));
		termsLinkText.setSingleLine();
		// The link is last in the chain. If the row is too narrow, this is the text that gets cut
		// off with a trailing ellipsis.
		termsLinkText.setEllipsize(TextUtils.TruncateAt.END);
		termsLinkText.setTextColor(0xFF1F74BF);
		termsLinkText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		termsLinkText.setText(context.getResources().getString(
				XDHelper.getIdentifier(context, "TXWY_WEGAMES_TERMS",
						"string")));
		LayoutParams termsLinkParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		termsLinkParams.addRule(RelativeLayout.RIGHT_OF,termsText.getId());
		termsLinkParams.addRule(RelativeLayout.CENTER_VERTICAL);
		termsLinkParams.leftMargin = TxwyLayout.L1080P.w(3);
		termsLayout.addView(termsLinkText, termsLinkParams);
	}
}
