/*
 * ShareManager creates each subclass by reflection, so every platform share needs a no-argument
 * constructor that reflection can call. Without one, createShare returns null and ShareActivity
 * reports Failed -1.
 */
package com.xd.sharing.mix.base

import android.app.Activity
import android.content.Intent
import com.xd.sharing.mix.callback.InternalCallback

/**
 * One platform's share. The share screen calls checkValid, then doShare only when it returned
 * true, and hands it the screen's activity results. Each reports its outcome through the callback.
 */
abstract class AbsShare {

    abstract fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean

    abstract fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback)

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
