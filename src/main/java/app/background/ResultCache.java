/*
 * Process-wide map from book, chapter and verse to NoteData, with a dirty flag that put, set and
 * remove raise and consumeDirty reads and clears. Calling set with null stores an EMPTY sentinel
 * to record a verse that was looked up and has no data. For such a verse contains reports true
 * while get returns null, so callers can skip a repeat lookup.
 */
package app.background;

import android.util.LongSparseArray;

import app.model.NoteData;

public enum ResultCache {

    INSTANCE;

    // Stored for positions that were looked up but have no data.
    private static final NoteData EMPTY = new NoteData(0, false, "", "");
    private final LongSparseArray entries = new LongSparseArray<>();
    private volatile boolean dirty = false;

    /**
     * Packs each id into 16 bits: book into bits 32 to 47, chapter into 16 to 31, verse into 0 to
     * 15. For example, book 1, chapter 2, verse 3 gives 0x000100020003. Values above 65535 are
     * masked, so they can share a key.
     */
    private long packKey(int bookId, int chapterId, int verse) {
        return (((long) chapterId & 0xFFFFL) << 16) |
                ((long) bookId & 0xFFFFL) << 32 |
                ((long) verse & 0xFFFFL);
    }

    public void put(int bookId, int chapterId, int verse, final int nNote, final boolean star,
                    final String message, final String extract) {

        long key = packKey(bookId, chapterId, verse);

        // An existing real entry is updated in place, so references callers already hold see the
        // new values; an EMPTY marker is replaced by a new object, so the shared sentinel never
        // changes.
        NoteData entry = (NoteData) entries.get(key);

        if (entry != null && entry != EMPTY) {

            entry.setCode(nNote);
            entry.setActive(star);
            entry.setTitle(message);
            entry.setDescription(extract);

        } else {
            entry = new NoteData(nNote, star, message, extract);
            entries.put(key, entry);
        }

        dirty = true;

    }

    public boolean contains(int bookId, int chapterId, int verse) {
        long key = packKey(bookId, chapterId, verse);
        // Also true for verses stored as EMPTY markers.
        return entries.indexOfKey(key) >= 0;
    }

    public NoteData get(int bookId, int chapterId, int verse) {

        long key = packKey(bookId, chapterId, verse);
        NoteData entry = (NoteData) entries.get(key);

        return entry == EMPTY ? null : entry;

    }

    public void remove(int bookId, int chapterId, int verse) {
        long key = packKey(bookId, chapterId, verse);
        entries.remove(key);
        dirty = true;
    }

    /**
     * Returns whether anything changed since the last call and resets the flag.
     */
    public boolean consumeDirty() {
        boolean was = dirty;
        dirty = false;
        return was;
    }

    public void set(int bookId, int chapterId, int verse, NoteData entry) {
        long key = packKey(bookId, chapterId, verse);
        // A null entry is stored as EMPTY, marking the verse as looked up with no data.
        entries.put(key, entry == null ? EMPTY : entry);
        dirty = true;
    }

}
