package io.realm;

/**
 * Stand-in for Realm's io.realm.RealmObject, the base class of stored model classes. There is no
 * bytecode step: an object is "managed" when the stand-in store holds it (copyToRealm returns
 * such an object, queries return them). The store keeps the declared fields of the subclasses
 * (not static, transient or @Ignore); a managed object is live, so setters on it change the stored
 * row directly, as with Realm (callers do that inside a transaction).
 */
public abstract class RealmObject {

    /** the store holding this object, or null while the object is a plain (unmanaged) one */
    transient RealmStore realmStore;
}
