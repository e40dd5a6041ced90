/*
 * Shows a dialog with a captcha image and a text field. On submit it passes the typed code and the
 * captcha's numeric identifier to CometPassport.signIn, together with the username and password
 * read from xd_temp_uname and xd_temp_password. The dialog and context are static, and getInstance
 * keeps one instance until it is asked for a different Context. Each time the dialog is shown, a
 * new identifier is drawn, stored through SP and used to fetch the image, and submit reads that
 * same identifier back so the typed code is paired with the image on screen. The context must be
 * an Activity because it is cast to one for the image request and the sign-in.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.utils.SP;

public class XDCaptcha {
	static final String TAG = "XDCaptcha";
	/**
	 * Static and shared; building a new instance replaces the dialog.
	 */
	private static AlertDialog dialog;
	private static XDCaptcha instance;
	private static Context context_;
	private LinearLayout layout;
	private LayoutInflater inflater;
	/**
	 * Only "login" starts a sign-in in submit; a new instance starts with this value.
	 */
	private String xd_action = "login";

	public XDCaptcha(Context context) {

		// Sets the static context that getInstance compares against and that submit and
		// reload_captcha use.
		this.context_ = context;

		inflater = (LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(getIdentifier("txwy_layout_captcha", "layout"), null);

		AlertDialog.Builder builder = new AlertDialog.Builder(context_,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		final ImageButton captcha_image = (ImageButton) layout.findViewById(getIdentifier("captcha_image", "id"));
		final EditText text = (EditText) layout.findViewById(getIdentifier("captcha", "id"));
		text.setText(null);


		builder.setView(layout).setTitle(context.getString(getIdentifier("XD_SDK_MSG_INPUT_CODE", "string")))
				.setPositiveButton(context.getString(getIdentifier("MESSAGE_UPDATE_CONFIRM", "string")), null)
				.setNegativeButton(context.getString(getIdentifier("MESSAGE_UPDATE_CANCEL", "string")),
						new DialogInterface.OnClickListener() {
							// Empty listener; the negative button still closes the dialog through
							// AlertDialog's default behavior.
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		captcha_image.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the image draws a new identifier and image, replacing the pair that
				// submit will send.
				reload_captcha((ImageButton) v);
			}
		});

		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action submits; returning false lets the default handling continue.
				submit(text);
				text.setText(null);
				return false;
			}
		});

		this.dialog = builder.create();
		this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// A fresh captcha is fetched on every show, so a reopened dialog never reuses an
				// old identifier.
				reload_captcha(captcha_image);
				// the positive button is rebound so the dialog is only dismissed by submit()
				Button b = XDCaptcha.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						submit(text);
						text.setText(null);
					}
				});

				InputMethodManager inputManager = (InputMethodManager) text.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(text, 0);
			}
		});
	}

	/**
	 * With the same Context, the existing instance is returned with its last action. With a
	 * different one, a new instance is built, which replaces the static dialog and context.
	 */
	public static XDCaptcha getInstance(Context con) {

		if (context_ == null || context_.equals(con) == false) {
			instance = new XDCaptcha(con);
		}
		return instance;
	}

	public void show(String action) {
		xd_action = action;
		this.dialog.show();
	}

	private void reload_captcha(final ImageButton captcha_image) {
		// Truncating Math.random() * 10000 gives an identifier from 0 to 9999.
		int captch_identifier = (int)(Math.random() * 10000);
		SP.putInt(context_, "captcha_identifier", captch_identifier);
		// The path uses the identifier read back from SP; for example, 4271 requests
		// /security/captcha/4271. The image is set only in onSuccess.
		XDHTTPService.getImage("/security/captcha/"+SP.getInt(context_, "captcha_identifier", 0), new XDHTTPService.bitmapHandler() {
			@Override
			public void onSuccess(Bitmap response) {
				captcha_image.setImageBitmap(response);
			}
		}, (Activity)context_);
	}

	private void submit(EditText text) {
		String captch = text.getText().toString();
		SP.putString(context_, "captch", captch);
		int captch_identifier = SP.getInt(context_, "captcha_identifier", 0);
		// Any other action only stores the code and dismisses the dialog.
		if (xd_action.equals("login")) {
			CometPassport.model().signIn((Activity)context_, SP.getString(context_, "xd_temp_uname", ""), SP.getString(context_, "xd_temp_password", ""), captch, captch_identifier, null);
		}
		this.dialog.dismiss();
	}

	private int getIdentifier(String name, String type) {
		return context_.getApplicationContext().getResources()
				.getIdentifier(name, type, context_.getPackageName());
	}
}
