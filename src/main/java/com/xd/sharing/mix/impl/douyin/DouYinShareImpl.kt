/*
 * Runs a share to DouYin through its open SDK in two calls: checkValid, then doShare. checkValid
 * initialises the SDK from XDConfig when it has no config yet, rejects empty params and a missing
 * app, stores the DouYinOpenApi in openApi and registers a receiver for the broadcast that
 * DouYinEntryActivity sends back. doShare builds a Share.Request naming that activity as the local
 * entry, fills its media from image, cached image or video paths, and starts the share. Each
 * outcome goes through sendResult, which reports to the callback, drops the receiver and clears
 * the resume-cancel flag that doShare sets after a short delay.
 */
package com.xd.sharing.mix.impl.douyin

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.open.aweme.base.IMediaObject
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MixObject
import com.bytedance.sdk.open.aweme.base.ShareParam
import com.bytedance.sdk.open.aweme.base.TitleObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.xd.intl.common.utils.EnvHelper
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

class DouYinShareImpl : AbsShare() {

    /**
     * Set in checkValid and read by doShare and getShareMediaContent, so checkValid must run
     * first.
     */
    private var openApi: DouYinOpenApi? = null

    /**
     * Main-looper handler; its only queued work is the delayed flag post from doShare, which
     * sendResult removes.
     */
    private val mHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Initialisation is skipped when the factory already holds a config, so XDConfig is read
        // only while none is set.
        if (DouYinOpenApiFactory.getConfig() == null) {
            val appId = XDConfigManager.getInstance().xdConfig?.douYinConfig?.appId
            if (appId.isNullOrEmpty()) {
                sendResult(
                    callback,
                    ShareResult.Failed(
                        -1,
                        "DouYin app_id not found, check XDConfig.json file"
                    )
                )
                return false
            }
            DouYinOpenApiFactory.init(DouYinOpenConfig(appId))
            if (EnvHelper.isLogDebuggable()) {
                DouYinOpenApiFactory.setDebuggable(true)
            }
        }

        // Fails only when image URL, cached image path and video URL are all empty; any one of
        // them is enough to continue. Params of another type skip this check.
        if (shareParam is DouYinShareParam) {
            if (shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.instance.getInternalCacheImageDataFilePath().isNullOrEmpty()
                && shareParam.videoUrl.isNullOrEmpty()) {
                sendResult(
                    callback,
                    ShareResult.Failed(
                        -1,
                        "DouYin share param is empty"
                    )
                )
                return false
            }
        }

        openApi = DouYinOpenApiFactory.create(activity)
        // If create returns null, this check passes and the flow continues with a null openApi.
        if (openApi != null && !openApi!!.isAppInstalled) {
            sendResult(
                callback,
                ShareResult.Failed(-3, "DouYin is not installed")
            )
            return false
        }

        // The receiver maps the actions sent by DouYinEntryActivity: 0 to Success, -1 to Cancel,
        // and -2 to Failed with code -4 and a message built from the broadcast extras; other
        // actions are ignored. It is registered here, before doShare starts the share.
        SimpleLocalBroadcastManager
            .getBroadCastManager(DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME)
            .registerReceiver { action, extras ->
                when (action) {
                    0 -> {
                        sendResult(
                            callback,
                            ShareResult.Success()
                        )
                    }

                    -1 -> {
                        sendResult(
                            callback,
                            ShareResult.Cancel
                        )
                    }

                    -2 -> {
                        sendResult(
                            callback,
                            ShareResult.Failed(
                                -4,
                                "DouYin share failed, code: ${extras?.get("errorCode")}, " +
                                        "msg: ${extras?.get("errorMsg")}, " +
                                        "extras: ${extras?.get("extras")}"
                            )
                        )
                    }
                }
            }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // The unchecked cast throws for any other param type, so callers must pass a
        // DouYinShareParam.
        val douYinShareParam = shareParam as DouYinShareParam
        val request = Share.Request()

        val mediaContent = MediaContent()
        mediaContent.mMediaObject = getShareMediaContent(activity, douYinShareParam)
        request.mMediaContent = mediaContent

