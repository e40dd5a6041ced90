/*
 * Shares an image, video or link to Facebook through the SDK's ShareDialog and reports one outcome
 * per attempt to an InternalCallback. checkValid needs the app id and client token from XDConfig,
 * rejects params with nothing to share, initializes the SDK once, and stores a fresh
 * CallbackManager and the callback. doShare picks a content type from the inputs, and
 * showShareDialog attaches the result listener to the dialog. Results arrive through that listener
 * or through onActivityResult, and sendResult then clears the callback, manager and dialog so the
 * next share starts clean.
 */
package com.xd.sharing.mix.impl.facebook

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.ShareMediaContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility

internal class FacebookShareImpl : AbsShare() {

    /**
     * Created anew by each successful checkValid and cleared by sendResult; while it is null, no
     * listener is registered and onActivityResult forwards nothing.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Built lazily on the first showShareDialog after a reset, so its listener is bound to the
     * callback passed at that moment.
     */
    private var shareDialog: ShareDialog? = null

    // 当前分享的回调，分享取消时在 onActivityResult 中使用
    private var mInternalCallback: InternalCallback? = null

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // A missing config object, a missing Facebook section or a blank value all fail here,
        // before the SDK is touched.
        val facebookShareAppId = XDConfigManager.getInstance().xdConfig?.facebookConfig?.appId
        val clientToken = XDConfigManager.getInstance().xdConfig?.facebookConfig?.clientToken
        if (facebookShareAppId.isNullOrEmpty() || clientToken.isNullOrEmpty()) {
            sendResult(
                callback,
                ShareResult.Failed(-1, "Facebook app_id or clientToken not found, check XDConfig.json file")
            )
            return false
        }

        // Params of any other type skip this check; a Facebook param passes if any one of image
        // URL, cached image path, video URL or link URL is non-empty.
        if (shareParam is FacebookShareParam) {
            if (shareParam.imageUrl.isNullOrEmpty()
                && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()
                && shareParam.videoUrl.isNullOrEmpty()
                && shareParam.linkUrl.isNullOrEmpty()
            ) {
                sendResult(callback, ShareResult.Failed(-1, "Facebook share param is empty"))
                return false
            }
        }

