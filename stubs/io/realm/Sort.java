/*
 * Stand-in for io.realm.Sort (Realm Java's native library cannot run off the device): the order
 * of RealmQuery.sort.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
