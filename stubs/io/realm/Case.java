/*
 * Stand-in for io.realm.Case (Realm Java's native library cannot run off the device): whether a
 * string condition of a RealmQuery compares letters with or without regard to case.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
