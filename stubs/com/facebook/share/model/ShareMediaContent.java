// Stand-in for the Facebook SDK's ShareMediaContent (com.facebook:facebook-share).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShareMediaContent extends ShareContent<ShareMediaContent, ShareMediaContent.Builder> {
    private final List<ShareMedia> media;

    private ShareMediaContent(Builder builder) {
        media = Collections.unmodifiableList(new ArrayList<>(builder.media));
    }

    public List<ShareMedia> getMedia() {
        return media;
    }

    @Override
    public boolean isEmpty() {
        for (ShareMedia medium : media) {
            if (medium == null || medium.isEmpty()) {
                return true;
            }
        }
        return media.isEmpty();
    }

    public static final class Builder {
        private final List<ShareMedia> media = new ArrayList<>();

        /**
         * Unlike the Facebook SDK, which skips null and stores a copy, this stub adds the medium
         * as given.
         */
        public Builder addMedium(ShareMedia medium) {
            media.add(medium);
            return this;
        }

        public Builder addMedia(List<ShareMedia> media) {
            if (media != null) {
                this.media.addAll(media);
            }
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(this);
        }
    }
}
