package io.realm;

import android.util.Log;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Part of the io.realm stand-in (no such class in Realm): the object store behind one Realm
 * configuration, shared by every Realm instance of that configuration on every thread. It holds
 * the managed objects per class in insertion order, takes the write lock for transactions, writes
 * its content to the configuration's file on each commit (read back when the store is first
 * opened) and tells the results observers after each commit. Writes are seen by other threads at
 * once (no isolation between threads).
 */
final class RealmStore {

    private static final String TAG = "RealmStore";
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private final File file;
    /** bumped on every change, so live results know when to query again */
    private volatile long version;

    private RealmStore(File file) {
        this.file = file;
        load();
    }

    static synchronized RealmStore get(RealmConfiguration configuration) {
        String key = configuration.getPath();
        RealmStore store = STORES.get(key);
        if (store == null) {
            store = new RealmStore(configuration.getFile());
            STORES.put(key, store);
        }
        return store;
    }

    long getVersion() {
        return version;
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** the stored objects of a class, in insertion order (a copy of the list) */
    synchronized List<RealmObject> all(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    synchronized void insert(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            tables.put(object.getClass(), table);
        }
        object.realmStore = this;
        table.add(object);
        version++;
    }

    synchronized boolean remove(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            return false;
        }
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                table.remove(i);
                object.realmStore = null;
                version++;
                return true;
            }
        }
        return false;
    }

    /** marks a change made through a managed object's setters */
    void touch() {
        version++;
    }

    synchronized RealmObject findByPrimaryKey(Class<?> clazz, Object key) {
        Field pk = primaryKey(clazz);
        for (RealmObject object : all(clazz)) {
            if (RealmQuery.same(read(pk, object), key)) {
                return object;
            }
        }
        return null;
    }

    void commit() {
        version++;
        save();
        writeLock.unlock();
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    /** drops the transaction's changes: the store is read back from the file of the last commit */
    synchronized void rollback() {
        // Managed objects held before this no longer belong to the reloaded tables; in Realm they
        // stay valid with their committed values.
        tables.clear();
        load();
        version++;
        writeLock.unlock();
    }

    void addListener(Runnable listener) {
        listeners.add(listener);
    }

    void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    // ---- fields and copies ----

    /** the kept fields of a model class: declared below RealmObject, not static/transient/@Ignore */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** copies the kept fields of from into to (dates are copied, not shared) */
    static void copyFields(Object from, Object to) {
        try {
            for (Field f : fields(from.getClass())) {
                Object value = f.get(from);
                f.set(to, value instanceof Date ? new Date(((Date) value).getTime()) : value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a no-argument constructor", e);
        }
    }

    @SuppressWarnings("unchecked")
    static <E> E copy(E object) {
        E copy = (E) newInstance(object.getClass());
        copyFields(object, copy);
        return copy;
    }

    // ---- file ----

    /** writes every stored object as a map of field values, per class name */
    private synchronized void save() {
        if (file == null) {
            return;
        }
        HashMap<String, ArrayList<HashMap<String, Object>>> content = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
            for (RealmObject object : table.getValue()) {
                HashMap<String, Object> row = new HashMap<>();
                for (Field f : fields(table.getKey())) {
                    Object value = read(f, object);
                    // Values that are not Serializable, such as links to model objects whose class
                    // isn't, are lost on reload; Realm keeps links.
                    if (value == null || value instanceof Serializable) {
                        row.put(f.getName(), value);
                    }
                }
                rows.add(row);
            }
            content.put(table.getKey().getName(), rows);
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(content);
        } catch (Exception e) {
            Log.e(TAG, "could not write " + file, e);
            return;
        }
        if (!tmp.renameTo(file)) {
            Log.e(TAG, "could not replace " + file);
        }
    }

    /** reads the file written by save; an unreadable file or a vanished class or field is skipped */
    @SuppressWarnings("unchecked")
    private void load() {
        if (file == null || !file.exists()) {
            return;
        }
        Map<String, List<Map<String, Object>>> content;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            content = (Map<String, List<Map<String, Object>>>) in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "could not read " + file + ", starting empty", e);
            return;
        }
        for (Map.Entry<String, List<Map<String, Object>>> table : content.entrySet()) {
            Class<?> clazz;
            try {
                // A changed schema is absorbed here (unknown classes skipped, retyped fields left
                // at their default); Realm needs a migration for such a change.
                clazz = Class.forName(table.getKey(), true, RealmStore.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Map<String, Object> row : table.getValue()) {
                RealmObject object = (RealmObject) newInstance(clazz);
                for (Field f : fields(clazz)) {
                    if (row.containsKey(f.getName())) {
                        try {
                            f.set(object, row.get(f.getName()));
                        } catch (Exception ignored) {
                            // the field changed type: it keeps its default
                        }
                    }
                }
                insert(object);
            }
        }
    }
}
