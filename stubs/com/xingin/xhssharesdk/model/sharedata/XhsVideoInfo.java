// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk), which no registry serves: the video of a note.
package com.xingin.xhssharesdk.model.sharedata;

public class XhsVideoInfo {
    public final XhsVideoResourceBean video;

    public XhsVideoInfo(XhsVideoResourceBean video) {
        this.video = video;
    }
}
