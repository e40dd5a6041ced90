/*
 * Runs a TapTap share for the mixed sharing layer. checkValid screens the parameters first, then
 * doShare gathers at most one image, hands everything to TapTapShareBuilder and reports the
 * outcome. The TapTap call returns a status code right away, so doShare sends every result to the
 * callback itself and onActivityResult has nothing to handle. The cached image path on
 * ShareManager is used as a fallback image when no image URL is set.
 */
package com.xd.sharing.mix.impl.taptap

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.taptapshare.TapTapShareBuilder
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.getMediaUri

internal class TapTapShareImpl : AbsShare() {

    /**
     * The result is true unless one of the early returns below fires, so a parameter that is not a
     * TapTapShareParam passes with no checks.
     */
    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean = true.also {
        if (shareParam is TapTapShareParam) {
            val taptapParam: TapTapShareParam = shareParam

            if (taptapParam.appId.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(code = -1, msg = "TapTap app id not set"))
                return false
            }

            // Rejects the share only when all four sources are empty: image URL, cached image
            // path, title and content text. Any one of them is enough.
            if (taptapParam.imageUrl.isNullOrEmpty() && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty() && taptapParam.title.isNullOrEmpty() && taptapParam.contentText.isNullOrEmpty()) {
                sendResult(callback, ShareResult.Failed(code = -1, msg = "TapTap share param is empty"))
                return false
            }
        }
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        val taptapParam = shareParam as TapTapShareParam
        val imageUris = ArrayList<Uri>(1)
        // An explicit image URL wins over the cached image file. If getMediaUri yields null, the
        // list stays empty and the post has no footer image.
        if (!taptapParam.imageUrl.isNullOrEmpty()) {
            val uri = getMediaUri(activity, taptapParam.imageUrl ?: "")
            uri?.let { imageUris.add(it) }
        } else {
            val imageFile = ShareManager.getInstance().internalCacheImageDataFilePath
            if (!imageFile.isNullOrEmpty()) {
                val uri = getMediaUri(activity, ShareManager.getInstance().internalCacheImageDataFilePath ?: "")
                uri?.let { imageUris.add(uri) }
            }
        }

        val shareResult = TapTapShareBuilder()
            .addTitle(taptapParam.title ?: "")
            .addContents(taptapParam.contentText ?: "")
            .addHashtagIds(taptapParam.hashtagIds ?: "")
            .addAppId(taptapParam.appId ?: "")
            .addGroupLabelId(taptapParam.groupLabelId ?: "")
            .addFooterImageUrls(imageUris).apply {
                // The fail URL is passed only when it is non-empty, matching the contract
                // described on Builder.setFailUrl.
                if (!taptapParam.failUrl.isNullOrEmpty()) {
                    addFailUrl(taptapParam.failUrl ?: "")
                }
            }
            .build().share(activity)
        // Maps TapTap's status to the callback. 0 is success and -1 becomes code -3. Both -2 and
        // any other value become code -4, with different messages.
        when (shareResult) {
            0 -> sendResult(callback, ShareResult.Success(false))
            -1 -> {
                sendResult(callback, ShareResult.Failed(code  = -3, msg = "TapTap is not installed"))
            }
            -2 -> {
                sendResult(callback, ShareResult.Failed(code  = -4, msg = "TapTap version outdated"))
            }
            else -> {
                sendResult(callback, ShareResult.Failed(code = -4, msg = "TapTap share failed"))
            }
        }
    }

    private fun sendResult(callback: InternalCallback?, result: ShareResult) {
        callback?.onShareResult(result)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }
}
