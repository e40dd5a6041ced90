// Stand-in for the Facebook SDK's ShareVideoContent (com.facebook:facebook-share).
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent<ShareVideoContent, ShareVideoContent.Builder> {
    private final ShareVideo video;

    private ShareVideoContent(Builder builder) {
        video = builder.video;
    }

    public ShareVideo getVideo() {
        return video;
    }

    @Override
    public boolean isEmpty() {
        return video == null || video.isEmpty();
    }

    /**
     * Keeps just the video; the SDK builder also sets title and description.
     */
    public static final class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
