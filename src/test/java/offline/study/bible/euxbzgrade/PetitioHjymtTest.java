/*
 * Opens the reader at Genesis 50, that book's last chapter, and checks that next crosses into
 * Exodus 1 and previous comes back, with the saved book following each move. It then sets the text
 * size through the toolbar menu's dialog and checks that the level is saved and the reader is
 * started again at the same chapter.
 */
package offline.study.bible.euxbzgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.background.AppUtils;
import app.base.IdIds;
import app.base.StringIds;
import app.bible.ui.VerseAdapter;
import offline.study.bible.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PetitioHjymtTest {
    /**
     * Set by the test before shown reads its views.
     */
    private PetitioHjymt reader;

    /** Waits for the chapter's rows; returns the text of the first verse. */
    private String shown(String title, int verses) {
        RecyclerView list = reader.findViewById(IdIds.recyclerView);
        TextView titleView = reader.findViewById(IdIds.toolbarTitle);
        // Title, verse count and a laid-out row are required together, so an earlier chapter's
        // title or count still on screen cannot satisfy the wait. The first row's holder then
        // gives its verseText.
        assertTrue(title, AppTestSupport.idleUntil(() -> title.equals(titleView.getText().toString())
                && list.getAdapter().getItemCount() == verses && list.getChildCount() > 0));
        return ((VerseAdapter.VerseViewHolder) list.findViewHolderForAdapterPosition(0)).verseText;
    }

    @Test
    public void showsTheChapterCrossesIntoTheNextBookAndBackAndSavesTheTextSize() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(ctx);
        AppUtils.INSTANCE.checkFlagMigration(ctx, prefs, true);
        AppTestSupport.installBundledData();

        // As the chapter grid opens Genesis 50.
        Intent start = new Intent(ctx, PetitioHjymt.class).putExtra("Book", 1).putExtra("Chap", 50)
                .putExtra("ChapQuant", 50).putExtra("BookName", "Genesis").putExtra("mvuapVrotw", "Chap");
        reader = Robolectric.buildActivity(PetitioHjymt.class, start).setup().get();
        // Genesis 50 has 26 verses, and the chapter is saved as the string "50" under
        // "lastGenesis".
        assertTrue(shown("Genesis 50", 26).startsWith("And Joseph fell upon his father's face"));
        assertEquals("50", prefs.getString("lastGenesis", ""));

        // Next on a book's last chapter moves to chapter 1 of the following book, Exodus with 22
        // verses, and lastBook becomes 2.
        reader.findViewById(IdIds.nextButton).performClick();
        assertTrue(shown("Exodus 1", 22).startsWith("Now these are the names of the children of Israel"));
        assertEquals(2, prefs.getInt("lastBook", 0));
        // Previous on chapter 1 goes back to the last chapter of the book before, and lastBook
        // returns to 1.
        reader.findViewById(IdIds.prevButton).performClick();
        shown("Genesis 50", 26);
        assertEquals(1, prefs.getInt("lastBook", 0));

        // Text size from the reader's menu: level 7 is saved and the reader reopens at its chapter.
        Menu menu = ((Toolbar) reader.findViewById(IdIds.toolbar)).getMenu();
        // The text size item is found by its title rather than by id, and it is passed straight to
        // onOptionsItemSelected.
        for (int i = 0; i < menu.size(); i++)
            if (reader.getString(StringIds.textSizeTitle).equals(menu.getItem(i).getTitle().toString()))
                reader.onOptionsItemSelected(menu.getItem(i));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((SeekBar) dialog.findViewById(IdIds.font_seekbar)).setProgress(7);
        assertEquals(reader.getString(StringIds.fontSizeXLarge), ((TextView) dialog.findViewById(IdIds.font_level)).getText().toString());
        dialog.findViewById(IdIds.ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(7, prefs.getInt("fontLevel", 0));
        Intent[] reopened = new Intent[1];
        // The new start is polled for. The intent it carries keeps book 1, chapter 50 and the book
        // name.
        assertTrue(AppTestSupport.idleUntil(() -> (reopened[0] = shadowOf(reader).getNextStartedActivity()) != null));
        assertEquals(PetitioHjymt.class.getName(), reopened[0].getComponent().getClassName());
        assertEquals(1, reopened[0].getIntExtra("Book", 0));
        assertEquals(50, reopened[0].getIntExtra("Chap", 0));
        assertEquals("Genesis", reopened[0].getStringExtra("BookName"));
    }
}
