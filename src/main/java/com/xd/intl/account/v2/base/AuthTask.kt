/*
 * Implementations start their sign-in from the given fragment and receive its activity results
 * through handleActivityResult, which the host fragment must forward.
 */
package com.xd.intl.account.v2.base

import android.app.Fragment
import android.content.Intent
import com.xd.intl.account.v2.domain.model.UnionToken
import io.reactivex.Single

/**
 * A provider's sign-in run from a fragment: it gives the provider's token, or a LoginException.
 */
interface AuthTask {
    fun authorize(fragment: Fragment): Single<UnionToken>

    /** Results of the activities the task started with the fragment. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
