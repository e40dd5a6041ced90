// Stand-in for the DouYin open SDK (com.bytedance.sdk.open), which no registry serves: the media of a share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public interface IMediaObject {
    /** "image", "video" or "mix". */
    String kind();

    ArrayList<String> paths();
}
