/*
 * Handles broadcast alarms by posting one of two notifications and then setting the alarms again.
 * onReceive drops intents that are null or have an empty action, calls goAsync, and hands the work
 * to a new thread; that thread calls showVerseNotification and finishes the pending result in a
 * finally block. Action "1" builds a daily-verse notification from custom collapsed and expanded
 * views drawn over a random background image, and only does so when the "isUpgraded" preference is
 * set. Action "3" builds a text notification that points to the last book and chapter the user
 * read. After either branch the alarms are rescheduled and the Realm obtained for the work is
 * closed.
 */
package offline.study.bible.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.base.ArrayIds;
import app.base.DrawableIds;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;

import app.ads.ImageHelper;
import app.ads.ReminderScheduler;

import app.background.AppUtils;
import app.background.BibleRepository;

import io.realm.Realm;

import java.util.Locale;

import app.model.VerseItem;
import app.model.VerseInfo;

import offline.study.bible.BibleApplication;
import offline.study.bible.HomeActivity;
import offline.study.bible.euxbzgrade.AgainstFright;
import offline.study.bible.euxbzgrade.PetitioHjymt;

public class VerseNotificationReceiver extends BroadcastReceiver {

    private final ImageHelper imageProvider = ImageHelper.INSTANCE;
    private final ReminderScheduler reminderScheduler = ReminderScheduler.INSTANCE;
    /**
     * This is app.ads.AppUtils, a different class from the app.background.AppUtils reached through
     * AppUtils.INSTANCE below; it supplies only the checks for whether daily verses and the
     * reminder are enabled.
     */
    private final app.ads.AppUtils settingsHelper = app.ads.AppUtils.INSTANCE;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning here ends the broadcast without a database read, and no alarm is set again.
        if (context == null || intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (action == null || action.isEmpty()) {
            return;
        }

        // goAsync keeps the broadcast open after onReceive returns, until finish is called on the
        // worker thread; the system still caps how long that can take.
        final PendingResult pendingResult = goAsync();

        // The database queries and the bitmap decoding run on this plain thread, off the main
        // thread that delivered the broadcast.
        new Thread(() -> runInBackground(context, action, pendingResult)).start();
    }

    private void runInBackground(Context context, String action, PendingResult pendingResult) {
        try {
            showVerseNotification(context, action);
        } finally {
            // Finishing in finally releases the broadcast even if showVerseNotification throws;
            // the exception itself still propagates on the worker thread.
            pendingResult.finish();
        }
    }

