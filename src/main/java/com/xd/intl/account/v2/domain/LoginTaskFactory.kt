/*
 * Maps a sign-in entry type to the task that runs its own page; only TAP_TAP, STEAM and APPLE are
 * accepted, and any other type throws IllegalArgumentException.
 */
package com.xd.intl.account.v2.domain

import com.xd.intl.account.v2.base.AuthTask
import com.xd.intl.account.v2.domain.auth.TapTapAuthImpl
import com.xd.intl.account.v2.domain.auth.WebAuthImpl
import com.xd.intl.common.entities.LoginEntryType

/**
 * Builds the sign-in task of an entry that signs in on its own page.
 */
object LoginTaskFactory {
    fun createAuthTask(type: LoginEntryType): AuthTask = when (type) {
        LoginEntryType.TAP_TAP -> TapTapAuthImpl()
        // STEAM and APPLE share one web task, which picks its page and channel from the type it
        // keeps.
        LoginEntryType.STEAM, LoginEntryType.APPLE -> WebAuthImpl(type)
        else -> throw IllegalArgumentException("unsupported auth entry type: $type")
    }
}
