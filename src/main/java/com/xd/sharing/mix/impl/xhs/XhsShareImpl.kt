/*
 * Shares a note through the XHS SDK. checkValid rejects the request when the configured app id is
 * missing, when there is no image or video to send, or when the app is not installed; otherwise it
 * registers the app with the SDK. doShare then installs a result callback, builds an XhsNote from
 * the XhsShareParam and hands it to XhsShareSdk.shareNote, resolving local media paths through
 * getMediaMatchedPath. release clears the SDK callback once a result arrives, and results reach
 * the caller through InternalCallback as Success, Cancel, or Failed with codes -1, -3 or -4.
 */
package com.xd.sharing.mix.impl.xhs

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xingin.xhssharesdk.XhsShareSdkTools
import com.xingin.xhssharesdk.callback.XhsShareCallback
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback
import com.xingin.xhssharesdk.core.XhsShareSdk
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean
import com.xingin.xhssharesdk.model.sharedata.XhsNote
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean

import java.io.File

/**
 * 小红书分享
 */
class XhsShareImpl : AbsShare() {

    /**
     * Returns false after reporting one failure, or true once registration has been started. The
     * order of checks decides which error is reported when several apply; for example, a missing
     * app id is reported before a missing app.
     */
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        //  check xhs config
        val xdConfig = XDConfigManager.getInstance().xdConfig
        val appId = xdConfig?.xhsConfig?.appId
        if (appId.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "XHS app_id not found, check XDConfig.json file"))
            return false
        }

        // check param
        if (shareParam is XhsShareParam) {
            // Media is accepted from the param's own imageUrl, then from a cached image file held
            // by ShareManager, then from videoUrl. The share is refused only when all three are
            // null or empty, and params of any other type skip this check.
            if (!shareParam.imageUrl.isNullOrEmpty()) {
                //ok , has images
            } else if (!ShareManager.getInstance().getInternalCacheImageDataFilePath().isNullOrEmpty()) {
                //ok , has images
            } else if (shareParam.videoUrl.isNullOrEmpty()) {
                // no images , no videos
                callback.onShareResult(ShareResult.Failed(-1, "XHS share param is empty"))
                return false
            }
        }

        // check installed
        if (!XhsShareSdkTools.isXhsInstalled(activity)) {
            callback.onShareResult(ShareResult.Failed(-3, "XHS is not installed"))
            return false
        }

        // init xhs sdk
        val config = XhsShareGlobalConfig()
            .setEnableLog(EnvHelper.isLogDebuggable())
            .setClearCacheWhenShareComplete(true)
            .setFileProviderAuthority("${activity.packageName}.fileprovider")
        // Registration errors are only logged and do not change the true returned below. The file
        // provider authority is the package name plus ".fileprovider", e.g.
        // com.example.app.fileprovider.
        XhsShareSdk.registerApp(activity, appId, config, object : XhsShareRegisterCallback {
            override fun onSuccess() {
                if (EnvHelper.isLogDebuggable()) {
                    XDLogger.d("Share XHS register success")
                }
            }

            override fun onError(errorCode: Int, errorMessage: String?, exception: Exception?) {
                XDLogger.e("Share XHS register failed, code: $errorCode, msg: $errorMessage, exception: $exception")
            }
        })

        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // set share callback
        val shareCallback = object : XhsShareCallback {
            override fun onSuccess(sessionId: String?) {
                XDLogger.i("Share XHS sessionId:$sessionId success")
                callback.onShareResult(ShareResult.Success())
                release()
            }

            @Deprecated("Deprecated in Java")
            override fun onError(sessionId: String, errorCode: Int, errorMessage: String, throwable: Throwable?) {
                release()
            }

            override fun onError2(sessionId: String, newErrorCode: Int, oldErrorCode: Int, errorMsg: String, throwable: Throwable?) {
                XDLogger.e("Share XHS onError2 sessionId:$sessionId, newErrorCode:$newErrorCode, oldErrorCode:$oldErrorCode, errorMsg:$errorMsg, throwable:$throwable")
                // The cancel code is matched against newErrorCode only. Every other code becomes
                // Failed(-4), with the SDK code and message in the text.
                if (newErrorCode == (ERROR_CODE_SHARE_CANCEL)) {
                    callback.onShareResult(ShareResult.Cancel)
                } else {
                    callback.onShareResult(ShareResult.Failed(-4, "XHS share failed, code: $newErrorCode, msg: $errorMsg"))
                }
                release()
            }
        }
        // Registered before shareNote so that a result delivered during the share has a listener.
        XhsShareSdk.setShareCallback(shareCallback)

        // shareNote
        val xhsShareParam = shareParam as XhsShareParam
        val note = XhsNote().apply {
            setTitle(xhsShareParam.title)
            setContent(xhsShareParam.contentText)
            // A non-null videoUrl is always attached. When it does not resolve to an existing
            // local file, the raw string is passed to the SDK as given.
            xhsShareParam.videoUrl?.let {
                val videoSrc = getMediaMatchedPath(activity, it) ?: it
                val videoInfo = XhsVideoInfo(XhsVideoResourceBean.fromUrl(videoSrc))
                setVideoInfo(videoInfo)
            }
            // A non-empty imageUrl is resolved and used as the image. When imageUrl is null or
            // empty, the ShareManager cached image path is used as is, without resolving; with
            // neither, the note has no image.
            xhsShareParam.imageUrl?.takeIf { it.isNotEmpty() }?.let {
                val imageSrc = getMediaMatchedPath(activity, it) ?: it
                val imageInfo = XhsImageInfo(arrayListOf(XhsImageResourceBean.fromUrl(imageSrc)))
                setImageInfo(imageInfo)
            } ?: ShareManager.getInstance().getInternalCacheImageDataFilePath()?.takeIf { it.isNotEmpty() }?.let {
                val imageInfo = XhsImageInfo(arrayListOf(XhsImageResourceBean.fromUrl(it)))
                setImageInfo(imageInfo)
            }
        }
        XhsShareSdk.shareNote(activity, note)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Turns a URL or content URI into a local file path. FileUtils.getMatchedPath is tried first,
     * falling back to the string itself, and the path is returned only if a file exists there. A
     * path with no file behind it, empty input, or any exception yields null, and callers then
     * pass the original string on.
     */
    private fun getMediaMatchedPath(activity: Activity, url: String?): String? {
        try {
            if (!url.isNullOrEmpty()) {
                var realPath = url
                val convertedPath = FileUtils.getMatchedPath(activity, Uri.parse(url))
                if (convertedPath != null) {
                    realPath = convertedPath
                }
                val file = File(realPath)
                if (file.exists()) {
                    return realPath
                }
            }

        } catch (e: Exception) {
            XDLogger.w("Xhs Share getImagePath error : ${e.message}")
        }
        return null
    }

    /**
     * Clears the SDK's global share callback. It is called from all three result methods of the
     * callback set in doShare.
     */
    internal fun release() {
        XhsShareSdk.setShareCallback(null)
    }

    companion object {
        /**
         * The SDK error code that doShare reports as ShareResult.Cancel instead of a failure.
         */
        private const val ERROR_CODE_SHARE_CANCEL = -20400003
    }
}
