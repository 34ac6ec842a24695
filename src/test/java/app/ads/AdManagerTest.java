/*
 * Checks, under Robolectric, that the reader screen's ad frame follows the remote natives
 * preference. One test goes online, installs the bundled data, grants consent and waits for ad
 * initialisation, then opens a fresh reader for each natives value: 0 leaves the frame hidden and
 * empty, 2 shows a test ad view, 3 loads a WebView page, and 4 creates an AdMob banner that
 * destroying the finished reader must release. Each change waits out the five seconds AdManager
 * keeps between banner requests.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.base.IdIds;
import app.consent.ConsentManager;
import offline.study.bible.AppTestSupport;
import offline.study.bible.BibleApplication;
import offline.study.bible.LocalServer;
import offline.study.bible.euxbzgrade.PetitioHjymt;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Application application = RuntimeEnvironment.getApplication();

    private static boolean showsTestAd(View view) {
        // Depth-first search of the view tree for any TextView whose text starts with "Test ad".
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("Test ad")) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (showsTestAd(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    /** The reader as the chapters screen opens it: Genesis 1. */
    private ActivityController<PetitioHjymt> reader() {
        Intent intent = new Intent(application, PetitioHjymt.class).putExtra("Book", 1).putExtra("Chap", 1)
                .putExtra("ChapQuant", 50).putExtra("BookName", "Genesis").putExtra("mvuapVrotw", "Chap");
        // setup() takes the activity through create, start, resume and visible; each call builds a
        // new reader.
        return Robolectric.buildActivity(PetitioHjymt.class, intent).setup();
    }

    private FrameLayout readerAdFrame() {
        // A fresh reader is opened each time so the frame reflects the natives value current at
        // its creation.
        return reader().get().findViewById(IdIds.adContainer);
    }

    /** Next natives value after the five seconds AdManager leaves between full banner requests per screen. */
    private void natives(int value) throws InterruptedException {
        // 5100 ms is just over the five-second gap, so the next screen makes a new request.
        Thread.sleep(5100);
        app.background.AppUtils.INSTANCE.getPrefs(application).edit().putInt("natives", value).apply();
    }

    @Test
    public void readerBannerFrameFollowsRemoteNativesAndTheFinishedReaderDestroysItsBanner() throws Exception {
        LocalServer.goOnline(application);
        AppTestSupport.installBundledData();
        BibleApplication.networkOnline = true;   // online, as NetworkMonitor reports
        // Consent and natives 0 are stored before ConsentManager initialises, so the first reader
        // starts with a hidden frame.
        app.background.AppUtils.INSTANCE.getPrefs(application).edit().putInt("consentStatus", 1).putInt("natives", 0).apply();
        ConsentManager.INSTANCE.initialize(application);   // as Home does: ads start once consent allows
        assertTrue(AppTestSupport.idleUntil(InterstitialManager.initialized::get));

        FrameLayout hidden = readerAdFrame();
        // The result is not asserted here; the two assertions below check the frame directly.
        AppTestSupport.idleUntil(() -> hidden.getVisibility() == View.GONE);
        assertEquals(View.GONE, hidden.getVisibility());
        assertEquals(0, hidden.getChildCount());

        natives(2);
        FrameLayout shown = readerAdFrame();
        assertTrue(AppTestSupport.idleUntil(() -> showsTestAd(shown)));
        assertEquals(View.VISIBLE, shown.getVisibility());

        natives(3);   // the web banner: its frame is attached, the new page view is not yet
        // The web banner is checked only once the WebView has been warmed.
        assertTrue(AppTestSupport.idleUntil(() -> BibleApplication.webViewWarmed));
        FrameLayout web = readerAdFrame();
        // Passes only when the first child is a WebView whose shadow records a loaded URL.
        assertTrue(AppTestSupport.idleUntil(() -> web.getChildAt(0) instanceof WebView
                && shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl() != null));

        natives(4);   // the AdMob banner, which the finished reader's destroy must release
        ActivityController<PetitioHjymt> finished = reader();
        assertTrue(AppTestSupport.idleUntil(() -> AdController.getInstance().getBannerAd() != null));
        finished.get().finish();
        // The controller runs the rest of the lifecycle itself, and after destroy the controller
        // holds no banner.
        finished.pause().stop().destroy();
        assertNull(AdController.getInstance().getBannerAd());
    }
}
