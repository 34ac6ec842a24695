/*
 * Publishes the book the reader last opened, with a progress percentage and a deep link, as a
 * continuation cluster through the Engage library. scheduleUpdate queues the work on a single
 * background thread, and publishSafely runs publishProgress there and records any exception.
 * publishProgress reads the last book and verse from preferences, looks the book up in
 * BibleRepository, builds the entity and publishes it only after the service reports itself
 * available. Queued updates run one at a time, in the order they were scheduled.
 */
package app.ads;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.background.AppUtils;
import app.background.BibleRepository;
import app.base.StringIds;
import app.model.VerseInfo;

import com.google.android.engage.common.datamodel.ContinuationCluster;
import com.google.android.engage.common.datamodel.Image;

import com.google.android.engage.books.datamodel.EbookEntity;

import com.google.android.engage.service.AppEngagePublishClient;
import com.google.android.engage.service.PublishContinuationClusterRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum ReadingProgressPublisher {
    INSTANCE;

    /**
     * One worker thread, so publishes never overlap. It is private and nothing in this enum shuts
     * it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Any exception is recorded to Crashlytics instead of being thrown on the executor thread.
     */
    private void publishSafely(Context ctx) {
        try {
            publishProgress(ctx);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void publishProgress(Context ctx) {
        final BibleRepository repository = BibleRepository.INSTANCE;
        final AppUtils util = AppUtils.INSTANCE;
        final SharedPreferences prefs = util.getPrefs(ctx);

        // Missing prefs or a stored book number of 0 or less means there is nothing to publish.
        // The index can only be positive when prefs exists, so prefs is non-null past this point.
        final int bookIndex = (prefs != null) ? prefs.getInt("lastBook", 0) : 0;
        if (bookIndex <= 0) {
            return;
        }

        final VerseInfo data = repository.getBookByNumber(ctx, bookIndex);
        if (data == null) {
            return;
        }

        final String bookName = data.getLabel();
        final int totalVerses = data.getCount();

        // The last verse is stored as a string under "last" plus the book name; 1 is the default
        // when none is stored.
        final int lastVerseNum = util.parseIntOrDefault(
                prefs.getString("last" + bookName, "1"), 1);

        int percent = 0;
        if (totalVerses > 0) {
            // Rounded and clamped to 0–100. For example, verse 45 of 150 gives 30, verse 1 of 3
            // gives 33, and a stored 200 of 150 gives 133, clamped to 100. A book with 0 verses
            // keeps 0.
            percent = (int) Math.round((lastVerseNum * 100.0) / totalVerses);
            if (percent < 0) percent = 0;
            if (percent > 100) percent = 100;
        }

        // The link has the form <package>://R?B=<book>&C=<verse>, so book 3 at verse 45 gives
        // B=3&C=45.
        final Uri deepLink = new Uri.Builder()
                .scheme(ctx.getPackageName())
                .authority("R")
                .appendQueryParameter("B", String.valueOf(bookIndex))
                .appendQueryParameter("C", String.valueOf(lastVerseNum))
                .build();

        // An android.resource uri pointing at the launcher foreground drawable, declared below as
        // 900×600 pixels.
        final Uri iconUri = Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + ctx.getPackageName() + "/" + "drawable" + "/ic_launcher_foreground"
        );

        final Image posterImage = new Image.Builder()
                .setImageUri(iconUri)
                .setImageWidthInPixel(900)
                .setImageHeightInPixel(600)
                .build();

        final EbookEntity ebook = new EbookEntity.Builder()
                .setName(bookName)
                .addPosterImage(posterImage)
                .addAuthor(ctx.getString(StringIds.appName))
                .setActionLinkUri(deepLink)
                .setProgressPercentComplete(percent)
                .build();

        final ContinuationCluster cluster = new ContinuationCluster.Builder()
                .addEntity(ebook)
                .build();

        final PublishContinuationClusterRequest request = new PublishContinuationClusterRequest.Builder()
                .setContinuationCluster(cluster)
                .build();

        // A new client is built on each publish.
        final AppEngagePublishClient client = new AppEngagePublishClient(ctx);

        // Publish only once the service reports itself as available
        client.isServiceAvailable()
                .addOnCompleteListener(supported -> {
                    // Nothing is published when the availability check fails or returns false.
                    // Publish failures are recorded and success needs no action.
                    if (supported.isSuccessful() && Boolean.TRUE.equals(supported.getResult())) {
                        client.publishContinuationCluster(request)
                                .addOnSuccessListener(r -> { })
                                .addOnFailureListener(err -> FirebaseCrashlytics.getInstance().recordException(err));
                    }
                });
    }

    /**
     * A null context is ignored. Only the application context is captured, so the queued task
     * holds no activity.
     */
    public void scheduleUpdate(Context ctx) {
        if (ctx == null) return;
        final Context appContext = ctx.getApplicationContext();
        if (executor.isShutdown()) return;
        executor.execute(() -> publishSafely(appContext));
    }
}
