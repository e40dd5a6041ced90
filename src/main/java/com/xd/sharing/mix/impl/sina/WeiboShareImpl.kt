/*
 * Shares text, an image, a local video and super-group details to the Weibo app through the Weibo
 * SDK. The caller runs checkValid first. It rejects a missing app id, rejects a WeiboShareParam
 * with nothing to share, and creates and registers an IWBAPI, failing if Weibo is not installed.
 * Only when every check passes does it keep the callback. doShare then builds a WeiboMultiMessage
 * and hands it to that API. The outcome arrives later through onActivityResult. sendResult reports
 * each outcome and clears the stored API and callback, so each share ends after one result.
 */
package com.xd.sharing.mix.impl.sina

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.SuperGroupObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.VideoSourceObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import com.xd.intl.common.utils.BitmapUtil
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

import java.io.File

class WeiboShareImpl : AbsShare() {

    /**
     * Set only once checkValid passes, and read when onActivityResult reports the SDK outcome.
     */
    private var callback: InternalCallback? = null
    private var weiboApi: IWBAPI? = null

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {

        // WeiBo config
        val appId = XDConfigManager.getInstance().xdConfig?.weiBoConfig?.appId
        // Failure codes used in this class: -1 for missing config or empty params, -3 when Weibo
        // is not installed, -4 for an SDK error.
        if (appId.isNullOrEmpty()) {
            sendResult(callback, ShareResult.Failed(-1, "Weibo app_id not found, check XDConfig.json file"))
            return false
        }

        // ShareParam
        if (shareParam is WeiboShareParam
            && shareParam.imageUrl.isNullOrEmpty()
            && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
            && shareParam.videoUrl.isNullOrEmpty()
            && shareParam.contentText.isNullOrEmpty()) {
            // Reached only when the image URL, the cached image file path, the video URL and the
            // text are all null or empty. A param that is not a WeiboShareParam skips this check.
            sendResult(callback, ShareResult.Failed(-1, "Weibo share param is empty"))
            return false
        }

        // WeiBoAPI
        weiboApi = WBAPIFactory.createWBAPI(activity)?.apply {
            registerApp(activity, AuthInfo(activity, appId, "", ""))
            // This return leaves checkValid from inside apply, so the assignment to weiboApi never
            // completes, and sendResult has already cleared it.
            if (!isWBAppInstalled) {
                sendResult(callback, ShareResult.Failed(-3, "Weibo is not installed"))
                return false
            }
        }

        // The callback is stored last, so a failed check never leaves a stale callback behind.
        this.callback = callback
        return true
    }

    /**
     * Expects checkValid to have returned true for the same param, since the cast and the stored
     * weiboApi depend on it.
     */
    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        (shareParam as WeiboShareParam).let {
            val weiboMessage = WeiboMultiMessage()

            // 文本
            it.contentText?.let { text ->
                weiboMessage.textObject = TextObject().apply { this.text = text }
            }

            // 图片
            if (it.imageUrl.isNullOrEmpty().not()) {
                // An explicit imageUrl takes priority. The cached image path is used only when
                // imageUrl is empty. A null ImageObject leaves the message without an image.
                getImageObject(activity, it.imageUrl)?.let { image -> weiboMessage.imageObject = image }
            } else {
                if (ShareManager.getInstance().internalCacheImageDataFilePath
                        .isNullOrEmpty().not()
                ) {
                    getImageObject(
                        activity, ShareManager.getInstance().internalCacheImageDataFilePath
                    )?.let { image ->
                        weiboMessage.imageObject = image
                    }
                }
            }

            // 本地视频
            ShareInternalUtility.getMediaUri(activity, it.videoUrl)?.let { videoUri ->
                weiboMessage.videoSourceObject = VideoSourceObject().apply { this.videoPath = videoUri }
            }

            // 微博超话
            val superGroupName = it.superGroupName
            // A super group is attached only when its name is non-empty. The section and extras
            // may still be null.
            if (superGroupName.isNullOrEmpty().not()) {
                weiboMessage.superGroupObject = SuperGroupObject().apply {
                    this.sgName = superGroupName
                    this.secName = it.superGroupSection
                    this.sgExtParam = it.superGroupExtras
                }
            }

            // No result is sent here. It arrives through onActivityResult once the Weibo app
            // returns.
            weiboApi?.shareMessage(activity, weiboMessage, true)
        }
    }

    /**
     * Resolves the path to an existing file and compresses it with the limit 500. It copies the
     * bitmap into the ImageObject and then recycles the bitmap.
     */
    private fun getImageObject(activity: Activity, imagePath: String?): ImageObject? {
        if (imagePath.isNullOrEmpty()) {
            return null
        }

        var imageObject: ImageObject? = null
        val imageMatchedPath = getImageMatchedPath(activity, imagePath)
        imageMatchedPath?.let { realPath ->
            val image = BitmapUtil.compressBitmap(realPath, 500)
            imageObject = ImageObject().apply { setImageData(image) }
            // Recycling must come after setImageData, because a recycled bitmap can no longer be
            // read.
            image?.let { if (!it.isRecycled) it.recycle() }
        }
        return imageObject
    }

    /**
     * Parses the string as a Uri and asks FileUtils for a matching file path. If that is null, it
     * falls back to the raw string. For example, "/sdcard/a.png" with no match stays
     * "/sdcard/a.png". The result is returned only if the file exists. Any exception is logged and
     * yields null.
     */
    private fun getImageMatchedPath(activity: Activity, imageUrl: String?): String? {
        if (imageUrl.isNullOrEmpty()) {
            return null
        }

        return try {
            val uri = Uri.parse(imageUrl)
            val matchedFilePath = FileUtils.getMatchedPath(activity, uri)
            val realPath = if (matchedFilePath != null) matchedFilePath else imageUrl
            return if (File(realPath).exists()) realPath else null
        } catch (e: Exception) {
            XDLogger.w("Weibo Share getImagePath error : ${e.message}")
            null
        }
    }

    /**
     * requestCode and resultCode are ignored. The SDK decides the outcome from the data Intent
     * alone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        weiboApi?.doResultIntent(data, object : WbShareCallback {
            override fun onComplete() {
                sendResult(callback, ShareResult.Success())
            }

            override fun onError(uiError: UiError?) {
                val message = "Weibo share failed, errorCode: ${uiError?.errorCode}, " +
                        "errorMsg: ${uiError?.errorMessage}, detail: ${uiError?.errorDetail}"
                XDLogger.e(message)
                sendResult(callback, ShareResult.Failed(-4, message))
            }

            override fun onCancel() {
                sendResult(callback, ShareResult.Cancel)
            }

        })
    }

    /**
     * Clearing weiboApi here also makes any later onActivityResult a no-op until checkValid runs
     * again.
     */
    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
        weiboApi = null
        this.callback = null
    }
}
