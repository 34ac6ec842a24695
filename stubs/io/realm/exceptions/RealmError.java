/*
 * Stand-in for io.realm.exceptions.RealmError (Realm Java's native library cannot run off the
 * device): an unrecoverable store failure, such as a file that cannot be written.
 */
package io.realm.exceptions;

public class RealmError extends Error {
    public RealmError(String detailMessage) {
        super(detailMessage);
    }

    public RealmError(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
