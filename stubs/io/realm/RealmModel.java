/*
 * Stand-in for io.realm.RealmModel (Realm Java's native library cannot run off the device): the
 * marker interface of every object the store keeps.
 */
package io.realm;

public interface RealmModel {
}
