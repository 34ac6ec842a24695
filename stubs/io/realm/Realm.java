/*
 * Stand-in for io.realm.Realm (Realm Java's native library cannot run off the device): a small
 * working object store. Realm.init(context) sets the directory (context.getFilesDir()); a
 * RealmConfiguration names the file there; the objects are the app's RealmObject subclasses, read
 * and written field by field (see RealmFileStore for the file format, one JSON object a line).
 * Queries select by Java field name. Changes made inside a transaction are written to the file on
 * commitTransaction and undone by cancelTransaction. All instances opened on one file share its
 * objects. The encryption key is accepted, but the data is stored plain.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class Realm implements Closeable {
    private static final String TAG = "Realm";
    private static volatile File defaultDirectory;
    private static final ExecutorService ASYNC_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "RealmAsyncTransaction");
        thread.setDaemon(true);
        return thread;
    });

    private final RealmConfiguration configuration;
    private final RealmFileStore store;
    private boolean closed;
    private List<String> transactionSnapshot;

    private Realm(RealmConfiguration configuration, RealmFileStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    /** Runs inside a write transaction; see executeTransactionAsync. */
    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        File dir = context.getFilesDir();
        if (dir == null) {
            throw new IllegalStateException("Context.getFilesDir() returns null");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        defaultDirectory = dir;
    }

    static File getDefaultDirectory() {
        return defaultDirectory;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        // Each call gives a new instance, while Realm reuses and reference-counts one instance per
        // thread and configuration.
        return new Realm(configuration, RealmFileStore.open(configuration));
    }

    /** Deletes the file (and Realm's auxiliary files); every instance on it must be closed. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmFileStore.delete(configuration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        store.checkClass(clazz);
        return new RealmQuery<>(this, clazz);
    }

    /** Adds a copy of an unmanaged object; only inside a write transaction. */
    public void insert(RealmModel object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        }
        store.insert(object);
    }

    public RealmSchema getSchema() {
        checkOpen();
        return new RealmSchema(store.classNames());
    }

    public void beginTransaction() {
        checkOpen();
        if (transactionSnapshot != null) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getPath());
        }
        store.lockForWrite();
        transactionSnapshot = store.snapshot();
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            store.write();
        } catch (RuntimeException e) {
            store.restore(transactionSnapshot);
            throw e;
        } finally {
            transactionSnapshot = null;
            store.unlockForWrite();
        }
    }

    public void cancelTransaction() {
        checkInTransaction();
        try {
            store.restore(transactionSnapshot);
        } finally {
            transactionSnapshot = null;
            store.unlockForWrite();
        }
    }

    public boolean isInTransaction() {
        return !closed && transactionSnapshot != null;
    }

    /**
     * Runs the transaction on a background thread in its own instance and posts onSuccess or
     * onError to the calling thread's Looper, which that thread must have when a callback is given.
     */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess, final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Looper looper = Looper.myLooper();
        if ((onSuccess != null || onError != null) && looper == null) {
            throw new IllegalStateException("Callback cannot be delivered on current thread: it has no Looper.");
        }
        final Handler handler = looper != null ? new Handler(looper) : null;
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        ASYNC_EXECUTOR.execute(() -> {
            if (cancelled.get()) {
                return;
            }
            Throwable failure = null;
            Realm bgRealm = null;
            try {
                bgRealm = Realm.getInstance(configuration);
                bgRealm.beginTransaction();
                transaction.execute(bgRealm);
                bgRealm.commitTransaction();
            } catch (Throwable e) {
                failure = e;
                if (bgRealm != null && bgRealm.isInTransaction()) {
                    bgRealm.cancelTransaction();
                }
            } finally {
                if (bgRealm != null) {
                    bgRealm.close();
                }
            }
            final Throwable error = failure;
            if (error != null && onError == null) {
                Log.e(TAG, "Async transaction failed", error);
            }
            if (handler == null || (error == null ? onSuccess == null : onError == null)) {
                return;
            }
            handler.post(() -> {
                if (cancelled.get()) {
                    return;
                }
                if (error == null) {
                    onSuccess.onSuccess();
                } else {
                    onError.onError(error);
                }
            });
        });
        return new RealmAsyncTask() {
            @Override
            public void cancel() {
                cancelled.set(true);
            }

            @Override
            public boolean isCancelled() {
                return cancelled.get();
            }
        };
    }

    public boolean isClosed() {
        return closed;
    }

    public String getPath() {
        return configuration.getPath();
    }

    /** Closing ends an open write transaction without saving it. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (transactionSnapshot != null) {
            cancelTransaction();
        }
        closed = true;
        store.release();
    }

    RealmFileStore getStore() {
        checkOpen();
        return store;
    }

    /**
     * Unlike Realm, there is no thread check here, so an instance can be used from any thread.
     */
    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (transactionSnapshot == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
