// Stand-in for TapTap's reactor (RxJava 1 API, repackaged): hands each item to the current
// subscribers, through an RxJava 2 PublishSubject.
package com.taptap.reactor.subjects;

public final class PublishSubject<T> extends Subject<T, T> {

    private PublishSubject() {
        super(io.reactivex.subjects.PublishSubject.create());
    }

    public static <T> PublishSubject<T> create() {
        return new PublishSubject<>();
    }
}
