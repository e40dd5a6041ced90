/*
 * Registered under the name "clipboard". It reads the text field of the page's JSON and puts that
 * text on the clipboard as plain text labelled "text". It then shows a short toast with the
 * tds_copy_success string and answers success with no payload.
 */
package com.xd.intl.web.function

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.tds.xdg.core.widget.TDSToastManager
import com.xd.intl.common.utils.Res
import com.xd.intl.common.utils.XDLogger
import com.xd.intl.web.bean.WebBridgeResponse
import com.xd.intl.web.bridge.CallbackFunction
import com.xd.intl.web.bridge.IBridgeWebView
import com.xd.intl.web.bridge.IWebFunction
import org.json.JSONObject

/**
 * Copies the page's text to the clipboard and says so.
 */
class ClipboardWebFunction : IWebFunction {
    override fun getName(): String = "clipboard"

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")
        // Without an activity there is no system service or toast to use, so the call returns
        // without answering.
        val activity = webView.providerActivity() ?: return
        runCatching {
            // optString gives "" for a missing text field, so in that case an empty clip is
            // copied.
            JSONObject(data).optString("text")
        }.onSuccess { text ->
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
            TDSToastManager.instance().showShortMessage(activity, Res.getStringValue(activity, "tds_copy_success"))
            callbackFunction.callback(WebBridgeResponse.Success(null))
        }
    }
}
