/*
 * Checks that daily verses are picked least-shown first. The test installs the bundled data and
 * counts the DailyVerse rows in the daily realm. It then picks that many verses with saving on,
 * each of which must be new, after which every show count is 1. One more pick has to repeat a
 * verse and raise one count to 2. showCounts opens and closes its own realm, so every read sees
 * what the picks stored.
 */
package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.DailyVerse;
import app.model.VerseItem;
import io.realm.Realm;
import offline.study.bible.AppTestSupport;
import offline.study.bible.BibleApplication;

/** J8: pickRandomVerse takes the least-shown daily verses, so every one is shown before any repeats. */
@RunWith(RobolectricTestRunner.class)
public class BibleRepositoryDailyTest {
    private static String key(VerseItem verse) {
        // Builds a key like "43 3:16" from book, chapter and verse, so that equal verses compare
        // equal in the set.
        return verse.getBookId() + " " + verse.getChapterId() + ":" + verse.getVerseId();
    }

    /**
     * Gathers the distinct show counts, so {0} means every row is at zero and {1, 2} means the
     * rows are split between those two values.
     */
    private static Set<Integer> showCounts() {
        Set<Integer> counts = new HashSet<>();
        Realm realm = BibleApplication.getRealmByName("daily");
        for (Object entry : realm.where(DailyVerse.class).findAll())
            counts.add(((DailyVerse) entry).getShowCount());
        realm.close();
        return counts;
    }

    @Test
    public void everyDailyVerseIsShownOnceBeforeAnyRepeats() {
        AppTestSupport.installBundledData();
        Application app = RuntimeEnvironment.getApplication();
        Realm realm = BibleApplication.getRealmByName("daily");
        // count() returns a long; the cast assumes fewer than 2^31 rows.
        int total = (int) realm.where(DailyVerse.class).count();
        realm.close();

        // Without saving, the show counts stay as they are.
        BibleRepository.INSTANCE.pickRandomVerse(app, null, null, false);
        assertEquals(Set.of(0), showCounts());

        Set<String> seen = new HashSet<>();
        for (int i = 0; i < total; i++)
            assertTrue(seen.add(key(BibleRepository.INSTANCE.pickRandomVerse(app, null, null, true))));
        assertEquals(Set.of(1), showCounts());
        // Once every verse has been shown, the next pick has to be one already in the set.
        assertTrue(seen.contains(key(BibleRepository.INSTANCE.pickRandomVerse(app, null, null, true))));
        assertEquals(Set.of(1, 2), showCounts());
    }
}
