/*
 * Installs bundled data by copying each asset archive named by the helper into a temp directory
 * under the files path, optionally checking one archive's MD5, and extracting the wanted entries
 * with a password into the files directory. Progress and errors go to the optional LoadCallback,
 * and failures are logged to Crashlytics rather than thrown. Once every archive has extracted, the
 * app version code is stored in shared preferences and a readiness cache is cleared. Whatever the
 * outcome, the temp directory is deleted ten seconds later on a one-off scheduler thread.
 */
package app.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.base.StringIds;

import app.loading.LoadCallback;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.lingala.zip4j.ZipFile;

import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import offline.study.bible.BibleApplication;

public enum DatabaseInstaller {
    INSTANCE;

    private final AppUtils fileHelper = AppUtils.INSTANCE;
    private final app.ads.AppUtils zipVerifier = app.ads.AppUtils.INSTANCE;

    /**
     * Deletes the files directly inside dir and then dir itself, and logs any delete that fails
     * instead of throwing. A child that is a non-empty directory stays behind, and so does dir.
     */
    private void deleteRecursively(File dir) {
        try {
            if (dir != null && dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!file.delete())
                            FirebaseCrashlytics.getInstance().log("Can't delete temp file: " + file.getAbsolutePath());
                    }
                }
                if (!dir.delete())
                    FirebaseCrashlytics.getInstance().log("Can't delete temp dir: " + dir.getAbsolutePath());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Counts entries across all archives with the same filter that extraction uses, so the final
     * progress reaches 100; for example, archives with 50 and 70 kept entries give 120. If any
     * archive cannot be opened, the partial count is dropped and the result is 1, which also keeps
     * the progress division away from zero.
     */
    private int countEntries(File tempDir, List<String> zipFileNames) {
        int totalCount = 0;
        try {
            // The count is only used when every archive could be read.
            int counted = 0;
            for (String zipFileName : zipFileNames) {
                File zipFile = new File(tempDir, zipFileName);
                try (ZipFile validationZip = new ZipFile(zipFile)) {
                    for (FileHeader entry : validationZip.getFileHeaders()) {
                        if (!(entry.isDirectory() || entry.getFileName().contains("user")
                                || entry.getFileName().contains("zip")))
                            counted++;
                    }
                }
            }
            totalCount = counted;
        } catch (Exception ignored) {}
        return Math.max(totalCount, 1);
    }

    private void deleteAndShutdown(File tempDir, ScheduledExecutorService scheduler) {
        deleteRecursively(tempDir);
        scheduler.shutdown();
    }

