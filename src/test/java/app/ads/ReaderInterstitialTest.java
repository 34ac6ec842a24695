/*
 * Checks when the reader shows an interstitial as chapters are opened. Consent and the ad counters
 * are set in preferences, and the test waits for an interstitial to load. It then opens the reader
 * on Genesis 1 and presses the next button, looking each time for a view whose content description
 * holds "Close ad". With inters at 0 no ad appears. After inters is set to 2, the first next shows
 * one, closing it removes it, the next shows none and the one after shows it again. The counters
 * live in process-wide state, so the order of steps below matters.
 */
package app.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.background.AdMobInterstitialManager;
import app.base.IdIds;
import app.consent.ConsentManager;
import offline.study.bible.AppTestSupport;
import offline.study.bible.LocalServer;
import offline.study.bible.euxbzgrade.PetitioHjymt;
import server.AppServer;

/** Own class: the ad counters and throttles are process-wide, so other reader tests would shift them. */
@RunWith(RobolectricTestRunner.class)
public class ReaderInterstitialTest {
    private final Application application = RuntimeEnvironment.getApplication();

    /** The close button of the interstitial placeholder covering the reader, or null. */
    private static View closeButton(PetitioHjymt reader) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches any view whose
        // content description contains the text, ignoring case, anywhere under the decor view.
        reader.getWindow().getDecorView().findViewsWithText(found, "Close ad", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Next chapter, after the 3 s AdController leaves between interstitial calls; true if the ad shows. */
    private static boolean next(PetitioHjymt reader) throws InterruptedException {
        // Sleeps 3.1 s of wall time, 100 ms more than the 3 s gap, then idles the main looper so
        // that work posted in the meantime runs before the tap.
        Thread.sleep(3100);
        shadowOf(Looper.getMainLooper()).idle();
        reader.findViewById(IdIds.nextButton).performClick();
        // Idling after the click lets the chapter load and any ad placement finish before the
        // overlay is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        return closeButton(reader) != null;
    }

    @Test
    public void chapterOpeningsShowTheInterstitialAsTheCountersSayAndNoneWithIntersZero() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (AppServer server = new AppServer(LocalServer.site())) {   // answers the reader's network probe
            LocalServer.goOnline(application);
            AppTestSupport.installBundledData();
            SharedPreferences prefs = app.background.AppUtils.INSTANCE.getPrefs(application);
            // consentStatus 1 with inters 0 is the no-interstitial case, and other_inter 2 sets
            // the spacing used once inters is raised.
            prefs.edit().putInt("consentStatus", 1).putInt("inters", 0).putInt("other_inter", 2).apply();
            ConsentManager.INSTANCE.initialize(application);
            // Waiting for a loaded interstitial makes the later expectations independent of how
            // long loading takes.
            assertTrue(AppTestSupport.idleUntil(() -> AdMobInterstitialManager.getInterstitial() != null));

            Intent intent = new Intent(application, PetitioHjymt.class).putExtra("Book", 1).putExtra("Chap", 1)
                    .putExtra("ChapQuant", 50).putExtra("BookName", "Genesis").putExtra("mvuapVrotw", "Chap");
            PetitioHjymt reader = Robolectric.buildActivity(PetitioHjymt.class, intent).setup().get();
            assertNull(closeButton(reader));
            // With inters at 0, opening a chapter shows no overlay.
            assertFalse(next(reader));

            // The first opening with interstitials shows one at once (first_inter 3), then every other_inter.
            prefs.edit().putInt("inters", 2).apply();
            assertTrue(next(reader));
            // The overlay has to go on close; otherwise the next check would find the old button
            // and read it as a new ad.
            closeButton(reader).performClick();
            assertNull(closeButton(reader));
            // other_inter 2 traced: the opening right after the shown ad gets none, and the second
            // one after it shows again.
            assertFalse(next(reader));
            assertTrue(next(reader));
        }
    }
}
