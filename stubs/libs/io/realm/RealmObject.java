// Stand-in for io.realm.RealmObject of the Realm Java library (realm-android-library), whose
// native store cannot load on the JVM here. Rows live in the in-memory store of the Realm stand-in.
package io.realm;

/**
 * Base class of the model classes. Each subclass needs a no-argument constructor and one field
 * marked with {@link io.realm.annotations.PrimaryKey}.
 */
public abstract class RealmObject {
}