    /**
     * Streams one asset into destination in 64 KiB chunks, opening the file through java.nio on
     * API 26 and up. An IOException is logged, not rethrown, so a failed copy only shows up later
     * when the checksum or extraction step opens the file.
     */
    private void copyAsset(Context context, String assetFile, File destination) {
        if (context == null) return;
        try (InputStream in = context.getAssets().open(assetFile)) {
            byte[] buffer = new byte[65536];
            int bytesRead;
            try (OutputStream out = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? Files.newOutputStream(destination.toPath())
                    : new FileOutputStream(destination)) {
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                out.flush();
            }
        } catch (IOException e) {
            Analytics.INSTANCE.logError("DB Helper", "Copy db file", "Error: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The scheduled task deletes dir and then shuts down its own scheduler, so that thread ends
     * once cleanup is done.
     */
    private void scheduleCleanup(File dir, long delay) {
        try {
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.schedule(() -> deleteAndShutdown(dir, scheduler),
                    delay, TimeUnit.SECONDS);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void installDatabase(LoadCallback callback) {
        // When BibleApplication.fontsLoaded is already set, nothing is installed and the callback
        // finishes at once.
        if (BibleApplication.fontsLoaded) {
            if (callback != null) callback.onFinished();
            return;
        }

        Context context = BibleApplication.getAppContext();
        String filesDir = BibleApplication.getFilesPath();
        if (!filesDir.endsWith("/")) filesDir += "/";
        File tempDir = new File(filesDir + "temp");

        try {
            if (!tempDir.exists() && !tempDir.mkdirs()) {
                String error = "Can't create temp directory: " + tempDir.getAbsolutePath();
                if (callback != null) callback.onStatus(error);
                FirebaseCrashlytics.getInstance().log(error);
                return;
            }
            List<String> zipFileNames = fileHelper.listAssetZips(context);
            for (String zipFileName : zipFileNames)
                copyAsset(context, zipFileName, new File(tempDir, zipFileName));
            // Checksum check
            String md5Checksum = context.getString(StringIds.ZIP_CHECKSUM);
            // Only the archive named after the package gets an MD5 check, and only when the
            // checksum string resource is non-empty. A missing or mismatching archive ends the
            // install before any extraction, and a mismatching one is deleted.
            if (!md5Checksum.isEmpty()) {
                String zipFileName = context.getPackageName() + ".zip";
                File zipFile = new File(tempDir, zipFileName);
                if (!zipFile.exists()) {
                    String error = "Zip file not found: " + zipFileName;
                    if (callback != null) callback.onStatus(error);
                    FirebaseCrashlytics.getInstance().log(error);
                    return;
                }
                if (!zipVerifier.verifyMd5Checksum(zipFile, md5Checksum)) {
                    FirebaseCrashlytics.getInstance().log("ZIP checksum mismatch: " + zipFileName);
                    zipFile.delete();
                    if (callback != null)
                        callback.onStatus("Checksum verification failed");
                    return;
                }
            }
            int totalEntries = countEntries(tempDir, zipFileNames);
            int processedEntries = 0;
            // The password comes from decoding the helper's decrypted package key as Base64 text,
            // and the same password opens every archive.
            char[] password = fileHelper.decodeBase64ToString(fileHelper.decryptPackageKey()).toCharArray();
            for (String zipFileName : zipFileNames) {
                // Progress is processedEntries * 100 / totalEntries, reported before each archive
                // and after each extracted entry; for example, 30 of 120 entries gives 25.
                if (callback != null)
                    callback.onProgress(processedEntries * 100 / totalEntries,
                            context.getString(StringIds.PREPARING_FILES));
                File zipFile = new File(tempDir, zipFileName);
                try (ZipFile zip = new ZipFile(zipFile, password)) {
                    if (!zip.isValidZipFile())
                        throw new IOException("Corrupted file: " + zipFileName);
                    for (FileHeader entry : zip.getFileHeaders()) {
                        String entryName = entry.getFileName();
                        // Directories and entries whose names contain user or zip are skipped, the
                        // same rule countEntries uses; kept entries extract under filesDir.
                        if (!(entry.isDirectory() || entryName.contains("user")
                                || entryName.contains("zip"))) {
                            zip.extractFile(entry, filesDir);
                            processedEntries++;
                            if (callback != null) {
                                int progress = processedEntries * 100 / totalEntries;
                                callback.onProgress(progress, context.getString(StringIds.EXTRACTING_FILES));
                            }
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    if (callback != null)
                        callback.onStatus(e.getMessage());
                    // A failed archive leaves the install incomplete: the version is not saved,
                    // so the next start installs again.
                    return;
                }
            }
            // This point is reached only after every archive has extracted, and apply writes the
            // version code asynchronously.
            SharedPreferences prefs = fileHelper.getPrefs(context);
            if (prefs!=null)
                prefs.edit().putInt("ujudgmIncreas" ,
                    zipVerifier.getVersionCode(context)).apply();
            fileHelper.clearDbReadyCache();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (callback != null)
                callback.onStatus(e.getMessage());
        } finally {
            // Because finally also covers the early returns, the temp copies are removed ten
            // seconds later whether the install succeeded or failed.
            scheduleCleanup(tempDir, 10);
        }
    }

}
