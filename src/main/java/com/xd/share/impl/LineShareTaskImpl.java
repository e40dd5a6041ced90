package com.xd.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.FileUtils;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;
import com.xd.intl.common.utils.XDLogger;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.IShareTask;
import com.xd.share.model.ShareFragment;
import com.xd.share.model.ShareHolder;
import com.xd.share.model.ShareTask;

import java.util.Map;

public class LineShareTaskImpl implements IShareTask {
    private ShareFragment shareFragment;
    private XDGShareCallback xdgShareCallback;
    /**
     * Name of the local broadcast channel whose receiver reports the LINE result.
     */
    public static final String LINE_SHARE_BROADCAST = "line_share_broadcast";
    /**
     * Request codes a broadcast must carry; only LINE_SHARE_SUCCESS (0) counts as success.
     */
    public static final int LINE_SHARE_FAIL = 1;
    public static final int LINE_SHARE_SUCCESS = 0;

    public LineShareTaskImpl(ShareFragment shareFragment, XDGShareCallback xdgShareCallback) {
        this.shareFragment = shareFragment;
        this.xdgShareCallback = xdgShareCallback;
    }

    @Override
    public void share(ShareTask shareTask) {
        Activity activity = shareFragment.getActivity();
        // With a dead activity the share ends here silently: no receiver is registered and no
        // callback fires.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        SimpleLocalBroadcastManager.BroadcastReceiver mReceiver = new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int requestCode, Map<String, Object> resultMap) {
                if (xdgShareCallback != null) {
                    if (requestCode == LINE_SHARE_SUCCESS) {
                        xdgShareCallback.shareSuccess();
                    } else {
                        // Failure is reported with an empty message since the broadcast carries
                        // only a code.
                        xdgShareCallback.shareFailed("");
                    }
                }
                // Unregistering here keeps one receiver per share, so a later broadcast does not
                // fire this callback again.
                SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).unRegisterReceiver();
            }
        };
        SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).registerReceiver(mReceiver);
        try {
            ShareHolder shareHolder = shareTask.holder();
            // This inner catch handles errors while building or starting the intent; the outer
            // catch only sees exceptions from holder() or from this catch block.
            try {
                // share types 3 (link with message) and 1 (link) go out as text
                if (3 == shareHolder.getShareType()
                        || 1 == shareHolder.getShareType()) {
                    StringBuilder msgContent = new StringBuilder();

                    String msg = shareHolder.getMessage();
                    if (!TextUtils.isEmpty(msg)) {
                        msgContent.append(msg);
                    }

                    String urlString = shareHolder.getLinkUrlString();
                    if (!TextUtils.isEmpty(urlString)) {
                        if (msgContent.length() > 0) {
                            msgContent.append(' ');
                        }
                        msgContent.append(urlString);
                    }

                    // The text is percent-encoded so characters with URI meaning stay part of it.
                    String url = "line://msg/text/" + Uri.encode(msgContent.toString());
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    // Success is reported once the intent is started; a missing LINE app surfaces
                    // as an exception caught below.
                    activity.startActivityForResult(intent, 0);
                    if (xdgShareCallback != null) {
                        xdgShareCallback.shareSuccess();
                    }
                } else if (4 == shareHolder.getShareType()) {
                    Uri uri = shareHolder.getImageUri();
                    if (uri == null) {
                        throw new IllegalArgumentException("share image uri is null.");
                    }
                    String uriMsg = createLINEShareImage(activity, uri);
                    String url = "line://msg/image" + uriMsg;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                    if (xdgShareCallback != null) {
                        xdgShareCallback.shareSuccess();
                    }
                } else {
                    throw new IllegalArgumentException("Unsupported share type: " + shareHolder.getShareType());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (xdgShareCallback != null) {
                    xdgShareCallback.shareFailed("LINE share failed: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            XDLogger.e(e.getMessage());
            if (xdgShareCallback != null) {
                xdgShareCallback.shareFailed(e.getMessage());
            }
        }
    }

    @Override
    public void release() {
        // Clears the receiver if the fragment is destroyed before any result broadcast arrives.
        SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).unRegisterReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Prefers the path FileUtils matches for the URI and falls back to the URI's own path.
     */
    private String createLINEShareImage(Activity mActivity, Uri shareUri) {
        if (shareUri == null) {
            XDLogger.w("your share uri is null.");
            return null;
        }

        String availablePath = FileUtils.getMatchedPath(mActivity, shareUri);
        if (availablePath != null) {
            return availablePath;
        }

        return shareUri.getPath();
    }
}
