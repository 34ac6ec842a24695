/*
 * Exercises the Bible-version lifecycle through the settings screen: listing versions fetched from
 * a local server, downloading an archive with progress broadcasts, importing it, reading its text
 * from Home, switching between installed versions and deleting one. It also covers a described
 * version that has no data and an archive that will not unpack. The RegisteredOn shadow lets the
 * settings screen's receivers see their own screen as context. tapVersion and home are the shared
 * steps that open the version list and wait for Home's books, and version files live in the files
 * directory under the offline.study.bible. prefix.
 */
package offline.study.bible.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowDialog;

import app.background.AppUtils;
import app.base.IdIds;
import app.bible.ui.LanguageAdapter;
import app.dialogs.BookDownloadDialogs;
import app.dialogs.BookImporter;
import app.bible.ui.VerseAdapter;
import app.settings.SettingsFragment;
import offline.study.bible.AppTestSupport;
import offline.study.bible.BibleApplication;
import offline.study.bible.LocalServer;
import offline.study.bible.HomeActivity;
import offline.study.bible.data.RealmManager;
import offline.study.bible.euxbzgrade.ChaptersActivity;
import offline.study.bible.euxbzgrade.PetitioHjymt;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BibleVersionsTest.RegisteredOn.class)
public class BibleVersionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Android hands a receiver the context it was registered on (the settings screen); Robolectric the sender's. */
    @Implements(BroadcastReceiver.class)
    public static class RegisteredOn extends ShadowBroadcastReceiver {
        /**
         * Filled by the test with each settings receiver and its screen; getOrDefault leaves every
         * other receiver with the context Robolectric passes.
         */
        static final Map<BroadcastReceiver, Context> screens = new HashMap<>();
        @RealObject private BroadcastReceiver real;

        @Override
        public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
            super.onReceive(screens.getOrDefault(real, context), intent, abort);
        }
    }

    private File file(String name) {
        // For example, file("asv.zip") is offline.study.bible.asv.zip in the files directory.
        return new File(app.getFilesDir(), "offline.study.bible." + name);
    }

    /** Opens the versions list from the settings screen and taps the row of the code (or its delete icon). */
    private void tapVersion(SettingsActivity settings, String code, boolean delete) {
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(IdIds.settingsContainer);
        ListPreference versions = fragment.findPreference("pref_bibles");
        // An entry shows its code followed by " |", so this waits until the version list holding
        // that code has loaded.
        assertTrue(AppTestSupport.idleUntil(() -> Arrays.toString(versions.getEntries()).contains(code + " |")));
        versions.performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        AppTestSupport.idleUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            LanguageAdapter.RowHolder row = (LanguageAdapter.RowHolder) list.getChildAt(i).getTag();
            // Codes are compared with equals, so tapping asv never hits a row like nasv; in delete
            // mode the row's downloadIcon is tapped instead of the row itself.
            if (row.code.equals(code)) (delete ? row.downloadIcon : list.getChildAt(i)).performClick();
        }
    }

    /** Home as the launcher opens it, once its book list shows. */
    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("mvuapVrotw", "wstonedDilige")).setup().get();
        RecyclerView books = home.findViewById(IdIds.bookList);
        assertTrue(AppTestSupport.idleUntil(() -> books.getChildCount() > 0));
        return home;
    }

    @Test
    public void aServerVersionIsDownloadedAndReadFromHomeAndEachListedVersionCanBeChosenAgain() throws Exception {
        LocalServer.goOnline(app);
        AppTestSupport.installBundledData();
        // The bundled kjv.realm is read as text and changed in one phrase, so a verse read later
        // shows which version's data was loaded.
        String kjv = new String(Files.readAllBytes(file("kjv.realm").toPath()));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The archive holds the realm, a description line with name and language, and a
            // resource file whose arrays each hold a single item, so the version has only Genesis.
            out.putNextEntry(new ZipEntry("asv.realm"));
            out.write(kjv.replace("the heaven and the earth.", "the heavens and the earth.").getBytes());
            out.putNextEntry(new ZipEntry("offline.study.bible.asv.txt"));
            out.write("American Standard Version|en".getBytes());
            out.putNextEntry(new ZipEntry("libros_asv.xml"));
            out.write(("<resources><integer-array name=\"peunuchIsaac_asv\"><item>1</item></integer-array>"
                    + "<integer-array name=\"elengtDelic_asv\"><item>50</item></integer-array>"
                    + "<string-array name=\"pcannoMicht_asv\"><item>Genesis</item></string-array>"
                    + "<integer-array name=\"eabfgTwiligh_asv\"><item>1</item></integer-array></resources>").getBytes());
        }
        List<Integer> percents = new CopyOnWriteArrayList<>();
        // Collects the cenviesHucfa extra of every mguardLighted broadcast in arrival order; the
        // copy-on-write list is filled from the receiver and read by the test.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                percents.add(intent.getIntExtra("cenviesHucfa", -1));
            }
        }, new IntentFilter("mguardLighted"), Context.RECEIVER_NOT_EXPORTED);
        SettingsActivity settings;
        // A one-element array lets the wait's lambda hand out the dialog it finds, which a plain
        // local variable could not do from inside it.
        Dialog[] done = new Dialog[1];
        try (AppServer server = new AppServer(LocalServer.site("F/asv.zip", zip.toByteArray()))) {
            assertTrue(AppTestSupport.idleUntil(() -> BibleApplication.getRequestQueue() != null));
            // This first screen only triggers the list fetch; it is destroyed once ocnzfxPatara
            // lists asv, and a fresh screen then reads the stored list.
            ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();   // fetches the list
            assertTrue(AppTestSupport.idleUntil(() -> AppUtils.INSTANCE.getPrefs(app).getString("ocnzfxPatara", "").contains("asv|")));
            first.pause().stop().destroy();

            settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // Without these entries the shadow would pass the receivers the sender's context
            // instead of the settings screen.
            RegisteredOn.screens.put(settings.statusReceiver, settings);
            RegisteredOn.screens.put(settings.updateReceiver, settings);
            tapVersion(settings, "asv", false);
            Dialog version = ShadowDialog.getLatestDialog();
            assertEquals("asv - American Standard Version", ((TextView) version.findViewById(IdIds.version_name_text)).getText().toString());
            version.findViewById(IdIds.download_button).performClick();
            // The status receiver is registered on start and again before the download: a device ignores the second
            // registration, Robolectric delivers to both, so two progress dialogs may show here.
            assertTrue(AppTestSupport.idleUntil(() -> (done[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(IdIds.progressText) != null
                    && "Download complete".equals(((TextView) d.findViewById(IdIds.progressText)).getText().toString())).findFirst().orElse(null)) != null));
            // Progress must start at 0, pass through some value strictly between 0 and 100, and
            // end at 100.
            assertEquals(Integer.valueOf(0), percents.get(0));
            assertTrue(percents.stream().anyMatch(p -> p > 0 && p < 100));
            assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));
        }

        // These steps run after the server is closed, so the import has to work from the
        // downloaded archive alone.
        done[0].findViewById(IdIds.actionButton).performClick();   // Open
        ShadowDialog.getLatestDialog().findViewById(IdIds.download_button).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> {   // imported and selected; the app restarts
            Intent next = shadowOf(app).getNextStartedActivity();
            // Starting a processphoenix component is the app's restart; the wait polls the started
            // activities until one appears.
            return next != null && next.getComponent() != null && next.getComponent().getClassName().contains("processphoenix");
        }));
        assertEquals("asv", AppUtils.INSTANCE.getPrefs(app).getString("rharanPublica", ""));
        assertFalse(file("asv.zip").exists());

        // The test process does not restart, so the realms are set up again by hand before Home is
        // opened.
        RealmManager.INSTANCE.initRealms(app);   // as the restarted app's start does
        HomeActivity home = home();
        ((RecyclerView) home.findViewById(IdIds.bookList)).getChildAt(0).performClick();   // Genesis
        ChaptersActivity chapters = Robolectric.buildActivity(ChaptersActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView grid = chapters.findViewById(IdIds.chapter_grid);
        assertTrue(AppTestSupport.idleUntil(() -> grid.getChildCount() > 0));
        Thread.sleep(500);   // the app drops a second start of one screen within 500 ms
        grid.getChildAt(0).performClick();
        PetitioHjymt reader = Robolectric.buildActivity(PetitioHjymt.class, shadowOf(chapters).getNextStartedActivity()).setup().get();
        RecyclerView verses = reader.findViewById(IdIds.recyclerView);
        assertTrue(AppTestSupport.idleUntil(() -> verses.getChildCount() > 0));
        // The heavens wording exists only in the archive's copy, so this proves the reader shows
        // the downloaded version and not kjv.
        assertEquals("In the beginning God created the heavens and the earth.",
                ((VerseAdapter.VerseViewHolder) verses.findViewHolderForAdapterPosition(0)).verseText);

        tapVersion(settings, "web", false);   // an installed version opens at once
        ShadowDialog.getLatestDialog().findViewById(IdIds.download_button).performClick();
        assertEquals("web", AppUtils.INSTANCE.getPrefs(app).getString("rharanPublica", ""));
        // web is already installed, so choosing it needs no download, and Home then lists 66 books
        // instead of asv's single Genesis.
        assertEquals(66, ((RecyclerView) home().findViewById(IdIds.bookList)).getAdapter().getItemCount());
        assertTrue(file("nasv.realm").createNewFile());   // another version whose code holds "asv"
        tapVersion(settings, "asv", true);
        ShadowDialog.getLatestDialog().findViewById(IdIds.confirmButton).performClick();
        // Deleting asv removes only the files with that exact code: asv.realm and asv.txt go,
        // while nasv.realm and web.realm stay.
        assertTrue(file("nasv.realm").exists());
        assertFalse(file("asv.realm").exists());
        assertFalse(file("asv.txt").exists());
        assertTrue(file("web.realm").exists());

        tapVersion(settings, "kjv", false);   // the bundled default can be chosen again
        ShadowDialog.getLatestDialog().findViewById(IdIds.download_button).performClick();
        assertEquals("kjv", AppUtils.INSTANCE.getPrefs(app).getString("rharanPublica", ""));
    }

    @Test
    public void aDescribedVersionWithoutRealmIsListedOnceAndAnArchiveThatFailsToUnpackIsKept() throws Exception {
        AppTestSupport.installBundledData();
        // ktqudbJcn names asv as well, and asv.txt is written below without any asv.realm, so the
        // version is both listed and described but has no data.
        AppUtils.INSTANCE.getPrefs(app).edit().putString("ocnzfxPatara", "asv|American Standard Version||0|1")
                .putString("ktqudbJcn", "asv").commit();   // a blank language field
        Files.write(file("asv.txt").toPath(), "American Standard Version|".getBytes());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsFragment fragment = (SettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(IdIds.settingsContainer);
        ListPreference versions = fragment.findPreference("pref_bibles");
        assertTrue(AppTestSupport.idleUntil(() -> Arrays.toString(versions.getEntries()).contains("asv |")));
        // The entries are sorted so that order does not matter; asv must appear exactly once
        // beside the two bundled versions.
        assertEquals(Arrays.asList("asv | American Standard Version", "kjv | King James Version", "web | World English Bible"),
                Arrays.asList(versions.getEntries()).stream().map(String::valueOf).sorted().collect(java.util.stream.Collectors.toList()));

        BookDownloadDialogs.INSTANCE.showDownloadDialog(controller.get());
        // With the language field blank, the text begins straight with the separator before the
        // size.
        assertEquals(" - (1 MB) \u25BC", ((TextView) ShadowDialog.getLatestDialog().findViewById(IdIds.languageText)).getText().toString());

        ZipParameters locked = new ZipParameters();   // an archive that the app's key does not open
        locked.setEncryptFiles(true);
        locked.setEncryptionMethod(EncryptionMethod.AES);
        locked.setFileNameInZip("asv.realm");
        new ZipFile(file("asv.zip"), "other".toCharArray()).addStream(new ByteArrayInputStream("{}".getBytes()), locked);
        // Reset to -1 so that the wait below can see the import begin, by its progress reaching 0
        // or more.
        BibleApplication.unpackProgress = -1;
        BookImporter.INSTANCE.startImport(controller.get(), "asv");
        assertTrue(AppTestSupport.idleUntil(() -> BibleApplication.unpackProgress >= 0));
        // The sleep and idle give the failed unpack time to finish before its result is checked:
        // the archive is kept and kjv stays selected.
        Thread.sleep(1000);
        AppTestSupport.idleUntil(() -> true);
        assertTrue(file("asv.zip").exists());
        assertEquals("kjv", AppUtils.INSTANCE.getPrefs(app).getString("rharanPublica", ""));

        // recreate builds a new screen instance; showProgressDialog is called on that instance,
        // and its close button must dismiss the dialog.
        controller.recreate();   // turned while unpacking: the new screen's unpack dialog closes with its button
        BookImporter.INSTANCE.showProgressDialog(controller.get());
        Dialog unpack = ShadowDialog.getLatestDialog();
        unpack.findViewById(IdIds.closeButton).performClick();
        assertFalse(unpack.isShowing());
    }
}
