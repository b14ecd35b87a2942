package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Realm's io.realm.RealmQuery: equality conditions on fields of one model class
 * (joined with AND), run over the store's objects of that class. findAll* return live
 * RealmResults; the Async form loads at once (isLoaded is always true here).
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, value);
    }

    /**
     * A value of the wrong type for the field just matches nothing here; Realm throws
     * IllegalArgumentException on the type mismatch.
     */
    private RealmQuery<E> condition(String fieldName, Object value) {
        fields.add(RealmStore.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSortedAsync(String fieldName, Sort sortOrder) {
        return new RealmResults<>(this, RealmStore.field(clazz, fieldName), sortOrder);
    }

    /**
     * The first matching object in insertion order, or null.
     */
    public E findFirst() {
        List<E> found = run(null, Sort.ASCENDING);
        return found.isEmpty() ? null : found.get(0);
    }

    Realm getRealm() {
        return realm;
    }

    /**
     * The matching objects now, ordered by the field (nulls first when ascending; equal values
     * keep insertion order), or in insertion order without a field.
     */
    @SuppressWarnings("unchecked")
    List<E> run(Field sortField, Sort sortOrder) {
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.store.all(clazz)) {
            boolean match = true;
            for (int i = 0; i < fields.size() && match; i++) {
                match = same(RealmStore.read(fields.get(i), object), values.get(i));
            }
            if (match) {
                found.add((E) object);
            }
        }
        if (sortField != null) {
            Comparator<E> comparator = (a, b) -> compare(RealmStore.read(sortField, a), RealmStore.read(sortField, b));
            Collections.sort(found, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        }
        return found;
    }

    /** equality of a stored value and a query value; numbers compare by value whatever their box */
    static boolean same(Object stored, Object value) {
        if (stored instanceof Number && value instanceof Number) {
            return ((Number) stored).longValue() == ((Number) value).longValue()
                    && ((Number) stored).doubleValue() == ((Number) value).doubleValue();
        }
        return stored == null ? value == null : stored.equals(value);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
