/*
 * Receives the page's string reply to a native call.
 */
package com.xd.intl.web.bridge

interface WebBridgeCallback {
    fun callback(data: String)
}
