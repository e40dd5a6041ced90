/*
 * Shares a link, a link with a quote, bitmaps or an image URI to Facebook through a ShareDialog
 * and reports the outcome to an XDGShareCallback. The constructor posts creation of the dialog to
 * the main-thread queue and wires it to a CallbackManager. share() turns the ShareHolder into link
 * or photo content and hands it to show(). The Facebook result only arrives once onActivityResult
 * feeds the CallbackManager, which then calls onSuccess, onCancel or onError. release() drops the
 * manager and dialog, after which show() and onActivityResult do nothing.
 */
package com.xd.share.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.xd.intl.common.utils.FileUtils;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.XDLogger;
import com.xd.share.callback.XDGShareCallback;
import com.xd.share.model.IShareTask;
import com.xd.share.model.ShareFragment;
import com.xd.share.model.ShareHolder;
import com.xd.share.model.ShareTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook share content with android app
 */

public class FacebookShareTaskImpl implements IShareTask {
    /**
     * Created eagerly so it exists before the dialog registers its callback on it; set to null by
     * release().
     */
    private CallbackManager mCallbackManager = CallbackManager.Factory.create();
    /**
     * Stays null until the posted constructor runnable has run, and again after release(); show()
     * skips display while it is null.
     */
    private ShareDialog mShareDialog;
    /**
     * May be null; every callback call below is guarded, so a null callback only silences the
     * result.
     */
    private XDGShareCallback shareCallback;

    public FacebookShareTaskImpl(ShareFragment shareFragment, XDGShareCallback xdgShareCallback) {
        this.shareCallback = xdgShareCallback;
        // Building the dialog is deferred to the handler of the constructing thread. Messages on
        // one queue run in post order, so if this object is built before ShareFragment.startShare
        // posts share() on the same thread, the dialog already exists when share() runs.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mShareDialog = new ShareDialog(shareFragment);
                // The listener only fires when CallbackManager.onActivityResult receives the
                // dialog's result, so onActivityResult must be forwarded here.
                mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if (shareCallback != null) {
                            shareCallback.shareSuccess();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (shareCallback != null) {
                            shareCallback.shareCancel();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // The full message goes to the log, while the callback gets only the
                        // exception's own message without the prefix.
                        String error = "facebook share error: " + exception.getMessage();
                        XDLogger.e(error);
                        if (shareCallback != null) {
                            shareCallback.shareFailed(exception.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void share(ShareTask shareTask) {
        ShareHolder shareHolder = shareTask.holder();
        // The type codes match those set by ShareTask: 1 link, 2 bitmaps, 3 link with message, 4
        // image URI.
        switch (shareHolder.getShareType()) {
            case 1: // link
                show(new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareHolder.getLinkUrlString()))
                        .build());
                break;
            case 3: // link with message
                // Same as type 1 plus the message as the post quote.
                show(new ShareLinkContent.Builder()
                        .setQuote(shareHolder.getMessage())
                        .setContentUrl(Uri.parse(shareHolder.getLinkUrlString()))
                        .build());
                break;
            case 2: // bitmaps
                List<SharePhoto> photos = new ArrayList<>();
                // Null entries are skipped; if all are null the content is still built and shown
                // with no photos.
                for (Bitmap bitmap : shareHolder.getBitmap()) {
                    if (bitmap != null) {
                        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                        photos.add(photo);
                    }
                }
                SharePhotoContent content4Bitmap = new SharePhotoContent.Builder()
                        .addPhotos(photos)
                        .build();
                show(content4Bitmap);
                break;
            case 4: // image uri
                Uri imageUri = shareHolder.getImageUri();
                // Fails early through the callback and returns without opening a dialog.
                if (imageUri == null) {
                    String errStr = "facebook share error, imageUri is null.";
                    if (shareCallback != null) {
                        shareCallback.shareFailed(errStr);
                    }
                    return;
                }
                SharePhotoContent content4Image = null;
                // Content and file URIs are handed to Facebook as they are; anything else is
                // treated as a bare file path.
                if (FileUtils.isContentScheme(imageUri) || FileUtils.isFileScheme(imageUri)) {
                    SharePhoto photo = new SharePhoto.Builder()
                            .setImageUrl(imageUri)
                            .build();
                    content4Image = new SharePhotoContent.Builder().addPhoto(photo).build();
                } else {
                    try {
                        // For a scheme-less URI such as "/sdcard/pic.png", getPath() gives that
                        // path, which is first looked up as a media content URI and, if none is
                        // found, decoded into a bitmap.
                        String filePath = imageUri.getPath();
                        Uri contentUri = FileUtils.getImageContentUriByFilePath(LifeUtil.getApp(), filePath);
                        if (contentUri != null) {
                            SharePhoto photo = new SharePhoto.Builder()
                                    .setImageUrl(contentUri)
                                    .build();
                            content4Image = new SharePhotoContent.Builder().addPhoto(photo).build();
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            if (bitmap != null) {
                                SharePhoto photo = new SharePhoto.Builder()
                                        .setBitmap(bitmap)
                                        .build();
                                content4Image = new SharePhotoContent.Builder().addPhoto(photo).build();
                            } else if (shareCallback != null) {
                                shareCallback.shareFailed("facebook share error, image cannot be decoded.");
                            }
                        }
                    } catch (Throwable throwable) {
                        // Any throwable from the lookup or decode, including out-of-memory errors,
                        // is caught and reported as a failure instead of crashing.
                        String msg = "facebook share error: " + throwable.getMessage();
                        XDLogger.e(msg);
                        if (shareCallback != null) {
                            shareCallback.shareFailed(msg);
                        }
                    }
                }
                // Stays null when the lookup gives null and the decode fails, or when the catch
                // ran. In both cases the failure callback has already fired.
                if (content4Image != null) {
                    show(content4Image);
                }
                break;
            // Any other type code reaches the callback as a failure carrying the code.
            default:
                if (shareCallback != null) {
                    shareCallback.shareFailed("unsupported share type:" + shareHolder.getShareType());
                }
                break;
        }
    }

    /**
     * AUTOMATIC mode leaves the choice between the native app, web and feed dialogs to the SDK.
     */
    private void show(ShareContent shareContent) {
        if (mShareDialog != null) {
            mShareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Guards against calls arriving after release().
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void release() {
        // Nulling the manager stops result forwarding, and nulling the dialog makes later show()
        // calls no-ops.
        mCallbackManager = null;
        mShareDialog = null;
    }
}
