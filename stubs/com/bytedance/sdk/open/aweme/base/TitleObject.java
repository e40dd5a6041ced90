// Stand-in for the DouYin open SDK (com.bytedance.sdk.open), which no registry serves: the title of a share.
package com.bytedance.sdk.open.aweme.base;

public class TitleObject {
    public String title;
}
