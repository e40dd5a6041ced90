// Stand-in for the DouYin open SDK (com.bytedance.sdk.open), which no registry serves: mix media of a share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class MixObject implements IMediaObject {
    public ArrayList<String> mMediaPaths;

    @Override
    public String kind() {
        return "mix";
    }

    @Override
    public ArrayList<String> paths() {
        return mMediaPaths;
    }
}
