// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk), which no registry serves: one image of a note.
package com.xingin.xhssharesdk.model.sharedata;

public class XhsImageResourceBean {
    public final String url;

    private XhsImageResourceBean(String url) {
        this.url = url;
    }

    /** A local path, file or content uri, or a web url. */
    public static XhsImageResourceBean fromUrl(String url) {
        return new XhsImageResourceBean(url);
    }
}
