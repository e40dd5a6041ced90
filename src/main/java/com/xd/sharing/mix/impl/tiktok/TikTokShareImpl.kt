/*
 * Shares a video or image to TikTok through the TikTok open SDK and reports one result to an
 * InternalCallback. checkValid must run first. It checks the configured client key and the share
 * parameters, stores the callback and a weak activity reference, and registers a listener on a
 * local broadcast channel that turns codes into results. doShare then builds the media list, sends
 * the ShareRequest, and registers a system receiver for an action that also counts as success.
 * Every result after checkValid stores its state goes through sendResult, which clears the delayed
 * flag post, the receiver and the stored state.
 */
package com.xd.sharing.mix.impl.tiktok

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.tiktok.open.sdk.share.Format
import com.tiktok.open.sdk.share.MediaType
import com.tiktok.open.sdk.share.ShareApi
import com.tiktok.open.sdk.share.ShareRequest
import com.tiktok.open.sdk.share.model.MediaContent
import com.xd.intl.common.utils.SimpleLocalBroadcastManager
import com.xd.intl.common.utils.XDConfigManager
import com.xd.intl.common.utils.XDLogger
import com.xd.sharing.mix.base.AbsShare
import com.xd.sharing.mix.base.ISharePlatformParam
import com.xd.sharing.mix.base.ShareResult
import com.xd.sharing.mix.callback.InternalCallback
import com.xd.sharing.mix.impl.ShareManager
import com.xd.sharing.mix.util.ShareInternalUtility
import java.lang.ref.WeakReference

/***
 * @Description: TikTok Impl
 */
internal class TikTokShareImpl : AbsShare() {
    /**
     * Bound to the main looper, so the delayed flag update in doShare runs on the main thread;
     * sendResult removes every post still pending here.
     */
    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private var callback: InternalCallback? = null
    /**
     * Non-null only from its registration in doShare until the next sendResult, which unregisters
     * and clears it.
     */
    private var stayInTTBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Held weakly so a pending share does not keep the activity alive; sendResult uses it only to
     * unregister stayInTTBroadcastReceiver.
     */
    private var weakRefAty: WeakReference<Activity>? = null

    override fun checkValid(
        activity: Activity,
        shareParam: ISharePlatformParam,
        callback: InternalCallback
    ): Boolean {

        val clientKey = XDConfigManager.getInstance().xdConfig?.tikTokConfig?.clientKey
        // A missing or empty key fails before any state is stored, so this path calls the callback
        // directly instead of going through sendResult.
        if (clientKey.isNullOrEmpty()) {
            callback.onShareResult(ShareResult.Failed(-1, "TikTok client_key not found, check XDConfig.json file"))
            return false
        }

        // Stored before the parameter check so that sendResult on the empty-parameter path below
        // can clear them again.
        this.callback = callback
        weakRefAty = WeakReference(activity)

        // The empty check runs only for a TikTokShareParam and fails only when imageUrl, the
        // cached image file path and videoUrl are all null or empty; any one of them is enough to
        // pass.
        if (shareParam is TikTokShareParam) {
            // image
            if (shareParam.imageUrl.isNullOrEmpty() && ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty()) {
                // video
                if (shareParam.videoUrl.isNullOrEmpty()) {
                    sendResult(callback, ShareResult.Failed(-1, "Tiktok share param is empty"))
                    return false
                }
            }
        }

        val broadCastManager = SimpleLocalBroadcastManager.getBroadCastManager("com.xd.sharing.mix.share.broadcast")
        // Code 0 gives Success, -1 gives Cancel, and -2 gives Failed with code -4 and the
        // errorCode, errorMsg and extras values in the message; any other code is ignored.
        broadCastManager.registerReceiver { code, extras ->
            when (code) {
                0 -> {
                    // share success ==> callback onShareResult ==> sendResult
                    sendResult(callback, ShareResult.Success())
                }

                -1 -> {
                    // share cancel ==> callback onShareResult ==> sendResult
                    sendResult(callback, ShareResult.Cancel)
                }

                -2 -> {
                    // share failed ==> callback onShareResult ==> sendResult
                    sendResult(callback, ShareResult.Failed(-4, "TikTok share failed, code: ${extras?.get("errorCode")}, msg: ${extras?.get("errorMsg")}, extras: ${extras?.get("extras")}"))
                }
            }
        }
        return true
    }