        // Naming DouYinEntryActivity as the caller's local entry is how the SDK response reaches
        // the broadcast path registered in checkValid.
        request.callerLocalEntry = DouYinEntryActivity::class.java.canonicalName
        // A non-empty contentText switches on newShare and passes the text as the title; otherwise
        // no ShareParam is set.
        if (douYinShareParam.contentText.isNullOrEmpty().not()) {
            request.newShare = true
            val shareParam = ShareParam().apply {
                titleObject = TitleObject().apply {
                    title = douYinShareParam.contentText
                }
            }
            request.shareParam = shareParam
        }

        // Only an explicit false fails here; a null openApi gives null and takes the else branch.
        if (openApi?.share(request) == false) {
            sendResult(
                callback,
                ShareResult.Failed(-4, "DouYin share failed, code: -4, msg: DouYin internal error")
            )
        } else {
            // After 200 ms the manager is told to cancel the share on resume; sendResult removes
            // this pending post and resets the flag, so a result that arrives first stops it.
            mHandler.postDelayed({
                ShareManager.instance.shouldCancelShareOnResume = true
            }, 200)
        }
    }

    private fun getShareMediaContent(
        activity: Activity,
        douYinShareParam: DouYinShareParam
    ): IMediaObject? {
        // With mix-share support, a MixObject holds up to two paths, image first then video, and
        // an explicit image URL wins over the cached image file. Without it, one kind is chosen in
        // the order video, image URL, cached image, and null is returned when none is set.
        if (openApi?.isAppSupportMixShare == true) {
            val mixObject = MixObject()
            val pathsList = ArrayList<String>(2)
            if (douYinShareParam.imageUrl.isNullOrEmpty().not()) {
                val imageUriString = getMediaUriString(activity, douYinShareParam.imageUrl)
                if (imageUriString != null) {
                    pathsList.add(imageUriString)
                }
            } else {
                val imageUriString =
                    getMediaUriString(activity, ShareManager.instance.getInternalCacheImageDataFilePath())
                if (imageUriString != null && imageUriString.isNotEmpty()) {
                    pathsList.add(imageUriString)
                }
            }
            val videoUriString = getMediaUriString(activity, douYinShareParam.videoUrl)
            if (videoUriString != null) {
                pathsList.add(videoUriString)
            }
            mixObject.mMediaPaths = pathsList
            return mixObject
        } else {
            if (douYinShareParam.videoUrl.isNullOrEmpty().not()) {
                val videoObject = VideoObject()
                // In this branch the video and image URLs are passed as given, without conversion;
                // only the cached file goes through getMediaUriString.
                videoObject.mVideoPaths = arrayListOf(douYinShareParam.videoUrl!!)
                return videoObject
            } else if (douYinShareParam.imageUrl.isNullOrEmpty().not()) {
                val imageObject = ImageObject()
                imageObject.mImagePaths = arrayListOf(douYinShareParam.imageUrl!!)
                return imageObject
            } else if (ShareManager.instance.getInternalCacheImageDataFilePath().isNullOrEmpty().not()) {
                val imageObject = ImageObject()
                imageObject.mImagePaths = getMediaUriString(activity, ShareManager.instance.getInternalCacheImageDataFilePath())?.let {
                    arrayListOf(it)
                }
                return imageObject
            }
        }
        return null
    }

    /**
     * Converts a path through ShareInternalUtility.getMediaUri, granting read permission on the
     * content URI to the two package names below. When no URI comes back, the original path string
     * is returned, so the result is null only when the input path is null too.
     */
    private fun getMediaUriString(activity: Activity, mediaPath: String?): String? {
        val mediaUri = ShareInternalUtility.getMediaUri(
            activity, mediaPath
        ) { contentUri ->
            activity.grantUriPermission(
                "com.ss.android.ugc.aweme",
                contentUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            activity.grantUriPermission(
                "com.ss.android.ugc.aweme.lite",
                contentUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        return mediaUri?.toString() ?: mediaPath
    }

    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        // Removing the pending post first stops it from setting shouldCancelShareOnResume after
        // the result is delivered; the receiver and its manager are then removed.
        mHandler.removeCallbacksAndMessages(null)
        callback.onShareResult(result)
        SimpleLocalBroadcastManager.getBroadCastManager(
            DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME
        ).unRegisterReceiver()
        SimpleLocalBroadcastManager.removeBroadCastManager(
            DouYinEntryActivity.DOU_YIN_SHARE_BROADCAST_NAME
        )

        ShareManager.instance.shouldCancelShareOnResume = false
    }
}
