/*
 * Reference-counts one shared SQLite handle to bible.db and copies its notes, liked verses and
 * marks into BibleRepository. open and release pair up: the first open opens the file in WAL mode
 * and the last release closes it. One ReentrantLock guards all of this, so the count and the
 * handle change together. deleteDatabase drops one reference and deletes the file. migrateNotes
 * reads through the open handle and does nothing when none is open.
 */
package app.background;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import app.model.VerseInfo;

import offline.study.bible.BibleApplication;

public enum BibleDbHelper {
    INSTANCE;

    /**
     * Number of open calls not yet matched by a release; the handle is open only while this is
     * above zero.
     */
    private final AtomicInteger counter = new AtomicInteger();
    private final Analytics analytics = Analytics.INSTANCE;
    private Realm realm = null;
    private volatile SQLiteDatabase database;

    /**
     * Reentrant, because deleteDatabase calls release while already holding it.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private void release() {
        lock.lock();
        try {
            // Only the release that brings the count to zero closes the handle; for example, two
            // opens and one release leave it open.
            if (counter.decrementAndGet() == 0 && database != null) {
                database.close();
                database = null;
            }
        } finally {
            lock.unlock();
        }
    }

    public void deleteDatabase() {
        lock.lock();
        try {
            // Drops one reference first, so the handle is closed before the file is deleted if
            // this was its last user.
            release();
            BibleApplication.getAppContext().deleteDatabase("bible.db");
        } catch (Exception e) {
            File dbFile = BibleApplication.getAppContext().getDatabasePath("bible.db");
            if(dbFile != null && dbFile.exists()) {
                boolean deleted = dbFile.delete();
                if(!deleted) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            else{
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        finally {
            lock.unlock();
        }
    }

    public void open() {
        lock.lock();
        try {
            // Only the first opener opens the file; later callers share the handle. The count
            // still rises when the open fails, and database stays null.
            if (counter.incrementAndGet() == 1) {
                try {
                    database = SQLiteDatabase.openDatabase(
                            BibleApplication.getAppContext().getDatabasePath("bible.db").getAbsolutePath(),
                            null, SQLiteDatabase.OPEN_READWRITE);
                    database.execSQL("PRAGMA journal_mode=WAL;");
                } catch (SQLiteException e) {
                    analytics.log("DB Helper", "Open db", "Error: " + e);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    // Copies notes and marked verses from the SQLite database into the repository.
    public void migrateNotes() {
        lock.lock();
        try {
            Cursor noteCursor = null;
            Cursor verseCursor = null;
            String[] noteColumns = {"book_number", "chapter", "verse", "text", "date"};
            try {
                // Without an open handle the method does nothing.
                if (database != null) {
                    BibleRepository repo = BibleRepository.INSTANCE;
                    noteCursor = database.query("notas", noteColumns, null, null, null, null, "_id");
                    try {
                        // The user Realm is opened so an error can cancel its open transaction;
                        // the finally block closes it and forgets it.
                        if (realm == null) realm = BibleApplication.getRealmByName("user");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // On an empty cursor isAfterLast is already true, so the loop body never runs.
                    noteCursor.moveToFirst();
                    while (!noteCursor.isAfterLast()) {
                        repo.saveNote(
                                noteCursor.getInt(noteCursor.getColumnIndexOrThrow("book_number")),
                                noteCursor.getInt(noteCursor.getColumnIndexOrThrow("chapter")),
                                noteCursor.getInt(noteCursor.getColumnIndexOrThrow("verse")),
                                noteCursor.getString(noteCursor.getColumnIndexOrThrow("text")),
                                noteCursor.getString(noteCursor.getColumnIndexOrThrow("date"))
                        );
                        noteCursor.moveToNext();
                    }

                    String[] verseColumns = {
                            "libro",
                            "capitulo",
                            "numero",
                            "bis",
                            "mark"
                    };
                    // Reads only rows that are liked or carry a nonzero mark.
                    verseCursor = database.query(
                            "versiculos",
                            verseColumns,
                            "bis = 1 OR mark != 0",
                            null,
                            null,
                            null,
                            null
                    );
                    verseCursor.moveToFirst();

                    while (!verseCursor.isAfterLast()) {
                        VerseInfo book = repo.getBookByNumber(BibleApplication.getAppContext(), verseCursor.getInt(verseCursor.getColumnIndexOrThrow("libro")));
                        // A book number the repository cannot resolve falls back to book id 1.
                        int bookNumber = book != null ? book.getBookId() : 1;
                        int chapter = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("capitulo"));
                        int verse = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("numero"));
                        final int like = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("bis"));
                        if (like == 1) {
                            // toggleFavorite is called once for each liked row. The mark value
                            // below is passed on as the verse color.
                            repo.toggleFavorite(bookNumber, chapter, verse);
                        }
                        final int highlight = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("mark"));
                        if (highlight != 0) {
                            repo.setVerseColor(bookNumber, chapter, verse, highlight);
                        }
                        verseCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                analytics.log("DB Helper", "Migrate db", "Error: " + e);
                if (realm != null && realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            } finally {
                // Each cursor is closed on its own, guarded, so a failing close does not skip the
                // rest of the cleanup.
                if (noteCursor != null) {
                    try {
                        noteCursor.close();
                    } catch (Exception ignored) {
                    }
                }
                if (verseCursor != null) {
                    try {
                        verseCursor.close();
                    } catch (Exception ignored) {
                    }
                }
                if (realm != null && !realm.isClosed()) {
                    realm.close();
                }
                realm = null;
            }
        } finally {
            lock.unlock();
        }
    }
}
