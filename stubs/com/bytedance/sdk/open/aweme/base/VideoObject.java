// Stand-in for the DouYin open SDK (com.bytedance.sdk.open), which no registry serves: video media of a share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;

    @Override
    public String kind() {
        return "video";
    }

    @Override
    public ArrayList<String> paths() {
        return mVideoPaths;
    }
}
