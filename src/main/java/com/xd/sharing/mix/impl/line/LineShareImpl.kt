/*
 * Shares to LINE either an image, as a content Uri in EXTRA_STREAM, or plain text made from the
 * content text and the link url, through an ACTION_SEND chooser restricted to the LINE package.
 * checkValid rejects params that have no image url, cached image, link or text, and also rejects
 * when LINE is not installed, reporting through the callback passed in. Only after both checks
 * pass does it store that callback for onActivityResult. doShare takes the first available source
 * in the order image url, cached image path, text, and reports any exception as a failure. Every
 * result clears the stored callback.
 */
package com.xd.sharing.mix.impl.line

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

/**
 * Line share
 *
 */
class LineShareImpl : AbsShare() {
    companion object {
        private const val LINE_SHARE_IMAGE_QUEST_CODE = 0x1b59
        private const val LINE_PACKAGE_NAME = "jp.naver.line.android"
    }

    /**
     * Stored by checkValid only after both checks pass; read by onActivityResult and cleared by
     * sendResult.
     */
    private var callback: InternalCallback? = null

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        if (shareParam is LineShareParam) {
            // Treated as empty only when all four sources are null or empty; a single non-empty
            // source is enough to pass.
            if (shareParam.getImageUrl().isNullOrEmpty() && ShareManager.getInstance()
                    .getInternalCacheImageDataFilePath().isNullOrEmpty() && shareParam.linkUrl.isNullOrEmpty() && shareParam.getContentText().isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "Line share param is empty"))
                return false
            }
        }
        // Runs for every param type, after the emptiness check for LineShareParam.
        if (!isLINEAppInstalled(activity)) {
            sendResult(callback, ShareResult.Failed(-3, "Line is not installed"))
            return false
        }
        // Kept because onActivityResult receives no callback argument and still needs somewhere to
        // report.
        this.callback = callback
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        try {
            val lineShareParam = shareParam as LineShareParam
            // The image url takes precedence over the cached data and the text; if it does not
            // resolve to a Uri, the share fails instead of falling back.
            if (!lineShareParam.getImageUrl().isNullOrEmpty()) {
                val mediaUri = ShareInternalUtility.getMediaUri(activity, lineShareParam.getImageUrl())

                if (mediaUri == null) {
                    sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageUrl is invalid"))
                    return
                }

                shareLINEImage(activity, mediaUri)
            } else if (!ShareManager.getInstance().getInternalCacheImageDataFilePath().isNullOrEmpty()) {
                val mediaUri = ShareInternalUtility.getMediaUri(
                    activity, ShareManager.getInstance().getInternalCacheImageDataFilePath()
                )

                if (mediaUri == null) {
                    sendResult(callback, ShareResult.Failed(-1, "Line share failed, imageData is invalid"))
                    return
                }

                shareLINEImage(activity, mediaUri)
            } else if (!lineShareParam.linkUrl.isNullOrEmpty() || !lineShareParam.getContentText().isNullOrEmpty()) {
                // Text comes first, then the link, joined by one space: text "Hi" and link "x"
                // give "Hi x", and a link on its own is sent unchanged.
                val copySBString = StringBuilder()

                if (!lineShareParam.getContentText().isNullOrEmpty()) {
                    copySBString.append(lineShareParam.getContentText())
                }

                if (!lineShareParam.linkUrl.isNullOrEmpty()) {
                    if (copySBString.isNotEmpty()) {
                        copySBString.append(" ")
                    }
                    copySBString.append(lineShareParam.linkUrl)
                }

                shareLINEContentText(activity, copySBString.toString())
            } else {
                sendResult(
                    callback,
                    ShareResult.Failed(
                        -1,
                        "Line share failed, imageUrl and imageData and linkUrl and content can not be null at the same time"
                    )
                )
                return
            }
        } catch (e: Exception) {
            // Catches exceptions thrown while casting the param, resolving the Uri or launching
            // the chooser, and reports them as Failed(-4).
            val errorMsg = "Line share failed, error: ${e.message}"
            XDLogger.e(errorMsg)
            sendResult(callback, ShareResult.Failed(-4, errorMsg))
        }
    }

    private fun shareLINEImage(activity: Activity, imageUri: Uri) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, imageUri)
        intent.type = "image/*"
        intent.setPackage(LINE_PACKAGE_NAME)

        // The chooser has an empty title. Both the image and text paths launch with the same
        // request code, so onActivityResult cannot tell them apart.
        val createChooserIntent = Intent.createChooser(intent, "")
        activity.startActivityForResult(
            createChooserIntent, LINE_SHARE_IMAGE_QUEST_CODE
        )
    }

    private fun shareLINEContentText(activity: Activity, content: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, content)
        intent.type = "text/plain"
        intent.setPackage(LINE_PACKAGE_NAME)

        val createChooserIntent = Intent.createChooser(intent, "")
        activity.startActivityForResult(
            createChooserIntent, LINE_SHARE_IMAGE_QUEST_CODE
        )
    }

    private fun isLINEAppInstalled(context: Context): Boolean {
        return try {
            // getPackageInfo throws when the package is missing, and the catch turns that into
            // false.
            context.packageManager.getPackageInfo(LINE_PACKAGE_NAME, 0) != null
        } catch (e: Exception) {
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result code for this request, cancel included, is reported as Success.
        if (requestCode == LINE_SHARE_IMAGE_QUEST_CODE) {
            sendResult(callback, ShareResult.Success())
        }
    }

    /**
     * Uses the argument rather than the field, so checkValid can report before it stores the
     * callback; the field is cleared either way.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        this.callback = null
    }

}
