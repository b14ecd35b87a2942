package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for Realm's io.realm.annotations.PrimaryKey: marks the field whose value is unique in
 * its class. The stand-in store reads it at run time (copyToRealm refuses a second object with the
 * same value, copyToRealmOrUpdate updates the stored one).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
