/*
 * Turns a share request into a Twitter TweetComposer intent and reports the outcome over the local
 * broadcast channel "twitter_share_broadcast". Optional url, text and image-uri string extras are
 * read from the launching intent and added to the builder only when present. The composer is
 * started for a result: RESULT_OK broadcasts 0 and any other result broadcasts 1. If building or
 * launching throws, the activity finishes and broadcasts 1 at once, so every launch ends with
 * exactly one broadcast.
 */
package com.tds.xdg.share.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tds.xdg.architecture.utils.SimpleLocalBroadcastManager;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.URI;

public class TwitterShareActivity extends Activity {

    public static final String URI_EXTRA_STR_PARAMS = "uri_extra_params";
    public static final String MESSAGE_EXTRA_STR_PARAMS = "message_extra_params";
    public static final String IMAGE_URI_EXTRA_STR_PARAMS = "image_uri_extra_params";

    public static final int SHARE_REQUEST_CODE = 1;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 得到传递过来的URL，text文字，image links，利用TweetComposer生成跳转到Twitter分享
        try {
            Intent intent = getIntent();
            // A missing extra becomes "", and TextUtils.isEmpty below treats that the same as an
            // empty value, so the field is skipped.
            String uri=intent.hasExtra(URI_EXTRA_STR_PARAMS)?intent.getStringExtra(URI_EXTRA_STR_PARAMS):"";
            String message=intent.hasExtra(MESSAGE_EXTRA_STR_PARAMS)?intent.getStringExtra(MESSAGE_EXTRA_STR_PARAMS):"";
            Uri imageUri = null;
            if (intent.hasExtra(IMAGE_URI_EXTRA_STR_PARAMS)){
                imageUri = Uri.parse(intent.getStringExtra(IMAGE_URI_EXTRA_STR_PARAMS));
            }
            TweetComposer.Builder builder = new TweetComposer.Builder(this);
            // URI.create throws on malformed text and toURL throws for a relative URI. Either
            // exception jumps to the catch, so one bad url cancels the whole share with code 1.
            if (!TextUtils.isEmpty(uri)){
                // 这里构建文本的Text可能非URL
                builder.url(URI.create(uri).toURL());
            }
            if (imageUri != null){
                builder.image(imageUri);
            }
            if (!TextUtils.isEmpty(message)){
                builder.text(message);
            }
            Intent shareIntent = builder.createIntent();
            startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            finish();
            SimpleLocalBroadcastManager.getBroadCastManager("twitter_share_broadcast")
                    .sendBroadcast(1);
        }

    }


    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from the composer is not RESULT_OK, so it is reported as 1, the same as a
        // failure.
        if (resultCode == Activity.RESULT_OK) {
            SimpleLocalBroadcastManager.getBroadCastManager("twitter_share_broadcast")
                    .sendBroadcast(0);
        } else {
            SimpleLocalBroadcastManager.getBroadCastManager("twitter_share_broadcast")
                    .sendBroadcast(1);
        }
        finish();
    }
}
