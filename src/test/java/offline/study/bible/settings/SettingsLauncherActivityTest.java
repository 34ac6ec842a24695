/*
 * Opens the app the way the system's notification settings do, with ACTION_MAIN and the
 * notification-preferences category, and follows the path through the launcher into the settings
 * screen. The launcher must apply the stored modType as the default night mode, finish itself and
 * start SettingsActivity. That started intent then builds the real settings screen, whose
 * preference list must be filled and must hold the daily-verse entry.
 */
package offline.study.bible.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.background.AppUtils;
import app.base.IdIds;
import app.settings.SettingsFragment;
import offline.study.bible.AppTestSupport;
import offline.study.bible.ui.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsLauncherActivityTest {
    @Test
    public void notificationSettingsEntryAppliesNightModeAndOpensTheListedPreferences() {
        AppUtils.INSTANCE.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putInt("modType", AppCompatDelegate.MODE_NIGHT_YES).apply();
        Intent fromSystem = new Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES);
        SettingsLauncherActivity launcher = Robolectric.buildActivity(SettingsLauncherActivity.class, fromSystem).setup().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        // The return value is ignored; the call only lets the fragment's pending work run before
        // its list is read.
        AppTestSupport.idleUntil(() -> true);
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(IdIds.settingsContainer);
        RecyclerView list = fragment.getListView();
        // The thresholds differ on purpose: the adapter counts the whole list, more than 10 items,
        // while only rows that are laid out become children, more than 3.
        assertTrue(list.getAdapter().getItemCount() > 10);
        assertTrue(list.getChildCount() > 3);
        assertNotNull(fragment.findPreference("pref_daily_verses"));
    }
}
