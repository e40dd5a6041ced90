/*
 * Hands the message, link and image Uri to TwitterShareActivity through intent extras, then waits
 * for the outcome on the named local broadcast channel. A one-shot receiver, registered before the
 * activity starts, maps the first flag it gets to success or failure and then unregisters; release
 * and the error path unregister it too. The content type is never read, so every field that is set
 * is sent.
 */
package com.tds.xdg.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.SimpleLocalBroadcastManager;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.share.bridge.TwitterShareActivity;

import java.util.Map;

public class TwitterShareTaskImpl implements IShareTask {

    public static final String TWITTER_SHARE_BROADCAST = "twitter_share_broadcast";
    public static final int TWITTER_SHARE_SUCCESS = 0;
    public static final int TWITTER_SHARE_FAIL = 1;

    private TDSGlobalShareCallback tdsGlobalShareCallback;

    private ShareFragment shareFragment;

    public TwitterShareTaskImpl(ShareFragment shareFragment, TDSGlobalShareCallback tdsGlobalShareCallback) {
        this.shareFragment = shareFragment;
        this.tdsGlobalShareCallback = tdsGlobalShareCallback;
    }

    @Override
    public void share(ShareTask task) {
        Activity activity = shareFragment.getActivity();
        // Unlike the Line task, an activity that is not alive is reported as a failure, before any
        // receiver is registered.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            if (tdsGlobalShareCallback != null) {
                tdsGlobalShareCallback.shareFailed("");
            }
            return;
        }
        SimpleLocalBroadcastManager.BroadcastReceiver receiver = new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int flag, Map<String, Object> extra) {
                if (tdsGlobalShareCallback != null) {
                    // Any flag other than TWITTER_SHARE_SUCCESS is reported as a failure with an
                    // empty message.
                    if (flag == TWITTER_SHARE_SUCCESS) {
                        tdsGlobalShareCallback.shareSuccess();
                    } else {
                        tdsGlobalShareCallback.shareFailed("");
                    }
                }
                SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).unRegisterReceiver();
            }
        };
        SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).registerReceiver(receiver);
        try {
            ShareHolder holder = task.holder();
            Intent intent = new Intent(activity, TwitterShareActivity.class);
            // Null or empty fields are left out of the intent rather than sent as empty extras.
            if (!TextUtils.isEmpty(holder.getMessage())) {
                intent.putExtra("message_extra_params", holder.getMessage());
            }
            if (!TextUtils.isEmpty(holder.getUri())) {
                intent.putExtra("uri_extra_params", holder.getUri());
            }
            if (holder.getImageUri() != null) {
                intent.putExtra("image_uri_extra_params", holder.getImageUri().toString());
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            // On error the callback is called directly and the receiver is unregistered, rather
            // than sending a failure broadcast as the Line task does.
            TDSLogger.e(e.getMessage());
            if (tdsGlobalShareCallback != null) {
                tdsGlobalShareCallback.shareFailed("");
            }
            SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).unRegisterReceiver();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {
        SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).unRegisterReceiver();
    }
}
