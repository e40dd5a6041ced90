/*
 * Stores each provider's SignInToken as JSON under "token_<type>" in one private preferences file,
 * and records under KEY_CURRENT the type that was saved last. saveToken writes the token and the
 * pointer in one edit. The single-type clears drop KEY_CURRENT only when it names the cleared
 * type, so the pointer is not left aiming at a token these methods removed.
 */
package com.xd.intl.account.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.LifeUtil;

/**
 * Keeps the providers' tokens in the app's preferences, one per entry type.
 */
public class AuthorizationPreferenceImpl implements IAuthorizationPreference {
    private static final String PREFS = "xdg_authorization";
    private static final String KEY_CURRENT = "current_third_type";

    private SharedPreferences sp() {
        return LifeUtil.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void saveToken(LoginEntryType loginType, SignInToken token) {
        sp().edit().putString("token_" + loginType.getType(), GsonUtils.obj2Json(token))
                .putInt(KEY_CURRENT, loginType.getType()).apply();
    }

    @Override
    public SignInToken getToken(int loginType) {
        return GsonUtils.json2Obj(sp().getString("token_" + loginType, null), SignInToken.class);
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        // contains is checked first, so getInt's -1 default is never used here; with no pointer
        // the result is null.
        return sp().contains(KEY_CURRENT) ? getToken(sp().getInt(KEY_CURRENT, -1)) : null;
    }

    @Override
    public void clearToken(LoginEntryType loginType) {
        SharedPreferences.Editor editor = sp().edit().remove("token_" + loginType.getType());
        // Example: with KEY_CURRENT at 3, clearing type 5 removes only token_5, and the pointer
        // stays 3.
        if (sp().getInt(KEY_CURRENT, -1) == loginType.getType()) {
            editor.remove(KEY_CURRENT);
        }
        editor.apply();
    }

    @Override
    public void clearCurrentThirdToken() {
        if (sp().contains(KEY_CURRENT)) {
            // Removes the token the pointer names and the pointer itself in a single apply.
            sp().edit().remove("token_" + sp().getInt(KEY_CURRENT, -1)).remove(KEY_CURRENT).apply();
        }
    }

    @Override
    public void clearToken() {
        // Wipes the whole file: every provider's token and the pointer.
        sp().edit().clear().apply();
    }
}
