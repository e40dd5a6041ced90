// Stand-in for TapTap's repackaged Okio BufferedSource; hands on to okio.BufferedSource.
package com.taptap.skynet.okio;

import java.io.IOException;

/**
 * A class here; in Okio, an interface.
 */
public final class BufferedSource {

    private final okio.BufferedSource source;

    BufferedSource(okio.BufferedSource source) {
        this.source = source;
    }

    public String readUtf8() throws IOException {
        return source.readUtf8();
    }

    public void close() throws IOException {
        source.close();
    }
}
