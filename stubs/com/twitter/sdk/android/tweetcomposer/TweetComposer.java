// Stand-in for Twitter Kit's TweetComposer (com.twitter.sdk.android:tweet-composer): builds the
// share intent, to the Twitter app when it is installed, else the web intent for a tweet.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
    static final String TWITTER_PACKAGE = "com.twitter.android";
    static final String WEB_INTENT = "https://twitter.com/intent/tweet?text=%s&url=%s";

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        /**
         * This stub accepts null and overwrites an earlier value, whereas Twitter Kit's builder
         * throws for null text and for text set twice.
         */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            StringBuilder body = new StringBuilder(text == null ? "" : text);
            if (url != null) {
                body.append(body.length() > 0 ? " " : "").append(url);
            }
            // This checks only that the package exists, whereas Twitter Kit picks a Twitter
            // activity that resolves the send intent.
            if (isInstalled()) {
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(TWITTER_PACKAGE)
                        .putExtra(Intent.EXTRA_TEXT, body.toString());
                if (imageUri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri).setType("image/jpeg");
                } else {
                    intent.setType("text/plain");
                }
                return intent;
            }
            String webUrl = String.format(WEB_INTENT, Uri.encode(text == null ? "" : text),
                    Uri.encode(url == null ? "" : url.toString()));
            return new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        }

        private boolean isInstalled() {
            try {
                context.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
