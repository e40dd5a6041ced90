// Stand-in for TapTap's reactor (RxJava 1 API, repackaged): a subject whose onNext may be called from
// several threads, through RxJava 2's serialized subject.
package com.taptap.reactor.subjects;

public class SerializedSubject<T, R> extends Subject<T, R> {

    public SerializedSubject(Subject<T, R> actual) {
        super(actual.subject.toSerialized());
    }
}
