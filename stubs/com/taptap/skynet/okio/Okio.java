// Stand-in for TapTap's repackaged Okio; hands on to okio.Okio.
package com.taptap.skynet.okio;

import java.io.InputStream;

public final class Okio {

    private Okio() {
    }

    public static Source source(InputStream in) {
        return new Source(okio.Okio.source(in));
    }

    public static BufferedSource buffer(Source source) {
        return new BufferedSource(okio.Okio.buffer(source.source));
    }
}
