// Stand-in for TapTap's reactor (RxJava 1 API, repackaged): both an Observable and an Observer, over
// an RxJava 2 subject.
package com.taptap.reactor.subjects;

import com.taptap.reactor.Observable;
import com.taptap.reactor.Observer;

public abstract class Subject<T, R> extends Observable<R> implements Observer<T> {

    final io.reactivex.subjects.Subject<Object> subject;

    protected Subject(io.reactivex.subjects.Subject<Object> subject) {
        super(subject);
        this.subject = subject;
    }

    @Override
    public void onNext(T t) {
        subject.onNext(box(t));
    }

    @Override
    public void onError(Throwable e) {
        subject.onError(e);
    }

    @Override
    public void onCompleted() {
        subject.onComplete();
    }
}
