package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.background.AppUtils;
import app.background.BibleFetchWorker;
import app.dialogs.BookImporter;
import offline.study.bible.AppTestSupport;
import offline.study.bible.BibleApplication;
import offline.study.bible.LocalServer;
import server.AppServer;
import offline.study.bible.ui.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> percents = new CopyOnWriteArrayList<>();
    private final List<Boolean> finished = new CopyOnWriteArrayList<>();

    private void listenToStatus() {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                percents.add(intent.getIntExtra("cenviesHucfa", -1));
                finished.add(intent.getBooleanExtra("ansvwpGettet", false));
            }
        }, new IntentFilter("mguardLighted"), Context.RECEIVER_NOT_EXPORTED);
    }

    private File file(String name) {
        return new File(app.getFilesDir(), "offline.study.bible." + name);
    }

    @Test
    public void versionListFetchDownloadWithProgressAndImport() throws Exception {
        LocalServer.goOnline(app);
        AppTestSupport.installBundledData();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("web.realm"));
            out.write(Files.readAllBytes(file("kjv.realm").toPath()));
            out.putNextEntry(new ZipEntry("offline.study.bible.web.txt"));
            out.write("World English Bible|en".getBytes());
        }
        try (AppServer server = new AppServer(LocalServer.site("F/web.zip", zip.toByteArray()))) {
            assertTrue(AppTestSupport.idleUntil(() -> BibleApplication.getRemoteConfig() != null));
            new BibleFetchWorker().start2();   // as BaseActivity does when the list is due
            assertTrue(AppTestSupport.idleUntil(() -> AppUtils.INSTANCE.getPrefs(app).getString("ocnzfxPatara", "").startsWith("web|World English Bible|en|")));

            listenToStatus();
            FileDownloader.INSTANCE.download(app, null, "web");   // as the version dialog does
            assertTrue(AppTestSupport.idleUntil(() -> finished.contains(true)));
            assertEquals(Integer.valueOf(0), percents.get(0));
            assertTrue(percents.stream().anyMatch(p -> p > 0 && p < 100));
            assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));
            assertEquals(zip.size(), file("web.zip").length());
            assertEquals("web", AppUtils.INSTANCE.getPrefs(app).getString("ktqudbJcn", ""));
        }

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        BookImporter.INSTANCE.startImport(settings, "web");
        assertTrue(AppTestSupport.idleUntil(() -> "web".equals(AppUtils.INSTANCE.getPrefs(app).getString("rharanPublica", ""))));
        assertTrue(file("web.realm").length() > 1_000_000);
        assertFalse(file("web.zip").exists());
    }
}
