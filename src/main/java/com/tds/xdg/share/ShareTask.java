/*
 * Fluent request that collects share content into one ShareHolder.Builder, then hands itself to a
 * headless ShareFragment on the given activity together with a channel task from ShareTaskFactory.
 * Each add or set call also overwrites the content type, so the last call wins. For example,
 * addBitmap(b) followed by addUri(u) yields type URI, and the Facebook task then ignores the kept
 * bitmap.
 */
package com.tds.xdg.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

public class ShareTask {

    private ShareHolder.Builder mBuilder;

    private Activity mActivity;

    public ShareTask(Activity activity){
        mActivity = activity;
        mBuilder = new ShareHolder.Builder();
    }

    public ShareTask addUri(String uri){
        mBuilder.setLinkUri(uri).shareContentType(ShareContentType.URI);
        return this;
    }

    public ShareTask addDescription(String uri, String message) {
        mBuilder.setLinkUri(uri)
                .setMessage(message)
                .shareContentType(ShareContentType.URI_MESSAGE);
        return this;
    }

    public ShareTask addBitmap(Bitmap bitmap){
        mBuilder.addBitmap(bitmap).shareContentType(ShareContentType.PHOTO);
        return this;
    }

    /**
     * 设置需要分享图片的Uri
     *
     * @param imageUri 内部存储或者外部存储的图片都可以
     * @return 本实例
     */
    public ShareTask setImageUri(Uri imageUri) {
        mBuilder.setImageUri(imageUri).shareContentType(ShareContentType.URI_IMAGE);
        return this;
    }

    public ShareHolder holder(){
        return mBuilder.builder();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void share(@ShareFlavors.Type int share,TDSGlobalShareCallback tdsGlobalShareCallback){
        // An existing fragment is found by its tag and reused, so repeated shares on one activity
        // go through the same fragment.
        ShareFragment fragment = (ShareFragment) mActivity.getFragmentManager().findFragmentByTag(ShareFragment.TAG);
        if(fragment == null){
            fragment = ShareFragment.newInstance();
            // From API N the fragment is added synchronously. Below that the commit is only
            // scheduled, and the share itself is posted to the Handler afterwards.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                mActivity.getFragmentManager()
                        .beginTransaction()
                        .add(fragment,ShareFragment.TAG)
                        .commitNowAllowingStateLoss();
            } else {
                mActivity.getFragmentManager()
                        .beginTransaction()
                        .add(fragment,ShareFragment.TAG)
                        .commitAllowingStateLoss();
            }
        }

        fragment.startShare(this,ShareTaskFactory.createShareTask(share,fragment,tdsGlobalShareCallback));
    }

}
