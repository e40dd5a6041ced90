// Stand-in for TapTap's localization (com.tds.common.localize.LocalizeManager): each SDK's strings,
// read from a JSON file in the app's assets that maps a language ("en", "zh_CN", "zh_TW", ...) to
// key/text pairs. The language is zh_CN for the mainland build, else the device's
// (language_country, then language), else "en". A key with no text reads as itself.
package com.tds.common.localize;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalizeManager {
    private static final String TAG = "LocalizeManager";
    private static final Map<String, LocalizeStore> STORES = new ConcurrentHashMap<>();

    public static void configSDKLocalize(String sdkName, Context context, String assetFile, boolean isCN) {
        JSONObject texts = new JSONObject();
        try (InputStream in = context.getAssets().open(assetFile)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            JSONObject all = new JSONObject(out.toString("UTF-8"));
            Locale locale = Locale.getDefault();
            String[] candidates = isCN ? new String[]{"zh_CN", "en"}
                    : new String[]{locale.getLanguage() + "_" + locale.getCountry(), locale.getLanguage(), "en"};
            for (String language : candidates) {
                if (all.optJSONObject(language) != null) {
                    texts = all.getJSONObject(language);
                    break;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "no texts for " + sdkName + " in " + assetFile + ": " + e.getMessage());
        }
        STORES.put(sdkName, new LocalizeStore(texts));
    }

    public static LocalizeStore getLocalizeStore(String sdkName) {
        LocalizeStore store = STORES.get(sdkName);
        return store != null ? store : new LocalizeStore(new JSONObject());
    }

    public static class LocalizeStore {
        private final JSONObject texts;

        LocalizeStore(JSONObject texts) {
            this.texts = texts;
        }

        public String getStringValue(String key) {
            return texts.optString(key, key);
        }
    }
}
