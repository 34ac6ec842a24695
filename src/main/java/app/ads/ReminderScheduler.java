/*
 * Schedules repeating broadcast alarms for verse and reminder notifications through AlarmManager,
 * and keeps small time records in shared preferences. scheduleVerseAlarm and scheduleRemember
 * choose an "H:M" time and a frequency, then hand them to scheduleAlarm. scheduleAlarm cancels the
 * matching alarm and the code-4 half-day alarm, works out the first trigger and the repeat
 * interval, and registers an inexact repeating RTC alarm. Alarms are keyed by request code: 1 for
 * verses, 3 for reminders and 4 for the half-day extra, with the code also used as the intent
 * action. Times are stored as unpadded "H:M" strings in the default preferences, while flags and
 * timestamps go to the app prefs from AppUtils.getPrefs.
 */
package app.ads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.StringIds;

import app.background.AppUtils;
import app.background.Analytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import offline.study.bible.BibleApplication;

public enum ReminderScheduler {
    INSTANCE;

    /**
     * Returns {hour 0-23, minute 0-59} of the device's current local time.
     */
    private int[] currentHourMinute() {
        int[] timeParts = new int[2];
        Calendar calendar = Calendar.getInstance();
        timeParts[0] = calendar.get(Calendar.HOUR_OF_DAY);
        timeParts[1] = calendar.get(Calendar.MINUTE);
        return timeParts;
    }

