// Stand-in for the Facebook SDK's ShareContent (com.facebook:facebook-share): what a share
// dialog posts; isEmpty tells content that has nothing to post.
package com.facebook.share.model;

public abstract class ShareContent<P extends ShareContent<P, E>, E> {
    public abstract boolean isEmpty();
}
