package io.realm.exceptions;

/**
 * Stand-in for Realm's io.realm.exceptions.RealmPrimaryKeyConstraintException: thrown by
 * copyToRealm when an object with the same primary key is already stored.
 */
public class RealmPrimaryKeyConstraintException extends RuntimeException {

    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
