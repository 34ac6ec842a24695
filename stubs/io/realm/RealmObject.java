/*
 * Stand-in for io.realm.RealmObject (Realm Java's native library cannot run off the device): the
 * base class of the app's stored models. The store reads and writes their fields by reflection.
 */
package io.realm;

/**
 * Unlike Realm's RealmObject, this has no methods such as isValid() or deleteFromRealm().
 */
public abstract class RealmObject implements RealmModel {
}
