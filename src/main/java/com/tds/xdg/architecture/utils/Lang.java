/*
 * Maps between locale strings like "zh_CN", integer language codes and short language tags.
 * getLangType and langDefToLocale undo each other for the thirteen codes, except that any
 * unmatched string maps to EN and EN maps back to "en_US". So "en_GB" becomes "en_US" after a
 * round trip.
 */
package com.tds.xdg.architecture.utils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Codes run 0 to 12, and each of the three methods matches by equality, so a new language needs a
 * constant, an IntDef entry and a branch in all three methods.
 */
public abstract class Lang {
    /**
     * 简体中文
     */
    public static final int ZH_CN = 0;
    /**
     * 繁体中文
     */
    public static final int ZH_TW = 1;
    /**
     * 英文
     */
    public static final int EN = 2;
    /**
     * 泰语
     */
    public static final int TH = 3;
    /**
     * 印尼语
     */
    public static final int ID = 4;
    /**
     * 韩语
     */
    public static final int KR = 5;
    /**
     * 日文
     */
    public static final int JP = 6;
    /**
     * 德语
     */
    public static final int DE = 7;
    /**
     * 法语
     */
    public static final int FR = 8;
    /**
     * 葡萄牙语
     */
    public static final int PT = 9;
    /**
     * 西班牙语
     */
    public static final int ES = 10;
    /**
     * 土耳其语
     */
    public static final int TR = 11;
    /**
     * 俄语
     */
    public static final int RU = 12;

    @IntDef(flag = true, value = {
            ZH_CN,
            ZH_TW,
            EN,
            TH,
            ID,
            KR,
            JP,
            DE,
            FR,
            PT,
            ES,
            TR,
            RU
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

    }

    @Type
    public static int getLangType(String language) {

        // Matching is exact and case-sensitive on the underscore form: "zh_cn" or "zh-CN" fall
        // through to EN, and a null language throws NullPointerException.
        if (language.equals("zh_CN")) {//简体中文
            return Lang.ZH_CN;
        } else if (language.equals("zh_TW")) {//繁体中文
            return Lang.ZH_TW;
        } else if (language.equals("in_ID")) {//印尼语
            return Lang.ID;
        } else if (language.equals("th_TH")) {//泰语
            return Lang.TH;
        } else if (language.equals("ko_KR")) {//韩语
            return Lang.KR;
        } else if (language.equals("ja_JP")) {//日文
            return Lang.JP;
        } else if (language.equals("de_DE")) {//德语
            return Lang.DE;
        } else if (language.equals("fr_FR")) {//法语
            return Lang.FR;
        } else if (language.equals("pt_PT")) {//葡萄牙语
            return Lang.PT;
        } else if (language.equals("es_ES")) {//西班牙语
            return Lang.ES;
        } else if (language.equals("tr_TR")) {//土耳其语
            return Lang.TR;
        } else if (language.equals("ru_RU")) {//俄语
            return Lang.RU;
        } else {//以上几种都不是时默认用英语
            return Lang.EN;
        }
    }

    /**
     * Takes the same keys as getLangType but yields a short lowercase tag. Unmatched input,
     * "en_US" included, gives "en".
     */
    public static String langToSimpleLocal(String language) {

        if (language.equals("zh_CN")) {//简体中文
            return "cn";
        } else if (language.equals("zh_TW")) {//繁体中文
            return "tw";
        } else if (language.equals("in_ID")) {//印尼语
            return "id";
        } else if (language.equals("th_TH")) {//泰语
            return "th";
        } else if (language.equals("ko_KR")) {//韩语
            return "ko";
        } else if (language.equals("ja_JP")) {//日文
            return "ja";
        } else if (language.equals("de_DE")) {//德语
            return "de";
        } else if (language.equals("fr_FR")) {//法语
            return "fr";
        } else if (language.equals("pt_PT")) {//葡萄牙语
            return "pt";
        } else if (language.equals("es_ES")) {//西班牙语
            return "an";
        } else if (language.equals("tr_TR")) {//土耳其语
            return "ku";
        } else if (language.equals("ru_RU")) {//俄语
            return "ru";
        } else {//以上几种都不是时默认用英语
            return "en";
        }
    }

    /**
     * Reverses getLangType. EN and any int outside 0 to 12 both reach the final else and give
     * "en_US".
     */
    public static String langDefToLocale(@Type int type) {
        if (type == ZH_CN) {
            return "zh_CN";
        } else if (type == ZH_TW) {
            return "zh_TW";
        } else if (type == ID) {
            return "in_ID";
        } else if (type == TH) {
            return "th_TH";
        } else if (type == KR) {
            return "ko_KR";
        } else if (type == JP) {
            return "ja_JP";
        } else if (type == DE) {
            return "de_DE";
        } else if (type == FR) {
            return "fr_FR";
        } else if (type == PT) {
            return "pt_PT";
        } else if (type == ES) {
            return "es_ES";
        } else if (type == TR) {
            return "tr_TR";
        } else if (type == RU) {
            return "ru_RU";
        } else {
            return "en_US";
        }
    }
}
