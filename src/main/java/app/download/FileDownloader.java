package app.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import app.background.AppUtils;
import app.base.StringIds;

import offline.study.bible.BibleApplication;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a Bible version's archive, <files>/<package>.<code>.zip, from
 * getString(serverUrl) + "F/" + code + ".zip", one download at a time.
 * <p>
 * While it runs, BibleApplication.downloadRunning is set (the "download running" flag),
 * BibleApplication.downloadProgress holds the percentage, pref "ktqudbJcn" names the version, the
 * notification with id 0 shows the progress, and "mguardLighted" broadcasts carry
 * vstraigThieve (running), cenviesHucfa (percent) and ansvwpGettet (finished, not sent: see
 * runDownload). A failed download sends "jgywVeau", whose receiver waits for the download to end
 * (awaitDownload(Context)) and removes the partial archive.
 */
public enum FileDownloader {
    INSTANCE;

    private static final String CHANNEL_ID = "downloads";
    private static final int NOTIFICATION_ID = 0;

    /**
     * One client for all downloads: 20 s to connect, and 30 s allowed for each read of the body.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Volatile because these are written on one thread and read on another: worker and cancelled
     * by callers, call by the worker.
     */
    private volatile Thread worker;
    private volatile Call call;
    private volatile boolean cancelled;

    /**
     * Starts downloading the version in the background; does nothing while another download runs.
     */
    public void download(Context context, String code) {
        download(context, null, code);
    }

    /**
     * Starts downloading the version in the background and records it in prefs ("ktqudbJcn");
     * prefs may be null, then the app's private prefs are used.
     */
    public synchronized void download(Context context, SharedPreferences prefs, String code) {
        if (context == null || code == null || code.isEmpty()) return;
        // Together with synchronized, this keeps two calls from starting two workers; a finished
        // worker allows a new download.
        if (worker != null && worker.isAlive()) return;

        // The worker keeps the application context, so it does not depend on the screen that
        // started it.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (prefs == null) prefs = AppUtils.INSTANCE.getPrefs(app);
        if (prefs != null) prefs.edit().putString("ktqudbJcn", code).apply();

        final String url = app.getString(StringIds.serverUrl) + "F/" + code + ".zip";
        final File target = new File(app.getFilesDir(), app.getPackageName() + "." + code + ".zip");

        // Reset before start, so an earlier stop() does not cancel this download at once.
        cancelled = false;
        BibleApplication.downloadProgress = 0;
        // Set on the calling thread before the worker starts, so a screen polling right after
        // download() already sees it running.
        BibleApplication.downloadRunning = true;

        Thread thread = new Thread(() -> runDownload(app, code, url, target), "FileDownloader");
        worker = thread;
        thread.start();
    }

