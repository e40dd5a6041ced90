// Stand-in for the Facebook SDK's ShareMedia (com.facebook:facebook-share): a photo or video.
package com.facebook.share.model;

public abstract class ShareMedia {
    public abstract boolean isEmpty();
}
