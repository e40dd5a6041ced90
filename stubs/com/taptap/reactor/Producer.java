// Stand-in for TapTap's reactor (RxJava 1 API, repackaged): the downstream asks a producer for items.
package com.taptap.reactor;

public interface Producer {

    void request(long n);
}