    /**
     * Waits until the current download, if any, has ended (at most 15 s), so its archive can be
     * handled safely afterwards. Called from a background thread.
     */
    public void awaitDownload(Context context) {
        Thread thread = worker;
        // A thread joining itself would only wait out the timeout, so a call from the worker
        // returns at once.
        if (thread == null || thread == Thread.currentThread()) return;
        try {
            // After 15 s this returns even if the download is still running.
            thread.join(15000L);
        } catch (InterruptedException e) {
            // Keeps the interrupt visible to the caller.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Cancels the running download and waits briefly for it to stop writing.
     */
    public void stop(Context context) {
        cancelled = true;
        Call current = call;
        // Cancelling the call makes a blocked read or execute throw an IOException, which the
        // worker treats as a cancel.
        if (current != null) current.cancel();
        Thread thread = worker;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Cleared even if the worker has not ended within the 1 s wait.
        BibleApplication.downloadRunning = false;
    }

    /**
     * Posts or updates a download notification; a progress between 1 and 99 shows a bar.
     */
    public void showNotification(String title, String text, int progress, Context context, int id) {
        if (context == null) return;
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(StringIds.downloading), NotificationManager.IMPORTANCE_LOW));
            }
            // Only 1 to 99 count as running. 0 and 100 show the done icon with no bar, and the
            // notification can be dismissed.
            boolean running = progress > 0 && progress < 100;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(running ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setOnlyAlertOnce(true)
                    .setOngoing(running)
                    .setAutoCancel(!running);
            if (running) builder.setProgress(100, progress, false);
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (RuntimeException e) {
            // Notifications may be refused (no permission); the download goes on without them.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void runDownload(Context app, String code, String url, File target) {
        String title = app.getString(StringIds.downloading);
        sendStatus(app, true, 0, false);
        showNotification(title, code, 0, app, NOTIFICATION_ID);
        try {
            Call current = client.newCall(new Request.Builder().url(url).build());
            call = current;
            // If stop() ran before the call was published, its cancel missed this call. Cancelling
            // here makes execute fail at once.
            if (cancelled) current.cancel();
            try (Response response = current.execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
                ResponseBody body = response.body();
                if (body == null) throw new IOException("Empty reply for " + url);
                long total = body.contentLength();
                // With no length from the server (-1), the size comes from the version list; if
                // that is unknown too, the percentage stays 0.
                if (total <= 0) total = expectedSize(app, code);
                long done = 0;
                int shown = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (cancelled) throw new IOException("Canceled");
                        out.write(buffer, 0, read);
                        done += read;
                        // 100 is kept for the end, when the whole archive is on disk.
                        int percent = total > 0 ? (int) Math.min(99L, done * 100L / total) : 0;
                        // Only a change of whole percent is broadcast, so there are at most about
                        // 100 updates per download.
                        if (percent != shown) {
                            shown = percent;
                            BibleApplication.downloadProgress = percent;
                            sendStatus(app, true, percent, false);
                            showNotification(title, code, percent, app, NOTIFICATION_ID);
                        }
                    }
                }
            }
            // A cancel that arrives after the last read still counts as a failed download.
            if (cancelled) throw new IOException("Canceled");
            BibleApplication.downloadProgress = 100;
            // The 100 % status ends the download: the settings screen refreshes its list and the
            // progress dialog shows the finished state (Open) at its next poll. No "finished"
            // status follows, because its receiver stops that poll before the dialog could show it.
            sendStatus(app, true, 100, false);
            BibleApplication.downloadRunning = false;
            showNotification(app.getString(StringIds.downloadComplete), code, 100, app, NOTIFICATION_ID);
        } catch (IOException | RuntimeException e) {
            BibleApplication.downloadRunning = false;
            BibleApplication.downloadProgress = 0;
            sendStatus(app, false, 0, false);
            // A cancelled download is not recorded and sends no "jgywVeau"; only the not-running
            // status goes out.
            if (!cancelled) {
                FirebaseCrashlytics.getInstance().recordException(e);
                showNotification(app.getString(StringIds.errorMessage), code, 0, app, NOTIFICATION_ID);
                Intent failed = new Intent("jgywVeau");
                // With the package set, only this app's receivers get the broadcast.
                failed.setPackage(app.getPackageName());
                app.sendBroadcast(failed);
            }
        } finally {
            // Cleared on every exit, so a later stop() finds no call to cancel.
            call = null;
        }
    }

    /**
     * Size in bytes from the version list (field 4, in MB) when the server sends no length.
     */
    private long expectedSize(Context context, String code) {
        try {
            // A field of "12.5" gives 12.5 × 1024 × 1024 = 13107200 bytes.
            return (long) (Double.parseDouble(AppUtils.INSTANCE.getPrefEntryField(context, code, 4).trim()) * 1024 * 1024);
        } catch (RuntimeException e) {
            // A missing or non-numeric field gives -1, which means no known size.
            return -1L;
        }
    }

    private void sendStatus(Context context, boolean running, int percent, boolean finished) {
        Intent status = new Intent("mguardLighted");
        status.setPackage(context.getPackageName());
        status.putExtra("vstraigThieve", running);
        status.putExtra("cenviesHucfa", percent);
        status.putExtra("ansvwpGettet", finished);
        context.sendBroadcast(status);
    }
}
