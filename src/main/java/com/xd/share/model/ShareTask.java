/*
 * Fluent builder for one share request: each setter stores content in a ShareHolder builder and
 * sets its type code. share() then finds or adds the ShareFragment on the activity, gets a
 * platform task from ShareTaskFactory and hands both to the fragment.
 */
package com.xd.share.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.xd.share.callback.XDGShareCallback;

public class ShareTask {
    private final Activity mActivity;
    private final ShareHolder.Builder mBuilder;

    public ShareTask(Activity activity) {
        this.mActivity = activity;
        mBuilder = new ShareHolder.Builder();
    }

    public ShareTask setLinkUrlString(String linkUrlString) {
        // Every setter overwrites the type code, so the last setter called decides the type;
        // addBitmap then setImageUri shares as type 4 while the bitmaps stay in the builder.
        mBuilder.setLinkUrl(linkUrlString)
                .shareContentType(1);
        return this;
    }

    public ShareTask setLinkUrlStringWithMessage(String linkUrlString, String message) {
        mBuilder.setLinkUrl(linkUrlString).setMessage(message)
                .shareContentType(3);
        return this;
    }

    public ShareTask addBitmap(Bitmap bitmap) {
        mBuilder.addBitmap(bitmap).shareContentType(2);
        return this;
    }

    public ShareTask setImageUri(Uri imageUri) {
        mBuilder.setImageUri(imageUri).shareContentType(4);
        return this;
    }

    public ShareHolder holder() {
        // Builds a holder from the builder's current state each time it is called.
        return mBuilder.builder();
    }

    /**
     * share to different platform
     *
     * @param shareSDKType platform type passed to {@link ShareTaskFactory}
     * @param callback     {@link XDGShareCallback}
     */
    public void share(int shareSDKType, XDGShareCallback callback) {
        ShareFragment shareFragment = (ShareFragment) mActivity.getFragmentManager()
                .findFragmentByTag(ShareFragment.TAG);
        if (shareFragment == null) {
            shareFragment = ShareFragment.newInstance();
            // Committing now attaches the fragment synchronously, so it is in place before
            // startShare; the state-loss variant avoids an exception when the activity has already
            // saved its state.
            mActivity.getFragmentManager().beginTransaction().add(shareFragment, ShareFragment.TAG).commitNowAllowingStateLoss();
        }
        IShareTask shareTask = ShareTaskFactory.createShareTask(shareSDKType, shareFragment, callback);
        shareFragment.startShare(this, shareTask);
    }
}
