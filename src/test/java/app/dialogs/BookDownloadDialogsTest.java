/*
 * Starts the local server and registers a receiver for the mguardLighted broadcast. The receiver
 * collects the cenviesHucfa extra, with -1 when it is absent. The test then asks FileDownloader
 * for an archive named gone, which the server lacks. Once more than one broadcast has arrived and
 * BibleApplication.downloadRunning is false, no zip may remain in the files directory.
 */
package app.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download.FileDownloader;
import offline.study.bible.AppTestSupport;
import offline.study.bible.BibleApplication;
import offline.study.bible.LocalServer;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list lets the poll read the list while the receiver appends to it, without a
     * ConcurrentModificationException.
     */
    private final List<Integer> percents = new CopyOnWriteArrayList<>();

    @Test
    public void failedDownloadLeavesNothing() throws Exception {
        try (AppServer server = new AppServer(LocalServer.site())) {
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    percents.add(intent.getIntExtra("cenviesHucfa", -1));
                }
            }, new IntentFilter("mguardLighted"), Context.RECEIVER_NOT_EXPORTED);
            FileDownloader.INSTANCE.download(app, "gone");   // the server has no such archive
            // Waiting for more than one broadcast and for the running flag to drop means the
            // download has ended before the file check.
            assertTrue(AppTestSupport.idleUntil(() -> percents.size() > 1 && !BibleApplication.downloadRunning));
            // The archive would be named after the package and the requested name, and a failed
            // download must not leave it behind.
            assertFalse(new File(app.getFilesDir(), "offline.study.bible.gone.zip").exists());
        }
    }
}