    private void showVerseNotification(Context context, String action) {
        if (context == null) {
            return;
        }

        String defaultRealmName = context.getResources().getString(StringIds.default_realm_name);
        // Later code slices this string up to index 8, so it must be at least eight characters
        // long, or substring throws StringIndexOutOfBoundsException.
        String notificationCodes =  context.getResources().getString(StringIds.notification_codes);
        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(context);
        if (prefs == null) {
            return;
        }
        // A nonzero int stored under "isRemember" counts as true; the value is read once here and
        // passed to scheduleRemember at the end.
        boolean isScheduled = prefs.getInt("isRemember", 0) != 0;

        // Get appropriate context with locale for notifications
        BibleRepository appRepo = BibleRepository.INSTANCE;
        Locale currentLocale = AppUtils.INSTANCE.getLocale(context);
        // localeContext is used only for text and resources the user sees (titles, channel name,
        // array strings, large icon); every other call uses the plain context.
        Context localeContext = AppUtils.wrapContextWithLocale(context.getApplicationContext(), currentLocale);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = DrawableIds.ic_notification;

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int iconId;
        // One background is picked on every run, even for action "3", which never shows it; for
        // action "1" the same id is saved in the verse record and sent as the "imgBg" extra.
        int backPic = imageProvider.pickRandomImageId(context);
        Drawable backgroundDrawable = imageProvider.loadImageDrawable(context, backPic);
        Bitmap backgroundBitmap = imageProvider.drawableToBitmap(backgroundDrawable);

        // Android 12 (API 31) and later get their own collapsed layout variant.
        int remoteLayout = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                ? LayoutIds.notification_collapsed_v31 : LayoutIds.notification_collapsed;

        Intent packIntent = new Intent(context, HomeActivity.class);
        packIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // This flag gates only the daily-verse branch; the remember branch and the rescheduling do
        // not read it.
        boolean isUpgraded = prefs.getBoolean("isUpgraded", false);

        Realm defRealm;
        try {
            // This return and the one in the catch happen before the try/finally below, so no
            // alarm is set again on these paths.
            if (BibleApplication.realmMain == null) return;
            // The Realm name comes from the "rharanPublica" preference and falls back to the
            // default_realm_name resource.
            defRealm = BibleApplication.getRealmByName(
                    prefs.getString("rharanPublica", defaultRealmName)
            );
        } catch (Exception e) {
            AppUtils.INSTANCE.saveErrorToPrefs(context, e);
            return;
        }

        try {
            // daily verse
            if (action.equals("1") && isUpgraded) {

                // The channel id and the notification id are overlapping slices of the same
                // resource string; noteId is parsed to an int only at notify time.
                String channelId = notificationCodes.substring(0,5); // channel id
                String noteId = notificationCodes.substring(2,7); // number for NotificationId

                VerseItem itemVerse = null;
                String verseText = "";
                // last shown verse: book|bookNumber|chapter|verse|background|chapters|name|text|flag
                String lastShownVerse = prefs.getString("kixsckStubbor", "");
                // Any NumberFormatException thrown in this block is logged to prefs and replaced
                // with a random verse.
                try {
                    // A stored record is reloaded only when its flag field at index 8 is 1. The
                    // lookup uses field 1 (book number), not field 0; for example, "12|13|4|7|..."
                    // loads book 13, chapter 4, verse 7. The save below writes the flag as 0, so
                    // the next run picks a random verse unless something else sets the flag back
                    // to 1.
                    if (!lastShownVerse.isEmpty() && lastShownVerse.split("\\|").length > 1 &&
                            AppUtils.INSTANCE.parseIntOrDefault(lastShownVerse.split("\\|")[8],
                                    1) == 1) {
                        int storedBook = AppUtils.INSTANCE.parseIntOrDefault(lastShownVerse.split("\\|")[1],
                                1);
                        int storedChapter = AppUtils.INSTANCE.parseIntOrDefault(lastShownVerse.split("\\|")[2],
                                1);
                        int storedVerse = AppUtils.INSTANCE.parseIntOrDefault(lastShownVerse.split("\\|")[3],
                                1);
                        itemVerse = appRepo.loadVerse(context, storedBook, storedChapter, storedVerse, "",
                                defRealm);
                    } else {
                        itemVerse = appRepo.pickRandomVerse(context, defRealm, null, true);
                    }
                } catch (NumberFormatException exceptionExtras) {
                    AppUtils.INSTANCE.saveErrorToPrefs(context, exceptionExtras);
                    itemVerse = appRepo.pickRandomVerse(context, defRealm, null, true);
                }

                // If no verse is found, nothing is posted, but the alarms below are still set
                // again.
                if (itemVerse != null) {
                    verseText = itemVerse.getText();
                    VerseInfo bookEntry = appRepo.getBookById(context, itemVerse.getBookId());

                    String bookName = "";
                    // These defaults of 1 and an empty name are used when the book lookup fails;
                    // in that case the record below is not saved.
                    int bookNumber = 1;
                    int b_id = 1;

                    if (bookEntry != null) {
                        bookName = bookEntry.getName();
                        b_id = bookEntry.getBookId();
                        bookNumber = bookEntry.getBookNumber();
                    }
                    int v_number = itemVerse.getVerseId();
                    int c_number = itemVerse.getChapterId();
                    // The chapter count is looked up by b_id, the id from the book entry, not by
                    // its book number.
                    int chapQuant = appRepo.getChapterCount(context, b_id);

                    // For book "John", chapter 3, verse 16, this gives John 3:16 "text".
                    String message = bookName + " " + c_number + ":" + v_number + " \"" + verseText + "\"";
                    if (bookEntry != null) {
                        // The record is written in the field order shown above, with the flag set
                        // to 0. Fields 0 and 1 hold the book id and the book number, and field 4
                        // holds the background id picked for this run.
                        prefs.edit().putString("kixsckStubbor",
                                b_id + "|" + bookNumber + "|" + c_number + "|" + v_number + "|" +
                                backPic + "|" + chapQuant + "|" + bookName + "|" + verseText + "|" + "0")
                                .apply();
                    }

                    Intent remIntent = new Intent(context, AgainstFright.class);
                    remIntent.putExtra("Action", "Daily");
                    remIntent.putExtra("ChapQuant", chapQuant);
                    remIntent.putExtra("v_text", verseText);
                    remIntent.putExtra("b_name", bookName);
                    remIntent.putExtra("v_number", v_number);
                    remIntent.putExtra("c_number", c_number);
                    remIntent.putExtra("b_id", b_id);
                    remIntent.putExtra("imgBg", backPic);
                    remIntent.putExtra("mvuapVrotw", "Daily");
                    // Each run gets a distinct action, so PendingIntent matching never treats this
                    // intent as equal to one from an earlier run.
                    remIntent.setAction(Long.toString(System.currentTimeMillis()));

                    packIntent.putExtra("Daily", 1);

                    // Current milliseconds cut down to an int serve as the request code.
                    // FLAG_ONE_SHOT lets the PendingIntent fire once, and FLAG_IMMUTABLE is
                    // required on API 31 and later.
                    int reqCode = (int) System.currentTimeMillis();
                    PendingIntent remPendIntent = PendingIntent
                            .getActivity(context, reqCode, remIntent,
                                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                    reqCode = (int) System.currentTimeMillis();
                    // This PendingIntent is created but never attached to the notification, so
                    // tapping still opens AgainstFright.
                    PendingIntent.getActivity(context, reqCode,
                            packIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                    RemoteViews rvExpanded = new RemoteViews(context.getPackageName(),
                            LayoutIds.notification_expanded);
                    rvExpanded.setTextViewText(IdIds.verse_text, "\"" + verseText + "\"");
                    rvExpanded.setTextViewText(IdIds.verse_reference, bookName + " " + c_number +
                            ":" + v_number);
                    rvExpanded.setImageViewBitmap(IdIds.background_image, backgroundBitmap);

                    RemoteViews rvCollapsed = new RemoteViews(context.getPackageName(), remoteLayout);
                    // The collapsed view adds " (+)" after the quoted verse; the expanded view
                    // shows it without that suffix.
                    rvCollapsed.setTextViewText(IdIds.verse_text, "\"" + verseText + "\" (+)");
                    rvCollapsed.setTextViewText(IdIds.verse_reference, bookName + " " + c_number + ":" + v_number);
                    rvCollapsed.setImageViewBitmap(IdIds.background_image, backgroundBitmap);

                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(context, channelId)
                                    .setSmallIcon(icon)
                                    .setContentTitle(localeContext.getResources().getString(StringIds.app_name)) // name
                                    .setContentText(message)// content
                                    .setAutoCancel(true)
                                    .setCustomContentView(rvCollapsed)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH);

                    // Before Android 8.0 the sound is set on the notification itself; from 8.0 on
                    // only the channel's sound counts.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        if (defaultSoundUri != null) builder.setSound(defaultSoundUri);
                    }
                    // Once the channel exists on the device, its sound and importance stay as
                    // first created, even if this code changes them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                                localeContext.getResources().getString(StringIds.channel_name),
                                NotificationManager.IMPORTANCE_HIGH);
                        if (notificationManager != null) {
                            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .build();
                            if (defaultSoundUri != null && audioAttributes != null)
                                notificationChannel.setSound(defaultSoundUri, audioAttributes);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                        builder.setChannelId(channelId);
                    }
                    // The expanded view is attached through the builder from API 24 on; older
                    // versions get it on the built Notification below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setCustomBigContentView(rvExpanded);
                    }
                    builder.setContentIntent(remPendIntent);

                    // This second creation uses the same id and the same name, so it changes
                    // nothing on the existing channel; its sound and importance are ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                                localeContext.getResources().getString(StringIds.channel_name),
                                NotificationManager.IMPORTANCE_HIGH);
                        if (notificationManager != null) {
                            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .build();
                            if (defaultSoundUri != null && audioAttributes != null)
                                notificationChannel.setSound(defaultSoundUri, audioAttributes);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                        builder.setChannelId(channelId);
                    }

                    Notification notification = builder.build();

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        notification.bigContentView = rvExpanded;
                    }
                    // The id is parsed from noteId with 1 as the fallback, so each daily verse
                    // reuses one id and replaces the previous one.
                    if (notificationManager != null)
                        notificationManager.notify(AppUtils.INSTANCE.parseIntOrDefault(noteId, 1),
                                notification);
                }
            }

            // remember page
            else if (action.equals("3") && settingsHelper.isRememberEnabled(context)) {

                // The remember channel and notification id are other slices of the same string, so
                // they differ from the daily ones.
                String rememberChannelId = notificationCodes.substring(2,6); // channel id
                String rememberNoteId = notificationCodes.substring(4,8); // number for NotificationId

                try {
                    // A random small icon is used; if fetching it throws, the default icon is
                    // used, and a result of 0 is also replaced before building.
                    iconId = AppUtils.INSTANCE.getRandomIconId();
                } catch (Exception e) {
                    AppUtils.INSTANCE.saveErrorToPrefs(context, e);
                    iconId = DrawableIds.ic_notification;
                }

                Intent contentIntent;
                PendingIntent contentPendingIntent;
                // A stored value of 0 means no book has been recorded, and then no remember
                // notification is posted.
                int lastBook = prefs.getInt("lastBook", 0);
                if (lastBook != 0) {

                    VerseInfo vInfo = appRepo.getBookByNumber(context, lastBook);
                    String bookName = (vInfo != null) ? vInfo.getName() : "";
                    if (bookName != null && !bookName.isEmpty()) {
                        // The last chapter is kept per book under "last" plus the book name and
                        // defaults to "1"; the empty check below skips only an empty stored
                        // string.
                        String lastChap = prefs.getString("last" + bookName, null);
                        if (lastChap == null) {
                            lastChap = "1";
                        }
                        if (!lastChap.isEmpty()) {
                            // This stores the same field layout as the daily record, with verse
                            // fixed at 1, spaces for background and text, and no flag field. For
                            // example, lastBook 43 and chapter "3" give "43|<number>|3|1|
                            // |<count>|<name>| ".
                            prefs.edit().putString("rememberVerse",
                                    lastBook + "|" + vInfo.getBookNumber() + "|" + lastChap + "|" + "1" + "| |" +
                                    appRepo.getChapterCount(context, lastBook) + "|" + bookName + "| ")
                                    .apply();
                            contentIntent = new Intent(context, PetitioHjymt.class);
                            contentIntent.putExtra("Action", "Remember");
                            contentIntent.putExtra("Book", lastBook);
                            // A chapter string that does not parse falls back to chapter 1.
                            contentIntent.putExtra("Chap", AppUtils.INSTANCE.parseIntOrDefault(lastChap,
                                    1));
                            contentIntent.putExtra("ChapQuant", appRepo.getChapterCount(context, lastBook));
                            contentIntent.putExtra("BookName", bookName);
                            contentIntent.putExtra("mvuapVrotw", "Remember");

                            // The same cut-down millisecond request code is used as in the daily
                            // branch.
                            int rReqCode = (int) System.currentTimeMillis();
                            contentPendingIntent = PendingIntent.getActivity(context, rReqCode, contentIntent,
                                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

                            // The title is a random entry from remember_titles and a random entry
                            // from remember_title_suffixes, joined by a space.
                            String title = AppUtils.INSTANCE.getRandomStringFromArray(localeContext,
                                    ArrayIds.remember_titles) + " " + AppUtils.INSTANCE.getRandomStringFromArray(
                                    localeContext, ArrayIds.remember_title_suffixes);// name
                            String prompt = AppUtils.INSTANCE.getRandomStringFromArray(localeContext,
                                    ArrayIds.remember_prompts);
                            String reference = " " + bookName + " " + lastChap;
                            String appSuffix = ", " + localeContext.getResources().getString(StringIds.app_name);
                            String noteText = prompt + reference + appSuffix;
                            Spannable sBody = new SpannableString(noteText);
                            // Bold starts right after the prompt and runs to the end. With prompt
                            // "Keep reading" (12 chars), reference " John 3" and the app-name
                            // suffix, the span covers " John 3, " plus the app name.
                            sBody.setSpan(new StyleSpan(Typeface.BOLD), prompt.length(),
                                    noteText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            iconId = (iconId == 0) ? DrawableIds.ic_notification : iconId;
                            NotificationCompat.Builder builder =
                                    new NotificationCompat.Builder(context, rememberChannelId)
                                            .setSmallIcon(iconId)
                                            .setLargeIcon(BitmapFactory.decodeResource(localeContext.getResources(),
                                                    DrawableIds.notification_large_icon))
                                            .setContentTitle(title) // name
                                            .setContentText(sBody) // content
                                            .setAutoCancel(true)
                                            .setContentIntent(contentPendingIntent)
                                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                                            .setStyle(new NotificationCompat.BigTextStyle().bigText(sBody));

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                if (defaultSoundUri != null) builder.setSound(defaultSoundUri);
                            }
                            // The channel is set up the same way as the daily one, with a
                            // different id and the same name resource.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannel notificationChannel = new NotificationChannel(rememberChannelId,
                                        localeContext.getResources().getString(StringIds.channel_name),
                                        NotificationManager.IMPORTANCE_HIGH);
                                if (notificationManager != null) {
                                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                            .build();
                                    if (defaultSoundUri != null && audioAttributes != null)
                                        notificationChannel.setSound(defaultSoundUri, audioAttributes);
                                    notificationManager.createNotificationChannel(notificationChannel);
                                }
                                builder.setChannelId(rememberChannelId);
                            }

                            Notification notification = builder.build();

                            // The id falls back to 1 if rememberNoteId does not parse.
                            if (notificationManager != null)
                                notificationManager.notify(AppUtils.INSTANCE.parseIntOrDefault(rememberNoteId, 1), notification);
                        }
                    }
                }
            }

            // reset verification alarm in all cases
            if (settingsHelper.isDailyVersesEnabled(context)) {
                // The daily alarm is set again for every action that gets here, as long as daily
                // verses are enabled, even when no notification was posted.
                reminderScheduler.scheduleVerseAlarm(context);
            }

            if (action.equals("3") && settingsHelper.isRememberEnabled(context)) {
                // The remember alarm is set again only for action "3", using the isScheduled value
                // read before any branch ran.
                reminderScheduler.scheduleRemember(context, isScheduled);
            }
        } finally {
            // Closing in finally covers exceptions from either branch; the isClosed check stops a
            // second close of a Realm that is already shut.
            if (defRealm != null && !defRealm.isClosed()) {
                defRealm.close();
            }
        }

    }
}
