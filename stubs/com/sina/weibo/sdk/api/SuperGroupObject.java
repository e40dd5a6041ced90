// Stand-in for the Weibo open SDK (com.sina.weibo.sdk). The served one (io.github.sinaweibosdk:core)
// loads an Android native library when the app registers, which cannot run on this JVM host:
// the super topic a post goes to.
package com.sina.weibo.sdk.api;

import java.io.Serializable;

public class SuperGroupObject implements Serializable {
    public String sgName;
    public String secName;
    public String sgExtParam;
}
