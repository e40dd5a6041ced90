/*
 * Resolves which SDK language the UI should use, and looks up the host app's resources by name.
 * matchLangType picks the language: a value set through init comes first, then a per-session value
 * cached from the device language, then a region default read from XDConfigManager. getLang,
 * wrapInLocalizedContext and updateContextLanguage all rely on it. String lookups rebuild the
 * Context with that locale when it differs from the current configuration, so text follows the SDK
 * language rather than only the system one. The remaining helpers give screen size and convert
 * between dp and px using the display density.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.Lang;
import com.xd.intl.common.base.RegionType;

import java.util.Locale;

/**
 * describe: 资源相关的工具类
 */
public enum Res {
    INSTANCE;

    /**
     * -1 means the game has not chosen a language; any other value wins over the device and
     * default languages on every lookup.
     */
    private int gameSelectedLangType = -1;

    // 获取当前SDK会话生效的语系
    private int curSessionLangType = -1;

    /**
     * Can be called at any time and takes effect on the next lookup, because the game choice is
     * checked before the cached session value.
     */
    public synchronized void init(int langCode) {
        gameSelectedLangType = langCode;
    }

    public String getLang() {
        return Lang.langDefToLocale(matchLangType());
    }

    //语系优先级：1.游戏指定语系（最高） 2.设备设置的语系  3.默认语系
    //中文需要区分港澳台

    //用于匹配 我们SDK支持的语言
    private int matchLangType() {
        if (gameSelectedLangType != -1) {
            return gameSelectedLangType;
        }

        // Once set, the session value is reused, so a device language change after the first
        // lookup is not picked up while this instance lives.
        if (curSessionLangType != -1) {
            return curSessionLangType;
        }

        curSessionLangType = matchSupportedSystemLangType();
        if (curSessionLangType != -1) {
            return curSessionLangType;
        }

        // matchDefaultLangType returns only 0 or 2, so the session value is never left at -1 once
        // this line runs.
        curSessionLangType = matchDefaultLangType();
        return curSessionLangType;
    }

    /**
     * Maps the device language string by prefix to an SDK language code, or to -1 when the string
     * is empty or unsupported. The prefix checks are case-sensitive, so "EN-us" gives -1.
     */
    private int matchSupportedSystemLangType() {
        String langCode = DeviceUtils.getCurLanguage();
        if (TextUtils.isEmpty(langCode)) {
            return -1;
        }

        // Only zh needs a region check: "zh-HK" lowercases to contain "hk" and returns 1, while
        // "zh-CN" returns 0. The contains test looks at the whole string, not only the region
        // part.
        if (langCode.startsWith("zh")) {
            if (langCode.toLowerCase(Locale.US).contains("hk") ||
                    langCode.toLowerCase(Locale.US).contains("tw") ||
                    langCode.toLowerCase(Locale.US).contains("mo")) {
                return 1;
            }
            return 0;
        } else if (langCode.startsWith("en")) {
            return 2;
        } else if (langCode.startsWith("id") || langCode.startsWith("in")) {
            // Both "id" and Java's older language code "in" map to 4, since either may be reported
            // for the same language.
            return 4;
        } else if (langCode.startsWith("th")) {
            return 3;
        } else if (langCode.startsWith("ko")) {
            return 5;
        } else if (langCode.startsWith("ja")) {
            return 6;
        } else if (langCode.startsWith("de")) {
            return 7;
        } else if (langCode.startsWith("fr")) {
            return 8;
        } else if (langCode.startsWith("pt")) {
            return 9;
        } else if (langCode.startsWith("es")) {
            return 10;
        } else if (langCode.startsWith("tr")) {
            return 11;
        } else if (langCode.startsWith("ru")) {
            return 12;
        } else if (langCode.startsWith("vi")) {
            return 13;
        }
        return -1;
    }

    //获取默认语系配置（非国内环境返回英语，国内环境返回简体中文）
    private int matchDefaultLangType() {
        // A null config falls through to 2, not 0.
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig != null && xdConfig.getRegionType() == RegionType.CN) {
            return 0;
        }
        return 2;
    }

    /**
     * These name-based lookups use getIdentifier, search only the app's own package, and return 0
     * when no resource of that name and type exists.
     */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getStyle(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getColor(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getDimen(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    public static int getAnim(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static int getStringResId(Context context, String key) {
        return context.getResources().getIdentifier(key, "string", context.getPackageName());
    }

    /**
     * Returns "" instead of throwing when the key is missing. getStringResId yields 0,
     * getString(0) throws Resources.NotFoundException, and the catch logs the key.
     */
    public static String getStringValue(Context context, String key) {
        String value;
        try {
            // The Context is replaced first so the string is read from the configuration for the
            // SDK language.
            context = updateContextLanguage(context);
            int id = getStringResId(context, key);
            value = context.getResources().getString(id);
        } catch (Exception e) {
            value = "";
            XDLogger.w(e.getMessage() + "(param key:" + key + ") not in string.xml");
        }
        return value;
    }

    /**
     * Same as the method above, with format arguments. The id does not depend on locale, so
     * resolving it before the Context is swapped gives the same id.
     */
    public static String getStringValue(Context context, String key, Object... params) {
        String value;
        try {
            int id = getStringResId(context, key);
            context = updateContextLanguage(context);
            value = context.getResources().getString(id, params);
        } catch (Exception e) {
            value = "";
            XDLogger.w(e.getMessage() + "(param key:" + key + ") not in string.xml");
        }
        return value;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Adds 0.5 before truncating, which rounds the result: 10dp at density 2.75 gives 27.5 + 0.5 =
     * 28px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse of dip2px, with the same rounding: 28px at density 2.75 gives about 10.18 + 0.5,
     * truncated to 10dp.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据SDK适配的语系，选择对应的文字
     */
    public static ContextWrapper wrapInLocalizedContext(Context context) {
        // The wrapper recomputes the locale on every getResources call, so a later init or session
        // change shows up without wrapping again.
        return new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                Resources baseResources = super.getResources();
                Configuration configuration = new Configuration(baseResources.getConfiguration());
                Locale locale = Lang.createLocale(Res.INSTANCE.matchLangType());
                configuration.setLocale(locale);
                configuration.setLocales(new LocaleList(locale));
                // Each call creates a new configuration Context, so code that calls getResources
                // often pays that cost every time.
                return createConfigurationContext(configuration).getResources();
            }
        };
    }

    /**
     * Returns the given Context unchanged when its locale string matches getLang, ignoring case.
     * Otherwise it returns a new configuration Context and leaves the original untouched.
     */
    private static Context updateContextLanguage(Context context) {
        Resources resources = context.getResources();
        String defaultLocale = resources.getConfiguration().locale.toString();
        if (!defaultLocale.equalsIgnoreCase(Res.INSTANCE.getLang())) {
            //如果当前默认语言，与SDK生效的语言不一致，则重新createConfigurationContext
            Configuration configuration = new Configuration(resources.getConfiguration());
            Locale locale = Lang.createLocale(Res.INSTANCE.matchLangType());
            configuration.setLocale(locale);
            configuration.setLocales(new LocaleList(locale));
            context = context.createConfigurationContext(configuration);
        }
        return context;
    }
}
