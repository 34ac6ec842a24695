/*
 * Stand-in for io.realm.exceptions.RealmFileException (Realm Java's native library cannot run off
 * the device): a Realm file that cannot be read or written, or is not in the store's format.
 */
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
    /**
     * This has fewer kinds than Realm's and no getKind(), so the kind is kept only in the message.
     */
    public enum Kind {
        ACCESS_ERROR,
        FORMAT_UPGRADE_REQUIRED
    }

    public RealmFileException(Kind kind, String message) {
        super(kind + ": " + message);
    }

    public RealmFileException(Kind kind, String message, Throwable cause) {
        super(kind + ": " + message, cause);
    }
}
