/*
 * Schedules the app's two reminder alarms, finds each in Robolectric's AlarmManager by its
 * PendingIntent request code, fires that PendingIntent and inspects the notification the receiver
 * posts. The daily-verse alarm (code 1) repeats every day and opens the verse card with the verse
 * text. The reading reminder (code 3) repeats every remember days and opens the reader at
 * lastBook, chapter 1.
 */
package offline.study.bible.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import app.ads.ReminderScheduler;
import app.background.AppUtils;
import offline.study.bible.AppTestSupport;
import offline.study.bible.euxbzgrade.AgainstFright;
import offline.study.bible.euxbzgrade.PetitioHjymt;

@RunWith(RobolectricTestRunner.class)
public class VerseNotificationReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns null when no scheduled alarm carries the request code, so callers assertNotNull
     * before using the result.
     */
    private ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            if (shadowOf(a.operation).getRequestCode() == requestCode) return a;
        return null;
    }

    /** Fires the alarm's own PendingIntent and returns the notification the receiver posts. */
    private Notification fire(ScheduledAlarm alarm) throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The count before sending is the index at which the new notification lands; the method
        // returns the entry at that index as the one the receiver posted.
        int before = shadowOf(nm).getAllNotifications().size();
        alarm.operation.send();
        assertTrue(AppTestSupport.idleUntil(() -> shadowOf(nm).getAllNotifications().size() > before));
        return shadowOf(nm).getAllNotifications().get(before);
    }

    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void dailyVerseAlarmPostsTheVerseWhichOpensTheVerseCard() throws Exception {
        AppTestSupport.installBundledData();
        long now = System.currentTimeMillis();
        ReminderScheduler.INSTANCE.scheduleVerseAlarm(app);   // as Home does on start

        ScheduledAlarm daily = alarm(1);
        assertNotNull(daily);
        assertEquals(TimeUnit.DAYS.toMillis(1), daily.getIntervalMs());
        // The first daily verse is due within three minutes of scheduling, not a day later.
        assertTrue(daily.getTriggerAtMs() > now && daily.getTriggerAtMs() <= now + TimeUnit.MINUTES.toMillis(3));

        Notification n = fire(daily);
        Intent card = opens(n);
        assertEquals(AgainstFright.class.getName(), card.getComponent().getClassName());
        assertEquals("Daily", card.getStringExtra("Action"));
        String text = card.getStringExtra("v_text");
        assertTrue(text != null && !text.isEmpty());
        // The notification body must carry the same verse text the card receives, so what is read
        // and what opens match.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(text));
    }

    @Test
    public void reminderAlarmOpensTheLastBookInTheReader() throws Exception {
        AppTestSupport.installBundledData();
        // remember is 3, so the interval checked below is 3 × 86,400,000 = 259,200,000 ms.
        AppUtils.INSTANCE.getPrefs(app).edit().putInt("lastBook", 1).putInt("remember", 3).apply();
        long now = System.currentTimeMillis();
        ReminderScheduler.INSTANCE.scheduleRemember(app, false);   // as the chapters screen does

        ScheduledAlarm remember = alarm(3);
        assertNotNull(remember);
        assertEquals(TimeUnit.DAYS.toMillis(3), remember.getIntervalMs());
        // The first reminder is one full interval away; two minutes of slack allow for time
        // passing between taking now and scheduling.
        assertTrue(remember.getTriggerAtMs() > now + TimeUnit.DAYS.toMillis(3) - TimeUnit.MINUTES.toMillis(2));

        Intent reader = opens(fire(remember));
        assertEquals(PetitioHjymt.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
    }
}
