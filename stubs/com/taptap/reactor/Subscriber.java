// Stand-in for TapTap's reactor (RxJava 1 API, repackaged): an Observer that can be unsubscribed and
// that takes a Producer; a wrapping subscriber shares the wrapped one's subscription and producer.
package com.taptap.reactor;

import java.util.ArrayList;
import java.util.List;

public abstract class Subscriber<T> implements Observer<T>, Subscription {

    private final Subscriber<?> shared;
    private final List<Subscription> subscriptions = new ArrayList<>();
    private volatile boolean unsubscribed;

    protected Subscriber() {
        this.shared = null;
    }

    protected Subscriber(Subscriber<?> subscriber) {
        this.shared = subscriber;
    }

    public void onStart() {
    }

    public final void add(Subscription s) {
        if (shared != null) {
            shared.add(s);
            return;
        }
        boolean now;
        synchronized (this) {
            now = unsubscribed;
            if (!now) {
                subscriptions.add(s);
            }
        }
        if (now) {
            s.unsubscribe();
        }
    }

    /** Nothing here holds items back, so a producer is asked for all it has at once. */
    public void setProducer(Producer p) {
        if (shared != null) {
            shared.setProducer(p);
        } else {
            // Always asks for Long.MAX_VALUE, while RxJava 1's Subscriber passes on any amount
            // already requested through its request method and asks for everything only when
            // nothing was requested.
            p.request(Long.MAX_VALUE);
        }
    }

    @Override
    public final void unsubscribe() {
        if (shared != null) {
            shared.unsubscribe();
            return;
        }
        List<Subscription> list;
        synchronized (this) {
            if (unsubscribed) {
                return;
            }
            unsubscribed = true;
            list = new ArrayList<>(subscriptions);
            subscriptions.clear();
        }
        for (Subscription s : list) {
            s.unsubscribe();
        }
    }

    @Override
    public final boolean isUnsubscribed() {
        return shared != null ? shared.isUnsubscribed() : unsubscribed;
    }
}
