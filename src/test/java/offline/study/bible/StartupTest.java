/*
 * Follows a fresh launch: the splash screen starts the loading screen, which extracts the bundled
 * data and finishes, and the splash, brought back to the front, then starts Home. The realm files
 * and the fonts flag are checked between the two steps.
 */
package offline.study.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import offline.study.bible.euxbzgrade.SplashActivity;
import offline.study.bible.ui.LoadingActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Polls until the activity has started something. The one-slot array lets the lambda keep the
     * intent it took, and null comes back if nothing starts within idleUntil's rounds.
     */
    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstLaunchInstallsTheBundledBibleThenOpensHome() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent loading = nextStarted(splash.get());
        assertNotNull(loading);
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());

        ActivityController<LoadingActivity> loader = Robolectric.buildActivity(LoadingActivity.class, loading).setup();
        assertTrue(AppTestSupport.idleUntil(() -> loader.get().isFinishing()));
        File files = loader.get().getFilesDir();
        // Over 1,000,000 bytes shows the Bible realm was written out, not merely created.
        assertTrue(new File(files, "offline.study.bible.kjv.realm").length() > 1_000_000);
        assertTrue(new File(files, "offline.study.bible.daily.realm").exists());
        assertTrue(BibleApplication.fontsLoaded);

        // The splash is cycled back to resumed, and with the data now installed the test expects
        // it to start Home.
        splash.pause().stop().restart().start().resume();
        Intent home = nextStarted(splash.get());
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
