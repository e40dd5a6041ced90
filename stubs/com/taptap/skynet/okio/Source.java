// Stand-in for TapTap's repackaged Okio Source; hands on to okio.Source.
package com.taptap.skynet.okio;

/**
 * A class here; in Okio, an interface.
 */
public final class Source {

    final okio.Source source;

    Source(okio.Source source) {
        this.source = source;
    }
}
