package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.base.StringIds;
import app.loading.LoadCallback;
import offline.study.bible.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class DatabaseInstallerTest {
    @Test
    public void zipNotMatchingTheChecksumIsRejectedAndTheDataStaysNotReady() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = AppUtils.INSTANCE.getPrefs(ctx);
        // The launcher's start check on a fresh install: not ready, version stamped.
        assertFalse(AppUtils.INSTANCE.checkFlagMigration(ctx, prefs, true));

        // The verifier the installer calls: the bundled zip matches ZIP_CHECKSUM, one changed byte does not.
        String checksum = ctx.getString(StringIds.ZIP_CHECKSUM);
        File copy = new File(ctx.getCacheDir(), "copy.zip");
        // The bundled zip is named after the package; flipping a byte in a copy leaves the asset
        // itself unchanged.
        try (InputStream in = ctx.getAssets().open(ctx.getPackageName() + ".zip")) {
            Files.copy(in, copy.toPath());
        }
        assertTrue(app.ads.AppUtils.INSTANCE.verifyMd5Checksum(copy, checksum));
        try (RandomAccessFile file = new RandomAccessFile(copy, "rw")) {
            // XOR with 1 flips the lowest bit of byte 100, so the length stays the same and only
            // the checksum can tell the files apart.
            file.seek(100);
            int b = file.read();
            file.seek(100);
            file.write(b ^ 1);
        }
        assertFalse(app.ads.AppUtils.INSTANCE.verifyMd5Checksum(copy, checksum));

        // A directory where the installer copies the zip: the copy fails and what it checks is not the zip.
        assertTrue(new File(ctx.getFilesDir(), "temp/" + ctx.getPackageName() + ".zip").mkdirs());
        // Progress goes in as "N%" and status messages as they are, so the equality below also
        // proves no progress was reported.
        List<String> status = new ArrayList<>();
        AtomicBoolean finished = new AtomicBoolean();
        BibleRepository.INSTANCE.startLoading(new LoadCallback() {
            @Override
            public void onProgress(int percent, String message) {
                status.add(percent + "%");
            }

            @Override
            public void onStatus(String message) {
                status.add(message);
            }

            @Override
            public void onFinished() {
                finished.set(true);
            }
        });
        assertTrue(AppTestSupport.idleUntil(finished::get));
        // A single entry: the failed check ends the load before any progress.
        assertEquals(List.of("Checksum verification failed"), status);
        // File.length is 0 for a missing file, so this holds whether the kjv realm is absent or
        // only partly written.
        assertTrue(new File(ctx.getFilesDir(), ctx.getPackageName() + ".kjv.realm").length() < 1_000_000);
        assertFalse(new File(ctx.getFilesDir(), ctx.getPackageName() + ".daily.realm").exists());
        // Not marked installed for this version, so the next start installs again.
        assertEquals(0, prefs.getInt("ujudgmIncreas", 0));
        assertFalse(AppUtils.INSTANCE.checkFlagMigration(ctx, prefs, false));
    }

    @Test
    public void anArchiveThatFailsToExtractLeavesTheInstallNotDone() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A folder with a file in it stands where the daily realm is extracted, so that entry fails.
        assertTrue(new File(ctx.getFilesDir(), ctx.getPackageName() + ".daily.realm/x").mkdirs());
        // installBundledData still returns, so onFinished is called even when one entry fails to
        // extract.
        AppTestSupport.installBundledData();
        // The other entries are still extracted: the kjv realm is complete although the daily
        // entry failed.
        assertTrue(new File(ctx.getFilesDir(), ctx.getPackageName() + ".kjv.realm").length() > 1_000_000);
        // The installed version is not saved, so the next start installs again.
        assertFalse(AppUtils.INSTANCE.getPrefs(ctx).contains("ujudgmIncreas"));
    }
}
