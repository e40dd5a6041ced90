// Stand-in for TapTap's repackaged OkHttp 3 MediaType; hands on to okhttp3.MediaType.
package com.taptap.skynet.okhttp3;

public final class MediaType {

    final okhttp3.MediaType type;

    private MediaType(okhttp3.MediaType type) {
        this.type = type;
    }

    public static MediaType parse(String type) {
        okhttp3.MediaType parsed = okhttp3.MediaType.parse(type);
        return parsed == null ? null : new MediaType(parsed);
    }
}
