/*
 * Checks the verse card in its two modes. In random mode each shown verse must be one of the daily
 * verses, quoted as the card shows them, and refresh must move to another one. Given a verse
 * through openChapterActivity, the card shows that text and reference, and its reference starts
 * the reader at 43 3:16. A second test checks that the first read of the daily entry stores a
 * verse.
 */
package offline.study.bible.euxbzgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.background.AppUtils;
import app.background.BibleRepository;
import app.base.IdIds;
import app.base.StringIds;
import app.model.DailyVerse;
import io.realm.Realm;
import offline.study.bible.AppTestSupport;
import offline.study.bible.BibleApplication;

/** J8: the verse card, in random mode from the menus (with refresh) and with the verse the daily entry passes. */
@RunWith(RobolectricTestRunner.class)
public class AgainstFrightTest {
    /**
     * Waits until the view holds text that differs from before, then returns it. With "" as
     * before, any non-empty text will do.
     */
    private static String shown(AgainstFright card, int id, String before) {
        TextView view = card.findViewById(id);
        assertTrue(AppTestSupport.idleUntil(() -> view.getText().length() > 0 && !view.getText().toString().equals(before)));
        return view.getText().toString();
    }

    @Test
    public void randomCardShowsDailyVersesAndRefreshChangesIt() {
        AppTestSupport.installBundledData();
        Application app = RuntimeEnvironment.getApplication();
        Set<String> daily = new HashSet<>();
        Realm realm = BibleApplication.getRealmByName("daily");
        for (Object entry : realm.where(DailyVerse.class).findAll()) {
            DailyVerse verse = (DailyVerse) entry;
            // Each daily verse's text is loaded from the Bible and wrapped in double quotes, which
            // matches how the card's text view shows a verse.
            daily.add("\"" + BibleRepository.INSTANCE.loadVerse(app, verse.getBookId(), verse.getChapterId(), verse.getVerseId(), "", null).getText() + "\"");
        }
        realm.close();

        Intent random = new Intent(app, AgainstFright.class).putExtra("mvuapVrotw", "Random");
        AgainstFright card = Robolectric.buildActivity(AgainstFright.class, random).setup().get();
        String first = shown(card, IdIds.verseText, "");
        assertTrue(first, daily.contains(first));
        // The reference must start with a non-space character and end in a space and
        // chapter:verse, as in "John 3:16".
        assertTrue(shown(card, IdIds.verseNumber, "").matches("\\S.* \\d+:\\d+"));
        String next = first;
        // A random pick can repeat the shown verse, so up to six refreshes are tried, and the loop
        // stops at the first different text.
        for (int i = 0; i < 6 && next.equals(first); i++) {
            card.findViewById(IdIds.refresh).performClick();
            // The wait's result is not asserted, since a refresh that repeats the verse leaves the
            // text unchanged until the 400 rounds run out.
            AppTestSupport.idleUntil(() -> !((TextView) card.findViewById(IdIds.verseText)).getText().toString().equals(first));
            next = ((TextView) card.findViewById(IdIds.verseText)).getText().toString();
        }
        assertTrue(next, !next.equals(first) && daily.contains(next));

        // The daily entry passes its verse: the card shows it, and refresh offers the daily label.
        AppUtils.INSTANCE.openChapterActivity(app, "Main", 21, "For God so loved the world", "John", 16, 3, 43, 0);
        Intent[] start = new Intent[1];
        // The card is started from the application context, so the intent is read from the
        // application's shadow and then built into a second card.
        AppTestSupport.idleUntil(() -> (start[0] = shadowOf(app).getNextStartedActivity()) != null);
        AgainstFright given = Robolectric.buildActivity(AgainstFright.class, start[0]).setup().get();
        assertEquals("\"For God so loved the world\"", shown(given, IdIds.verseText, ""));
        assertEquals("John 3:16", shown(given, IdIds.verseNumber, ""));
        assertEquals(app.getString(StringIds.shareCaption), ((TextView) given.findViewById(IdIds.refreshTitle)).getText().toString());
        // Its reference opens the reader at the verse.
        given.findViewById(IdIds.verseNumber).performClick();
        AppTestSupport.idleUntil(() -> (start[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PetitioHjymt.class.getName(), start[0].getComponent().getClassName());
        assertEquals("43 3:16", start[0].getIntExtra("Book", 0) + " " + start[0].getIntExtra("Chap", 0) + ":" + start[0].getIntExtra("Ver", 0));
    }

    @Test
    public void dailyEntryStoredOnTheFirstAskNamesItsVerse() {
        AppTestSupport.installBundledData();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(app);
        // Removing the key and committing at once makes the next read the first ask.
        prefs.edit().remove("kixsckStubbor").commit();
        // Nothing stored: the first ask (Home's Daily entry) stores a random verse, a later ask reads it back.
        assertTrue(AppUtils.INSTANCE.getStoredInfoList(app, "kixsckStubbor").isEmpty());
        // The first read returns an empty list and stores its pick later, so the test waits for
        // the key to appear.
        assertTrue(AppTestSupport.idleUntil(() -> prefs.contains("kixsckStubbor")));
        ArrayList<String> info = AppUtils.INSTANCE.getStoredInfoList(app, "kixsckStubbor");
        // Read as Home reads it: 1 text, 2 book, 4 verse, 5 chapter.
        assertEquals(info.get(1), BibleRepository.INSTANCE.loadVerse(app, Integer.parseInt(info.get(2)),
                Integer.parseInt(info.get(5)), Integer.parseInt(info.get(4)), "", null).getText());
    }
}
