/*
 * Stand-in for io.realm.exceptions.RealmMigrationNeededException (Realm Java's native library
 * cannot run off the device): the file holds a class or field the configuration's models lack.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    /**
     * Realm's exception keeps the path for getPath(); here the path is only appended to the
     * message.
     */
    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage + " (" + canonicalRealmPath + ")");
    }
}