    /**
     * Rebuilds an intent that matches, by component, action and package, the one scheduleAlarm
     * registered under the same request code. getBroadcast then returns that same PendingIntent
     * for cancelling. Extras are not part of that match, which is why the requestCode extra is not
     * set here. receiverClass is relative to the package, such as
     * "notifications.VerseNotificationReceiver".
     */
    private void cancelAlarm(Context context, String receiverClass, int requestCode) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) return;
        if (receiverClass == null || receiverClass.isEmpty()) return;

        try {
            AlarmManager alarmManager =
                    (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(
                    context.getApplicationContext(),
                    Class.forName(context.getPackageName() + "." + receiverClass)
            );
            intent.setAction(String.valueOf(requestCode));
            intent.setPackage(context.getPackageName()); // Intent.filterEquals compares the package too
            // The half-day alarm (code 4) is built from the verse intent, whose action is "1".
            if (requestCode == 4) intent.setAction("1");

            PendingIntent pendingIntent;
            // From Android 12 (S) a mutability flag is required, so FLAG_IMMUTABLE is added there;
            // older versions use FLAG_UPDATE_CURRENT alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(
                        context.getApplicationContext(),
                        requestCode,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                );
            } else {
                pendingIntent = PendingIntent.getBroadcast(
                        context.getApplicationContext(),
                        requestCode,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
            }

            if (alarmManager == null || pendingIntent == null) return;

            try {
                // Cancelling both the PendingIntent and the alarm removes the schedule. A failure
                // here is logged and not rethrown.
                pendingIntent.cancel();
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                Analytics.INSTANCE.logError("Utils", "Cancel alarm", "Error: " + e);
            }

        } catch (ClassNotFoundException e) {
            // A receiver name that does not resolve to a class is logged; any other error goes to
            // Crashlytics.
            Analytics.INSTANCE.logError("Utils", "Cancel alarm", "Error: " + e);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Normalises a stored time to unpadded "H:M". A missing key falls back to the current time,
     * and a value without a colon gets minute 0. Each part goes through parseIntOrDefault with
     * default 0, so a value such as "07:05" comes back as "7:5". The result is "" only when no
     * context can be found.
     */
    private String getStoredTime(Context context, String key) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) return "";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultTime = currentTimeString();
        String stored = prefs.getString(key, defaultTime);
        String[] parts = stored.split(":");

        int hour = AppUtils.INSTANCE.parseIntOrDefault(parts[0], 0);
        int minute = 0;
        if (parts.length > 1) {
            minute = AppUtils.INSTANCE.parseIntOrDefault(parts[1], 0);
        }
        return hour + ":" + minute;
    }

    /**
     * With useStoredTime false, the reminder is switched on from the current time and that time is
     * saved; with true, the saved "rememberTime" is reused. Both paths schedule request code 3
     * with frequency "day", so the reminder repeats every "remember" days from the chosen time.
     */
    public void scheduleRemember(Context context, boolean useStoredTime) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) return;

        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(context);
        String targetTime;

        if (useStoredTime) {
            targetTime = getStoredTime(context, "rememberTime");
        } else {
            targetTime = currentTimeString();
            if (prefs != null) {
                prefs.edit().putInt("isRemember", 1).apply();
            }
            // Later reschedules read this time back, so it replaces the "0:00" left by turning
            // the reminder off.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("rememberTime", targetTime).apply();
        }

        scheduleAlarm(
                targetTime,
                context,
                "day",
                "notifications.VerseNotificationReceiver",
                3,
                "rememberTime",
                true
        );
    }

    /**
     * Stamps the current time under "ikindledThrice", the value isKindleDue compares against.
     */
    public void markKindled(Context context) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) return;

        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(context);
        if (prefs != null) {
            prefs.edit().putLong("ikindledThrice", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Replaces any alarm under requestCode, and also cancels the code-4 half-day alarm every time,
     * so a move away from "half" removes that alarm too. Frequency "never" stores "0:00" under
     * preferenceKey and schedules nothing. The other frequencies set the first trigger and the
     * repeat interval in the switch below.
     */
    public void scheduleAlarm(
            String timeString,
            Context context,
            String frequency,
            String receiverClass,
            int requestCode,
            String preferenceKey,
            boolean useReminderDelay
    ) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) return;

        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(context);

        // The cancels run before the frequency checks, so an empty or "never" frequency still
        // leaves both alarms cancelled.
        cancelAlarm(context, receiverClass, requestCode);
        cancelAlarm(context, receiverClass, 4);

        int reminderValue = 1;
        // reminderValue scales the "day", "minute" and "hour" intervals. Only code 3 reads it from
        // the "remember" pref, which defaults to the resource value, or 5 when that does not
        // parse; every other code uses 1.
        if (requestCode == 3) {
            if (prefs != null) {
                reminderValue = prefs.getInt(
                        "remember",
                        AppUtils.INSTANCE.parseIntOrDefault(context.getString(StringIds.defaultRememberInterval), 5)
                );
            } else {
                reminderValue = AppUtils.INSTANCE.parseIntOrDefault(context.getString(StringIds.defaultRememberInterval), 5);
            }
        }

        // An empty frequency returns after the cancels without touching preferences.
        if (frequency.isEmpty()) return;

        String[] timeParts = timeString.split(":");
        int hour = AppUtils.INSTANCE.parseIntOrDefault(timeParts[0], 0);
        int minute = AppUtils.INSTANCE.parseIntOrDefault(timeParts[1], 0);

        if (receiverClass == null || receiverClass.isEmpty()) return;

        try {
            AlarmManager alarmManager =
                    (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // This must match cancelAlarm's intent by component, action and package. The
            // requestCode extra is only for the receiver and does not affect matching.
            Intent intent = new Intent(
                    context.getApplicationContext(),
                    Class.forName(context.getPackageName() + "." + receiverClass)
            );
            intent.putExtra("requestCode", requestCode);
            intent.setAction(String.valueOf(requestCode));
            intent.setPackage(context.getPackageName());

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(
                        context.getApplicationContext(),
                        requestCode,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                );
            } else {
                pendingIntent = PendingIntent.getBroadcast(
                        context.getApplicationContext(),
                        requestCode,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
            }

            // Starts from today at hour:minute:00, keeping the current milliseconds; each case
            // below moves this to the first trigger.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);

            if (alarmManager == null) return;

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

            // "never" records "0:00" as the stored time and returns before any alarm is set; the
            // cancels above have already removed the old ones.
            if (frequency.equals("never")) {
                editor.putString(preferenceKey, "0:00").apply();
                return;
            }

            long repeatInterval = 0;
            switch (frequency) {
                case "day":
                    // For the "rememberTime" key, the first trigger is dayInterval days after
                    // today's chosen time; for example, remember=5 at 8:30 gives a first alarm
                    // five days out at 8:30, repeating every 5 days. Other keys start two minutes
                    // after the chosen time when useReminderDelay is false, which is
                    // scheduleVerseAlarm's first-setup path where the time is now, and one day
                    // later otherwise.
                    int dayInterval = reminderValue;

                    if (preferenceKey.equals("rememberTime")) {
                        calendar.add(Calendar.DAY_OF_MONTH, dayInterval);
                    } else {
                        if (!useReminderDelay) {
                            calendar.add(Calendar.MINUTE, 2);
                        } else {
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                        }
                    }

                    repeatInterval = TimeUnit.DAYS.toMillis(dayInterval);
                    break;

                // The first trigger is two days ahead at the chosen time, then it repeats every
                // two days whatever reminderValue is.
                case "2days":
                    calendar.add(Calendar.DAY_OF_MONTH, 2);
                    repeatInterval = TimeUnit.DAYS.toMillis(2L);
                    break;

                // "minute" and "hour" keep today's chosen time as the first trigger, even if it
                // has passed, and repeat every reminderValue minutes or hours.
                case "minute":
                    repeatInterval = TimeUnit.MINUTES.toMillis(reminderValue);
                    break;

                case "hour":
                    repeatInterval = TimeUnit.HOURS.toMillis(reminderValue);
                    break;

                case "half":
                    // Extra alarm under request code 4 repeating every twelve hours
                    PendingIntent halfDayIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        halfDayIntent = PendingIntent.getBroadcast(
                                context.getApplicationContext(),
                                4,
                                intent,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        );
                    } else {
                        halfDayIntent = PendingIntent.getBroadcast(
                                context.getApplicationContext(),
                                4,
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                    }

                    // Steps forward twelve hours at a time, at most ten times, until the trigger
                    // is no longer in the past; for example, 8:00 chosen at 14:00 becomes 20:00
                    // after one step.
                    long nowMillis = Calendar.getInstance().getTimeInMillis();
                    int attempts = 0;

                    while (calendar.getTimeInMillis() < nowMillis && attempts < 10) {
                        calendar.add(Calendar.HOUR_OF_DAY, 12);
                        attempts++;
                    }

                    int adjustedHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int adjustedMinute = calendar.get(Calendar.MINUTE);
                    calendar.set(Calendar.HOUR_OF_DAY, adjustedHour);
                    calendar.set(Calendar.MINUTE, adjustedMinute);

                    repeatInterval = TimeUnit.HOURS.toMillis(12L);
                    // Registered with the same intent as the main alarm, so it carries that
                    // alarm's action and requestCode extra; cancelAlarm relies on this action
                    // being "1", the verse code.
                    alarmManager.setInexactRepeating(
                            AlarmManager.RTC,
                            calendar.getTimeInMillis(),
                            repeatInterval,
                            halfDayIntent
                    );

                    // The main alarm then starts twelve hours after the half-day alarm's first
                    // trigger and repeats once a day.
                    calendar.add(Calendar.HOUR, 12);
                    repeatInterval = TimeUnit.DAYS.toMillis(1L);
                    break;

                case "week":
                    // Moves to Sunday within the calendar's current week, which depends on the
                    // locale's first day of the week, then adds seven days; "2weeks" below does
                    // the same with fourteen.
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    calendar.add(Calendar.DAY_OF_MONTH, 7);
                    repeatInterval = TimeUnit.DAYS.toMillis(7L);
                    break;

                case "2weeks":
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    calendar.add(Calendar.DAY_OF_MONTH, 14);
                    repeatInterval = TimeUnit.DAYS.toMillis(14L);
                    break;
            }

            // RTC rather than RTC_WAKEUP, so the alarm does not wake a sleeping device; inexact
            // repeating lets the system batch deliveries.
            alarmManager.setInexactRepeating(
                    AlarmManager.RTC,
                    calendar.getTimeInMillis(),
                    repeatInterval,
                    pendingIntent
            );

        } catch (ClassNotFoundException e) {
            // Nothing is scheduled when the receiver class is missing; the error is recorded both
            // in Crashlytics and in the app log.
            FirebaseCrashlytics.getInstance().recordException(e);
            Analytics.INSTANCE.logError("Utils", "Set alarm", "Error: " + e);
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default locale and reformats it with SimpleDateFormat's
     * default pattern for that locale. When parsing fails, it logs the error and returns null.
     */
    public String formatDate(String input) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()
        );
        Date parsedDate = null;
        try {
            parsedDate = inputFormat.parse(input);
        } catch (ParseException e) {
            Analytics.INSTANCE.logError("Utils", "Get date", "Error: " + e);
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat();
        if (parsedDate != null) {
            return outputFormat.format(parsedDate);
        }
        return null;
    }

    /**
     * Unpadded 24-hour "H:M", so 9:05 becomes "9:5"; this is the form that getStoredTime and
     * scheduleAlarm split on ':'.
     */
    public String currentTimeString() {
        int[] timeParts = currentHourMinute();
        String hour = String.valueOf(timeParts[0]);
        String minute = String.valueOf(timeParts[1]);
        return hour + ":" + minute;
    }

    /**
     * If the alarm was switched on before ("isAlarm" nonzero), it is rescheduled from the stored
     * "verTime" and "verFreq". Otherwise it is set up for the first time as daily from now, with
     * the first trigger two minutes ahead, and those choices are saved.
     */
    public void scheduleVerseAlarm(Context context) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) return;

        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(context);
        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null && prefs.getInt("isAlarm", 0) != 0) {
            String storedTime = getStoredTime(context, "verTime");
            String freq = prefs.getString("verFreq", "day");
            scheduleAlarm(
                    storedTime,
                    context,
                    freq,
                    "notifications.VerseNotificationReceiver",
                    1,
                    "verTime",
                    true
            );
        } else {
            String defaultTime = currentTimeString();
            scheduleAlarm(
                    defaultTime,
                    context,
                    "day",
                    "notifications.VerseNotificationReceiver",
                    1,
                    "verTime",
                    false
            );

            // verTime, isAlarm and verFreq are saved only when the app prefs exist, so with null
            // prefs every call repeats the first-time setup.
            if (prefs != null) {
                prefs.edit()
                        .putInt("isAlarm", 1)
                        .putString("verFreq", "day")
                        .apply();
                settingsPrefs.edit().putString("verTime", defaultTime).apply();
            }
        }
    }

    /**
     * True when more than twelve hours have passed since markKindled. With no stamp the stored 0
     * makes the gap huge, so it is true; it is also true with no prefs and false with no context.
     * For example, a stamp 11 hours old gives false.
     */
    public boolean isKindleDue(Context context) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) return false;

        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(context);
        if (prefs == null) return true;

        long lastKindledTime = prefs.getLong("ikindledThrice", 0L);
        long twelveHoursMs = 12L * 60L * 60L * 1000L;
        long now = System.currentTimeMillis();

        return now - lastKindledTime > twelveHoursMs;
    }
}
