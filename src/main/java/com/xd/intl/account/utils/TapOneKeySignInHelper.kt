package com.xd.intl.account.utils

import android.webkit.CookieManager
import com.xd.intl.common.utils.XDConfigManager

/**
 * TapTap sign-in's settings and upkeep: the permissions the game's config asks for, and the web
 * sign-in's cookies.
 */
object TapOneKeySignInHelper {
    private const val DEFAULT_PERMISSION = "public_profile"

    /** The basic profile permission, then those of the config's TapTap section. */
    @JvmStatic
    fun getXDConfigTapPermissionList(): Array<String> {
        val permissions = linkedSetOf(DEFAULT_PERMISSION)
        XDConfigManager.getInstance().xdConfig?.tapSdkConfig?.permissions?.let { permissions.addAll(it) }
        return permissions.toTypedArray()
    }

    /** So a web sign-in does not continue the account of an earlier one. */
    @JvmStatic
    fun clearTapWebAuthCookie() {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }
}
