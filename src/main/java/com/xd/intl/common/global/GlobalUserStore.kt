/*
 * The getters read the preferences only while the in-memory copy is null, and they keep what they
 * decode. The save methods set memory first and then write JSON with apply.
 */
package com.xd.intl.common.global

import com.xd.intl.common.bean.XDAccessToken
import com.xd.intl.common.bean.XDGUser
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.LifeUtil

/**
 * The signed-in user and their token, kept in memory and in the app's preferences so they
 * survive a restart.
 */
object GlobalUserStore {
    private const val PREFS = "xdg_user_store"
    private const val KEY_USER = "current_user"
    private const val KEY_TOKEN = "access_token"

    private var currentXDUser: XDGUser? = null
    private var currentAccessToken: XDAccessToken? = null

    fun getCurrentXDUser(): XDGUser? {
        if (currentXDUser == null) {
            // While this stays null, each call reads the preferences again.
            currentXDUser = GsonUtils.json2Obj(prefs()?.getString(KEY_USER, null), XDGUser::class.java)
        }
        return currentXDUser
    }

    fun saveXDUser(user: XDGUser?) {
        currentXDUser = user
        // Saving null clears memory and writes null under the key.
        prefs()?.edit()?.putString(KEY_USER, user?.let { GsonUtils.obj2Json(it) })?.apply()
    }

    fun getCurrentAccessToken(): XDAccessToken? {
        if (currentAccessToken == null) {
            currentAccessToken = GsonUtils.json2Obj(prefs()?.getString(KEY_TOKEN, null), XDAccessToken::class.java)
        }
        return currentAccessToken
    }

    fun saveAccessToken(token: XDAccessToken?) {
        currentAccessToken = token
        prefs()?.edit()?.putString(KEY_TOKEN, token?.let { GsonUtils.obj2Json(it) })?.apply()
    }

    /**
     * Null when LifeUtil has no app; the ?. chains then skip the preferences, and only memory
     * changes.
     */
    private fun prefs() = LifeUtil.getApp()?.getSharedPreferences(PREFS, android.content.Context.MODE_PRIVATE)
}
