// Stand-in for the Facebook SDK's SharePhoto (com.facebook:facebook-share).
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Holds only a bitmap or image address; the Facebook SDK's photo also carries a caption and a
 * user-generated flag.
 */
public final class SharePhoto extends ShareMedia {
    private final Bitmap bitmap;
    private final Uri imageUrl;

    private SharePhoto(Builder builder) {
        bitmap = builder.bitmap;
        imageUrl = builder.imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    @Override
    public boolean isEmpty() {
        return bitmap == null && imageUrl == null;
    }

    public static final class Builder {
        private Bitmap bitmap;
        private Uri imageUrl;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
