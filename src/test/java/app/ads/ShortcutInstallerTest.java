/*
 * Checks that ShortcutInstaller pins exactly one launcher shortcut, aimed at SplashActivity, and
 * records shorcutInstalled in preferences when it is handed a resumed activity. Handed the
 * application context, or an activity that has been finished, it pins nothing. pinned() asks the
 * ShortcutManager afresh on each call, so the polls see later changes.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import offline.study.bible.AppTestSupport;
import offline.study.bible.euxbzgrade.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class ShortcutInstallerTest {
    private static List<ShortcutInfo> pinned() {
        return RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    @Test
    public void liveScreenPinsALauncherShortcutToTheSplash() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ShortcutInstaller.INSTANCE.createShortcut(screen);
        // Pinning is not required to happen inside the call, so the test polls until one shortcut
        // is there.
        assertTrue(AppTestSupport.idleUntil(() -> pinned().size() == 1));
        assertEquals(SplashActivity.class.getName(), pinned().get(0).getIntent().getComponent().getClassName());
        assertTrue(app.background.AppUtils.INSTANCE.getPrefs(screen).contains("shorcutInstalled"));
    }

    @Test
    public void noShortcutWithoutALiveScreen() {
        // The application context is not an Activity, so this call must pin nothing.
        ShortcutInstaller.INSTANCE.createShortcut(RuntimeEnvironment.getApplication());
        ActivityController<Activity> closed = Robolectric.buildActivity(Activity.class).setup();
        // finish() leaves the activity in a finishing state before it is handed to the installer.
        closed.get().finish();
        ShortcutInstaller.INSTANCE.createShortcut(closed.get());
        AppTestSupport.idleUntil(() -> closed.get().isFinishing());
        // Neither call may leave a pinned shortcut.
        assertTrue(pinned().isEmpty());
    }
}
