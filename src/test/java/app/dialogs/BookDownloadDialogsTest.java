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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.base.IdIds;
import app.download.FileDownloader;
import offline.study.bible.AppTestSupport;
import offline.study.bible.BibleApplication;
import offline.study.bible.LocalServer;
import server.AppServer;
import offline.study.bible.ui.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> percents = new CopyOnWriteArrayList<>();
    private final List<Boolean> finished = new CopyOnWriteArrayList<>();

    private File file(String name) {
        return new File(app.getFilesDir(), "offline.study.bible." + name);
    }

    @Test
    public void failedDownloadLeavesNothingAndDeleteRemovesOnlyThatVersion() throws Exception {
        try (AppServer server = new AppServer(LocalServer.site())) {
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    percents.add(intent.getIntExtra("cenviesHucfa", -1));
                    finished.add(intent.getBooleanExtra("ansvwpGettet", false));
                }
            }, new IntentFilter("mguardLighted"), Context.RECEIVER_NOT_EXPORTED);
            FileDownloader.INSTANCE.download(app, "gone");   // the server has no such archive
            assertTrue(AppTestSupport.idleUntil(() -> percents.size() > 1 && !BibleApplication.networkAvailable));
            assertFalse(finished.contains(true));
            assertFalse(file("gone.zip").exists());
        }

        for (String name : new String[] {"web.realm", "web.txt", "kjv.realm"})
            assertTrue(file(name).createNewFile());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        BookDownloadDialogs.INSTANCE.showDeleteDialog(settings, settings, "NewnessKqhoi", "web");   // as the versions list does
        ShadowDialog.getLatestDialog().findViewById(IdIds.confirmButton).performClick();
        assertFalse(file("web.realm").exists());
        assertFalse(file("web.txt").exists());
        assertTrue(file("kjv.realm").exists());
    }
}
