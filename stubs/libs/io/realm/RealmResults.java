// Stand-in for io.realm.RealmResults of the Realm Java library (realm-android-library), whose
// native store cannot load on the JVM here.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The rows a query found, in the order they were first saved. Unlike Realm's live results, the
 * list is a snapshot taken when the query ran.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(Collection<E> rows) {
        super(rows);
    }

    /**
     * Deletes every row of these results from the store and empties the list.
     */
    public boolean deleteAllFromRealm() {
        if (isEmpty()) {
            return false;
        }
        synchronized (Realm.STORE) {
            for (E row : this) {
                Realm.tableOf(row.getClass()).values().remove(row);
            }
        }
        clear();
        return true;
    }
}
