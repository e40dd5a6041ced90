/*
 * Kotlin object whose functions are exposed to Java through @JvmStatic.
 * getPermissionScopeConfigList builds on getXDConfigTapPermissionList, so both work from the same
 * ordered list.
 */
package com.xd.intl.account.utils

import android.webkit.CookieManager
import com.xd.intl.common.utils.LifeUtil
import com.xd.intl.common.utils.XDConfigManager

/**
 * TapTap sign-in's settings and upkeep: the permissions the game's config asks for, and the web
 * sign-in's cookies.
 */
object TapOneKeySignInHelper {
    private const val DEFAULT_PERMISSION = "public_profile"

    /** The basic profile permission, then those of the config's TapTap section. */
    @JvmStatic
    fun getXDConfigTapPermissionList(): Array<String?> {
        // A linked set keeps insertion order and drops duplicates: the config list
        // ["user_friends", "public_profile"] gives [public_profile, user_friends].
        val permissions = linkedSetOf<String?>(DEFAULT_PERMISSION)
        // A null anywhere along the config chain leaves only the default permission.
        XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.permissions?.let { permissions.addAll(it) }
        return permissions.toTypedArray()
    }

    /**
     * The config's permissions as the confirm screen offers them: the basic profile is always
     * asked for, the others are asked for until the user unticks them. A permission is shown
     * with its text "xd_acc_permission_scope_<key>" when the resources hold one.
     */
    @JvmStatic
    fun getPermissionScopeConfigList(): List<PermissionScopeConfig>? {
        // With no app or no matching string, resId stays 0 and the permission gets no text.
        val context = LifeUtil.getApp()
        return getXDConfigTapPermissionList().map { key ->
            val resId = context?.resources?.getIdentifier("xd_acc_permission_scope_$key", "string", context.packageName) ?: 0
            PermissionScopeConfig(
                key,
                if (resId != 0) context?.getString(resId) else null,
                key != DEFAULT_PERMISSION,
                true
            )
        }
    }

    /** So a web sign-in does not continue the account of an earlier one. */
    @JvmStatic
    fun clearTapWebAuthCookie() {
        // The null callback means removal is not awaited; flush then asks the store to persist its
        // state.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }
}
