/*
 * Self-typed base for share params. Each setter returns B, so a chain that mixes base and subclass
 * setters keeps the concrete builder type. Each subclass's build() passes the builder to the
 * protected constructor. A subclass that adds fields must write them after the two strings here
 * and read them after super(source) in the same order.
 */
package com.xd.sharing.mix.base;

import android.os.Parcel;

/**
 * Fields every platform's share param has: an image (url or local path), a text and raw image
 * data. The image data is kept in memory only and never parcelled; ShareManager writes it to a
 * cache file before the share starts.
 *
 * @param <P> the param class
 * @param <B> its builder
 */
public abstract class AbsShareParam<P extends AbsShareParam<P, B>, B extends AbsShareParam.Builder<P, B>>
        implements ISharePlatformParam {

    private final String imageUrl;
    private final String contentText;
    private final byte[] imageData;

    protected AbsShareParam(Builder<P, B> builder) {
        this.imageUrl = builder.imageUrl;
        this.contentText = builder.contentText;
        this.imageData = builder.imageData;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected AbsShareParam(Parcel source) {
        this.imageUrl = source.readString();
        this.contentText = source.readString();
        // Anything read back from a parcel has null image data, so ShareActivity's copy never sees
        // the raw bytes that ShareManager read before sending.
        this.imageData = null;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContentText() {
        return contentText;
    }

    public byte[] getImageData() {
        return imageData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor: a string added or moved here has to be
        // read at the same place there.
        dest.writeString(imageUrl);
        dest.writeString(contentText);
    }

    public abstract static class Builder<P extends AbsShareParam<P, B>, B extends Builder<P, B>> {
        private String imageUrl;
        private String contentText;
        private byte[] imageData;

        /**
         * 图片地址：本地路径或 content uri
         */
        public B setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return self();
        }

        /**
         * 分享文本
         */
        public B setContentText(String contentText) {
            this.contentText = contentText;
            return self();
        }

        /**
         * 图片数据，imageUrl 为空时使用
         */
        public B setImageData(byte[] imageData) {
            this.imageData = imageData;
            return self();
        }

        /**
         * A null model leaves the builder unchanged; otherwise the base fields are copied from it.
         */
        public B readFrom(P model) {
            // Copies the base fields including imageData. A model built in this process keeps its
            // raw image, while one that came from a parcel passes on null.
            if (model == null) {
                return self();
            }
            return setImageUrl(model.getImageUrl())
                    .setContentText(model.getContentText())
                    .setImageData(model.getImageData());
        }

        public abstract P build();

        @SuppressWarnings("unchecked")
        private B self() {
            // The unchecked cast holds as long as each concrete builder declares itself as B.
            return (B) this;
        }
    }
}
