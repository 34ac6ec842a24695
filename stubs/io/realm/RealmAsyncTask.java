/*
 * Stand-in for io.realm.RealmAsyncTask (Realm Java's native library cannot run off the device):
 * the handle executeTransactionAsync returns. Cancelling drops a transaction that has not started
 * yet and the callbacks that have not been delivered.
 */
package io.realm;

public interface RealmAsyncTask {
    void cancel();

    boolean isCancelled();
}
