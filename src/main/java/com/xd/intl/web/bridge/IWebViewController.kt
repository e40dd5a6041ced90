/*
 * Receives bridge data for a named function as a JSON object.
 */
package com.xd.intl.web.bridge

import org.json.JSONObject

interface IWebViewController {
    fun providerJsBridgeData(functionName: String, data: JSONObject)
}
