/*
 * Posts a received push message as a system notification. show drops calls with neither title nor
 * body, makes sure the channel exists on API 26 and later, and builds the tap intent: the link if
 * one is given, otherwise the app's launch intent. It may then fetch a picture through loadImage
 * on the calling thread, and posts the notification under a fresh id from nextId. Because every
 * call takes a new id, messages never replace one another in the shade.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows a received push message as a notification. Called off the main thread.
 */
public enum NotificationHelper {
    INSTANCE;

    private static final String DEFAULT_CHANNEL = "push";

    /**
     * Counter shared by all calls; incrementAndGet makes the first id 1001. The same id is the
     * PendingIntent request code, so each message keeps its own tap intent.
     */
    private final AtomicInteger nextId = new AtomicInteger(1000);

    /**
     * Posts the message. link, if set, is opened on tap (otherwise the app starts); channel names
     * the notification channel (default "push"); imageUrl, if set, is shown as a big picture.
     */
    public void show(Context context, String title, String body, String link, String channel, String imageUrl) {
        if (context == null) return;
        // One of the two may be empty: a missing title falls back to the app label, and a missing
        // body just leaves the text empty.
        if (isEmpty(title) && isEmpty(body)) return;

        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String channelId = isEmpty(channel) ? DEFAULT_CHANNEL : channel;
        CharSequence appLabel = app.getApplicationInfo().loadLabel(app.getPackageManager());

        try {
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) return;
            // The channel is created only when missing, so later calls cannot change its name or
            // importance. A channel made here is named after the given channel string, or after
            // the app label for the default "push" channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        isEmpty(channel) ? appLabel : channel, NotificationManager.IMPORTANCE_DEFAULT));
            }

            Intent open;
            if (!isEmpty(link)) {
                open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            } else {
                open = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                // No launch intent leaves an empty Intent, so the builder still has a content
                // intent.
                if (open == null) open = new Intent();
            }
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int id = nextId.incrementAndGet();
            // FLAG_IMMUTABLE exists from API 23, and Android 12 and later require every
            // PendingIntent to state its mutability.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            PendingIntent tap = PendingIntent.getActivity(app, id, open, flags);

            // An app icon of 0 (none set) falls back to the platform info icon.
            int icon = app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(app, channelId)
                    .setSmallIcon(icon)
                    .setContentTitle(isEmpty(title) ? appLabel : title)
                    .setContentText(body)
                    .setContentIntent(tap)
                    .setAutoCancel(true);

            // The image is fetched synchronously here, which can block this thread for up to the
            // two 10 s timeouts in loadImage.
            Bitmap picture = isEmpty(imageUrl) ? null : loadImage(imageUrl);
            if (picture != null) {
                builder.setLargeIcon(picture)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
            } else {
                // With no picture (none asked for, or none loaded), the body text can expand to
                // show all of it.
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
            }

            NotificationManagerCompat.from(app).notify(id, builder.build());
        } catch (RuntimeException e) {
            // A refused notification (no permission) is recorded, not thrown.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private Bitmap loadImage(String imageUrl) {
        // Only http and https addresses are fetched; anything else gives null, and the
        // notification uses the text style.
        if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) return null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 gives null. decodeStream also returns null when the bytes
            // are not an image.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Errors such as a bad URL, a timeout or a malformed reply are recorded and turned
            // into null, so the message is still posted.
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (connection != null) connection.disconnect();
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
