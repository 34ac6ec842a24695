/*
 * Drives the settings screen under Robolectric and checks that each preference change reaches the
 * rest of the app. A daily-verse frequency sets or cancels repeating alarms and writes the app's
 * own prefs. The night-mode switch stores a mode and restarts the process. The audio-language list
 * offers only what the text-to-speech engine reports. Both tests find the SettingsFragment inside
 * settingsContainer before touching its preferences, and alarms are read back from the
 * AlarmManager shadow through alarms().
 */
package offline.study.bible.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.background.AppUtils;
import app.base.IdIds;
import app.settings.SettingsFragment;
import offline.study.bible.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Lists the alarms the app has set through AlarmManager, as Robolectric's shadow recorded
     * them, so each frequency step can wait on their count.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    @Test
    public void dailyVerseFrequencyAndNightModeTakeEffect() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        AppTestSupport.idleUntil(() -> true);
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(IdIds.settingsContainer);

        ListPreference frequency = fragment.findPreference("pref_daily_verses");
        // The list value "1" is stored by the app under verFreq as the word "week", and it gives
        // one alarm repeating every 7 days.
        frequency.setValue("1");   // weekly
        assertTrue(AppTestSupport.idleUntil(() -> alarms().size() == 1));
        assertEquals(TimeUnit.DAYS.toMillis(7), alarms().get(0).getIntervalMs());
        assertEquals("week", AppUtils.INSTANCE.getPrefs(app).getString("verFreq", ""));

        frequency.setValue("-1");  // twice a day: a second, twelve-hourly alarm
        assertTrue(AppTestSupport.idleUntil(() -> alarms().size() == 2));
        // anyMatch finds the twelve-hourly alarm among the two without depending on their order.
        assertTrue(alarms().stream().anyMatch(a -> a.getIntervalMs() == TimeUnit.HOURS.toMillis(12)));

        frequency.setValue("2");   // never: both alarms cancelled
        assertTrue(AppTestSupport.idleUntil(() -> alarms().isEmpty()));
        // verTime is read from the default shared preferences, not from the AppUtils prefs that
        // hold verFreq and modType.
        assertEquals("0:00", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", ""));

        ((SwitchPreferenceCompat) fragment.findPreference("pref_night_mode")).performClick();
        assertEquals(2, AppUtils.INSTANCE.getPrefs(app).getInt("modType", 0));
        // getNextStartedActivity removes each intent it returns, so the polling walks past any
        // earlier started activity until one whose class name contains processphoenix turns up.
        assertTrue(AppTestSupport.idleUntil(() -> {   // the app restarts through ProcessPhoenix
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().contains("processphoenix");
        }));
    }

    @Test
    public void audioLanguagesAreTheEnginesAndTheEngineWorksAgainAfterAPause() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
        SettingsFragment fragment = (SettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(IdIds.settingsContainer);
        ListPreference audio = fragment.findPreference("pref_audio_lang");
        // The init listener the screen gave its engine is called by hand with SUCCESS, and the
        // language list is expected to fill only after that.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);   // the engine is ready
        assertTrue(AppTestSupport.idleUntil(() -> Arrays.toString(audio.getEntryValues()).contains("en_US")));
        // Only Locale.US was made available, so the list must follow the engine rather than a
        // fixed set of English regions.
        assertFalse(Arrays.asList(audio.getEntryValues()).contains("en_GB"));   // English, but not that region

        controller.pause().resume();
        // This engine is taken after the resume, so if the screen made a new engine this is that
        // one; either way, the newest engine must not be shut down.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertFalse(shadowOf(engine).isShutdown());
    }
}
