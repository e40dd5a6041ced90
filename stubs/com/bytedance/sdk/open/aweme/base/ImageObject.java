// Stand-in for the DouYin open SDK (com.bytedance.sdk.open), which no registry serves: image media of a share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;

    @Override
    public String kind() {
        return "image";
    }

    @Override
    public ArrayList<String> paths() {
        return mImagePaths;
    }
}
