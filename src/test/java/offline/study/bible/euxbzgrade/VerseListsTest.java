/*
 * Seeds favourites, highlights and a note through BibleRepository, opens each list screen, checks
 * its rows and removes one entry through the context-menu item the app uses. It then confirms that
 * both the list and the repository shrink. openAndSelect does the shared part: it waits for the
 * header plus one row per expected text, matches texts in any order, and long-presses the first
 * verse row so that the next onContextItemSelected acts on it.
 */
package offline.study.bible.euxbzgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.background.BibleRepository;
import app.base.IdIds;
import offline.study.bible.AppTestSupport;

/** J6: favourites, highlights and notes lists show what was saved, and removing from them works (each method its own verses: the verse cache is static). */
@RunWith(RobolectricTestRunner.class)
public class VerseListsTest {
    private static final BibleRepository REPO = BibleRepository.INSTANCE;

    /** Opens the list screen as the menus do, checks its rows (below the header), long-presses the first verse row. */
    static <T extends Activity> ActivityController<T> openAndSelect(Class<T> screen, String... texts) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
        RecyclerView list = list(controller.get());
        // The adapter's string is the failure message; the count is texts.length + 1 because row 0
        // is the header, so two texts need three children.
        assertTrue("" + list.getAdapter(), AppTestSupport.idleUntil(() -> list.getChildCount() == texts.length + 1));
        String shown = "";
        // The titles are joined with | into one string, so each expected text is looked for as a
        // substring whatever order the screen sorts the rows in.
        for (int i = 1; i <= texts.length; i++)
            shown += ((TextView) list.getChildAt(i).findViewById(IdIds.titleText)).getText() + "|";
        for (String text : texts)
            assertTrue(shown, shown.contains(text));
        // Row 1 is the first verse row; the long press makes it the target of the later context
        // item.
        list.getChildAt(1).performLongClick();
        return controller;
    }

    static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(IdIds.recyclerView);
        // The list screens use one of two view ids for the list, so the second is tried when the
        // first finds nothing.
        return list != null ? list : activity.findViewById(IdIds.recycler_view);
    }

    private static int rows(Activity activity) {
        // Idles the main looper first so that an adapter update posted by the removal is counted;
        // minus 1 drops the header.
        shadowOf(Looper.getMainLooper()).idle();
        return list(activity).getAdapter().getItemCount() - 1;
    }

    @Test
    public void favouritesListShowsFavouritesAndRemovesOne() {
        AppTestSupport.installBundledData();
        // The arguments are book, chapter and verse, as the texts checked below confirm.
        REPO.toggleFavorite(43, 3, 16);
        REPO.toggleFavorite(19, 23, 1);
        assertTrue(AppTestSupport.idleUntil(() -> REPO.loadFavoriteVerses(null, "").size() == 2));
        MeetiReturne screen = openAndSelect(MeetiReturne.class, "For God so loved the world", "The LORD is my shepherd").get();
        screen.onContextItemSelected(new RoboMenuItem(IdIds.menuFavorite));
        assertEquals(1, rows(screen));
        assertTrue(AppTestSupport.idleUntil(() -> REPO.loadFavoriteVerses(null, "").size() == 1));
    }

    @Test
    public void highlightsListShowsColouredVersesAndRemovesOne() {
        AppTestSupport.installBundledData();
        // The fourth argument is the colour; two Genesis 1 verses get different colours and both
        // count as bookmarks.
        REPO.setVerseColor(1, 1, 3, 2);
        REPO.setVerseColor(1, 1, 4, 7);
        assertTrue(AppTestSupport.idleUntil(() -> REPO.loadBookmarks(null, "").size() == 2));
        BenefacUtter screen = openAndSelect(BenefacUtter.class, "Let there be light", "divided the light").get();
        screen.onContextItemSelected(new RoboMenuItem(IdIds.highlight));
        assertEquals(1, rows(screen));
        assertTrue(AppTestSupport.idleUntil(() -> REPO.loadBookmarks(null, "").size() == 1));

        // Opened at a verse ("Ver", as the note dialog comes back to the list), the list scrolls
        // to that row once its verses are in (Genesis 2 highlighted too: 26 rows).
        for (int verse = 1; verse <= 25; verse++)
            REPO.setVerseColor(1, 2, verse, 2);
        // One highlight left after the removal plus 25 in Genesis 2 gives 26.
        assertTrue(AppTestSupport.idleUntil(() -> REPO.loadBookmarks(null, "").size() == 26));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BenefacUtter.class).putExtra("Ver", 20);
        RecyclerView list = list(Robolectric.buildActivity(BenefacUtter.class, start).setup().get());
        assertTrue(AppTestSupport.idleUntil(() -> list.getChildCount() > 1));
        // Position 20 can only be on screen if the list scrolled to the verse passed in Ver.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() >= 20);
    }

    @Test
    public void notesListShowsNotesAndDeletesOneThroughTheNoteDialog() {
        AppTestSupport.installBundledData();
        REPO.saveNote(1, 1, 5, "day and night", "");
        assertTrue(AppTestSupport.idleUntil(() -> REPO.loadNotes(null, "").size() == 1));
        ActivityController<OverthrTheir> controller = openAndSelect(OverthrTheir.class, "called the light Day");
        OverthrTheir screen = controller.get();
        assertEquals("day and night", ((TextView) list(screen).getChildAt(1).findViewById(IdIds.noteText)).getText().toString());
        // Opens the note dialog for the selected row; its clear button deletes the note and starts
        // the notes screen again instead of changing the list in place.
        screen.onContextItemSelected(new RoboMenuItem(IdIds.menuVerseAction));
        Dialog note = ShadowDialog.getLatestDialog();
        note.findViewById(IdIds.clear).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(OverthrTheir.class.getName(), back.getComponent().getClassName());
        // Delivers that started intent to the screen already open through onNewIntent, so its
        // reload can be checked on the same instance.
        controller.newIntent(back);
        assertEquals(0, rows(screen));
        assertTrue(AppTestSupport.idleUntil(() -> REPO.loadNotes(null, "").isEmpty()));
        assertFalse(REPO.hasNotes());
    }
}