        // Runs only on the first share in the process; later calls keep the existing SDK setup.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(facebookShareAppId)
            FacebookSdk.setClientToken(clientToken)
            FacebookSdk.sdkInitialize(activity.applicationContext)
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            FacebookSdk.setAdvertiserIDCollectionEnabled(true)
            FacebookSdk.fullyInitialize()
        }

        callbackManager = CallbackManager.Factory.create()
        mInternalCallback = callback
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // Only FacebookShareParam is handled; any other type makes this cast throw.
        shareParam as FacebookShareParam
        // Precedence is explicit image, then cached image file, then video alone, then link; an
        // image plus a video becomes mixed media. For example, an empty imageUrl, a set cache path
        // and a null video give photo content from the cached file.
        var shareVideo = convert2ShareVideo(activity, shareParam.videoUrl)
        if (!shareParam.imageUrl.isNullOrEmpty()) {
            var sharePhoto = convert2SharePhoto(activity, shareParam.imageUrl)
            if (shareVideo != null) {
                showShareDialog(
                    activity,
                    ShareMediaContent.Builder()
                        .addMedium(sharePhoto)
                        .addMedium(shareVideo).build(),
                    callback
                )
            } else {
                showShareDialog(
                    activity,
                    SharePhotoContent.Builder()
                        .addPhoto(sharePhoto).build(),
                    callback
                )
            }
        } else if (!ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
            var sharePhoto = convert2SharePhoto(activity, ShareManager.getInstance().internalCacheImageDataFilePath)
            if (shareVideo != null) {
                showShareDialog(
                    activity,
                    ShareMediaContent.Builder()
                        .addMedium(sharePhoto)
                        .addMedium(shareVideo).build(),
                    callback
                )
            } else {
                showShareDialog(
                    activity,
                    SharePhotoContent.Builder()
                        .addPhoto(sharePhoto).build(),
                    callback
                )
            }
        } else if (shareVideo != null) {
            showShareDialog(
                activity,
                ShareVideoContent.Builder()
                    .setVideo(shareVideo)
                    .build(),
                callback
            )
        } else if (!shareParam.linkUrl.isNullOrEmpty()) {
            showShareDialog(
                activity,
                ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareParam.linkUrl))
                    .setQuote(shareParam.linkSummary)
                    .build(),
                callback
            )
        } else {
            // Once checkValid's check has passed, this is reached only when videoUrl was the sole
            // non-empty input and no URI could be resolved for it.
            sendResult(
                callback,
                ShareResult.Failed(
                    -1,
                    "ShareType: Facebook, share params can not be converted to Facebook share content, please check"
                )
            )
        }
    }

    /**
     * Prefers a URI from getMediaUri, granting the named package read access through its callback;
     * with no URI it decodes the path as a file bitmap, and a decode failure or exception gives
     * null.
     */
    private fun convert2SharePhoto(activity: Activity, imageUrl: String?): SharePhoto? {
        if (!imageUrl.isNullOrEmpty()) {
            val uri = ShareInternalUtility.getMediaUri(activity, imageUrl) {
                activity.grantUriPermission("com.facebook.katana", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            return if (uri != null) {
                SharePhoto.Builder().setImageUrl(uri).build()
            } else {
                runCatching {
                    BitmapFactory.decodeFile(imageUrl)?.let {
                        SharePhoto.Builder().setBitmap(it).build()
                    }
                }.getOrNull()
            }
        }
        return null
    }

    /**
     * There is no bitmap fallback here: a path with no resolvable URI gives null, and doShare then
     * treats the share as having no video.
     */
    private fun convert2ShareVideo(activity: Activity, videoUrl: String?): ShareVideo? {
        if (!videoUrl.isNullOrEmpty()) {
            val uri = ShareInternalUtility.getMediaUri(activity, videoUrl) {
                activity.grantUriPermission("com.facebook.katana", it, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            return if (uri != null) {
                ShareVideo.Builder().setLocalUrl(uri).build()
            } else {
                null
            }
        }
        return null
    }

    /**
     * Because sendResult nulls the dialog, each attempt builds a new dialog whose listener
     * captures that attempt's callback.
     */
    private fun showShareDialog(activity: Activity, shareContent: ShareContent<*, *>, callback: InternalCallback) {
        if (shareDialog == null) {
            shareDialog = ShareDialog(activity)
            callbackManager?.let { manager ->
                shareDialog?.registerCallback(
                    manager,
                    object : FacebookCallback<Sharer.Result> {
                        override fun onSuccess(result: Sharer.Result) {
                            XDLogger.i("Share Facebook success")
                            sendResult(callback, ShareResult.Success())
                        }

                        override fun onCancel() {
                            XDLogger.i("Share Facebook cancel")
                            sendResult(callback, ShareResult.Cancel)
                        }

                        override fun onError(error: FacebookException) {
                            XDLogger.e("Share Facebook failed, $error")
                            // -4 marks errors reported by the SDK, while -1 is used for config and
                            // parameter failures.
                            sendResult(callback, ShareResult.Failed(-4, "Share Facebook failed, $error"))
                        }
                    }
                )
            }
        }
        shareDialog?.show(shareContent, ShareDialog.Mode.AUTOMATIC)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // If the listener reports a result during this call, sendResult has already cleared
        // mInternalCallback, so the cancel below is not sent a second time.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) {
            mInternalCallback?.also {
                sendResult(it, ShareResult.Cancel)
            }
        }
    }

    /**
     * Every outcome passes through here, so each attempt reports at most once through
     * mInternalCallback, and another share needs checkValid to run again to get a manager.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        mInternalCallback = null
        callbackManager = null
        shareDialog = null
    }
}
