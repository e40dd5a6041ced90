/*
 * Defines integer language codes and converts among three forms: locale keys like "zh_CN", short
 * codes like "cn", and java.util.Locale. langDefToLocale and getLangType are inverses for every
 * code except AUTO. Each converter falls back to English for anything it does not list, and both
 * string converters compare exactly and case-sensitively.
 */
package com.xd.intl.common.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * @Description 语言类型值
 */
public abstract class Lang {
    /**
     * No converter has a branch for AUTO, so it always ends up as English ("en_US", "en",
     * Locale.US).
     */
    public static final int AUTO = -1;
    public static final int ZH_CN = 0;
    public static final int ZH_TW = 1;
    public static final int EN = 2;
    public static final int TH = 3;
    public static final int ID = 4;
    public static final int KR = 5;
    public static final int JP = 6;

    public static final int DE = 7;
    public static final int FR = 8;
    public static final int PT = 9;
    public static final int ES = 10;
    public static final int TR = 11;
    public static final int RU = 12;
    public static final int VI = 13;


    /**
     * Walks an if-chain and defaults to "en_US". For example, KR (5) gives "ko_KR", while EN, AUTO
     * or an out-of-range value like 42 gives "en_US".
     */
    public static String langDefToLocale(@Lang.Type int lang) {
        String lanKey = "en_US";
        if (lang == Lang.ZH_CN) {
            lanKey = "zh_CN";
        } else if (lang == Lang.ZH_TW) {
            lanKey = "zh_TW";
        } else if (lang == Lang.ID) {
            lanKey = "in_ID";
        } else if (lang == Lang.TH) {
            lanKey = "th_TH";
        } else if (lang == Lang.KR) {
            lanKey = "ko_KR";
        } else if (lang == Lang.JP) {
            lanKey = "ja_JP";
        } else if (lang == Lang.DE) {
            lanKey = "de_DE";
        } else if (lang == Lang.FR) {
            lanKey = "fr_FR";
        } else if (lang == Lang.PT) {
            lanKey = "pt_PT";
        } else if (lang == Lang.ES) {
            lanKey = "es_ES";
        } else if (lang == Lang.TR) {
            lanKey = "tr_TR";
        } else if (lang == Lang.RU) {
            lanKey = "ru_RU";
        } else if (lang == Lang.VI) {
            lanKey = "vi_VN";
        }
        return lanKey;
    }

    /**
     * Expects the keys produced by langDefToLocale. For example, "ko_KR" gives "ko" and "en_US"
     * gives "en". The Chinese keys map by region ("cn", "tw") and Indonesian maps to "id". A null
     * argument throws NullPointerException, since lang.equals is called on it.
     */
    public static String langToSimpleLocal(String lang) {
        String lanKey = "en";
        if (lang.equals("zh_CN")) {
            lanKey = "cn";
        } else if (lang.equals("zh_TW")) {
            lanKey = "tw";
        } else if (lang.equals("in_ID")) {
            lanKey = "id";
        } else if (lang.equals("th_TH")) {
            lanKey = "th";
        } else if (lang.equals("ko_KR")) {
            lanKey = "ko";
        } else if (lang.equals("ja_JP")) {
            lanKey = "ja";
        } else if (lang.equals("de_DE")) {
            lanKey = "de";
        } else if (lang.equals("fr_FR")) {
            lanKey = "fr";
        } else if (lang.equals("pt_PT")) {
            lanKey = "pt";
        } else if (lang.equals("es_ES")) {
            lanKey = "es";
        } else if (lang.equals("tr_TR")) {
            lanKey = "tr";
        } else if (lang.equals("ru_RU")) {
            lanKey = "ru";
        } else if (lang.equals("vi_VN")) {
            lanKey = "vi";
        }
        return lanKey;
    }

    /**
     * Returns a language-only Locale for every code except the two Chinese ones, which carry a
     * country. Unlisted codes give Locale.US.
     */
    public static Locale createLocale(int lang) {
        Locale local = Locale.US;
        if (lang == Lang.ZH_CN) {
            local = Locale.SIMPLIFIED_CHINESE;
        } else if (lang == Lang.ZH_TW) {
            local = Locale.TRADITIONAL_CHINESE;
        } else if (lang == Lang.ID) {
            // Uses the language code "in", which matches the "in_ID" key used by the string
            // converters.
            local = new Locale("in");
        } else if (lang == Lang.TH) {
            local = new Locale("th");
        } else if (lang == Lang.KR) {
            local = Locale.KOREAN;
        } else if (lang == Lang.JP) {
            local = Locale.JAPANESE;
        } else if (lang == Lang.DE) {
            local = Locale.GERMAN;
        } else if (lang == Lang.FR) {
            local = Locale.FRENCH;
        } else if (lang == Lang.PT) {
            local = new Locale("pt");
        } else if (lang == Lang.ES) {
            local = new Locale("es");
        } else if (lang == Lang.TR) {
            local = new Locale("tr");
        } else if (lang == Lang.RU) {
            local = new Locale("ru");
        } else if (lang == Lang.VI) {
            local = new Locale("vi");
        }
        return local;
    }

    /**
     * Only the exact keys listed match, so "zh_cn" or "en_US" return EN. A null argument throws
     * NullPointerException.
     */
    public static int getLangType(String lang) {
        if (lang.equals("zh_CN")) {
            return Lang.ZH_CN;
        } else if (lang.equals("zh_TW")) {
            return Lang.ZH_TW;
        } else if (lang.equals("in_ID")) {
            return Lang.ID;
        } else if (lang.equals("th_TH")) {
            return Lang.TH;
        } else if (lang.equals("ko_KR")) {
            return Lang.KR;
        } else if (lang.equals("ja_JP")) {
            return Lang.JP;
        } else if (lang.equals("de_DE")) {
            return Lang.DE;
        } else if (lang.equals("fr_FR")) {
            return Lang.FR;
        } else if (lang.equals("pt_PT")) {
            return Lang.PT;
        } else if (lang.equals("es_ES")) {
            return Lang.ES;
        } else if (lang.equals("tr_TR")) {
            return Lang.TR;
        } else if (lang.equals("ru_RU")) {
            return Lang.RU;
        } else if (lang.equals("vi_VN")) {
            return Lang.VI;
        }
        return Lang.EN;
    }

    /**
     * Marker used on the int lang parameter above. With SOURCE retention it is not kept in class
     * files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
