/*
 * Receives a handler's result, which is then sent to the page.
 */
package com.xd.intl.web.bridge

interface CallbackFunction {

    fun callback(response: Any?)
}
