/*
 * Runs the launcher's start check and the first-run install, then builds Home with the launcher's
 * extra and checks its book list on each tab: 66 on the first, 39 on the second and 27 on the
 * third, with 39 + 27 making the 66. With the third tab showing, a tap on its first row must start
 * the chapters screen for Matthew.
 */
package offline.study.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.background.AppUtils;
import app.base.IdIds;
import offline.study.bible.euxbzgrade.ChaptersActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void tabsListTheirBooksAndABookOpensItsChapters() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The launcher's start check, then the first-run install.
        AppUtils.INSTANCE.checkFlagMigration(ctx, AppUtils.INSTANCE.getPrefs(ctx), true);
        AppTestSupport.installBundledData();

        // As the launcher starts Home.
        Intent start = new Intent(ctx, HomeActivity.class).putExtra("mvuapVrotw", "wstonedDilige");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        RecyclerView books = home.findViewById(IdIds.bookList);
        TabLayout tabs = home.findViewById(IdIds.tabLayout);
        // The list fills after background work, so each count is polled with idleUntil instead of
        // being read once. A false result after its 400 rounds fails the assert.
        assertTrue(AppTestSupport.idleUntil(() -> books.getAdapter().getItemCount() == 66));
        tabs.getTabAt(1).select();
        assertTrue(AppTestSupport.idleUntil(() -> books.getAdapter().getItemCount() == 39));
        tabs.getTabAt(2).select();
        assertTrue(AppTestSupport.idleUntil(() -> books.getAdapter().getItemCount() == 27));
        assertFalse(home.isFinishing());

        // The first New Testament book.
        books.getChildAt(0).performClick();
        // Robolectric records the started intent instead of opening the screen. Book 40 is the
        // first after the 39 of the second tab, and it has 28 chapters.
        Intent chapters = shadowOf(home).getNextStartedActivity();
        assertNotNull(chapters);
        assertEquals(ChaptersActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals(40, chapters.getIntExtra("Book", 0));
        assertEquals("Matthew", chapters.getStringExtra("BookName"));
        assertEquals(28, chapters.getIntExtra("ChapQuant", 0));
        assertEquals("Main", chapters.getStringExtra("mvuapVrotw"));
    }
}
