/*
 * Finds SDK resources by name at run time through getIdentifier, so they are looked up in the host
 * app's package. String lookups use a static locale that setLanguage sets; until it runs, the
 * context's own configuration decides the language.
 */
package com.tds.xdg.architecture.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Looks up the SDK's resources by name, strings in the language the game set (see setLanguage).
 */
public class Res {

    /**
     * Shared by all callers and null until setLanguage runs.
     */
    private static Locale sLocale;

    /**
     * @param langType a {@link Lang} type
     */
    public static void setLanguage(int langType) {
        // The tag from Lang.langDefToLocale must hold a language and a country joined by an
        // underscore, because both parts[0] and parts[1] are read.
        String[] parts = Lang.langDefToLocale(langType).split("_");
        sLocale = new Locale(parts[0], parts[1]);
    }

    private static int getId(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists in the app's package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Format arguments fill the string's placeholders; an unknown name gives "".
     */
    public static String getStringValue(Context context, String name, Object... args) {
        int id = getId(context, name, "string");
        if (id == 0) {
            return "";
        }
        Context localized = context;
        if (sLocale != null) {
            // A copy of the configuration carrying the chosen locale gives a context that resolves
            // strings in that language, and the app's own configuration stays untouched.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(sLocale);
            localized = context.createConfigurationContext(configuration);
        }
        String value = localized.getString(id, args);
        // An empty localized value falls back to the string in the context's own language.
        return TextUtils.isEmpty(value) ? context.getString(id, args) : value;
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getDrawable(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getColor(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int dip2px(Context context, float dp) {
        // Rounds half up. For example, 10dp at density 2.75 is 27.5; adding 0.5 gives 28.0, which
        // the cast keeps as 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
