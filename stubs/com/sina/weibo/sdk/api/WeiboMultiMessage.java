// Stand-in for the Weibo open SDK (com.sina.weibo.sdk). The served one (io.github.sinaweibosdk:core)
// loads an Android native library when the app registers, which cannot run on this JVM host:
// a post: text, image, video and super topic.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public VideoSourceObject videoSourceObject;
    public SuperGroupObject superGroupObject;
}
