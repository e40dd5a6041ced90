// Stand-in for TapTap's reactor (RxJava 1 API, repackaged): a handle that cancels a subscription.
package com.taptap.reactor;

public interface Subscription {

    void unsubscribe();

    boolean isUnsubscribed();
}
