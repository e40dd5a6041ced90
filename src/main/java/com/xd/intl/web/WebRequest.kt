/*
 * Shows a new XDWebBridgeFragment for the params on the params' activity, tagged with its TAG.
 * Because of @JvmOverloads, Java callers may leave out the callback.
 */
package com.xd.intl.web

import com.xd.intl.common.callback.WebActionCallback
import com.xd.intl.web.bean.WebParams

/**
 * Opens the SDK's web pages in the bridge page.
 */
object WebRequest {
    @JvmStatic
    @JvmOverloads
    fun openWebPage(webParams: WebParams, callback: WebActionCallback? = null) {
        XDWebBridgeFragment.newInstance(webParams, callback)
            .show(webParams.activity.fragmentManager, XDWebBridgeFragment.TAG)
    }
}
