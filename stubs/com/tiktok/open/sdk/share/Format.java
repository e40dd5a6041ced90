// Stand-in for the TikTok open SDK share kit (com.tiktok.open.sdk.share), which no registry serves: how TikTok shows the media.
package com.tiktok.open.sdk.share;

public enum Format {
    DEFAULT
}
