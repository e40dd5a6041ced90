// Stand-in for the DouYin open SDK (com.bytedance.sdk.open), which no registry serves: a share's texts.
package com.bytedance.sdk.open.aweme.base;

public class ShareParam {
    public TitleObject titleObject;
}
