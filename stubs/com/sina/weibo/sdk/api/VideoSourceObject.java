// Stand-in for the Weibo open SDK (com.sina.weibo.sdk). The served one (io.github.sinaweibosdk:core)
// loads an Android native library when the app registers, which cannot run on this JVM host:
// the local video of a post.
package com.sina.weibo.sdk.api;

import android.net.Uri;

public class VideoSourceObject {
    public Uri videoPath;
}
