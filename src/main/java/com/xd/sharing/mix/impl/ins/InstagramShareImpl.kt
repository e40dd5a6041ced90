/*
 * Shares a video or image to Instagram through an ACTION_SEND chooser and reports the outcome to
 * an InternalCallback. checkValid stores the callback that every later sendResult uses. doShare
 * then builds the intent through createShareIntent, createShareToFeedIntent and
 * generateWrapShareUri, each returning a Result so that failures travel upward as values instead
 * of being thrown. The chooser is launched with REQUEST_CODE, and onActivityResult maps the
 * returned resultCode to success, cancel or failure. sendResult clears the stored callback after
 * the first result, so any later result for the same share goes nowhere.
 */
package com.xd.sharing.mix.impl.ins

import android.app.Activity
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
 * Instagram share implementation.
 *
 */
class InstagramShareImpl : AbsShare() {

    /**
     * Set by checkValid and cleared by sendResult, so it holds at most one pending callback; a
     * second share started before the first reports replaces it.
     */
    private var mInternalCallback: InternalCallback? = null

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {
        // Stored before any check so that the failure results below reach this callback.
        mInternalCallback = callback
        if (shareParam is InstagramShareParam) {
            // The package to check comes from the param's platform, which InstagramShareParam
            // fixes to SharePlatformType.Instagram.
            if (!ShareInternalUtility.isAppInstalled(activity, shareParam.getPlatform())) {
                sendResult(ShareResult.Failed(-3, "Instagram is not installed"))
                return false
            }
            val shareImageParam = shareParam as InstagramShareParam
            // Reports empty only when the video url, the image url and the cached image path are
            // all null or empty; these are the same three sources createShareToFeedIntent falls
            // back through.
            if (shareImageParam.videoUrl.isNullOrEmpty() && shareImageParam.getImageUrl().isNullOrEmpty()
                && ShareManager.getInstance().getInternalCacheImageDataFilePath().isNullOrEmpty()
            ) {
                sendResult(ShareResult.Failed(-1, "Instagram share param is empty"))
            }
        }
        // Reached for params of any other type and after the empty-param report above.
        return true
    }

    override fun doShare(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ) {
        // Failures from path or Uri resolution arrive as the Result's exception and are reported
        // with code -4 and the exception message.
        val shareIntentRet = createShareIntent(activity, shareParam as InstagramShareParam)
        shareIntentRet.exceptionOrNull()?.let {
            sendResult(ShareResult.Failed(-4, it.message ?: "Unknown error"))
        }
        // On success the value is a chooser Intent; it is launched only if the package manager
        // resolves it, otherwise a failure is reported and no activity starts.
        if (shareIntentRet.isSuccess) {
            shareIntentRet.getOrThrow()?.let { intentObj ->
                (intentObj as? Intent)?.also { intent ->
                    if(activity.packageManager.resolveActivity(intent, 0) != null) {
                        // The outcome returns to onActivityResult under REQUEST_CODE.
                        activity.startActivityForResult(intentObj, REQUEST_CODE)
                    } else {
                        sendResult(ShareResult.Failed(-3, "Cannot resolve Instagram Share Intent"))
                    }
                }
            }
        }
    }

    /**
     * Always delegates to the feed-style intent builder.
     */
    private fun createShareIntent(activity: Activity, shareParam: InstagramShareParam): Result<Any?> {
        return createShareToFeedIntent(activity, shareParam)
    }

    /**
     * Result.success holds a chooser Intent and Result.failure holds an IllegalArgumentException;
     * doShare relies on this split.
     */
    private fun createShareToFeedIntent(activity: Activity, shareParam: InstagramShareParam): Result<Any?> {
        val intent = Intent(Intent.ACTION_SEND)
        // Video takes precedence, then the image url, then the cached image data
        val mediaPath = if (!shareParam.videoUrl.isNullOrEmpty()) {
            intent.type = "video/*"
            shareParam.videoUrl
        } else {
            intent.type = "image/*"
            if (shareParam.getImageUrl().isNullOrEmpty()) {
                ShareManager.getInstance().getInternalCacheImageDataFilePath()
            } else {
                shareParam.getImageUrl()
            }
        }
        // Empty only when the video url, the image url and the cached path are all empty.
        if (mediaPath.isNullOrEmpty()) {
            return Result.failure(
                IllegalArgumentException("Share Instagram Failed, Invalid media path")
            )
        }
        // A null or unresolvable path comes back as a failure, which is returned unchanged below.
        val mediaUriRet = generateWrapShareUri(activity, mediaPath)
        if (mediaUriRet.isSuccess) {
            mediaUriRet.getOrThrow()?.let {
                (it as? Uri)?.also { mediaUri ->
                    intent.putExtra(Intent.EXTRA_STREAM, mediaUri)
                    intent.setPackage("com.instagram.android")
                }
            }
            return Result.success(Intent.createChooser(intent, "Share to Instagram"))
        }
        return mediaUriRet
    }

    /**
     * Resolves the path through ShareInternalUtility.getMediaUri; a null path and a null Uri both
     * become an IllegalArgumentException naming the path.
     */
    private fun generateWrapShareUri(activity: Activity, mediaPath: String?): Result<Any?> {
        if (mediaPath.isNullOrEmpty()) {
            return Result.failure(IllegalArgumentException("Invalid media path: $mediaPath"))
        }
        val uri = ShareInternalUtility.getMediaUri(activity, mediaPath)
        if (uri == null) {
            return Result.failure(IllegalArgumentException("Invalid media path: $mediaPath"))
        }
        return Result.success(uri)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        XDLogger.i("Share Instagram onActivityResult requestCode: $requestCode, resultCode: $resultCode, data: $data")
        // Results carrying any other request code are ignored, and the callback stays pending.
        if (requestCode == REQUEST_CODE) {
            // RESULT_OK maps to Success and RESULT_CANCELED to Cancel; any other code, for example
            // 2, becomes Failed(-4) with that code in the message.
            when (resultCode) {
                Activity.RESULT_OK -> sendResult(ShareResult.Success())
                Activity.RESULT_CANCELED -> sendResult(ShareResult.Cancel)
                else -> sendResult(ShareResult.Failed(-4, "Instagram share failed: resultCode $resultCode"))
            }
        }
    }

    // region result

    private fun sendResult(result: ShareResult) {
        // Clearing the callback after the call means each share reports at most once.
        mInternalCallback?.onShareResult(result)
        mInternalCallback = null
    }

    // endregion

    companion object {

        /**
         * The same value is passed to startActivityForResult in doShare and checked in
         * onActivityResult, so both uses must stay equal.
         */
        private const val REQUEST_CODE = 1001

    }

}
