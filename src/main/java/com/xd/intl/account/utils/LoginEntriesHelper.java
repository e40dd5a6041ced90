/*
 * Static helpers that turn login entry names or numeric codes into LoginEntryType values and map
 * each type to a drawable resource and a text color. They build two kinds of clickable login
 * buttons: a wide text button and a small icon button. Both buttons take a StateListDrawable whose
 * pressed state lays a translucent shape over the type's image. Separate lookups search a list of
 * TDSConfig.BindEntriesConfig by entry name. No state is kept; every method works only on its
 * arguments.
 */
package com.xd.intl.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.tds.common.utils.UIUtils;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.XDLogger;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LoginEntriesHelper {



    //生成第三方登录文字按钮
    public static FrameLayout createLoginVerView(Context context, LoginEntryType type, View.OnClickListener onClickListener) {
        // Delegates with isLast false, so the button always gets the 16dp bottom margin.
        return createLoginVerView(context, type, false, onClickListener);
    }


    //生成第三方登录文字按钮
    public static FrameLayout createLoginVerView(Context context, LoginEntryType type, boolean isLast,
                                           View.OnClickListener onClickListener) {
        FrameLayout frameLayout = new FrameLayout(context);

        // The button is 256x40dp. Every button but the last gets a 16dp bottom margin, so stacked
        // buttons are spaced without a trailing gap.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Res.dip2px(context, 256), Res.dip2px(context, 40));
        if (!isLast){
            layoutParams.bottomMargin = Res.dip2px(context, 16);
        }

        TextView tv_label = new TextView(context);

        // The label comes from the tds_login_button_title string resource, passed the type's name.
        String text = Res.getStringValue(context, "tds_login_button_title", type.getName());
        tv_label.setText(text);

        LayoutParams textLayoutParams = null;
        // Labels shorter than 25 characters are centered in a wrap-content view. Longer ones fill
        // the width between a 40dp left and a 10dp right margin and are vertically centered. For
        // example, a 24-character label is centered and a 25-character one starts 40dp from the
        // left.
        if (text.length() < 25) {
            tv_label.setGravity(Gravity.CENTER);
            textLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textLayoutParams.gravity = Gravity.CENTER;
        } else {
            tv_label.setGravity(Gravity.CENTER_VERTICAL);
            textLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textLayoutParams.setMargins(UIUtils.dp2px(context, 40), 0, UIUtils.dp2px(context, 10), 0);
            textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        }
        // Forces a single line that is cut with an ellipsis at the end. An exception here is only
        // logged, and the button is still finished and returned.
        try {
            tv_label.setLines(1);
            tv_label.setMaxLines(1);
            tv_label.setEllipsize(TextUtils.TruncateAt.END);
        }catch (Exception e){
            XDLogger.e(e.getMessage());
        }
        tv_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv_label.setTextColor(getLoginEntryColorByType(type));
        tv_label.setLayoutParams(textLayoutParams);

        // Uses the non-gray resource and a rounded-rectangle pressed overlay, unlike the icon
        // button.
        frameLayout.setBackground(generateLoginStateListDrawable(getLoginEntryRes(context, type, false), type, false));
        frameLayout.addView(tv_label);
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setOnClickListener(onClickListener);

        return frameLayout;
    }

    //生成第三方登录图标按钮
    public static ImageView createLoginHorView(Context context, LoginEntryType type, View.OnClickListener onClickListener) {
        // Builds a 28dp square icon with 8dp side margins. It uses the gray ("_cir") resource and
        // a circular pressed overlay.
        ImageView imageView = new ImageView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Res.dip2px(context, 28), Res.dip2px(context, 28));
        layoutParams.leftMargin = Res.dip2px(context, 8);
        layoutParams.rightMargin = Res.dip2px(context, 8);

        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(generateLoginStateListDrawable(getLoginEntryRes(context, type, true), type, true));
        imageView.setOnClickListener(onClickListener);
        return imageView;
    }


    /**
     * 获取第三方登录按钮资源 Id
     */
    public static int getLoginEntryRes(Context context, LoginEntryType type, boolean isGray) {
        // For the first eight listed types, isGray picks the "_cir" variant. PHONE and EMAIL
        // always use their "_cir" icon. Any other type gets -1.
        if (LoginEntryType.TAP_TAP == type) {
            return Res.getDrawable(context, isGray ? "tds_account_taptap_cir" : "tds_account_taptap");
        } else if (LoginEntryType.GOOGLE == type) {
            return Res.getDrawable(context, isGray ? "tds_account_google_cir" : "tds_account_google");
        } else if (LoginEntryType.FACEBOOK == type) {
            return Res.getDrawable(context, isGray ? "tds_account_facebook_cir" : "tds_account_facebook");
        } else if (LoginEntryType.GUEST == type) {
            return Res.getDrawable(context, isGray ? "tds_account_guest_cir" : "tds_account_guest");
        } else if (LoginEntryType.TWITTER == type) {
            return Res.getDrawable(context, isGray ? "tds_account_twitter_cir" : "tds_account_twitter");
        } else if (LoginEntryType.LINE == type) {
            return Res.getDrawable(context, isGray ? "tds_account_line_cir" : "tds_account_line");
        } else if (LoginEntryType.APPLE == type) {
            return Res.getDrawable(context, isGray ? "tds_account_apple_cir" : "tds_account_apple");
        } else if (LoginEntryType.STEAM == type) {
            return Res.getDrawable(context, isGray ? "tds_account_steam_cir" : "tds_account_steam");
        } else if (LoginEntryType.PHONE == type) {
            return Res.getDrawable(context, "icon_account_phone_cir");
        } else if (LoginEntryType.EMAIL == type) {
            return Res.getDrawable(context, "icon_account_email_cir");
        }
        return -1;
    }

    public static LoginEntryType getLoginEntryTypeByName(String name) {
        // Matching ignores case and skips DEFAULT, so DEFAULT can never be returned. The first
        // match in values() order wins, and no match throws IllegalArgumentException.
        String lowerName = name.toLowerCase(Locale.US);
        for (LoginEntryType tmp : LoginEntryType.values()) {

            if (tmp.getName().equalsIgnoreCase(lowerName) && tmp != LoginEntryType.DEFAULT) {
                return tmp;
            }
        }
        throw new IllegalArgumentException("当前LoginEntry类型不支持:" + name);
    }

    public static LoginEntryType getLoginEntryTypeByType(int type) {
        // Same rule as the name lookup, keyed by the type's int code: DEFAULT is excluded and an
        // unknown code throws.
        for (LoginEntryType tmp : LoginEntryType.values()) {
            if (tmp.getType() == type && tmp != LoginEntryType.DEFAULT) {
                return tmp;
            }
        }
        throw new IllegalArgumentException("not support type: " + type);
    }

    public static LoginEntryType getLoginTypeForLogin(String name) {
        // Unlike getLoginEntryTypeByName, this one can return DEFAULT when its name matches. An
        // unknown name throws IllegalArgumentException.
        for (LoginEntryType tmp : LoginEntryType.values()) {
            if (tmp.getName().equalsIgnoreCase(name)) {
                return tmp;
            }
        }
        throw new IllegalArgumentException("当前登录类型不支持:" + name);
    }

    public static LoginEntryType getLoginTypeForLogin(int type) {
        // Int-keyed counterpart that also accepts DEFAULT and throws on an unknown code.
        for (LoginEntryType tmp : LoginEntryType.values()) {
            if (tmp.getType() == type) {
                return tmp;
            }
        }
        throw new IllegalArgumentException("当前登录类型不支持:" + type);
    }

    public static int getLoginEntryColorByType(LoginEntryType type) {
        int color;
        // Text is white for FACEBOOK, TAP_TAP, APPLE and STEAM, and black for every other type.
        if (type == LoginEntryType.FACEBOOK ||
                type == LoginEntryType.TAP_TAP ||
                type == LoginEntryType.APPLE ||
                type == LoginEntryType.STEAM) {

            color = Color.parseColor("#FFFFFF");
        } else {
            color = Color.parseColor("#000000");
        }
        return color;
    }

	/**
     * get Entry config
     *
     */
    public static TDSConfig.BindEntriesConfig getLoginEntryConfig(String entry, List<TDSConfig.BindEntriesConfig> config) {
        // A null entry, a null list and an empty list all return null. Otherwise the first config
        // whose entryName equals the entry, ignoring case, is returned.
        if (entry == null) {
            return null;
        }
        if (config != null && config.size() > 0) {
            for (TDSConfig.BindEntriesConfig bindEntriesConfig : config) {
                if (entry.equalsIgnoreCase(bindEntriesConfig.entryName)) {
                    return bindEntriesConfig;
                }
            }
        }
        return null;
    }

    /**
     * whether the first guest entry config allows unbinding
     *
     */
    public static boolean isGuestConfigurationCanDeleteAccount(List<TDSConfig.BindEntriesConfig> config) {
        // Only the first GUEST config is checked, and it answers true only when canUnBind is
        // exactly 1. A list without a GUEST config gives false.
        if (config != null && config.size() > 0) {
            for (TDSConfig.BindEntriesConfig bindEntriesConfig : config) {
                if (LoginEntryType.GUEST.getName().equalsIgnoreCase(bindEntriesConfig.entryName)) {
                    return bindEntriesConfig.canUnBind == 1;
                }
            }
        }
        return false;
    }

    private static StateListDrawable generateLoginStateListDrawable(int res, LoginEntryType type, boolean isCircle) {
        // StateListDrawable uses the first state set that matches, so the pressed entry is added
        // before the not-pressed one. Both drawables are loaded with the application context from
        // LifeUtil, not the caller's context.
        StateListDrawable stateListDrawable = new StateListDrawable();
        //对Selector加入状态和图片
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, generateLoginPressedStatusDrawable(res, type, isCircle));
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, AppCompatResources.getDrawable(LifeUtil.getApp(), res));
        return stateListDrawable;
    }

    private static LayerDrawable generateLoginPressedStatusDrawable(int res, LoginEntryType type, boolean isCircle) {
        // The pressed look is the same image with a translucent shape drawn over it.
        Drawable avatarDrawable = AppCompatResources.getDrawable(LifeUtil.getApp(), res);
        ShapeDrawable shapeDrawable = null;

        if (isCircle) {
            shapeDrawable = new ShapeDrawable(new OvalShape());
        } else {
            // The eight values are the x and y radii of the four corners, all 100 px, which gives
            // the pill-shaped overlay used behind the text button.
            float[] roundCorners = new float[]{100, 100, 100, 100, 100, 100, 100, 100};
            ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(roundCorners, null, null));
            shapeDrawable = shape;
        }

        String color;
        // APPLE gets a translucent white overlay and every other type a translucent black one, so
        // the pressed state stays visible on its background.
        if (type == LoginEntryType.APPLE) {
            color = "#33FFFFFF";
        } else {
            color = "#1A000000";
        }
        shapeDrawable.getPaint().setColor(Color.parseColor(color));

        // Layer 0 is drawn first and layer 1 on top, so the overlay covers the image.
        Drawable[] layerDrawables = new Drawable[2];

        layerDrawables[0] = avatarDrawable;
        layerDrawables[1] = shapeDrawable;

        return new LayerDrawable(layerDrawables);
    }
}
