/*
 * Opens the reader on Genesis 1 and drives its verse sheet and note dialog. Long-pressing the
 * first row opens the sheet, whose swatches colour or uncolour the verse. Its other entries
 * favourite the verse, copy it to the clipboard, share it through a chooser and open AgainstFright
 * with the verse in extras. Tapping the second row opens the note dialog. Saving a trimmed note
 * restarts the reader with mvuapVrotw 1 and Ver 2, and Clear empties the note and closes the
 * dialog. Each sheet action closes the sheet, so the row is long-pressed again before every tap,
 * and every result is checked through getVerseState.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.background.AppUtils;
import app.background.BibleRepository;
import app.base.IdIds;
import app.model.NoteData;
import offline.study.bible.AppTestSupport;
import offline.study.bible.euxbzgrade.AgainstFright;
import offline.study.bible.euxbzgrade.PetitioHjymt;

/** J5: the reader's verse sheet and the note dialog (VerseActionDialog) on Genesis 1:1. */
@RunWith(RobolectricTestRunner.class)
public class VerseActionDialogTest {
    private static final BibleRepository REPO = BibleRepository.INSTANCE;

    /**
     * Waits until the RecyclerView has laid out more than position children. The child index
     * matches the verse row only while the list sits at its top.
     */
    private static View row(PetitioHjymt reader, int position) {
        RecyclerView list = reader.findViewById(IdIds.recyclerView);
        AppTestSupport.idleUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /**
     * Taps a view in the newest dialog, then waits for that dialog to close so the next long press
     * opens a fresh one.
     */
    private static void tap(int viewId) {
        ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
        AppTestSupport.idleUntil(() -> false == ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void verseSheetAndNoteDialogChangeTheVerseState() {
        AppTestSupport.installBundledData();
        Application app = RuntimeEnvironment.getApplication();
        // The start intent is caught from the shadow application and built by the test, because
        // Robolectric records started activities without launching them.
        AppUtils.INSTANCE.openVerseActivity(app, "Genesis", 1, 1, 1, 50, 0, "Chapters");
        Intent[] start = new Intent[1];
        // A one-element array lets the lambda, which may only capture effectively final variables,
        // keep the intent it polled.
        AppTestSupport.idleUntil(() -> (start[0] = shadowOf(app).getNextStartedActivity()) != null);
        PetitioHjymt reader = Robolectric.buildActivity(PetitioHjymt.class, start[0]).setup().get();

        // Long press: the sheet. A swatch colours the verse, a second swatch removes the colour.
        row(reader, 0).performLongClick();
        // Swatch 3 on an uncoloured verse stores colour 3.
        tap(IdIds.themeItem3);
        assertEquals(3, REPO.getVerseState(1, 1, 1).getColor());
        row(reader, 0).performLongClick();
        // A second swatch on a coloured verse clears the colour to 0 rather than setting 5.
        tap(IdIds.themeItem5);
        assertEquals(0, REPO.getVerseState(1, 1, 1).getColor());
        row(reader, 0).performLongClick();
        tap(IdIds.sheetFavorite);
        assertTrue(REPO.getVerseState(1, 1, 1).isFavorite());
        row(reader, 0).performLongClick();
        tap(IdIds.sheetCopy);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("In the beginning God created"));
        row(reader, 0).performLongClick();
        tap(IdIds.sheetShare);
        // Share goes through a chooser, so the ACTION_SEND intent is found inside its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("In the beginning God created"));

        row(reader, 0).performLongClick();
        tap(IdIds.sheetOpen);
        Intent[] card = new Intent[1];
        // This intent is polled from the application's shadow, not the reader's, unlike the share
        // intent above.
        AppTestSupport.idleUntil(() -> (card[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(AgainstFright.class.getName(), card[0].getComponent().getClassName());
        // The book name, chapter and verse extras must join to "Genesis 1:1".
        assertEquals("Genesis 1:1", card[0].getStringExtra("b_name") + " " + card[0].getIntExtra("c_number", 0) + ":" + card[0].getIntExtra("v_number", 0));
        assertTrue(card[0].getStringExtra("v_text").startsWith("In the beginning God created"));

        // Tap: the note dialog; save a note, the reader is called back with code 1.
        row(reader, 1).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(IdIds.note_input)).setText("  light | day  ");
        note.findViewById(IdIds.ok).performClick();
        assertEquals("light | day", REPO.getVerseState(1, 1, 2).getNote());
        Intent back = shadowOf(reader).getNextStartedActivity();
        assertEquals(PetitioHjymt.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("mvuapVrotw", 0));
        // Ver carries the verse number, 2, of the note just saved.
        assertEquals(2, back.getIntExtra("Ver", 0));

        // Reopened, the dialog shows the whole note (a "|" in it too); Clear removes it and answers with code 2.
        row(reader, 1).performClick();
        note = ShadowDialog.getLatestDialog();
        // The reopened dialog must show the full note, including the part after "|".
        assertEquals("light | day", ((EditText) note.findViewById(IdIds.note_input)).getText().toString());
        note.findViewById(IdIds.clear).performClick();
        assertEquals("", REPO.getVerseState(1, 1, 2).getNote());
        // Clear closes the dialog as well as emptying the note.
        assertFalse(note.isShowing());
    }
}
