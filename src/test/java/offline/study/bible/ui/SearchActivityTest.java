package offline.study.bible.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.background.AppUtils;
import app.base.IdIds;
import io.realm.Realm;
import offline.study.bible.AppTestSupport;
import offline.study.bible.BibleApplication;
import offline.study.bible.euxbzgrade.PetitioHjymt;

/** J7: the search screen as the search boxes open it: exact and whole-word search, pages of 50, highlighted hits that open the reader, history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private static void expectCount(SearchActivity search, String expected) {
        TextView count = search.findViewById(IdIds.countText);
        // The wait's result is ignored so that on timeout the assert reports the text actually
        // shown.
        AppTestSupport.idleUntil(() -> expected.equals(count.getText().toString()));
        assertEquals(expected, count.getText().toString());
    }

    @Test
    public void searchBoxQueryShowsPagedHighlightedHitsInBothModes() {
        AppTestSupport.installBundledData();
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.INSTANCE.openSearchActivity(app, "light");
        Intent[] start = new Intent[1];
        // The search screen is started by intent; wait for it and build it from that intent.
        AppTestSupport.idleUntil(() -> (start[0] = shadowOf(app).getNextStartedActivity()) != null);
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class, start[0]).setup();
        SearchActivity search = screen.get();

        // Exact (the default): every verse holding the letters, "lights" and "delight" too, in the
        // King James Version (414) and the bundled World English Bible (402).
        expectCount(search, "1-50 / 816");
        RecyclerView list = search.findViewById(IdIds.recyclerView);
        AppTestSupport.idleUntil(() -> list.getChildCount() > 1);
        Spanned first = (Spanned) ((TextView) list.getChildAt(1).findViewById(IdIds.titleText)).getText();
        BackgroundColorSpan hit = first.getSpans(0, first.length(), BackgroundColorSpan.class)[0];
        // Lowercased because the hit may be capitalised, e.g. "Light".
        assertEquals("light", first.subSequence(first.getSpanStart(hit), first.getSpanEnd(hit)).toString().toLowerCase());
        // The query is also saved in the wchilioDkms history set.
        assertTrue(AppUtils.INSTANCE.getPrefs(app).getStringSet("wchilioDkms", null).contains("light"));

        // Whole word (235 + 219), also before "?" (Isaiah 50:10 "hath no light? let him trust"); pages of 50.
        search.findViewById(IdIds.radioWord).performClick();
        expectCount(search, "1-50 / 454");
        // Pages start at 51, 101 and so on up to 451. The last page reads "451-454 / 454" through
        // Math.min.
        for (int from = 51; from <= 451; from += 50) {
            search.findViewById(IdIds.nextButton).performClick();
            expectCount(search, from + "-" + Math.min(from + 49, 454) + " / 454");
        }
        // Next is disabled after the last page.
        assertTrue(!search.findViewById(IdIds.nextButton).isEnabled());

        // A word opening a verse before a comma or "?" is a whole word too ("Wherefore, said they", "Wherefore?").
        ((TextView) search.findViewById(IdIds.searchInput)).setText("wherefore");
        search.findViewById(IdIds.searchButton).performClick();
        expectCount(search, "1-50 / 344");

        // A hit opens the reader at its verse (the first one, Genesis 10:9).
        AppTestSupport.idleUntil(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        AppTestSupport.idleUntil(() -> (start[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PetitioHjymt.class.getName(), start[0].getComponent().getClassName());
        // Book 1, chapter 10, verse 9.
        assertEquals("1 10:9", start[0].getIntExtra("Book", 0) + " " + start[0].getIntExtra("Chap", 0) + ":" + start[0].getIntExtra("Ver", 0));

        // Each search ended the last one's worker thread and closed its realms; leaving the screen
        // ends the last (the user realm can be deleted only when no instance is open).
        assertTrue(AppTestSupport.idleUntil(() -> searchWorkers() == 1));
        screen.pause().stop().destroy();
        assertTrue(AppTestSupport.idleUntil(() -> searchWorkers() == 0));
        // deleteRealm returns true only when no instance is open, so this proves the search closed
        // them all.
        assertTrue(Realm.deleteRealm(BibleApplication.realmUser));
    }

    private static long searchWorkers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals("perrorVzd")).count();
    }
}
