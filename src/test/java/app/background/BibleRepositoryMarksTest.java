/*
 * Marks John 3:16 (book 43, chapter 3, verse 16) through BibleRepository as favourite, coloured
 * and noted. The test waits until the kjv lists show each write, then reads the state back from
 * the realm. A second round reverses each mark: a different colour on a coloured verse clears it,
 * a second toggle removes the favourite and clearNote empties the note. The writes are awaited by
 * polling, so each list check uses idleUntil rather than reading once.
 */
package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.NoteData;
import app.model.VerseItem;
import offline.study.bible.AppTestSupport;

/** Favourite, highlight and note of a verse: written to the user realm and read back from it. */
@RunWith(RobolectricTestRunner.class)
public class BibleRepositoryMarksTest {
    private final BibleRepository repo = BibleRepository.INSTANCE;
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The stored state of John 3:16, read from the realm (the cache entry dropped first). */
    private NoteData stored() {
        // Dropping the cached entry for this verse makes getVerseState read the realm, so the
        // assertions test what was stored.
        ResultCache.INSTANCE.remove(43, 3, 16);
        return repo.getVerseState(43, 3, 16);
    }

    @Test
    public void favouriteHighlightAndNoteAreStoredToggledAndCleared() {
        AppTestSupport.installBundledData();
        // Before any mark, the verse has no stored state at all.
        assertNull(repo.getVerseState(43, 3, 16));

        repo.toggleFavorite(43, 3, 16);
        assertTrue(AppTestSupport.idleUntil(() -> repo.loadFavoriteVerses(ctx, "kjv").size() == 1));
        // The list is untyped, so the entry is cast to VerseItem.
        VerseItem favourite = (VerseItem) repo.loadFavoriteVerses(ctx, "kjv").get(0);
        assertEquals(43, favourite.getBookId());
        assertEquals(16, favourite.getVerseId());
        assertTrue(favourite.getText().startsWith("For God so loved the world"));

        repo.setVerseColor(43, 3, 16, 3);
        assertTrue(AppTestSupport.idleUntil(() -> repo.loadBookmarks(ctx, "kjv").size() == 1));
        repo.saveNote(43, 3, 16, "my note", "");
        assertTrue(AppTestSupport.idleUntil(() -> repo.loadNotes(ctx, "kjv").size() == 1));
        NoteData state = stored();
        assertEquals(3, state.getColor());
        assertTrue(state.isFavorite());
        assertEquals("my note", state.getNote());
        // The date must have the shape of four digits, then two-digit month and day, a space, and
        // two-digit hours, minutes and seconds joined by colons.
        assertTrue(state.getDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The reader's chapter rows carry the stored state.
        VerseItem row = (VerseItem) repo.loadVersesWithDetails(ctx, 43, 3, "PetitioHjymt", null, null, null).get(15);
        assertEquals(16, row.getVerseId());
        assertEquals(3, row.getColor());
        assertEquals("my note", row.getNote());

        // A second colour on a coloured verse removes the colour; a second toggle the favourite.
        repo.setVerseColor(43, 3, 16, 5);
        repo.toggleFavorite(43, 3, 16);
        repo.clearNote(43, 3, 16);
        // Only the notes list is polled; the bookmark and favourite lists are read once
        // afterwards.
        assertTrue(AppTestSupport.idleUntil(() -> repo.loadNotes(ctx, "kjv").isEmpty()));
        assertTrue(repo.loadBookmarks(ctx, "kjv").isEmpty());
        assertTrue(repo.loadFavoriteVerses(ctx, "kjv").isEmpty());
        state = stored();
        // After clearing, the verse still has a state, with colour 0, no favourite and an empty
        // note rather than null.
        assertEquals(0, state.getColor());
        assertFalse(state.isFavorite());
        assertEquals("", state.getNote());
    }
}
