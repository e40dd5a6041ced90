/*
 * Converts between a login entry's name and its numeric type, picks the token class for a type,
 * finds the entry's bind config in a list, and builds the two kinds of sign-in button. Names match
 * without case, and a type is the name's position in NAMES plus one, so getLoginEntryType and
 * getLoginEntryNameByType undo each other over types 1 to 7. Every button carries the entry name
 * as its tag and takes its logo from getLoginEntryRes.
 */
package com.tds.xdg.core.component.account.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.xdg.architecture.entity.FacebookToken;
import com.tds.xdg.architecture.entity.GoogleToken;
import com.tds.xdg.architecture.entity.GuestToken;
import com.tds.xdg.architecture.entity.LineToken;
import com.tds.xdg.architecture.entity.LoginEntry;
import com.tds.xdg.architecture.entity.TDSConfig;
import com.tds.xdg.architecture.entity.TapTapToken;
import com.tds.xdg.architecture.entity.Token;
import com.tds.xdg.architecture.entity.TwitterToken;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.core.component.account.AccountConstants;

import java.util.List;

/**
 * Maps login entry names ("Google", matched without case) to their type ids, token classes, config
 * and the views of the sign-in screen.
 */
public class LoginEntriesHelper {

    /**
     * The order here fixes every type id, so inserting or moving a name renumbers every entry
     * after it.
     */
    private static final String[] NAMES = {LoginEntry.TAPTAP, LoginEntry.APPLE, LoginEntry.GOOGLE,
            LoginEntry.FACEBOOK, LoginEntry.LINE, LoginEntry.TWITTER, LoginEntry.GUEST};

    /**
     * @throws IllegalArgumentException for a name that is no login entry
     */
    public static int getLoginEntryType(String entryName) {
        for (int i = 0; i < NAMES.length; i++) {
            // A null entryName matches nothing and ends in the exception below; for "google" the
            // loop stops at index 2 and returns 3.
            if (NAMES[i].equalsIgnoreCase(entryName)) {
                // The type ids run from TAPTAP_SIGN_IN (1) in the order of NAMES.
                return i + 1;
            }
        }
        throw new IllegalArgumentException("Unknown login entry: " + entryName);
    }

    public static String getLoginEntryNameByType(int type) {
        // Only types 1 to 7 are valid; 3 gives back NAMES[2], the GOOGLE constant's own spelling,
        // whatever case the caller used to get the type.
        if (type < 1 || type > NAMES.length) {
            throw new IllegalArgumentException("Unknown login type: " + type);
        }
        return NAMES[type - 1];
    }

    public static Class<? extends Token> getLoginEntryClassType(int type) {
        // Only the listed types have a token class; any other int throws, including a type that
        // getLoginEntryType can return but that has no case here.
        switch (type) {
            case LoginEntry.TAPTAP_SIGN_IN:
                return TapTapToken.class;
            case LoginEntry.GOOGLE_SIGN_IN:
                return GoogleToken.class;
            case LoginEntry.FACEBOOK_SIGN_IN:
                return FacebookToken.class;
            case LoginEntry.LINE_SIGN_IN:
                return LineToken.class;
            case LoginEntry.TWITTER_SIGN_IN:
                return TwitterToken.class;
            case LoginEntry.GUEST_SIGN_IN:
                return GuestToken.class;
            default:
                throw new IllegalArgumentException("No token for login type: " + type);
        }
    }

    public static TDSConfig.BindEntriesConfig getLoginEntryConfig(String entryName,
                                                                  List<TDSConfig.BindEntriesConfig> configs) {
        // A missing list gives null, the same as no matching entry.
        if (configs == null) {
            return null;
        }
        for (TDSConfig.BindEntriesConfig config : configs) {
            // Null elements are skipped, and the first match wins when two configs share a name;
            // entryName is dereferenced here, so it must not be null once a non-null config is
            // reached.
            if (config != null && entryName.equalsIgnoreCase(config.entryName)) {
                return config;
            }
        }
        return null;
    }

    /**
     * A guest account may be deleted when the guest entry's config allows unbinding it.
     */
    public static boolean isGuestConfigurationCanDeleteAccount(List<TDSConfig.BindEntriesConfig> configs) {
        TDSConfig.BindEntriesConfig config = getLoginEntryConfig(LoginEntry.GUEST, configs);
        // Only the exact value 1 allows deletion; a missing guest config or any other value gives
        // false.
        return config != null && config.canUnBind == 1;
    }

    /**
     * The entry's logo, e.g. tds_login_google or its gray form tds_login_google_gray.
     */
    public static int getLoginEntryRes(Context context, String entryName, boolean isGray) {
        // Lowercasing makes "Google" and "GOOGLE" map to the same drawable name.
        String name = "tds_login_" + entryName.toLowerCase();
        return Res.getDrawable(context, isGray ? name + "_gray" : name);
    }

    /**
     * A wide button with the entry's logo and its "sign in with" text.
     */
    public static View createLoginVerView(Context context, String entryName, View.OnClickListener listener) {
        LinearLayout button = new LinearLayout(context);
        button.setOrientation(LinearLayout.HORIZONTAL);
        button.setGravity(Gravity.CENTER);
        // The tag carries the entry name, so one listener shared by all buttons can tell which was
        // clicked.
        button.setTag(entryName);
        // Sizes are dp constants turned into pixels for this device; the top margin spaces each
        // wide button from the view above it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Res.dip2px(context, AccountConstants.LOGIN_VER_WIDTH), Res.dip2px(context, AccountConstants.LOGIN_VER_HEIGHT));
        params.topMargin = Res.dip2px(context, AccountConstants.LOGIN_PADDING);
        button.setLayoutParams(params);
        button.setBackgroundResource(Res.getDrawable(context, "tds_login_button_bg"));
        ImageView logo = new ImageView(context);
        logo.setImageResource(getLoginEntryRes(context, entryName, false));
        // The logo gets the same square size as the round buttons made by createLoginHorView.
        button.addView(logo, new LinearLayout.LayoutParams(Res.dip2px(context, AccountConstants.LOGIN_HOR_CIR),
                Res.dip2px(context, AccountConstants.LOGIN_HOR_CIR)));
        TextView text = new TextView(context);
        text.setText(Res.getStringValue(context, "tds_login_with", entryName));
        button.addView(text);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * A round logo button for the row below the wide buttons.
     */
    public static View createLoginHorView(Context context, String entryName, View.OnClickListener listener) {
        ImageView logo = new ImageView(context);
        logo.setTag(entryName);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Res.dip2px(context, AccountConstants.LOGIN_HOR_CIR), Res.dip2px(context, AccountConstants.LOGIN_HOR_CIR));
        // Both side margins get the padding, so two neighbouring logos sit twice the padding
        // apart.
        params.leftMargin = params.rightMargin = Res.dip2px(context, AccountConstants.LOGIN_PADDING);
        logo.setLayoutParams(params);
        logo.setImageResource(getLoginEntryRes(context, entryName, false));
        logo.setOnClickListener(listener);
        return logo;
    }
}
