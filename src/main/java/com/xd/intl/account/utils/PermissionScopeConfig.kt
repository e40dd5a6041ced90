/*
 * Plain holder built by TapOneKeySignInHelper; isSelected is the only field that can change.
 */
package com.xd.intl.account.utils

/**
 * One TapTap permission offered on the sign-in confirm screen: its key, the text shown for it
 * (shown only when it has one), whether the user may change it and whether it is asked for.
 */
class PermissionScopeConfig(
    val permissionKey: String?,
    val permissionDescription: String?,
    val isEnable: Boolean,
    var isSelected: Boolean
) {
    /**
     * An empty text counts as none: "" hides the description just as null does.
     */
    val isSupportShowDescription: Boolean
        get() = !permissionDescription.isNullOrEmpty()
}
