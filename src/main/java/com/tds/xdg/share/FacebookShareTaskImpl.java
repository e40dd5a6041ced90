/*
 * Shares a link, a link with a quote, or a set of bitmaps through the Facebook share dialog, and
 * turns the dialog's success, cancel and error outcomes into TDSGlobalShareCallback calls. The
 * constructor posts dialog creation to the current thread's Handler. ShareTask.share builds this
 * object before ShareFragment.startShare posts the share call, so both runnables queue on the same
 * looper in that order and the dialog exists when share runs. Activity results must be passed in
 * through onActivityResult before the callback can fire.
 */
package com.tds.xdg.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMedia;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class FacebookShareTaskImpl implements IShareTask {

    private CallbackManager mCallbackManager;
    private ShareDialog mShareDialog;

    public FacebookShareTaskImpl(final ShareFragment shareFragment, final TDSGlobalShareCallback tdsGlobalShareCallback) {
        // Created right away rather than in the posted runnable, so onActivityResult has a manager
        // to forward to even before dialog setup has run.
        mCallbackManager = CallbackManager.Factory.create();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mShareDialog = new ShareDialog(shareFragment);
                mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        tdsGlobalShareCallback.shareSuccess();
                    }

                    @Override
                    public void onCancel() {
                        tdsGlobalShareCallback.shareCancel();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        e.printStackTrace();
                        tdsGlobalShareCallback.shareFailed(e.getMessage());
                    }
                });
            }
        });
    }

    @Override
    public void share(ShareTask task) {
        ShareHolder holder = task.holder();
        int type = holder.getShareType();
        // Only URI, PHOTO and URI_MESSAGE are handled. URI_IMAGE, or an unset type of 0, matches
        // no case, so no dialog is shown and no callback is invoked.
        switch (type){
            case ShareContentType.URI:
                show(new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(holder.getUri()))
                            .build()
                );
                break;
            case ShareContentType.PHOTO:
                List<ShareMedia> mList=new ArrayList<>();
                for(Bitmap bitmap : holder.getBitmap()){
                    // ShareTask.addBitmap accepts null and stores it in the list, so null entries
                    // are skipped here. If every bitmap was null, the media list is empty.
                    if(bitmap == null){
                        continue;
                    }
                    mList.add(new SharePhoto.Builder()
                            .setBitmap(bitmap)
                            .build());
                }
                show(new ShareMediaContent.Builder()
                        .addMedia(mList)
                        .build()
                );
                break;
            case ShareContentType.URI_MESSAGE:
                show(new ShareLinkContent.Builder()
                        .setQuote(holder.getMessage())
                        .setContentUrl(Uri.parse(holder.getUri())).build()
                );
                break;
        }
    }

    private void show(ShareContent content){
        mShareDialog.show(
                content,
                ShareDialog.Mode.AUTOMATIC
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The CallbackManager routes the dialog's result to the callback registered in the
        // constructor.
        mCallbackManager.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void release(){
        // Called from ShareFragment.onDestroy; after this the task holds no dialog or manager.
        mCallbackManager = null;
        mShareDialog = null;
    }
}
