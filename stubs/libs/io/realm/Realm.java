// Stand-in for io.realm.Realm of the Realm Java library (realm-android-library): its native store
// cannot load on the JVM here. This one keeps the rows in memory for the life of the process,
// shared by every instance and thread, and offers only the calls the app makes.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A handle on the store. Rows are kept per model class, by primary key, in the order they were
 * first saved. A transaction holds the store's lock, so transactions run one at a time.
 */
public class Realm implements Closeable {

    /** Model class -> (primary key -> row). Guarded by itself. */
    static final Map<Class<?>, LinkedHashMap<Object, RealmObject>> STORE = new HashMap<>();

    private boolean closed = false;

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Runs the transaction while holding the store's lock.
     */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (STORE) {
            transaction.execute(this);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    /**
     * Saves a copy of the object. A row with the same primary key is updated in place and keeps its
     * position; otherwise the row is added at the end. Returns the stored row.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        synchronized (STORE) {
            LinkedHashMap<Object, RealmObject> table = tableOf(object.getClass());
            Object key = readField(object, primaryKeyOf(object.getClass()).getName());
            E stored = (E) table.get(key);
            if (stored == null) {
                try {
                    stored = (E) object.getClass().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(object.getClass() + " needs a no-argument constructor", e);
                }
            }
            try {
                for (Field field : fieldsOf(object.getClass())) {
                    field.set(stored, field.get(object));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            table.put(key, stored);
            return stored;
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    static LinkedHashMap<Object, RealmObject> tableOf(Class<?> clazz) {
        synchronized (STORE) {
            LinkedHashMap<Object, RealmObject> table = STORE.get(clazz);
            if (table == null) {
                table = new LinkedHashMap<>();
                STORE.put(clazz, table);
            }
            return table;
        }
    }

    static Object readField(RealmObject row, String fieldName) {
        for (Field field : fieldsOf(row.getClass())) {
            if (field.getName().equals(fieldName)) {
                try {
                    return field.get(row);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Field not found: " + fieldName);
    }

    private static Field primaryKeyOf(Class<?> clazz) {
        for (Field field : fieldsOf(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz + " has no @PrimaryKey field");
    }

    /** The instance fields of a model class and of its superclasses below RealmObject. */
    private static List<Field> fieldsOf(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
