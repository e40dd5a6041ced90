package com.tds.xdg.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tds.xdg.architecture.utils.ActivityUtils;
import com.tds.xdg.architecture.utils.SimpleLocalBroadcastManager;
import com.tds.xdg.architecture.utils.TDSLogger;

import java.util.Map;

public class LineShareTaskImpl implements IShareTask {
    public static final String LINE_SHARE_BROADCAST = "line_share_broadcast";
    public static final int LINE_SHARE_SUCCESS = 0;
    public static final int LINE_SHARE_FAIL = 1;

    private TDSGlobalShareCallback tdsGlobalShareCallback;
    private ShareFragment shareFragment;

    public LineShareTaskImpl(ShareFragment shareFragment, TDSGlobalShareCallback tdsGlobalShareCallback) {
        this.shareFragment = shareFragment;
        this.tdsGlobalShareCallback = tdsGlobalShareCallback;
    }

    @Override
    public void share(ShareTask task) {
        Activity activity = shareFragment.getActivity();
        // An activity that is not alive returns here before any receiver is registered, and no
        // callback is invoked.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        SimpleLocalBroadcastManager.BroadcastReceiver receiver = new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int flag, Map<String, Object> extra) {
                // Any flag other than LINE_SHARE_SUCCESS, including LINE_SHARE_FAIL, is reported
                // as a failure with an empty message.
                if (tdsGlobalShareCallback != null) {
                    if (flag == LINE_SHARE_SUCCESS) {
                        tdsGlobalShareCallback.shareSuccess();
                    } else {
                        tdsGlobalShareCallback.shareFailed("");
                    }
                }
                SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).unRegisterReceiver();
            }
        };
        SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).registerReceiver(receiver);
        try {
            ShareHolder holder = task.holder();
            try {
                Uri uri;
                // Only URI_MESSAGE and URI_IMAGE are supported. URI, PHOTO or an unset type reach
                // the default branch, throw, and end up as a failure broadcast.
                switch (holder.getShareType()) {
                    case ShareContentType.URI_MESSAGE:
                        // The message is percent-encoded so characters with URI meaning stay part
                        // of the text.
                        uri = Uri.parse("line://msg/text/" + Uri.encode(holder.getMessage()));
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), 0);
                        break;
                    case ShareContentType.URI_IMAGE:
                        if (holder.getImageUri() == null) {
                            throw new IllegalArgumentException();
                        }
                        // The image Uri's string form is appended straight after the fixed prefix,
                        // with no separator or encoding added.
                        String url = "line://msg/image" + holder.getImageUri();
                        uri = Uri.parse(url);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The failure is signalled on the channel the receiver listens on rather than by
                // calling the callback directly, so the receiver both reports it and unregisters.
                SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).sendBroadcast(LINE_SHARE_FAIL);
            }
        } catch (Exception e) {
            // reached when the holder cannot be built or the failure broadcast itself fails
            if (tdsGlobalShareCallback != null) {
                tdsGlobalShareCallback.shareFailed("");
            }
            TDSLogger.e(e.getMessage());
        }
    }

    @Override
    public void release() {
        SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).unRegisterReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
