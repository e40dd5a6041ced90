// Stand-in for the Facebook SDK's ShareDialog (com.facebook:facebook-share). No Facebook app
// or web dialog runs here: a shown share is kept as posted and the registered callback is
// answered on the main thread, as the real result would arrive after the dialog: a post id
// for content that has something to post, an error for empty content or an SDK without app id.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {
    public enum Mode {
        AUTOMATIC, NATIVE, WEB, FEED
    }

    private static final List<ShareContent> POSTED = Collections.synchronizedList(new ArrayList<ShareContent>());

    private final Activity activity;
    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public ShareDialog(Fragment fragment) {
        this(fragment.getActivity());
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(CallbackManager.REQUEST_SHARE, callback);
    }

    /**
     * mode is ignored here and no dialog opens: the share is recorded and answered at once with a
     * made-up post id, where the SDK shows its dialog and reports through onActivityResult.
     */
    public void show(ShareContent content, Mode mode) {
        final Object result;
        String appId = FacebookSdk.getApplicationId();
        if (!FacebookSdk.isInitialized() || appId == null || appId.isEmpty()) {
            result = new FacebookException("The SDK has not been initialized with an application id");
        } else if (content == null || content.isEmpty()) {
            result = new FacebookException("Unable to show the provided content: it has nothing to share");
        } else {
            POSTED.add(content);
            result = new Sharer.Result(appId + "_" + POSTED.size());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callbackManager != null) {
                    callbackManager.deliver(CallbackManager.REQUEST_SHARE, result);
                }
            }
        });
    }

    /** The contents posted so far, oldest first. */
    public static List<ShareContent> getPostedContents() {
        synchronized (POSTED) {
            return new ArrayList<>(POSTED);
        }
    }
}
