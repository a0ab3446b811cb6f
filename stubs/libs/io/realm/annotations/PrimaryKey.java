// Stand-in for io.realm.annotations.PrimaryKey of the Realm Java library (realm-android-library),
// whose native store cannot load on the JVM here. Kept at run time so the in-memory Realm stand-in
// finds the key field.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field that identifies a row; a row saved with an existing key replaces that row.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
