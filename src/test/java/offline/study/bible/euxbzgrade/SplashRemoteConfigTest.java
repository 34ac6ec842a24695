/*
 * Drives the remote ad-config path two ways: end to end, with the splash screen fetching a JSON
 * file from a local server and storing its values as ints in the app preferences, and directly, by
 * calling saveAdConfig with odd replies. The first test needs the app online, the bundled data
 * installed and the request queue built before the splash starts. It waits for first_inter to
 * reach 4 as the sign that the save finished, then checks the other keys after the server closes.
 */
package offline.study.bible.euxbzgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.background.AppUtils;
import offline.study.bible.AppTestSupport;
import offline.study.bible.BibleApplication;
import offline.study.bible.LocalServer;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SplashRemoteConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashFetchesAndSavesTheRemoteConfig() throws Exception {
        LocalServer.goOnline(app);
        AppTestSupport.installBundledData();
        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(app);
        String config = "{\"natives\":\"0\",\"inters\":\"1\",\"first_inter\":\"4\",\"listado\":\"0\",\"rate_nativo\":\"2\"}";
        try (AppServer server = new AppServer(LocalServer.site("config/offline.study.bible.json", config))) {
            // The splash's config request goes through the application's request queue, so the
            // test waits for that queue to exist before building the activity.
            assertTrue(AppTestSupport.idleUntil(() -> BibleApplication.getRequestQueue() != null));
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertTrue(AppTestSupport.idleUntil(() -> prefs.getInt("first_inter", 0) == 4));
        }
        assertEquals(0, prefs.getInt("natives", -1));
        assertEquals(1, prefs.getInt("inters", -1));
        assertEquals(0, prefs.getInt("las_biblias", -1));
        assertEquals(2, prefs.getInt("rate_nativo", -1));
    }

    @Test
    public void configValuesFallBackAndBadRepliesChangeNothing() {
        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(app);
        // A return of 0 goes with a reply that was parsed: the unreadable natives value falls back
        // to 2 and the absent other_inter to 3, while 1 marks a reply from which nothing was
        // stored.
        assertEquals(0, AppUtils.INSTANCE.saveAdConfig(app, "{\"natives\":\"x\",\"splash\":\"0\"}", prefs, null));
        assertEquals(2, prefs.getInt("natives", -1));          // unreadable number: the built-in 2
        assertEquals(3, prefs.getInt("other_inter", -1));      // missing: the resource default

        // Cleared first, so the empty check at the end shows that neither bad reply wrote any key.
        prefs.edit().clear().apply();
        assertEquals(1, AppUtils.INSTANCE.saveAdConfig(app, "{}", prefs, null));
        assertEquals(1, AppUtils.INSTANCE.saveAdConfig(app, "<html>", prefs, null));
        assertTrue(prefs.getAll().isEmpty());
    }
}