    override fun doShare(activity: Activity, shareParam: ISharePlatformParam, callback: InternalCallback) {
        // The cast assumes checkValid already accepted a TikTokShareParam; the empty-string
        // fallback for the key is not reached after checkValid rejected a missing key.
        val shareParam = shareParam as TikTokShareParam
        val clientKey = XDConfigManager.getInstance().xdConfig?.tikTokConfig?.clientKey ?: ""

        val mediaContent = generateMediaContent(activity, shareParam)
        val state = Format.DEFAULT
        val shareRequest = ShareRequest(
            clientKey,
            mediaContent,
            state,
            activity.packageName,
            TikTokShareActivity::class.java.name
        )
        val shareApi = ShareApi(activity)
        // A false return ends the share at once through sendResult and skips both the delayed flag
        // post and the receiver registration below.
        val isRequestSuccess = shareApi.share(shareRequest)
        if (!isRequestSuccess) {
            sendResult(callback, ShareResult.Failed(-4, "TikTok is not installed or share request is invalid."))
            return
        }
        // After a short delay, mark that a later resume should end the pending share
        mHandler.postDelayed({
            ShareManager.getInstance().shouldCancelShareOnResume = true
        }, 200)

        // Receiving TIKTOK_ACTION_STAY_IN_TT counts as success, the same as code 0 on the local
        // broadcast channel.
        stayInTTBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val action = intent?.action
                if (action == TIKTOK_ACTION_STAY_IN_TT) {
                    XDLogger.i("TikTokShare stay in TT, share success")
                    // share success ==> callback onShareResult ==> sendResult
                    sendResult(callback, ShareResult.Success())
                }
            }
        }
        // The registerReceiver overload taking a flag, and Context.RECEIVER_EXPORTED, exist from
        // API 33 (TIRAMISU); exported lets broadcasts sent by other apps reach this receiver.
        // Older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(
                stayInTTBroadcastReceiver,
                IntentFilter(TIKTOK_ACTION_STAY_IN_TT), Context.RECEIVER_EXPORTED
            )
        } else {
            activity.registerReceiver(
                stayInTTBroadcastReceiver,
                IntentFilter(TIKTOK_ACTION_STAY_IN_TT)
            )
        }
    }

    /**
     * Picks one media source in priority order: videoUrl, then imageUrl, then the cached image
     * file path from ShareManager. For example, with videoUrl "a.mp4" and imageUrl also set, the
     * result is VIDEO with a single entry for "a.mp4", and the image is ignored.
     */
    private fun generateMediaContent(activity: Activity, shareParam: TikTokShareParam):
            MediaContent {
        val mediaContent: MediaContent
        // 视频
        if (!shareParam.videoUrl.isNullOrEmpty()) {
            val mediaType = MediaType.VIDEO
            // The lambda receives the resolved file uri and grants read permission on it to two
            // package names before the uri is put into the request.
            val uri = ShareInternalUtility.getMediaUri(activity, shareParam.videoUrl) { fileUri ->
                activity.grantUriPermission("com.zhiliaoapp.musically", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.grantUriPermission("com.ss.android.ugc.trill", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // If getMediaUri gives no uri, the raw videoUrl string is sent as is; the !! holds
            // because this branch already checked that it is non-empty.
            val videoWay: String = uri?.toString() ?: shareParam.videoUrl!!
            val arrayList: ArrayList<String> = arrayListOf()
            arrayList.add(videoWay)
            mediaContent = MediaContent(mediaType, arrayList)
        }
        // 图片
        else if (!shareParam.imageUrl.isNullOrEmpty()) {
            val mediaType = MediaType.IMAGE
            val uri = ShareInternalUtility.getMediaUri(activity, shareParam.imageUrl) { fileUri ->
                activity.grantUriPermission("com.zhiliaoapp.musically", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.grantUriPermission("com.ss.android.ugc.trill", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val imageUrl: String = uri?.toString() ?: shareParam.imageUrl!!
            val arrayList: ArrayList<String> = arrayListOf()
            arrayList.add(imageUrl)
            mediaContent = MediaContent(mediaType, arrayList)
        } else {
            // cached image data, only used when it resolves to a uri
            val imagePath: String? = if (ShareManager.getInstance().internalCacheImageDataFilePath.isNullOrEmpty().not()) {
                ShareInternalUtility.getMediaUri(activity, ShareManager.getInstance().internalCacheImageDataFilePath) { fileUri ->
                    activity.grantUriPermission("com.zhiliaoapp.musically", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    activity.grantUriPermission("com.ss.android.ugc.trill", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }?.toString()
            } else {
                null
            }
            val mediaType = MediaType.IMAGE
            val arrayList: ArrayList<String> = arrayListOf()
            if (!imagePath.isNullOrEmpty()) {
                arrayList.add(imagePath)
            }
            mediaContent = MediaContent(mediaType, arrayList)
        }
        return mediaContent
    }

    /**
     * send share result.
     */
    private fun sendResult(callback: InternalCallback, result: ShareResult) {
        // Pending posts are removed first so the delayed shouldCancelShareOnResume = true cannot
        // run after the flag is reset below.
        mHandler.removeCallbacksAndMessages(null)
        callback.onShareResult(result)
        ShareManager.getInstance().shouldCancelShareOnResume = false
        // Unregisters only when a receiver was registered and the activity is still reachable;
        // then the receiver, activity reference and stored callback are cleared for the next
        // share.
        stayInTTBroadcastReceiver?.run {weakRefAty?.get()?.unregisterReceiver(this) }
        stayInTTBroadcastReceiver = null
        weakRefAty = null
        this.callback = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // do nothing
    }

    companion object {
        private const val TIKTOK_ACTION_STAY_IN_TT = "com.aweme.opensdk.action.stay.in.dy"
    }
}
