package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.Emitter;
import rx.Observable;

/**
 * Stand-in for Realm's io.realm.RealmResults: the live, read-only list of a query's matches. It
 * runs its query again whenever the store has changed since the last read, so it always shows the
 * stored objects (an iterator walks the matches as they were when it was made). asObservable
 * (RxJava 1) emits these results at once and again after every commit to the store.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final Field sortField;
    private final Sort sortOrder;
    private final RealmStore store;
    private List<E> matches;
    private long version;

    RealmResults(RealmQuery<E> query, Field sortField, Sort sortOrder) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.store = query.getRealm().store;
    }

    private synchronized List<E> matches() {
        long now = store.getVersion();
        if (matches == null || version != now) {
            matches = query.run(sortField, sortOrder);
            version = now;
        }
        return matches;
    }

    @Override
    public E get(int location) {
        return matches().get(location);
    }

    @Override
    public int size() {
        return matches().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(matches())).iterator();
    }

    public E first() {
        List<E> list = matches();
        if (list.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return list.get(0);
    }

    /**
     * Removes the first match from the store (inside a transaction); false when there is none.
     */
    public boolean deleteFirstFromRealm() {
        store.checkInTransaction();
        List<E> list = matches();
        return !list.isEmpty() && store.remove(list.get(0));
    }

    public Observable<RealmResults<E>> asObservable() {
        return Observable.create(emitter -> {
            // Runs on the committing thread; Realm delivers each change on the thread the results
            // belong to.
            Runnable listener = () -> emitter.onNext(this);
            store.addListener(listener);
            emitter.setCancellation(() -> store.removeListener(listener));
            emitter.onNext(this);
        }, Emitter.BackpressureMode.LATEST);
    }
}
