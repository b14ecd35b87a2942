package com.fenvitor.player.library.managers;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Base of the app's event buses: what is posted reaches every current observer; nothing is replayed.
 */
public class EventBus<T> {

    private final Subject<T, T> subject = new SerializedSubject<>(PublishSubject.create());

    public void post(T event) {
        subject.onNext(event);
    }

    public Observable<T> observe() {
        return subject;
    }

    public <E extends T> Observable<E> observeEvents(Class<E> type) {
        return subject.ofType(type);
    }
}
