package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Realm's io.realm.Realm: an object store per configuration (see RealmStore), kept in
 * memory and written to the configuration's file on each commit. getInstance/getDefaultInstance
 * hand back the same instance on the same thread; writes need beginTransaction (which takes the
 * store's write lock, so one thread writes at a time) and commitTransaction, which keeps them and
 * tells the observers of live results, or cancelTransaction, which drops them. close gives back one
 * getInstance.
 */
public class Realm {

    static volatile Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> THREAD_REALMS = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    final RealmStore store;
    private final String path;
    private int openCount;

    private Realm(RealmConfiguration configuration) {
        this.store = RealmStore.get(configuration);
        this.path = configuration.getPath();
    }

    public static synchronized void init(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    /**
     * Nothing ties an instance to its thread here; Realm throws when an instance is used on
     * another thread.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        Map<String, Realm> realms = THREAD_REALMS.get();
        Realm realm = realms.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm(configuration);
            realms.put(configuration.getPath(), realm);
        }
        realm.openCount++;
        return realm;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        // A second beginTransaction on the same thread just nests the lock here, where Realm
        // throws IllegalStateException.
        store.writeLock.lock();
    }

    public void commitTransaction() {
        store.checkInTransaction();
        store.commit();
    }

    public boolean isInTransaction() {
        return store.writeLock.isHeldByCurrentThread();
    }

    public void cancelTransaction() {
        store.checkInTransaction();
        store.rollback();
    }

    /** gives back one getInstance; the thread's instance is dropped when all are given back */
    public void close() {
        if (--openCount == 0) {
            THREAD_REALMS.get().remove(path);
        }
    }

    /**
     * Stores a copy of the object and returns the stored (managed) copy. An object already
     * managed here is returned as it is. Throws RealmPrimaryKeyConstraintException when an object
     * with the same primary key is stored.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkObject(object);
        store.checkInTransaction();
        if (object.realmStore == store) {
            return object;
        }
        Field pk = RealmStore.primaryKey(object.getClass());
        if (pk != null) {
            Object key = RealmStore.read(pk, object);
            if (store.findByPrimaryKey(object.getClass(), key) != null) {
                throw new RealmPrimaryKeyConstraintException("Value already exists: " + key);
            }
        }
        // Linked model objects stay unmanaged references; Realm copies them into the store too.
        E copy = RealmStore.copy(object);
        store.insert(copy);
        return copy;
    }

    /**
     * Like copyToRealm, but an object with the primary key of a stored one updates that one
     * (all kept fields) and returns it. The class must have a @PrimaryKey.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkObject(object);
        store.checkInTransaction();
        Field pk = RealmStore.primaryKey(object.getClass());
        if (pk == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        if (object.realmStore == store) {
            store.touch();
            return object;
        }
        @SuppressWarnings("unchecked")
        E stored = (E) store.findByPrimaryKey(object.getClass(), RealmStore.read(pk, object));
        if (stored != null) {
            RealmStore.copyFields(object, stored);
            store.touch();
            return stored;
        }
        E copy = RealmStore.copy(object);
        store.insert(copy);
        return copy;
    }

    private static void checkObject(RealmObject object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }
}
