/*
 * Runs a QQ share in two phases: checkValid checks the configured app id and the parameters,
 * creates the Tencent instance and builds one listener, and only then can doShare route to a QQ
 * chat share or a Qzone share. Both phases use the tencentInstance and qqShareListener fields, so
 * checkValid must run first; otherwise the safe calls skip every SDK request. The listener turns
 * SDK completion, error and cancel into a ShareResult through sendResult, which also clears both
 * fields. onActivityResult hands the returned intent back to the SDK with that same listener.
 */
package com.xd.sharing.mix.impl.qq

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.xd.intl.common.utils.FileUtils
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import java.io.File

internal class QQShareImpl  : AbsShare() {

    /**
     * Set by checkValid and cleared by sendResult; while null, every tencentInstance?. call in the
     * share methods does nothing.
     */
    private var tencentInstance: Tencent? = null
    /**
     * Built again by each checkValid that passes all checks, so it reports to that call's
     * callback.
     */
    private var qqShareListener: IUiListener? = null

    override fun checkValid(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback): Boolean {
        val xdConfig = XDConfigManager.getInstance().xdConfig
        val appId = xdConfig?.qqConfig?.appId
        // A missing config, missing QQ config or empty app id all end here with code -1, before
        // any SDK object is created.
        if (appId.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "QQ app_id not found, check XDConfig.json file"))
            return false
        }
        // Content checks run only for a QQShareParam; other param types skip them and go straight
        // to SDK setup.
        if (shareParam is QQShareParam) {
            // True only when no image URL, no cached image file, no video, no link and no text is
            // present; any one of them is enough to pass.
            val isParamEmpty = (shareParam.imageUrl.isNullOrEmpty()) &&
                               (ShareManager.instance.getInternalCacheImageDataFilePath().isNullOrEmpty()) &&
                               (shareParam.videoUrl.isNullOrEmpty()) &&
                               (shareParam.linkUrl.isNullOrEmpty()) &&
                               (shareParam.contentText.isNullOrEmpty())
            if (isParamEmpty) {
                callback.onShareResult(ShareResult.Failed(-1, "QQ share param is empty"))
                return false
            }
            // A link needs a title: linkUrl set with linkTitle null or empty fails with -1.
            if (!shareParam.linkUrl.isNullOrEmpty() && shareParam.linkTitle.isNullOrEmpty()) {
                callback.onShareResult(ShareResult.Failed(-1, "QQ link title is empty"))
                return false
            }
        }

        // From Android Q on, the SDK also gets an authority string made of the package name plus
        // ".fileprovider", e.g. com.example.game gives com.example.game.fileprovider.
        tencentInstance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Tencent.createInstance(appId, activity.applicationContext,
                "${activity.packageName}.fileprovider")
        } else {
            Tencent.createInstance(appId, activity.applicationContext)
        }
        // The SDK's QQ app info cache is reset before the install check below.
        Tencent.resetQQAppInfoCache()
        if (tencentInstance?.isQQInstalled(activity) == false) {
            callback.onShareResult(ShareResult.Failed(-3, "QQ is not installed"))
            return false
        }

        qqShareListener = object : IUiListener {
            // Success, error and cancel each go through sendResult, so the callback gets the
            // result and the shared fields are cleared afterwards.
            override fun onComplete(resp: Any?) {
                XDLogger.i("ShareType: QQ, share success: $resp")
                sendResult(callback, ShareResult.Success())
            }

            override fun onError(uiError: UiError?) {
                XDLogger.e("ShareType: QQ, share failed: ${uiError?.errorCode}, msg: ${uiError?.errorMessage}")
                sendResult(callback, ShareResult.Failed(-4, "QQ share failed, code: ${uiError?.errorCode}, msg: ${uiError?.errorMessage}"))
            }

            override fun onCancel() {
                XDLogger.i("ShareType: QQ, share cancel")
                sendResult(callback, ShareResult.Cancel)
            }

            // Warnings are only logged: no result is sent and the fields stay set, so a later
            // complete, error or cancel can still report.
            override fun onWarning(code: Int) {
                XDLogger.i("ShareType: QQ, share warning code: $code")
            }

        }

        return true
    }

    /**
     * The host has to forward activity results here for the SDK to reach qqShareListener; after
     * sendResult that listener is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener)
    }

    /**
     * Requires a QQShareParam; the cast throws ClassCastException for any other type. Only SESSION
     * goes to chat; any other scene value, including TIMELINE, goes to Qzone.
     */
    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        shareParam as QQShareParam
        if (shareParam.sceneType == QQShareParam.QQScene.SESSION) {
            share2QQ(activity, shareParam, callback)
        } else {
            share2QZone(activity, shareParam)
        }
    }

    /**
     *
     * QQ Session 分享, 仅支持链接分享, 图片分享
     */
    private fun share2QQ(activity: Activity, qqShareParam: QQShareParam, callback: InternalCallback) {
        // Priority is explicit image, then cached image file, then link; the first present source
        // is sent and the method returns. Video or contentText alone is never sent to a chat.
        if (!qqShareParam.imageUrl.isNullOrEmpty()) {
            val params = Bundle()
            params.putInt("req_type", 5)
            // If the URL does not resolve to an existing file, the raw imageUrl string is sent
            // unchanged.
            params.putString("imageLocalUrl", getImageMatchedPath(activity, qqShareParam.imageUrl) ?: qqShareParam.imageUrl)
            tencentInstance?.shareToQQ(activity, params, qqShareListener)
            return
        }
        // Falls back to the image file cached by ShareManager, sent as is without the existence
        // check.
        if (!ShareManager.instance.getInternalCacheImageDataFilePath().isNullOrEmpty()) {
            val params = Bundle()
            params.putInt("req_type", 5)
            params.putString("imageLocalUrl", ShareManager.instance.getInternalCacheImageDataFilePath())
            tencentInstance?.shareToQQ(activity, params, qqShareListener)
            return
        }
        if (!qqShareParam.linkUrl.isNullOrEmpty()) {
            val params = Bundle()
            params.putInt("req_type", 1)
            params.putString("targetUrl", qqShareParam.linkUrl)
            params.putString("title", qqShareParam.linkTitle)
            params.putString("summary", qqShareParam.linkSummary)
            // A thumb URI that does not resolve to an existing file adds no image at all; the
            // cached thumb is used only when linkThumbUri is empty.
            if (!qqShareParam.linkThumbUri.isNullOrEmpty()) {
                getImageMatchedPath(activity, qqShareParam.linkThumbUri)?.let { params.putString("imageUrl", it) }
            } else if (!ShareManager.instance.getInternalCacheThumbDataFilePath().isNullOrEmpty()) {
                params.putString("imageUrl", ShareManager.instance.getInternalCacheThumbDataFilePath())
            }
            tencentInstance?.shareToQQ(activity, params, qqShareListener)
            return
        }
        // Reached only with no image, cached image or link, e.g. a video-only or text-only
        // request.
        sendResult(callback, ShareResult.Failed(-4, "QQ Session only supports 'link sharing' or 'image sharing'"))
    }

    private fun share2QZone(activity: Activity, qqShareParam: QQShareParam) {
        // Qzone order is explicit image, cached image, video, link, then text only; contentText
        // goes along as the summary for image and text posts, and images are passed as a one-item
        // list.
        if (!qqShareParam.imageUrl.isNullOrEmpty()) {
            val params = Bundle()
            params.putInt("req_type", 3)
            params.putString("summary", qqShareParam.contentText)
            params.putStringArrayList("imageUrl", arrayListOf(
                getImageMatchedPath(activity, qqShareParam.imageUrl) ?: qqShareParam.imageUrl)
            )
            tencentInstance?.publishToQzone(activity, params, qqShareListener)
            return
        }
        if (!ShareManager.instance.getInternalCacheImageDataFilePath().isNullOrEmpty()) {
            val params = Bundle()
            params.putInt("req_type", 3)
            params.putString("summary", qqShareParam.contentText)
            params.putStringArrayList("imageUrl", arrayListOf(ShareManager.instance.getInternalCacheImageDataFilePath()))
            tencentInstance?.publishToQzone(activity, params, qqShareListener)
            return
        }
        // The video path is passed without path resolution or an existence check.
        if (!qqShareParam.videoUrl.isNullOrEmpty()) {
            val params = Bundle()
            params.putInt("req_type", 4)
            params.putString("videoPath", qqShareParam.videoUrl)
            tencentInstance?.publishToQzone(activity, params, qqShareListener)
            return
        }
        // Qzone分享, 图片/视频 不能和链接同时存在, 即, 如果qqShareParam.imageUrl有或者qqShareParam.videoUrl有, 则linkUrl无效
        if (!qqShareParam.linkUrl.isNullOrEmpty()) {
            val params = Bundle()
            params.putInt("req_type", 1)
            params.putString("targetUrl", qqShareParam.linkUrl)
            params.putString("title", qqShareParam.linkTitle)   // 必填
            params.putString("summary", qqShareParam.linkSummary)
            if (!qqShareParam.linkThumbUri.isNullOrEmpty()) {
                // Same thumb rule as the chat link, but wrapped in a list and sent with
                // shareToQzone instead of publishToQzone.
                getImageMatchedPath(activity, qqShareParam.linkThumbUri)?.run { params.putStringArrayList("imageUrl", arrayListOf(this)) }
            } else if (!ShareManager.instance.getInternalCacheThumbDataFilePath().isNullOrEmpty()) {
                params.putStringArrayList("imageUrl", arrayListOf(ShareManager.instance.getInternalCacheThumbDataFilePath()))
            }
            tencentInstance?.shareToQzone(activity, params, qqShareListener)
            return
        }
        // Reached only when no image, cached image, video or link is set; after checkValid's
        // emptiness check this means contentText is non-empty.
        val params = Bundle()
        params.putInt("req_type", 3)
        params.putString("summary", qqShareParam.contentText)
        tencentInstance?.publishToQzone(activity, params, qqShareListener)
    }

    /**
     * Resolves the string through FileUtils.getMatchedPath, falls back to the string itself, and
     * returns the path only if a file exists there; an empty input, a missing file or any thrown
     * exception gives null. Example: a string with no matched path that names an existing file
     * comes back unchanged.
     */
    private fun getImageMatchedPath(activity: Activity, imageUrl: String?): String? {
        if (!imageUrl.isNullOrEmpty()) {
            try {
                val path = FileUtils.getMatchedPath(activity, Uri.parse(imageUrl)) ?: imageUrl
                val imageFile = File(path)
                return if (imageFile.exists()) {
                    path
                } else {
                    null
                }
            } catch (e: Exception) {
                XDLogger.w("QQ Share getImagePath error : ${e.message}")
            }
        }
        return null
    }

    /**
     * Reports the result, then drops the SDK instance and listener, so a new share has to pass
     * checkValid again.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        callback.onShareResult(result)
        tencentInstance = null
        qqShareListener = null
    }

}
