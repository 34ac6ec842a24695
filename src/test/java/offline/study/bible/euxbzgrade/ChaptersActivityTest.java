/*
 * Opens the chapters screen as Home does, for Genesis with 50 chapters. It checks that a tapped
 * chapter starts the reader with the book's extras and stores the last chapter, and that the
 * title's book picker switches the screen to Exodus in place. A second test, under a German
 * default locale, answers the consent dialog and checks the stored status.
 */
package offline.study.bible.euxbzgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.background.AppUtils;
import app.base.IdIds;
import offline.study.bible.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ChaptersActivityTest {
    /**
     * Idles the looper for a simulated second, then really sleeps 500 ms so the click is not
     * dropped as a repeat of the previous start. The row must already be laid out for getChildAt
     * to find it.
     */
    private static Intent tapChapter(ChaptersActivity screen, RecyclerView grid, int index) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);   // the app drops a second start of one screen within 500 ms
        grid.getChildAt(index).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertNotNull(reader);
        assertEquals(PetitioHjymt.class.getName(), reader.getComponent().getClassName());
        assertEquals("Chap", reader.getStringExtra("mvuapVrotw"));
        return reader;
    }

    @Test
    public void aChapterOpensTheReaderAndThePickerSwitchesBook() throws InterruptedException {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(ctx);
        AppUtils.INSTANCE.checkFlagMigration(ctx, prefs, true);
        AppTestSupport.installBundledData();

        // As Home opens a book.
        Intent start = new Intent(ctx, ChaptersActivity.class).putExtra("Book", 1).putExtra("BookName", "Genesis")
                .putExtra("mvuapVrotw", "Main").putExtra("ChapQuant", 50);
        ChaptersActivity screen = Robolectric.buildActivity(ChaptersActivity.class, start).setup().get();
        RecyclerView grid = screen.findViewById(IdIds.chapter_grid);
        assertTrue(AppTestSupport.idleUntil(() -> grid.getChildCount() > 0));
        assertEquals(50, grid.getAdapter().getItemCount());

        // Row index 2 is the third chapter, so Chap is 3. The grid's rows count from 0 and
        // chapters count from 1.
        Intent reader = tapChapter(screen, grid, 2);
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals(50, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", reader.getStringExtra("BookName"));
        // The last chapter opened is saved as the string "3" under "lastGenesis", not as an int.
        assertEquals("3", prefs.getString("lastGenesis", ""));

        // The title opens the book picker; Exodus replaces Genesis.
        TextView title = screen.findViewById(IdIds.toolbar_title);
        title.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        RecyclerView books = picker.findViewById(IdIds.bookList);
        // More than one row must be laid out, because the next click takes the second row.
        assertTrue(AppTestSupport.idleUntil(() -> books.getChildCount() > 1));
        assertEquals(66, books.getAdapter().getItemCount());
        // The second book, Exodus, has 40 chapters. The dismissal, the title, the grid count and
        // lastBook 2 are asserted without idling, so each of them changes within the click.
        books.getChildAt(1).performClick();
        assertFalse(picker.isShowing());
        assertEquals("Exodus", title.getText().toString());
        assertEquals(40, grid.getAdapter().getItemCount());
        assertEquals(2, prefs.getInt("lastBook", 0));
        // Index 0 gives chapter 1 of the new book.
        reader = tapChapter(screen, grid, 0);
        assertEquals(2, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(40, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Exodus", reader.getStringExtra("BookName"));
    }

    @Test
    public void inTheEeaTheChaptersScreenAsksForConsentAndStoresTheAnswer() {
        // The default locale is set before the screen is built, so the consent check sees a
        // country in the EEA.
        Locale.setDefault(Locale.GERMANY);
        Context ctx = RuntimeEnvironment.getApplication();
        AppTestSupport.installBundledData();
        Intent start = new Intent(ctx, ChaptersActivity.class).putExtra("Book", 1).putExtra("BookName", "Genesis");
        Robolectric.buildActivity(ChaptersActivity.class, start).setup();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button posts before the stored status is read. 3 is the value the
        // positive answer is expected to store.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, AppUtils.INSTANCE.getPrefs(ctx).getInt("consentStatus", 0));
    }
}
