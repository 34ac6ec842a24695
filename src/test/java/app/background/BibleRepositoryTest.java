/*
 * Follows a first run. The start check reports the data not ready, the bundled data is installed,
 * and the kjv and daily realm files appear. The same check then reports ready. Reads through
 * BibleRepository confirm verse counts and text for known chapters, and a chapter past the end of
 * a book comes back empty.
 */
package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.VerseItem;
import offline.study.bible.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class BibleRepositoryTest {
    @Test
    public void firstRunInstallsTheRealmsAndTheReaderReadsAChapter() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(ctx);
        // On a fresh install the check has to report the data as not ready.
        assertFalse(AppUtils.INSTANCE.checkFlagMigration(ctx, prefs, true));
        AppTestSupport.installBundledData();
        // More than 1,000,000 bytes tells the installed kjv realm apart from a small or empty
        // file.
        assertTrue(new File(ctx.getFilesDir(), "offline.study.bible.kjv.realm").length() > 1_000_000);
        assertTrue(new File(ctx.getFilesDir(), "offline.study.bible.daily.realm").exists());
        // The next start's check finds the data ready.
        assertTrue(AppUtils.INSTANCE.checkFlagMigration(ctx, prefs, false));

        BibleRepository repo = BibleRepository.INSTANCE;
        ArrayList genesis1 = repo.loadVersesWithDetails(ctx, 1, 1, "PetitioHjymt", null, null, null);
        // Genesis 1 has 31 verses, and row 0 is verse 1.
        assertEquals(31, genesis1.size());
        VerseItem first = (VerseItem) genesis1.get(0);
        assertEquals(1, first.getVerseId());
        assertEquals("In the beginning God created the heaven and the earth.", first.getText());
        // Genesis 50, the book's last chapter, has 26 verses.
        assertEquals(26, repo.loadVersesWithDetails(ctx, 1, 50, "PetitioHjymt", null, null, null).size());
        // loadVerses takes the translation name "kjv" where loadVersesWithDetails takes a screen
        // name; Exodus 1 has 22 verses.
        assertEquals(22, repo.loadVerses(ctx, 2, 1, "kjv", null).size());
        // Chapter 51 does not exist in Genesis, so the result is an empty list rather than an
        // error.
        assertTrue(repo.loadVersesWithDetails(ctx, 1, 51, "PetitioHjymt", null, null, null).isEmpty());
    }
}
