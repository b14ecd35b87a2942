package io.realm;

/**
 * Stand-in for Realm's io.realm.Sort: the order of a sorted query.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
