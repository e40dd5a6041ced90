// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk), which no registry serves: one video of a note.
package com.xingin.xhssharesdk.model.sharedata;

public class XhsVideoResourceBean {
    public final String url;

    private XhsVideoResourceBean(String url) {
        this.url = url;
    }

    /** A local path, file or content uri, or a web url. */
    public static XhsVideoResourceBean fromUrl(String url) {
        return new XhsVideoResourceBean(url);
    }
}
