// Stand-in for io.realm.RealmQuery of the Realm Java library (realm-android-library), whose
// native store cannot load on the JVM here.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A query over one model class; conditions are joined with AND.
 */
public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();
    private String sortField = null;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new Object[]{fieldName, value});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        conditions.add(new Object[]{fieldName, value});
        return this;
    }

    /**
     * Orders the results by the field, in ascending order.
     */
    public RealmQuery<E> sort(String fieldName) {
        sortField = fieldName;
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (Realm.STORE) {
            for (RealmObject row : Realm.tableOf(clazz).values()) {
                if (matches(row)) {
                    found.add(clazz.cast(row));
                }
            }
        }
        if (sortField != null) {
            found.sort((a, b) -> ((Comparable) Realm.readField(a, sortField)).compareTo(Realm.readField(b, sortField)));
        }
        return new RealmResults<>(found);
    }

    /**
     * The first matching row, or null when none matches.
     */
    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The largest value of a numeric field among the matching rows, or null when none matches.
     */
    public Number max(String fieldName) {
        Number max = null;
        for (E row : findAll()) {
            Number value = (Number) Realm.readField(row, fieldName);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        return max;
    }

    private boolean matches(RealmObject row) {
        for (Object[] condition : conditions) {
            if (!Objects.equals(Realm.readField(row, (String) condition[0]), condition[1])) {
                return false;
            }
        }
        return true;
    }
}
