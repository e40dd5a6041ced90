// Stand-in for the Kakao SDK (com.kakao.util.helper.SharedPreferencesCache): string values kept
// in SharedPreferences.
package com.kakao.util.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class SharedPreferencesCache {
    private final SharedPreferences prefs;

    public SharedPreferencesCache(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void save(Bundle bundle) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : bundle.keySet()) editor.putString(key, String.valueOf(bundle.get(key)));
        editor.commit();
    }
}
