/*
 * Marks one verse as a favourite, opens the favourites screen with that row selected, and drives
 * its context actions through onContextItemSelected with fake menu items. Highlight first sets the
 * colour and then clears it, the note dialog saves a note that the list shows, and a further item
 * copies the note to the clipboard.
 */
package offline.study.bible.euxbzgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.background.BibleRepository;
import app.base.IdIds;
import offline.study.bible.AppTestSupport;

/** J5 on the favourites screen: its colour sheet, note dialog round trip and "copy note". */
@RunWith(RobolectricTestRunner.class)
public class MeetiReturneTest {
    /**
     * The repository is one shared instance, used here both to set up the favourite and to read
     * back the verse state.
     */
    private static final BibleRepository REPO = BibleRepository.INSTANCE;

    @Test
    public void favouritesRowColourNoteAndCopyNote() {
        AppTestSupport.installBundledData();
        REPO.toggleFavorite(43, 1, 1);
        // The toggle completes in the background, so the favourites list is polled until it holds
        // the one verse.
        assertTrue(AppTestSupport.idleUntil(() -> REPO.loadFavoriteVerses(null, "").size() == 1));
        ActivityController<MeetiReturne> controller = VerseListsTest.openAndSelect(MeetiReturne.class, "In the beginning was the Word");
        MeetiReturne screen = controller.get();

        // Highlight on an uncoloured row opens the colour sheet; on a coloured row it clears the colour.
        screen.onContextItemSelected(new RoboMenuItem(IdIds.menuHighlight));
        shadowOf(Looper.getMainLooper()).idle();
        // themeItem2 in the colour sheet stores colour 2 on the verse, which is read back at once.
        ShadowDialog.getLatestDialog().findViewById(IdIds.themeItem2).performClick();
        assertEquals(2, REPO.getVerseState(43, 1, 1).getColor());
        // The row is long-clicked again to select it before the second highlight, which now finds
        // a colour and clears it to 0.
        VerseListsTest.list(screen).getChildAt(1).performLongClick();
        screen.onContextItemSelected(new RoboMenuItem(IdIds.menuHighlight));
        assertEquals(0, REPO.getVerseState(43, 1, 1).getColor());

        // A note saved from the row comes back to the list (code 1); "copy note" copies it.
        screen.onContextItemSelected(new RoboMenuItem(IdIds.menuVerseAction));
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(IdIds.note_input)).setText("everlasting life");
        note.findViewById(IdIds.ok).performClick();
        // OK starts an activity, and handing that intent back through newIntent returns the note
        // to the list as the screen would receive it.
        controller.newIntent(shadowOf(screen).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("everlasting life", ((TextView) VerseListsTest.list(screen).getChildAt(1).findViewById(IdIds.noteText)).getText().toString());
        VerseListsTest.list(screen).getChildAt(1).performLongClick();
        screen.onContextItemSelected(new RoboMenuItem(2164));
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("everlasting life", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
