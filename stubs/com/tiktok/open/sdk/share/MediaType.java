// Stand-in for the TikTok open SDK share kit (com.tiktok.open.sdk.share), which no registry serves: what the media are.
package com.tiktok.open.sdk.share;

public enum MediaType {
    IMAGE,
    VIDEO
}
