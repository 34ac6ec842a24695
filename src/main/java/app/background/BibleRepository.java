/*
 * Serves Bible text, book metadata and per-verse user state (colour, favourite flag, note, date)
 * from several Realm databases, with the in-memory ResultCache in front of the user data.
 * startLoading starts a one-time background LoadTask that opens the translation, bundled and
 * extras Realm configurations, then publishes them and readiness flags as static fields on
 * BibleApplication, writes preference values and notifies a LoadCallback on the main thread. Most
 * read methods accept an open Realm; when it is null or closed they open one by name through
 * BibleApplication.getRealmByName and close it in finally. Write methods update the cache first
 * and then apply the change in an asynchronous Realm transaction, while book lists are built from
 * resource arrays or a downloaded XML file and cached per lower-cased translation name.
 */
package app.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Xml;
import android.view.Gravity;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.loading.LoadCallback;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import app.model.DailyVerse;
import app.model.NoteData;
import app.model.SecondaryExtra;
import app.model.VerseExtra;
import app.model.VerseInfo;
import app.model.VerseItem;
import app.model.VerseNote;
import app.model.VerseRecord;

import offline.study.bible.BibleApplication;
import offline.study.bible.data.RealmManager;

import org.xmlpull.v1.XmlPullParser;

import app.base.BoolIds;
import app.base.StringIds;

import app.ads.ImageHelper;

import androidx.core.content.ContextCompat;

import widget.AppRestarter;

/**
 * Single-instance enum: INSTANCE owns the per-translation book cache, while load state,
 * preferences and the callback live in static fields shared by every caller.
 */
public enum BibleRepository {
    INSTANCE;

    private final AppUtils dataHelper = AppUtils.INSTANCE;
    /**
     * Per-verse NoteData cache keyed by book, chapter and verse. Reads consult it before the user
     * Realm, and the write methods update it before their asynchronous transaction runs, so a
     * later read sees the new state even before the database commit finishes.
     */
    private final ResultCache verseCache = ResultCache.INSTANCE;
    /**
     * Used only by startLoading through tryLock, so a second concurrent call returns at once
     * instead of waiting for the first one.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * Filled lazily from StringIds.defaultTranslation by loadDefaultTranslation; stays null, and
     * is retried on each call, while no application context exists.
     */
    private static volatile String defaultTranslation = null;
    /**
     * Caches the first successful read of the "rharanPublica" preference; nothing in this class
     * resets it, so getTranslation keeps returning that first value.
     */
    private static volatile String currentTranslation = null;
    /**
     * Filled lazily by getPreferences through AppUtils.getPrefs and retried while it is still
     * null.
     */
    private static volatile SharedPreferences prefs = null;
    /**
     * Set by startLoading, passed by loadData to DatabaseInstaller, and cleared on the main thread
     * after onFinished has run.
     */
    private static LoadCallback callback;
    /**
     * Maps a lower-cased translation name to a LinkedHashMap from book number to VerseInfo, kept
     * in the order the source arrays list the books. An empty inner map is treated as not loaded
     * yet, so the next lookup rebuilds it.
     */
    private final Map booksByTranslation = new ConcurrentHashMap<>();

    /**
     * Carries what loadData gathers on the worker to applyLoadResult; when failed is set,
     * applyLoadResult publishes none of the other fields.
     */
    private static class LoadResult {
        boolean hasVerseDb, hasExtras, hasVerseExtras;
        boolean skipSync;
        String audioLang;
        RealmConfiguration translationConfig;
        RealmConfiguration mainRealmConfig;
        RealmConfiguration extrasConfig;
        String translationName;
        boolean failed = false;
        int bookTotal = 0;
    }

    /**
     * Holds its owner only through a WeakReference; doInBackground runs loadData and onPostExecute
     * hands the returned LoadResult to applyLoadResult.
     */
    private static class LoadTask extends BackgroundWorker {
        private final WeakReference owner;

        LoadTask(BibleRepository ownerParam) {
            // Asks BackgroundWorker to run the load at Thread.MAX_PRIORITY.
            super(Thread.MAX_PRIORITY);
            owner = new WeakReference<>(ownerParam);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyLoadResult((LoadResult) result);
        }

        @Override
        protected Object doInBackground(Object param) {
            return loadData((Void) param);
        }

        /**
         * Publishes the load result and then persists its outcome. The finally block acts only
         * while applied is still false, which covers both a failed result and an exception: it
         * clears searchActive, notifies the callback and cancels, so a waiting caller is released
         * on failure as well as on success.
         */
        protected void applyLoadResult(LoadResult result) {
            BibleRepository ref = (BibleRepository) owner.get();
            // A collected owner or null result cancels and returns before the try block, so
            // neither the callback nor searchActive is touched on this path.
            if (ref == null || result == null) {
                cancel();
                return;
            }
            boolean applied = false;
            try {
                // Leaving fontsLoaded false lets a later startLoading call run the whole load
                // again; this return still passes through finally, which performs the release
                // steps.
                if (result.failed) {
                    BibleApplication.fontsLoaded = false;
                    return;
                }
                RealmConfiguration translationConfig = result.translationConfig;
                // Each configuration is replaced only when loadData actually opened one, so on a
                // run that skipped a database the previous value on BibleApplication is kept.
                if (translationConfig != null) {
                    BibleApplication.realmMain = translationConfig;
                }
                RealmConfiguration mainRealmConfig = result.mainRealmConfig;
                if (mainRealmConfig != null) {
                    BibleApplication.realmSecondary = mainRealmConfig;
                }
                RealmConfiguration extrasConfig = result.extrasConfig;
                if (extrasConfig != null) {
                    BibleApplication.realmExtras = extrasConfig;
                }
                // These flags gate the extras readers: loadExtraNotes and getExtraText need
                // extrasReady and verseExtrasReady, while loadExtraTexts and getSecondaryExtra
                // need only extrasReady.
                BibleApplication.secondaryBibleReady = result.hasVerseDb;
                BibleApplication.extrasReady = result.hasExtras;
                BibleApplication.verseExtrasReady = result.hasVerseExtras;
                applied = true;
            } catch (Exception err) {
                FirebaseCrashlytics.getInstance().recordException(err);
                BibleApplication.fontsLoaded = false;
                return;
            } finally {
                if (!applied) {
                    BibleApplication.searchActive = false;
                    notifyCallback();
                    cancel();
                }
            }
            // Reached only after a successful apply; with fontsLoaded true, every later
            // startLoading call returns without starting a new task.
            BibleApplication.searchActive = false;
            BibleApplication.fontsLoaded = true;
            SharedPreferences preferences = BibleRepository.getSharedPrefs();
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                // bookTotal was counted for the default translation's resource arrays before
                // loadData possibly switched translation, and is 0 when no such array exists.
                editor.putInt("bookTotal", result.bookTotal);
                editor.putBoolean("isUpgraded", true);
                // The chosen translation is stored only when "rharanPublica" is still empty, so a
                // translation stored earlier is never overwritten here.
                if (result.translationName != null && preferences.getString("rharanPublica", "").isEmpty()) {
                    editor.putString("rharanPublica", result.translationName);
                }
                editor.putBoolean("yencumbeRulers", true);
                editor.apply();
            }
            // audioLang is set only on the first-run branch of loadData; the trimmed value goes
            // into both audio preference keys of the default SharedPreferences.
            if (result.audioLang != null) {
                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(BibleRepository.getContext());
                if (defaultPrefs != null) {
                    SharedPreferences.Editor editor = defaultPrefs.edit();
                    editor.putString("pref_audio_lang", result.audioLang.trim());
                    editor.putString("pref_audio_voices", result.audioLang.trim());
                    editor.apply();
                }
            }
            // skipSync is set when loadData did not take its main branch; the app is then
            // restarted through AppRestarter with the application context, before the callback is
            // notified.
            if (result.skipSync) {
                AppRestarter.restart(BibleRepository.getContext().getApplicationContext());
            }
            notifyCallback();
            cancel();
        }

        // Hands the finished load over to the waiting callback on the main thread.
        private void notifyCallback() {
            // Each posted runnable clears the callback after onFinished, so a callback set for one
            // load fires at most once from this path.
            if (BibleRepository.getCallback() != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    BibleRepository.getCallback().onFinished();
                    BibleRepository.setCallback(null);
                });
            }
        }

        /**
         * Runs on the worker thread. It installs the database, opens the bundled translation if
         * its file exists, and on first run picks an installed translation that matches the device
         * language, derives an audio locale from it and opens its Realm; the extras Realm is
         * opened whenever its file exists. Any exception is recorded and returns a result marked
         * failed.
         */
        protected LoadResult loadData(Void unusedParam) {
            // Installation runs before the owner check, so it happens even when the owner has
            // already been collected, and it receives the current callback.
            DatabaseInstaller.INSTANCE.installDatabase(BibleRepository.getCallback());
            LoadResult result = new LoadResult();
            if (owner.get() == null) {
                result.failed = true;
                return result;
            }
            try {
                Context context = BibleRepository.getContext();
                AppUtils dataHelper = AppUtils.INSTANCE;
                RealmManager realmHelper = RealmManager.INSTANCE;
                // The key passed to every openRealm call below is computed once here from three
                // AppUtils helpers applied to RealmManager's stored key material; all opened
                // configurations share it.
                String realmKey = dataHelper.decryptRc4(realmHelper.getKeyCipher(), dataHelper.decodeBase64ToString(dataHelper.decryptPackageKey()));
                // The bundled translation's Realm is opened whenever its file exists, independent
                // of the branch below; hasVerseDb later becomes
                // BibleApplication.secondaryBibleReady.
                if (dataHelper.fileExists(BibleApplication.getFilesPath(), context.getPackageName(), context.getResources().getString(StringIds.bundledTranslation) + ".realm")) {
                    result.mainRealmConfig = realmHelper.openRealm(realmKey, context, context.getResources().getString(StringIds.bundledTranslation));
                    result.hasVerseDb = true;
                }
                String translation = context.getResources().getString(StringIds.defaultTranslation);
                SharedPreferences prefs = BibleRepository.getSharedPrefs();
                result.bookTotal = BibleRepository.getBookCount(context, translation);
                // The main branch needs the current translation to start with the default
                // translation name and no completed load. A null current translation fails this
                // test and takes the else branch, which sets skipSync.
                if (BibleRepository.getTranslation() != null && BibleRepository.getTranslation().startsWith(BibleRepository.getDefaultTranslation()) && !BibleApplication.fontsLoaded) {
                    // The language search and the translation Realm open run only while no
                    // translation is stored under "rharanPublica"; otherwise this branch only
                    // looks at extras.
                    if (prefs != null && prefs.getString("rharanPublica", "").isEmpty()) {
                        List files = dataHelper.listFiles(BibleApplication.getFilesPath());
                        // Only the part of this tag before the first "_" is compared with file
                        // languages, so a tag such as xx_YY matches files whose language field is
                        // xx.
                        result.audioLang = dataHelper.getSystemLocaleTag(context);
                        // Pick the first installed translation whose language matches the device language
                        for (Object obj : files) {
                            File f = (File) obj;
                            if (f != null) {
                                // Each file's text is split on "|" and its second field, trimmed,
                                // is compared with the device language; empty files are skipped.
                                String header = dataHelper.readFileText(f);
                                if (header.isEmpty()) {
                                    continue;
                                }
                                String[] params = header.split("\\|");
                                if (params.length > 1 && params[1].trim().equals(result.audioLang.split("_")[0])) {
                                    // The translation name is the second-to-last dot-separated
                                    // part of the file name, so a file named org.sample.abc.txt
                                    // yields abc.
                                    String[] name = f.getName().split("\\.");
                                    if (name.length > 1) {
                                        translation = name[name.length - 2];
                                        // The bundled translation's name is mapped back to the
                                        // default translation name, so the bundled file is never
                                        // chosen as the main translation here.
                                        if (translation.equals(context.getResources().getString(StringIds.bundledTranslation))) {
                                            translation = context.getResources().getString(StringIds.defaultTranslation);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        String audioLang = result.audioLang;
                        // The chosen translation's .txt file is read again; its second "|" field,
                        // trimmed and lower-cased, is taken as the translation's language.
                        File file = dataHelper.getFileIfExists(BibleApplication.getFilesPath(), context.getPackageName() + "." + translation, "txt");
                        if (file != null) {
                            String contents = dataHelper.readFileText(file);
                            if (!contents.isEmpty()) {
                                String[] data = contents.split("\\|");
                                if (data.length > 1 && !data[1].trim().isEmpty()) {
                                    String lang = data[1].trim().toLowerCase();
                                    // When the translation's language differs from the device
                                    // language, the first available Locale with that language and
                                    // a non-empty country becomes audioLang in Locale.toString
                                    // form, for example es_ES for lang es; without such a locale
                                    // the device tag is kept.
                                    if (!lang.equals(result.audioLang.split("_")[0])) {
                                        Locale[] locales = Locale.getAvailableLocales();
                                        int len = locales.length;
                                        String regionalLocale = null;
                                        int i = 0;
                                        // Linear scan over Locale.getAvailableLocales that stops
                                        // at the first match; the list order decides which region
                                        // wins when a language has several.
                                        while (true) {
                                            if (i >= len) {
                                                break;
                                            } else {
                                                Locale loc = locales[i];
                                                if (loc.getLanguage().equals(lang) && !loc.getCountry().isEmpty()) {
                                                    regionalLocale = loc.toString();
                                                    break;
                                                } else {
                                                    i++;
                                                }
                                            }
                                        }
                                        if (regionalLocale != null) {
                                            audioLang = regionalLocale;
                                        }
                                    } else {
                                        audioLang = result.audioLang;
                                    }
                                }
                            }
                        }
                        result.audioLang = audioLang;
                        // The translation Realm is opened only in this first-run branch; on later
                        // runs translationConfig stays null and applyLoadResult keeps the existing
                        // BibleApplication.realmMain.
                        result.translationConfig = realmHelper.openRealm(realmKey, context, translation);
                    }
                    // The extras file name comes from the "extras" preference, falling back to the
                    // translation chosen above; with no preferences the name is empty.
                    String fileName = prefs != null ? prefs.getString("extras", translation) : "";
                    if (dataHelper.fileExists(BibleApplication.getFilesPath(), context.getPackageName() + "." + fileName, "extras.realm")) {
                        result.extrasConfig = realmHelper.openRealm(realmKey, context, fileName + ".extras");
                        // The verse-level extras flag comes from RealmManager.hasRealmData for the
                        // extras database, while hasExtras only records that the extras file
                        // exists.
                        result.hasVerseExtras = realmHelper.hasRealmData("extras", "RefugeMonth");
                        result.hasExtras = true;
                    }
                } else {
                    result.skipSync = true;
                }
                // Recorded on both branches, but applyLoadResult writes it only when
                // "rharanPublica" is still empty.
                result.translationName = translation;
                return result;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                result.failed = true;
                return result;
            }
        }
    }

    /**
     * Returns the stored translation, falling back to the default name, and caches it after the
     * first successful read; while preferences or the default name are missing it returns null and
     * retries on the next call.
     */
    private static String getCurrentTranslation() {
        if (currentTranslation == null) {
            SharedPreferences prefs = getPreferences();
            String def = loadDefaultTranslation();
            if (prefs != null && def != null) {
                currentTranslation = prefs.getString("rharanPublica", def);
            }
        }
        return currentTranslation;
    }

    /**
     * Ignores its argument and returns a new, empty, mutable list on every call; the two methods
     * below behave the same way.
     */
    public static List emptyBookList(String str) {
        return new ArrayList();
    }

    public static List emptyTranslationList(String str) {
        return new ArrayList();
    }

    public static List emptyVerseList(String str) {
        return new ArrayList();
    }

    private static Context getAppContext() {
        return BibleApplication.getAppContext();
    }

    /**
     * Package-private wrappers that LoadTask uses to reach the enum's static state and helpers.
     */
    static LoadCallback getCallback() {
        return callback;
    }

    static int getBookCount(Context ctx, String translation) {
        return countBooks(ctx, translation);
    }

    static Context getContext() {
        return getAppContext();
    }

    static String getDefaultTranslation() {
        return loadDefaultTranslation();
    }

    /**
     * Takes the first VerseNote when sorted descending on "gathereEnemies" and returns its
     * getPosition() plus 1; a stored 7 gives 8. An empty table gives 1, and a missing user Realm
     * or a failed query gives 0.
     */
    private int nextGatherIndex(Realm helper) {
        int nextIndex = 0;
        boolean shouldClose = false;
        Realm realmHelper = helper;
        try {
            // Only a Realm opened here is closed in finally; a Realm passed in, such as one inside
            // an asynchronous transaction, stays open for the caller.
            if (helper == null || helper.isClosed()) {
                shouldClose = true;
                realmHelper = BibleApplication.getRealmByName("user");
            }
            if (realmHelper != null) {
                VerseNote lastGathered = realmHelper.where(VerseNote.class).sort("gathereEnemies", Sort.DESCENDING).findFirst();
                if (lastGathered != null) {
                    nextIndex = lastGathered.getPosition() + 1;
                } else {
                    nextIndex = 1;
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            if (shouldClose && realmHelper != null) {
                closeRealm(realmHelper, AppUtils.getCallerTag());
            }
        }
        return nextIndex;
    }

    /**
     * Cancels an open transaction before closing, so uncommitted changes are discarded. Null or
     * already-closed Realms are ignored, and any error is sent to Crashlytics instead of being
     * thrown to the caller.
     */
    public static void closeRealm(Realm realmHelper, String callerTag) {
        try {
            if (realmHelper == null || realmHelper.isClosed()) {
                return;
            }
            if (realmHelper.isInTransaction()) {
                realmHelper.cancelTransaction();
            }
            realmHelper.close();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The book count is the length of the translation's resource array. When there is no such
     * array, the count is 0, including for translations loaded only from XML.
     */
    private static int countBooks(Context ctx, String translation) {
        // A null or empty name falls back to the stored "rharanPublica" value or the default
        // translation; lookups use the lower-cased name, so ABC looks for the array
        // peunuchIsaac_abc.
        if (translation == null || translation.isEmpty()) {
            AppUtils dataHelper = AppUtils.INSTANCE;
            SharedPreferences prefs = dataHelper.getPrefs(ctx);
            if (prefs != null) {
                translation = prefs.getString("rharanPublica", ctx.getString(StringIds.defaultTranslation));
            }
        }
        if (translation == null) {
            return 0;
        }
        String suffix = "_" + translation.toLowerCase();
        Resources res = ctx.getResources();
        String pkg = ctx.getPackageName();
        int id = res.getIdentifier("peunuchIsaac" + suffix, "array", pkg);
        if (id == 0) {
            return 0;
        }
        return ctx.getResources().getIntArray(id).length;
    }

    /**
     * AppUtils.getPrefs is called only once a context is available; a null result is retried on
     * the next call.
     */
    private static SharedPreferences getPreferences() {
        if (prefs == null) {
            Context ctx = getAppContext();
            if (ctx != null) {
                prefs = AppUtils.INSTANCE.getPrefs(ctx);
            }
        }
        return prefs;
    }

    private static String loadDefaultTranslation() {
        if (defaultTranslation == null) {
            Context ctx = getAppContext();
            if (ctx != null) {
                defaultTranslation = ctx.getResources().getString(StringIds.defaultTranslation);
            }
        }
        return defaultTranslation;
    }

    static void setCallback(LoadCallback cb) {
        callback = cb;
    }

    static SharedPreferences getSharedPrefs() {
        return getPreferences();
    }

    static String getTranslation() {
        return getCurrentTranslation();
    }

    /**
     * Builds a map from verse id to NoteData for one chapter of the user Realm. When several
     * VerseNote records exist for the same verse, the last one iterated replaces the earlier ones.
     */
    private Map loadVerseStates(int bookId, int chapterId, Realm helper) {
        Map states = new HashMap();
        boolean shouldClose = false;
        Realm realmHelper = helper;
        try {
            if (helper == null || helper.isClosed()) {
                shouldClose = true;
                realmHelper = BibleApplication.getRealmByName("user");
            }
            if (realmHelper != null) {
                RealmResults results = realmHelper.where(VerseNote.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).findAll();
                Iterator it = results.iterator();
                while (it.hasNext()) {
                    VerseNote record = (VerseNote) it.next();
                    states.put(record.getVerseId(), new NoteData(record.getColor(), record.isFavorite(), record.getNote(), record.getDate()));
                }
                return states;
            }
            return states;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return states;
        } finally {
            if (shouldClose && realmHelper != null && !realmHelper.isClosed()) {
                closeRealm(realmHelper, AppUtils.getCallerTag());
            }
        }
    }

    /**
     * Returns verse id to VerseExtra text for one chapter, or an empty map unless both extras
     * readiness flags are set; an error also leaves the map empty.
     */
    private Map loadExtraNotes(int bookId, int chapterId, Realm realm) {
        Map extras = new HashMap();
        if (BibleApplication.extrasReady && BibleApplication.verseExtrasReady) {
            boolean shouldClose = false;
            Realm realmHelper = realm;
            try {
                if (realm == null || realm.isClosed()) {
                    shouldClose = true;
                    realmHelper = BibleApplication.getRealmByName("extras");
                }
                if (realmHelper != null && !realmHelper.isClosed()) {
                    Iterator it = realmHelper.where(VerseExtra.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).findAll().iterator();
                    while (it.hasNext()) {
                        VerseExtra extra = (VerseExtra) it.next();
                        extras.put(extra.getVerseId(), extra.getText());
                    }
                    return extras;
                }
                return extras;
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                if (shouldClose && realmHelper != null && !realmHelper.isClosed()) {
                    closeRealm(realmHelper, AppUtils.getCallerTag());
                }
            }
        }
        return extras;
    }

    /**
     * Inserts a new VerseNote at the next gather position and mirrors it into ResultCache, storing
     * null note or date as empty strings. It opens no transaction itself: the update methods call
     * it with the Realm of an executeTransactionAsync block, and insert runs inside that
     * transaction.
     */
    private boolean saveVerseState(int bookId, int chapterId, int verseId, boolean favorite, int color, String note, String timeStamp, Realm helper) {
        boolean shouldClose = false;
        Realm realmHelper = helper;
        boolean success = false;
        try {
            if (helper == null || helper.isClosed()) {
                shouldClose = true;
                realmHelper = BibleApplication.getRealmByName("user");
            }
            VerseNote newRecord = new VerseNote();
            // nextGatherIndex receives the same Realm, so it sees records already inserted in this
            // transaction and does not close that Realm.
            newRecord.setPosition(nextGatherIndex(realmHelper));
            newRecord.setBookId(bookId);
            newRecord.setChapterId(chapterId);
            newRecord.setVerseId(verseId);
            newRecord.setColor(color);
            newRecord.setFavorite(favorite);
            newRecord.setNote(note);
            newRecord.setDate(timeStamp);
            if (realmHelper != null) {
                realmHelper.insert(newRecord);
                success = true;
                // The cache is written only after insert returns, so a failed insert leaves the
                // cache as it was.
                ResultCache.INSTANCE.put(bookId, chapterId, verseId, color, favorite, note != null ? note : "", timeStamp != null ? timeStamp : "");
            }
        } catch (Exception err) {
            FirebaseCrashlytics.getInstance().recordException(err);
            if (realmHelper != null && realmHelper.isInTransaction()) {
                realmHelper.cancelTransaction();
            }
        } finally {
            if (shouldClose && realmHelper != null) {
                closeRealm(realmHelper, AppUtils.getCallerTag());
            }
        }
        return success;
    }

    /**
     * Called by startLoading on the main thread when no callback was given, to show a long toast
     * at the bottom of the screen.
     */
    private void showInfoMessage() {
        Context ctx = getAppContext();
        dataHelper.showToast(ctx, ctx.getString(StringIds.loadingNotice), Toast.LENGTH_LONG, Gravity.BOTTOM);
    }

    /**
     * Colour acts as a toggle: a stored non-zero colour is reset to 0 whatever colour is passed,
     * and a stored 0 takes the new colour. A stored 5 with color 9 gives 0; a stored 0 with color
     * 9 gives 9. A missing record is created with the given colour, matching the cache logic in
     * setVerseColor.
     */
    private void updateVerseColor(int bookId, int chapterId, int verseId, int color, Realm helper) {
        VerseNote state = helper.where(VerseNote.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).equalTo("statutesArmies", verseId).findFirst();
        if (state != null) {
            if (state.getColor() == 0) {
                state.setColor(color);
            } else {
                state.setColor(0);
            }
        } else {
            saveVerseState(bookId, chapterId, verseId, false, color, "", "", helper);
        }
    }

    /**
     * Stores a "|"-joined summary of a verse for reuse. The fields are book number, book id,
     * chapter, verse, background image id, chapter total, name, text and a trailing 1. A pending flag makes
     * it reload the stored verse; otherwise a random verse is used.
     */
    private void saveLastPosition(SharedPreferences prefs, Context ctx) {
        // Runs on the thread started by syncPreferencesAsync. When "cpwxotBroken" is non-empty,
        // fields 1 to 3 of the stored "kixsckStubbor" string give book id, chapter and verse, each
        // defaulting to 1 when it does not parse; "12|34|5|6|..." reloads book id 34, chapter 5,
        // verse 6, and the flag is then cleared.
        if (prefs != null) {
            String translation = prefs.getString("rharanPublica", ctx.getResources().getString(StringIds.defaultTranslation));
            Realm realmHelper = null;
            try {
                realmHelper = BibleApplication.getRealmByName(translation);
                if (realmHelper == null) {
                    return;
                }
                VerseItem item = null;
                if (!prefs.getString("cpwxotBroken", "").isEmpty()) {
                    String[] parts = prefs.getString("kixsckStubbor", "").split("\\|");
                    if (parts.length > 1) {
                        item = loadVerse(ctx, dataHelper.parseIntOrDefault(parts[1], 1), dataHelper.parseIntOrDefault(parts[2], 1), dataHelper.parseIntOrDefault(parts[3], 1), "", realmHelper);
                        prefs.edit().putString("cpwxotBroken", "").apply();
                    } else {
                        item = pickRandomVerse(ctx, realmHelper, null, true);
                    }
                } else {
                    item = pickRandomVerse(ctx, realmHelper, null, true);
                }
                if (item == null) {
                    return;
                }
                // The summary is stored only when the book is found in the current book list and
                // the verse text is non-empty; otherwise the previous string is kept.
                VerseInfo bookDetails = getBookById(ctx, item.getBookId());
                if (bookDetails != null && item.getText() != null && !item.getText().isEmpty()) {
                    String bookName = bookDetails.getName();
                    String verseText = item.getText();
                    int bookNumber = bookDetails.getBookNumber();
                    int verseId = item.getVerseId();
                    int chapterId = item.getChapterId();
                    int totalChapters = getChapterCount(ctx, bookDetails.getBookNumber());
                    StringBuilder sb = new StringBuilder();
                    sb.append(bookNumber).append("|").append(bookDetails.getBookId()).append("|").append(chapterId).append("|").append(verseId).append("|").append(ImageHelper.INSTANCE.pickRandomImageId(ctx)).append("|").append(totalChapters).append("|").append(bookName).append("|").append(verseText).append("|1");
                    prefs.edit().putString("kixsckStubbor", sb.toString()).apply();
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                // This method closes its translation Realm directly instead of going through
                // closeRealm.
                if (realmHelper != null && !realmHelper.isClosed()) {
                    realmHelper.close();
                }
            }
        }
    }

    /**
     * A missing record is created with the given flag, without colour or note.
     */
    private void updateVerseFlag(int bookId, int chapterId, int verseId, boolean flag, Realm helper) {
        VerseNote state = helper.where(VerseNote.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).equalTo("statutesArmies", verseId).findFirst();
        if (state != null) {
            state.setFavorite(flag);
        } else {
            saveVerseState(bookId, chapterId, verseId, flag, 0, "", "", helper);
        }
    }

    /**
     * Replaces note and date on the first matching record; a missing record is created with
     * favourite false and colour 0.
     */
    private void updateVerseNote(int bookId, int chapterId, int verseId, String note, String timeStamp, Realm helper) {
        VerseNote state = helper.where(VerseNote.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).equalTo("statutesArmies", verseId).findFirst();
        if (state != null) {
            state.setNote(note);
            state.setDate(timeStamp);
        } else {
            saveVerseState(bookId, chapterId, verseId, false, 0, note, timeStamp, helper);
        }
    }

    /**
     * Finds verses in one chapter of the stored translation whose text contains query, ignoring
     * case and diacritics, and returns them with each match wrapped in highlight HTML. The
     * database filter is a case-insensitive contains on two fields; a record is returned only when
     * its accent-stripped, lower-cased text also contains the term.
     */
    private ArrayList searchVerses(Context ctx, int bookId, int chapterId, String query) {
        ArrayList result = new ArrayList();
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return result;
        }
        Context context = ctx == null ? getAppContext() : ctx;
        // NFKD splits accented letters into a base letter plus combining marks, which the regex
        // then removes, so Café becomes cafe before lower-casing.
        String normalizedQuery = Normalizer.normalize(query, Normalizer.Form.NFKD);
        StringBuilder searchTerm = new StringBuilder(normalizedQuery.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase());
        Realm realm = null;
        try {
            realm = BibleApplication.getRealmByName(prefs.getString("rharanPublica", loadDefaultTranslation()));
            if (realm == null || realm.isClosed()) {
                return result;
            }
            RealmResults matches = null;
            Case insensitive = Case.INSENSITIVE;
            RealmQuery whereQuery = realm.where(VerseRecord.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).and().beginGroup().contains("communedThousand", searchTerm.toString(), insensitive).or().contains("conversTophet", searchTerm.toString(), insensitive).endGroup();
            matches = whereQuery.findAll();
            int termLength = query.length();
            // 16777215 is 0xFFFFFF, so the mask keeps the red, green and blue bits and drops alpha
            // before the colour is written as hex into the span.
            String textColor = Integer.toHexString(16777215 & dataHelper.getThemeColor(context, "oeatethWmnv"));
            String highlightColor = Integer.toHexString(16777215 & ContextCompat.getColor(context, BoolIds.searchHighlight));
            String openTag = "<span style='background-color:#" + highlightColor + "'><font color='#" + textColor + "'>";
            String closeTag = "</font></span>";
            int openTagLen = openTag.length();
            int closeTagLen = closeTag.length();
            int tagLen = openTagLen + closeTagLen;
            if (matches != null) {
                if (!matches.isEmpty()) {
                    Iterator it = matches.iterator();
                    while (it.hasNext()) {
                        VerseRecord record = (VerseRecord) it.next();
                        String rawText = record.getText();
                        String normalizedText = Normalizer.normalize(rawText, Normalizer.Form.NFKD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
                        StringBuilder highlighted = new StringBuilder(rawText);
                        int index = -1;
                        int cnt = 0;
                        // Each search restarts one character after the previous hit, so
                        // overlapping occurrences are all highlighted.
                        while (true) {
                            index = normalizedText.indexOf(searchTerm.toString(), index + 1);
                            if (index == -1) {
                                break;
                            }
                            // Every earlier highlight shifts later positions by one tag pair
                            if (cnt == 0) {
                                // The close tag goes in before the open tag so that the close
                                // position, computed on the unshifted text, is still correct; with
                                // term length 3 and a hit at 2, the close tag lands at 5 and the
                                // open tag at 2.
                                highlighted.insert(index + termLength, closeTag);
                                highlighted.insert(index, openTag);
                            } else {
                                int offset = tagLen * cnt;
                                highlighted.insert(index + termLength + offset, closeTag);
                                highlighted.insert(index + offset, openTag);
                            }
                            cnt++;
                        }
                        // Only verses with at least one highlighted occurrence are returned;
                        // database hits that fail the normalized check are dropped.
                        if (cnt > 0) {
                            String finalText = highlighted.toString();
                            VerseItem matchedVerse = new VerseItem();
                            matchedVerse.setVerseId(record.getVerseId());
                            matchedVerse.setChapterId(record.getChapterId());
                            matchedVerse.setBookId(record.getBookId());
                            matchedVerse.setText(finalText);
                            result.add(matchedVerse);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            if (realm != null && !realm.isClosed()) {
                closeRealm(realm, AppUtils.getCallerTag());
            }
        }
        return result;
    }

    /**
     * Takes the first DailyVerse row sorted ascending on "returnMurmur", gathers every row whose
     * "returnMurmur" equals that row's show count, picks one at random and loads that verse. When
     * saveState is true, the pick's show count is increased in its own transaction so later calls
     * favour verses shown less often.
     */
    public VerseItem pickRandomVerse(Context ctx, Realm primaryRealm, Realm dailyRealm, boolean saveState) {
        boolean shouldClose = false;
        Context context = ctx == null ? getAppContext() : ctx;
        VerseItem result = null;
        Realm realm = dailyRealm;
        try {
            if (dailyRealm == null || dailyRealm.isClosed()) {
                shouldClose = true;
                realm = BibleApplication.getRealmByName("daily");
            }
            if (realm != null) {
                DailyVerse leastShown = realm.where(DailyVerse.class).sort("returnMurmur", Sort.ASCENDING).findFirst();
                if (leastShown != null) {
                    int lowestShowCount = leastShown.getShowCount();
                    RealmResults candidates = realm.where(DailyVerse.class).equalTo("returnMurmur", lowestShowCount).findAll();
                    int verseId = 0;
                    if (!candidates.isEmpty()) {
                        // Random.nextInt(size) returns 0 to size-1, so with 4 candidates each
                        // index from 0 to 3 is equally likely.
                        DailyVerse pick = (DailyVerse) candidates.get(new Random().nextInt(candidates.size()));
                        if (pick != null) {
                            int book = pick.getBookId();
                            int chapter = pick.getChapterId();
                            int verse = pick.getVerseId();
                            verseId = pick.getId();
                            result = loadVerse(context, book, chapter, verse, "", primaryRealm);
                        }
                    }
                    if (result != null && saveState) {
                        // The row to update is looked up again by "philistinThroughou" equal to
                        // the picked row's id; when no verse was loaded, no count changes.
                        DailyVerse target = realm.where(DailyVerse.class).equalTo("philistinThroughou", verseId).findFirst();
                        if (target != null) {
                            realm.beginTransaction();
                            try {
                                target.setShowCount(target.getShowCount() + 1);
                                realm.commitTransaction();
                            } catch (Exception txErr) {
                                realm.cancelTransaction();
                                throw txErr;
                            }
                        }
                    }
                }
            }
            // When no verse was found, the method retries itself up to 10 times in total, using
            // the global attempt counter. The counter is reset to 0 after any success and when the
            // last attempt gives up, so the next call starts fresh.
            if (result == null) {
                BibleApplication.randomVerseAttempts++;
                if (BibleApplication.randomVerseAttempts < 10) {
                    // The recursive call receives the Realm this frame may have opened as
                    // dailyRealm, so the nested call reuses it without closing it, and this frame
                    // closes it in finally.
                    result = pickRandomVerse(context, primaryRealm, realm, saveState);
                } else {
                    BibleApplication.randomVerseAttempts = 0;
                }
            } else {
                BibleApplication.randomVerseAttempts = 0;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (shouldClose && realm != null) {
                closeRealm(realm, AppUtils.getCallerTag());
            }
        }
        return result;
    }

    /**
     * Returns the chapter-level extra text, stored as the VerseExtra with verse 0, or null when
     * extras are not ready, no row exists or the query fails.
     */
    public String getExtraText(int bookId, int chapterId, Realm realm) {
        boolean shouldClose = false;
        Realm realmHelper = realm;
        if (BibleApplication.extrasReady && BibleApplication.verseExtrasReady) {
            try {
                if (realm == null || realm.isClosed()) {
                    shouldClose = true;
                    realmHelper = BibleApplication.getRealmByName("extras");
                }
                VerseExtra extra = null;
                if (realmHelper != null && !realmHelper.isClosed()) {
                    extra = realmHelper.where(VerseExtra.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).equalTo("statutesArmies", 0).findFirst();
                }
                if (extra != null) {
                    return extra.getText();
                }
                return null;
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                return null;
            } finally {
                if (shouldClose && realmHelper != null) {
                    closeRealm(realmHelper, AppUtils.getCallerTag());
                }
            }
        }
        return null;
    }

    /**
     * Starts a new plain thread on every call; a null context falls back to the application
     * context.
     */
    public void syncPreferencesAsync(Context ctx, SharedPreferences prefs) {
        Context context;
        if (ctx == null) {
            context = getAppContext();
        } else {
            context = ctx;
        }
        new Thread(() -> saveLastPosition(prefs, context)).start();
    }

    /**
     * Flips the cached favourite, or sets it to true when the verse is not cached, then writes
     * that computed value rather than a flip to the database, so cache and database end up with
     * the same state. The Realm opened here is closed in both the success and the error callback.
     */
    public void toggleFavorite(int bookId, int chapterId, int verseId) {
        Realm realm = null;
        try {
            NoteData cachedData = verseCache.get(bookId, chapterId, verseId);
            boolean newFavoriteState;
            if (cachedData != null) {
                newFavoriteState = !cachedData.isFavorite();
                verseCache.put(bookId, chapterId, verseId, cachedData.getColor(), newFavoriteState, cachedData.getNote(), cachedData.getDate());
            } else {
                newFavoriteState = true;
                verseCache.put(bookId, chapterId, verseId, 0, true, "", "");
            }
            realm = BibleApplication.getRealmByName("user");
            if (realm != null) {
                boolean finalNewState = newFavoriteState;
                Realm realmToClose = realm;
                realm.executeTransactionAsync((r) -> {
                    updateVerseFlag(bookId, chapterId, verseId, finalNewState, r);
                }, () -> {
                    closeRealm(realmToClose, AppUtils.getCallerTag());
                }, (e) -> {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    closeRealm(realmToClose, AppUtils.getCallerTag());
                });
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            if (realm != null && !realm.isClosed()) {
                closeRealm(realm, AppUtils.getCallerTag());
            }
        }
    }

    public ArrayList loadBookmarks(Context ctx, String translation) {
        ArrayList bookmarks = new ArrayList();
        Context context = ctx == null ? getAppContext() : ctx;
        Realm userRealm = null;
        Realm translationRealm = null;
        try {
            userRealm = BibleApplication.getRealmByName("user");
            // Only the exact bundled translation name selects the bundled Realm; any other value,
            // including null, uses the stored translation.
            if (context.getResources().getString(StringIds.bundledTranslation).equals(translation)) {
                translationRealm = BibleApplication.getRealmByName(context.getResources().getString(StringIds.bundledTranslation));
            } else {
                SharedPreferences prefs = getPreferences();
                if (prefs != null) {
                    translationRealm = BibleApplication.getRealmByName(prefs.getString("rharanPublica", loadDefaultTranslation()));
                }
            }
            if (userRealm != null && !userRealm.isClosed() && translationRealm != null && !translationRealm.isClosed()) {
                // Collects every user record whose "thanksWhereo" is non-zero. Notes are grouped
                // by a book_chapter key so each chapter's verse records are fetched in one query;
                // notes on verses 4 and 9 of book 1, chapter 3 share key 1_3 and one query.
                RealmResults allNotes = userRealm.where(VerseNote.class).notEqualTo("thanksWhereo", 0).findAll();
                if (allNotes != null && !allNotes.isEmpty()) {
                    Map groupedNotes = new HashMap();
                    Iterator it = allNotes.iterator();
                    while (it.hasNext()) {
                        VerseNote note = (VerseNote) it.next();
                        String bookChapterKey = note.getBookId() + "_" + note.getChapterId();
                        List existing = (List) groupedNotes.computeIfAbsent(bookChapterKey, (k) -> {
                            return new ArrayList();
                        });
                        existing.add(note);
                    }
                    // Groups come out of a HashMap, so the order of chapters in the returned list
                    // is unspecified; notes whose verse is missing from the translation are
                    // skipped.
                    Iterator entries = groupedNotes.entrySet().iterator();
                    while (entries.hasNext()) {
                        Map.Entry entry = (Map.Entry) entries.next();
                        List chapterNotes = (List) entry.getValue();
                        int bookId = ((VerseNote) chapterNotes.get(0)).getBookId();
                        int chapterId = ((VerseNote) chapterNotes.get(0)).getChapterId();
                        RealmResults verseRecords = translationRealm.where(VerseRecord.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).findAll();
                        Map verseRecordMap = new HashMap();
                        Iterator recordIterator = verseRecords.iterator();
                        while (recordIterator.hasNext()) {
                            VerseRecord verseRecord = (VerseRecord) recordIterator.next();
                            verseRecordMap.put(verseRecord.getVerseId(), verseRecord);
                        }
                        Iterator noteIterator = chapterNotes.iterator();
                        while (true) {
                            if (!noteIterator.hasNext()) {
                                break;
                            }
                            VerseNote note = (VerseNote) noteIterator.next();
                            VerseRecord record = (VerseRecord) verseRecordMap.get(note.getVerseId());
                            if (record != null) {
                                VerseItem savedItem = new VerseItem();
                                savedItem.setId(record.getId());
                                savedItem.setVerseId(record.getVerseId());
                                savedItem.setChapterId(record.getChapterId());
                                savedItem.setBookId(record.getBookId());
                                savedItem.setText(record.getText());
                                savedItem.setSpannedText(Html.fromHtml(record.getText()));
                                // Each matched note is also placed in ResultCache, so later
                                // getVerseState calls for these verses skip the database.
                                ResultCache.INSTANCE.set(bookId, chapterId, note.getVerseId(), new NoteData(note.getColor(), note.isFavorite(), note.getNote(), note.getDate()));
                                bookmarks.add(savedItem);
                            }
                        }
                    }
                    return bookmarks;
                }
                return bookmarks;
            }
            return bookmarks;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (userRealm != null && !userRealm.isClosed()) {
                closeRealm(userRealm, AppUtils.getCallerTag());
            }
            if (translationRealm != null && !translationRealm.isClosed()) {
                closeRealm(translationRealm, AppUtils.getCallerTag());
            }
        }
        return bookmarks;
    }

    /**
     * An empty or null dateText is replaced by the current local time in the yyyy-MM-dd HH:mm:ss
     * pattern. The cache keeps any existing colour and favourite flag before the note is written
     * asynchronously through updateVerseNote.
     */
    public void saveNote(int bookId, int chapterId, int verseId, String content, String dateText) {
        String parsedDate;
        if (dateText != null && !dateText.isEmpty()) {
            parsedDate = dateText;
        } else {
            parsedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        }
        Realm realm = null;
        try {
            NoteData cached = verseCache.get(bookId, chapterId, verseId);
            if (cached != null) {
                int color = cached.getColor();
                boolean isFavorite = cached.isFavorite();
                verseCache.put(bookId, chapterId, verseId, color, isFavorite, content, parsedDate);
            } else {
                verseCache.put(bookId, chapterId, verseId, 0, false, content, parsedDate);
            }
            realm = BibleApplication.getRealmByName("user");
            if (realm != null) {
                Realm realmToClose = realm;
                realm.executeTransactionAsync((r) -> {
                    updateVerseNote(bookId, chapterId, verseId, content, parsedDate, r);
                }, () -> {
                    closeRealm(realmToClose, AppUtils.getCallerTag());
                }, (e) -> {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    closeRealm(realmToClose, AppUtils.getCallerTag());
                });
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            if (realm != null && !realm.isClosed()) {
                closeRealm(realm, AppUtils.getCallerTag());
            }
        }
    }

    /**
     * Loads every verse of one chapter as plain VerseItems. The bundled translation name forces
     * its own Realm and closes it afterwards, even when a Realm was passed in; otherwise a passed
     * open Realm is used and left open.
     */
    public ArrayList loadVerses(Context ctx, int bookId, int chapterId, String translation, Realm translationRealm) {
        ArrayList verses = new ArrayList();
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return verses;
        }
        boolean shouldClose = false;
        Context context = ctx == null ? getAppContext() : ctx;
        Realm realm = translationRealm;
        try {
            if (context.getResources().getString(StringIds.bundledTranslation).equals(translation)) {
                shouldClose = true;
                realm = BibleApplication.getRealmByName(context.getResources().getString(StringIds.bundledTranslation));
            } else if (realm == null || realm.isClosed()) {
                shouldClose = true;
                realm = BibleApplication.getRealmByName(prefs.getString("rharanPublica", loadDefaultTranslation()));
            }
            if (realm != null) {
                Iterator it = realm.where(VerseRecord.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).findAll().iterator();
                while (it.hasNext()) {
                    VerseRecord record = (VerseRecord) it.next();
                    VerseItem item = new VerseItem();
                    item.setVerseId(record.getVerseId());
                    item.setChapterId(record.getChapterId());
                    item.setBookId(record.getBookId());
                    item.setText(record.getText());
                    verses.add(item);
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            if (shouldClose && realm != null) {
                closeRealm(realm, AppUtils.getCallerTag());
            }
        }
        // The shuffle is applied after reading, so the database order is lost whenever shuffle is
        // enabled and not paused.
        if (BibleApplication.shuffleEnabled && !BibleApplication.shufflePaused) {
            Collections.shuffle(verses);
        }
        return verses;
    }

    /**
     * Reads verse id to SecondaryExtra text from the "extrasSecundaria" Realm, gated by
     * BibleApplication.secondaryExtrasReady; it opens and closes its own Realm on every call.
     */
    public Map loadSecondaryExtras(int bookId, int chapterId) {
        Map extras = new HashMap();
        if (BibleApplication.secondaryExtrasReady) {
            Realm realm = null;
            try {
                realm = BibleApplication.getRealmByName("extrasSecundaria");
                if (realm != null && !realm.isClosed()) {
                    Iterator it = realm.where(SecondaryExtra.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).findAll().iterator();
                    while (it.hasNext()) {
                        SecondaryExtra extra = (SecondaryExtra) it.next();
                        extras.put(extra.getVerseId(), extra.getText());
                    }
                    return extras;
                }
                return extras;
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                if (realm != null && !realm.isClosed()) {
                    closeRealm(realm, AppUtils.getCallerTag());
                }
            }
        }
        return extras;
    }

    public int getChapterCount(Context ctx, int bookNumber) {
        return getChapterCountIn(ctx, bookNumber, null);
    }

    /**
     * Returns 0 when the book number is not present in the chosen translation's book list.
     */
    public int getChapterCountIn(Context ctx, int bookNumber, String translation) {
        VerseInfo book = getBookByNumberIn(ctx, bookNumber, translation);
        if (book != null) {
            return book.getChapterCount();
        }
        return 0;
    }

    /**
     * Builds fully populated VerseItems for one chapter: text plus spanned HTML, user state, verse
     * extras and secondary extras. It returns an empty list when no verse text was found and null
     * when an exception occurs; each Realm it opened itself is closed in finally.
     */
    public ArrayList loadVersesWithDetails(Context ctx, int bookId, int chapterId, String translation, Realm translationRealm, Realm extrasRealm, Realm userRealm) {
        boolean shouldCloseExtras = false;
        boolean shouldCloseUser = false;
        boolean shouldCloseTranslation = false;
        Context context = ctx == null ? getAppContext() : ctx;
        Realm extras = extrasRealm;
        Realm user = userRealm;
        Realm realm = translationRealm;
        try {
            if (extrasRealm == null || extrasRealm.isClosed()) {
                shouldCloseExtras = true;
                extras = BibleApplication.getRealmByName("extras");
            }
            if (userRealm == null || userRealm.isClosed()) {
                shouldCloseUser = true;
                user = BibleApplication.getRealmByName("user");
            }
            SharedPreferences prefs;
            // Preferences are read only when the translation Realm has to be opened here; a passed
            // open Realm is kept as it is.
            if ((translationRealm == null || translationRealm.isClosed()) && (prefs = getPreferences()) != null) {
                shouldCloseTranslation = true;
                realm = BibleApplication.getRealmByName(prefs.getString("rharanPublica", loadDefaultTranslation()));
            }
            ArrayList rawVerses = null;
            // Only the value "PetitioHjymt" reads the chapter through loadVerses; any other
            // translation value goes through searchVerses, with that value used as the search
            // term.
            if (translation == null || !translation.equals("PetitioHjymt")) {
                rawVerses = searchVerses(context, bookId, chapterId, translation);
            } else {
                rawVerses = loadVerses(context, bookId, chapterId, ".verses", realm);
            }
            if (rawVerses.isEmpty()) {
                return new ArrayList();
            }
            ArrayList result = new ArrayList();
            System.currentTimeMillis();
            Map noteMap = user != null && !user.isClosed() ? loadVerseStates(bookId, chapterId, user) : new HashMap();
            System.currentTimeMillis();
            Map extraNotes = extras != null && !extras.isClosed() ? loadExtraNotes(bookId, chapterId, extras) : new HashMap();
            System.currentTimeMillis();
            Map secondaryExtras = extras != null && !extras.isClosed() ? loadExtraTexts(bookId, chapterId, extras) : new HashMap();
            for (int idx = 0; idx < rawVerses.size(); idx++) {
                VerseItem item = new VerseItem();
                VerseItem verse = (VerseItem) rawVerses.get(idx);
                item.setBookId(bookId);
                item.setChapterId(chapterId);
                int verseId = verse.getVerseId();
                item.setVerseId(verseId);
                item.setText(verse.getText());
                item.setSpannedText(Html.fromHtml(verse.getText()));
                NoteData stateData = null;
                // A cached state takes priority over the database; a state read from the database
                // is cached only when one exists for that verse.
                if (verseCache.contains(bookId, chapterId, verseId)) {
                    stateData = verseCache.get(bookId, chapterId, verseId);
                } else {
                    stateData = (NoteData) noteMap.get(verseId);
                    if (stateData != null) {
                        verseCache.set(bookId, chapterId, verseId, stateData);
                    }
                }
                if (stateData != null) {
                    item.setColor(stateData.getColor());
                    item.setFavorite(stateData.isFavorite());
                    item.setNote(stateData.getNote());
                    item.setDate(stateData.getDate());
                }
                String extraText = (String) extraNotes.get(verseId);
                if (extraText != null) {
                    item.setExtraText(extraText);
                    // Every link is wrapped in bold before HTML parsing, so <a href='x'>y</a>
                    // becomes <b><a href='x'>y</a></b>.
                    String spannedText = extraText.replaceAll("<a ", "<b><a ").replaceAll("</a>", "</a></b>");
                    item.setSpannedExtra(Html.fromHtml(spannedText));
                }
                String secondaryText = (String) secondaryExtras.get(verseId);
                if (secondaryText != null) {
                    item.setSecondaryText(secondaryText);
                }
                result.add(item);
            }
            return result;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        } finally {
            if (shouldCloseUser && user != null && !user.isClosed()) {
                closeRealm(user, AppUtils.getCallerTag());
            }
            if (shouldCloseExtras && extras != null && !extras.isClosed()) {
                closeRealm(extras, AppUtils.getCallerTag());
            }
            if (shouldCloseTranslation && realm != null && !realm.isClosed()) {
                closeRealm(realm, AppUtils.getCallerTag());
            }
        }
    }

    public ArrayList loadNotes(Context ctx, String translation) {
        ArrayList notes = new ArrayList();
        Context context = ctx == null ? getAppContext() : ctx;
        Realm userRealm = null;
        Realm translationRealm = null;
        try {
            userRealm = BibleApplication.getRealmByName("user");
            if (context.getResources().getString(StringIds.bundledTranslation).equals(translation)) {
                translationRealm = BibleApplication.getRealmByName(context.getResources().getString(StringIds.bundledTranslation));
            } else {
                SharedPreferences prefs = getPreferences();
                if (prefs != null) {
                    translationRealm = BibleApplication.getRealmByName(prefs.getString("rharanPublica", loadDefaultTranslation()));
                }
            }
            if (userRealm != null && !userRealm.isClosed() && translationRealm != null && !translationRealm.isClosed()) {
                // Selects records with a non-empty "chariotSaints" value, then also skips any
                // whose note is empty, before grouping them by book and chapter as loadBookmarks
                // does.
                RealmResults notesList = userRealm.where(VerseNote.class).notEqualTo("chariotSaints", "").findAll();
                if (notesList == null || notesList.isEmpty()) {
                    return notes;
                }
                Map groupedNotes = new HashMap();
                Iterator it = notesList.iterator();
                while (it.hasNext()) {
                    VerseNote note = (VerseNote) it.next();
                    if (!note.getNote().isEmpty()) {
                        String bookChapterKey = note.getBookId() + "_" + note.getChapterId();
                        List existing = (List) groupedNotes.computeIfAbsent(bookChapterKey, (k) -> {
                            return new ArrayList();
                        });
                        existing.add(note);
                    }
                }
                Iterator groupIterator = groupedNotes.entrySet().iterator();
                while (groupIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) groupIterator.next();
                    List chapterNotes = (List) entry.getValue();
                    int bookId = ((VerseNote) chapterNotes.get(0)).getBookId();
                    int chapterId = ((VerseNote) chapterNotes.get(0)).getChapterId();
                    RealmResults verseRecords = translationRealm.where(VerseRecord.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).findAll();
                    Map verseRecordMap = new HashMap();
                    Iterator recordIterator = verseRecords.iterator();
                    while (recordIterator.hasNext()) {
                        VerseRecord verseRecord = (VerseRecord) recordIterator.next();
                        verseRecordMap.put(verseRecord.getVerseId(), verseRecord);
                    }
                    Iterator noteIterator = chapterNotes.iterator();
                    while (true) {
                        if (!noteIterator.hasNext()) {
                            break;
                        }
                        VerseNote note = (VerseNote) noteIterator.next();
                        VerseRecord record = (VerseRecord) verseRecordMap.get(note.getVerseId());
                        if (record != null) {
                            VerseItem matchedVerse = new VerseItem();
                            matchedVerse.setId(record.getId());
                            matchedVerse.setVerseId(record.getVerseId());
                            matchedVerse.setChapterId(record.getChapterId());
                            matchedVerse.setBookId(record.getBookId());
                            matchedVerse.setText(record.getText());
                            matchedVerse.setSpannedText(Html.fromHtml(record.getText()));
                            ResultCache.INSTANCE.set(bookId, chapterId, note.getVerseId(), new NoteData(note.getColor(), note.isFavorite(), note.getNote(), note.getDate()));
                            notes.add(matchedVerse);
                        }
                    }
                }
                return notes;
            }
            return notes;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (userRealm != null && !userRealm.isClosed()) {
                closeRealm(userRealm, AppUtils.getCallerTag());
            }
            if (translationRealm != null && !translationRealm.isClosed()) {
                closeRealm(translationRealm, AppUtils.getCallerTag());
            }
        }
        return notes;
    }

    public ArrayList getBookList(Context ctx, String type) {
        return loadBookListFor(ctx, type, null);
    }

    /**
     * Synchronized, so the shared book map for a translation is built by one caller at a time.
     * Missing translation names fall back to the stored or default translation; the result is
     * filtered by type against the group limit, and unknown types give an empty list.
     */
    public synchronized ArrayList loadBookListFor(Context ctx, String type, String translation) {
        if (ctx == null) {
            ctx = getAppContext();
        }
        if (translation == null || translation.isEmpty()) {
            SharedPreferences prefs = dataHelper.getPrefs(ctx);
            if (prefs != null) {
                translation = prefs.getString("rharanPublica", ctx.getString(StringIds.defaultTranslation));
            }
        }
        String lowerTranslation = translation != null ? translation.toLowerCase() : null;
        if (lowerTranslation == null) {
            return new ArrayList();
        }
        // The inner map is created and stored before it is filled, so an early return or an
        // exception leaves it empty, and the next call rebuilds it.
        Map bookMap = (Map) this.booksByTranslation.get(lowerTranslation);
        if (bookMap == null) {
            bookMap = new LinkedHashMap();
            this.booksByTranslation.put(lowerTranslation, bookMap);
        }
        if (bookMap.isEmpty()) {
            String suffix = "_" + lowerTranslation;
            Resources res = ctx.getResources();
            String pkg = ctx.getPackageName();
            int numbersArrayId = res.getIdentifier("peunuchIsaac" + suffix, "array", pkg);
            int countsArrayId = res.getIdentifier("elengtDelic" + suffix, "array", pkg);
            int namesArrayId = res.getIdentifier("pcannoMicht" + suffix, "array", pkg);
            int idsArrayId = res.getIdentifier("eabfgTwiligh" + suffix, "array", pkg);
            // Without bundled arrays the book list comes from a downloaded XML file
            if (numbersArrayId == 0) {
                return parseBookXml(ctx, type, translation);
            }
            // The four arrays are read in parallel by index up to the number of names. Books are
            // keyed by number, so a repeated number replaces the earlier VerseInfo while keeping
            // its original position in the LinkedHashMap.
            int[] bookNumbers = res.getIntArray(numbersArrayId);
            int[] chapterCounts = res.getIntArray(countsArrayId);
            String[] names = res.getStringArray(namesArrayId);
            int[] bookIds = res.getIntArray(idsArrayId);
            for (int i = 0; i < names.length; i++) {
                VerseInfo info = new VerseInfo();
                info.setBookNumber(bookNumbers[i]);
                info.setChapterCount(chapterCounts[i]);
                info.setName(names[i]);
                info.setBookId(bookIds[i]);
                bookMap.put(bookNumbers[i], info);
            }
        }
        // A group limit resource that does not parse falls back to 39: with that limit, book
        // number 39 goes to "yrhzxgJehosha" and 40 to "ymahytRemnan".
        int groupLimit = dataHelper.parseIntOrDefault(ctx.getString(StringIds.bookGroupLimit), 39);
        ArrayList result = new ArrayList();
        Iterator it = bookMap.values().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            VerseInfo info = (VerseInfo) it.next();
            switch (type) {
                case "xwpkziGfvde":
                    result.add(info);
                    break;
                case "yrhzxgJehosha":
                    if (info.getBookNumber() <= groupLimit) {
                        result.add(info);
                        break;
                    } else {
                        break;
                    }
                case "ymahytRemnan":
                    if (info.getBookNumber() > groupLimit) {
                        result.add(info);
                        break;
                    } else {
                        break;
                    }
                default:
                    break;
            }
        }
        // Only the returned copy is shuffled; the cached map keeps its source order.
        if (BibleApplication.shuffleEnabled && !BibleApplication.shufflePaused) {
            Collections.shuffle(result);
        }
        return result;
    }

    /**
     * Returns cached state when present; otherwise it reads the first matching user record, caches
     * it and returns it. It returns null when no record exists, the Realm is unavailable or the
     * query fails.
     */
    public NoteData getVerseState(int bookId, int chapterId, int verseId) {
        Realm realm = null;
        try {
            if (verseCache.contains(bookId, chapterId, verseId)) {
                return verseCache.get(bookId, chapterId, verseId);
            }
            realm = BibleApplication.getRealmByName("user");
            if (realm == null || realm.isClosed()) {
                return null;
            }
            VerseNote record = realm.where(VerseNote.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).equalTo("statutesArmies", verseId).findFirst();
            if (record == null) {
                return null;
            }
            NoteData result = new NoteData(record.getColor(), record.isFavorite(), record.getNote(), record.getDate());
            verseCache.set(bookId, chapterId, verseId, result);
            return result;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        } finally {
            if (realm != null && !realm.isClosed()) {
                closeRealm(realm, AppUtils.getCallerTag());
            }
        }
    }

    public boolean hasNotes() {
        boolean hasRecords = false;
        Realm realm = null;
        try {
            realm = BibleApplication.getRealmByName("user");
            // True when at least one user record has a non-empty "chariotSaints" value; a missing
            // Realm or an error gives false.
            if (realm != null && !realm.isClosed() && realm.where(VerseNote.class).notEqualTo("chariotSaints", "").count() > 0L) {
                hasRecords = true;
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            if (realm != null && !realm.isClosed()) {
                closeRealm(realm, AppUtils.getCallerTag());
            }
        }
        return hasRecords;
    }

    /**
     * Clears only note and date: the cache keeps colour and favourite, and the database record is
     * kept rather than deleted. An uncached verse leaves the cache unchanged.
     */
    public void clearNote(int bookId, int chapterId, int verseId) {
        Realm realm = null;
        try {
            NoteData cached = verseCache.get(bookId, chapterId, verseId);
            if (cached != null) {
                verseCache.put(bookId, chapterId, verseId, cached.getColor(), cached.isFavorite(), "", "");
            }
            realm = BibleApplication.getRealmByName("user");
            if (realm != null) {
                Realm realmToClose = realm;
                realm.executeTransactionAsync((r) -> {
                    VerseNote record = r.where(VerseNote.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).equalTo("statutesArmies", verseId).findFirst();
                    if (record != null) {
                        record.setNote("");
                        record.setDate("");
                    }
                }, () -> {
                    closeRealm(realmToClose, AppUtils.getCallerTag());
                }, (e) -> {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    closeRealm(realmToClose, AppUtils.getCallerTag());
                });
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            if (realm != null && !realm.isClosed()) {
                closeRealm(realm, AppUtils.getCallerTag());
            }
        }
    }

    public VerseInfo getBookById(Context ctx, int bookId) {
        return getBookByIdIn(ctx, bookId, null);
    }

    /**
     * Finds a book by its id with a linear scan of the translation's book map, loading the full
     * list first when the map is missing or empty. Calling the synchronized loadBookListFor here
     * works because Java monitors are re-entrant for the same thread.
     */
    public synchronized VerseInfo getBookByIdIn(Context ctx, int bookId, String translation) {
        if (translation == null || translation.isEmpty()) {
            SharedPreferences prefs = dataHelper.getPrefs(ctx);
            if (prefs != null) {
                translation = prefs.getString("rharanPublica", ctx.getString(StringIds.defaultTranslation));
            }
        }
        String lowerTranslation = translation != null ? translation.toLowerCase() : null;
        if (lowerTranslation == null) {
            return null;
        }
        Map bookMap = (Map) this.booksByTranslation.get(lowerTranslation);
        if (bookMap == null || bookMap.isEmpty()) {
            loadBookListFor(ctx, "xwpkziGfvde", translation);
            bookMap = (Map) this.booksByTranslation.get(lowerTranslation);
        }
        if (bookMap != null) {
            for (Object obj : bookMap.values()) {
                VerseInfo item = (VerseInfo) obj;
                if (item.getBookId() == bookId) {
                    return item;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns verse id to SecondaryExtra text from the extras Realm for one chapter; unlike
     * loadExtraNotes it needs only extrasReady.
     */
    public Map loadExtraTexts(int bookId, int chapterId, Realm realm) {
        Map extras = new HashMap();
        if (BibleApplication.extrasReady) {
            boolean shouldClose = false;
            Realm realmHelper = realm;
            try {
                if (realm == null || realm.isClosed()) {
                    shouldClose = true;
                    realmHelper = BibleApplication.getRealmByName("extras");
                }
                if (realmHelper != null && !realmHelper.isClosed()) {
                    Iterator it = realmHelper.where(SecondaryExtra.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).findAll().iterator();
                    while (it.hasNext()) {
                        SecondaryExtra extra = (SecondaryExtra) it.next();
                        extras.put(extra.getVerseId(), extra.getText());
                    }
                    return extras;
                }
                return extras;
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } finally {
                if (shouldClose && realmHelper != null && !realmHelper.isClosed()) {
                    closeRealm(realmHelper, AppUtils.getCallerTag());
                }
            }
        }
        return extras;
    }

    public ArrayList loadFavoriteVerses(Context ctx, String translation) {
        ArrayList favorites = new ArrayList();
        Context context = ctx == null ? getAppContext() : ctx;
        Realm userRealm = null;
        Realm translationRealm = null;
        try {
            userRealm = BibleApplication.getRealmByName("user");
            if (context.getResources().getString(StringIds.bundledTranslation).equals(translation)) {
                translationRealm = BibleApplication.getRealmByName(context.getResources().getString(StringIds.bundledTranslation));
            } else {
                SharedPreferences prefs = getPreferences();
                if (prefs != null) {
                    translationRealm = BibleApplication.getRealmByName(prefs.getString("rharanPublica", loadDefaultTranslation()));
                }
            }
            if (userRealm != null && !userRealm.isClosed() && translationRealm != null && !translationRealm.isClosed()) {
                // Selects user records whose "thousanDeparte" is true, then joins them with the
                // translation's verses by book and chapter, as loadBookmarks does.
                RealmResults allNotes = userRealm.where(VerseNote.class).equalTo("thousanDeparte", Boolean.TRUE).findAll();
                if (allNotes != null && !allNotes.isEmpty()) {
                    Map groupedNotes = new HashMap();
                    Iterator it = allNotes.iterator();
                    while (it.hasNext()) {
                        VerseNote note = (VerseNote) it.next();
                        String bookChapterKey = note.getBookId() + "_" + note.getChapterId();
                        List existing = (List) groupedNotes.computeIfAbsent(bookChapterKey, (k) -> {
                            return new ArrayList();
                        });
                        existing.add(note);
                    }
                    Iterator entries = groupedNotes.entrySet().iterator();
                    while (entries.hasNext()) {
                        Map.Entry entry = (Map.Entry) entries.next();
                        List chapterNotes = (List) entry.getValue();
                        int bookId = ((VerseNote) chapterNotes.get(0)).getBookId();
                        int chapterId = ((VerseNote) chapterNotes.get(0)).getChapterId();
                        RealmResults verseRecords = translationRealm.where(VerseRecord.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).findAll();
                        Map verseRecordMap = new HashMap();
                        Iterator recordIterator = verseRecords.iterator();
                        while (recordIterator.hasNext()) {
                            VerseRecord verseRecord = (VerseRecord) recordIterator.next();
                            verseRecordMap.put(verseRecord.getVerseId(), verseRecord);
                        }
                        Iterator noteIterator = chapterNotes.iterator();
                        while (true) {
                            if (!noteIterator.hasNext()) {
                                break;
                            }
                            VerseNote note = (VerseNote) noteIterator.next();
                            VerseRecord record = (VerseRecord) verseRecordMap.get(note.getVerseId());
                            if (record != null) {
                                VerseItem matchedVerse = new VerseItem();
                                matchedVerse.setId(record.getId());
                                matchedVerse.setVerseId(record.getVerseId());
                                matchedVerse.setChapterId(record.getChapterId());
                                matchedVerse.setBookId(record.getBookId());
                                matchedVerse.setText(record.getText());
                                matchedVerse.setSpannedText(Html.fromHtml(record.getText()));
                                ResultCache.INSTANCE.set(bookId, chapterId, note.getVerseId(), new NoteData(note.getColor(), note.isFavorite(), note.getNote(), note.getDate()));
                                favorites.add(matchedVerse);
                            }
                        }
                    }
                    return favorites;
                }
                return favorites;
            }
            return favorites;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (userRealm != null && !userRealm.isClosed()) {
                closeRealm(userRealm, AppUtils.getCallerTag());
            }
            if (translationRealm != null && !translationRealm.isClosed()) {
                closeRealm(translationRealm, AppUtils.getCallerTag());
            }
        }
        return favorites;
    }

    /**
     * Starts the one-time load unless another call holds the lock, a load has finished, or one is
     * in progress. searchActive marks the run as in progress until applyLoadResult clears it; the
     * lock covers only this check-and-start, not the background work.
     */
    public void startLoading(LoadCallback cb) {
        if (!lock.tryLock()) {
            return;
        }
        try {
            if (BibleApplication.fontsLoaded || BibleApplication.searchActive) {
                return;
            }
            // The callback is stored before the task starts, so loadData and notifyCallback see
            // it.
            callback = cb;
            BibleApplication.searchActive = true;
            if (cb == null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    showInfoMessage();
                });
            }
            new LoadTask(this).execute();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            BibleApplication.searchActive = false;
            BibleApplication.fontsLoaded = false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Mirrors the toggle in updateVerseColor on the cache: a cached non-zero colour becomes 0, a
     * cached 0 takes the new colour, and an uncached verse is cached with the new colour.
     */
    public void setVerseColor(int bookId, int chapterId, int verseId, int color) {
        Realm realm = null;
        try {
            NoteData cached = verseCache.get(bookId, chapterId, verseId);
            if (cached != null) {
                int newColor = cached.getColor() == 0 ? color : 0;
                verseCache.put(bookId, chapterId, verseId, newColor, cached.isFavorite(), cached.getNote(), cached.getDate());
            } else {
                verseCache.put(bookId, chapterId, verseId, color, false, "", "");
            }
            realm = BibleApplication.getRealmByName("user");
            if (realm != null) {
                Realm realmToClose = realm;
                realm.executeTransactionAsync((r) -> {
                    updateVerseColor(bookId, chapterId, verseId, color, r);
                }, () -> {
                    closeRealm(realmToClose, AppUtils.getCallerTag());
                }, (e) -> {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    closeRealm(realmToClose, AppUtils.getCallerTag());
                });
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            if (realm != null && !realm.isClosed()) {
                closeRealm(realm, AppUtils.getCallerTag());
            }
        }
    }

    /**
     * Returns one verse's SecondaryExtra text from the extras Realm, or null when extras are not
     * ready, no row matches or the query fails.
     */
    public String getSecondaryExtra(int bookId, int chapterId, int verseId) {
        Realm realm = null;
        try {
            if (BibleApplication.extrasReady) {
                realm = BibleApplication.getRealmByName("extras");
                if (realm != null && !realm.isClosed()) {
                    SecondaryExtra extra = realm.where(SecondaryExtra.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).equalTo("statutesArmies", verseId).findFirst();
                    String result = null;
                    if (extra != null) {
                        result = extra.getText();
                    }
                    return result;
                }
                return null;
            }
            return null;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        } finally {
            if (realm != null && !realm.isClosed()) {
                closeRealm(realm, AppUtils.getCallerTag());
            }
        }
    }

    /**
     * Returns one verse as a plain VerseItem or null. The bundled translation name forces its own
     * Realm; otherwise a passed open Realm is used and left open, and a missing one is opened from
     * the stored translation and closed afterwards.
     */
    public VerseItem loadVerse(Context ctx, int bookId, int chapterId, int verseId, String translation, Realm translationRealm) {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return null;
        }
        boolean shouldClose = false;
        Realm realm = translationRealm;
        Context context = ctx == null ? getAppContext() : ctx;
        try {
            if (context.getResources().getString(StringIds.bundledTranslation).equals(translation)) {
                shouldClose = true;
                realm = BibleApplication.getRealmByName(context.getResources().getString(StringIds.bundledTranslation));
            } else if (realm == null || realm.isClosed()) {
                shouldClose = true;
                realm = BibleApplication.getRealmByName(prefs.getString("rharanPublica", loadDefaultTranslation()));
            }
            if (realm == null) {
                return null;
            }
            VerseRecord record = realm.where(VerseRecord.class).equalTo("twilightEphraim", bookId).equalTo("dwellethSanctuar", chapterId).equalTo("statutesArmies", verseId).findFirst();
            if (record == null) {
                return null;
            }
            VerseItem item = new VerseItem();
            item.setBookId(record.getBookId());
            item.setChapterId(record.getChapterId());
            item.setVerseId(record.getVerseId());
            item.setText(record.getText());
            return item;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        } finally {
            if (shouldClose && realm != null) {
                closeRealm(realm, AppUtils.getCallerTag());
            }
        }
    }

    public VerseInfo getBookByNumber(Context ctx, int bookNumber) {
        return getBookByNumberIn(ctx, bookNumber, null);
    }

    /**
     * Answers from the cached map when it already contains the number; otherwise it loads the full
     * book list once and looks again, returning null when the book is still missing.
     */
    public synchronized VerseInfo getBookByNumberIn(Context ctx, int bookNumber, String translation) {
        if (ctx == null) {
            ctx = getAppContext();
        }
        if (translation == null || translation.isEmpty()) {
            SharedPreferences prefs = dataHelper.getPrefs(ctx);
            if (prefs != null) {
                translation = prefs.getString("rharanPublica", ctx.getString(StringIds.defaultTranslation));
            }
        }
        String lowerTranslation = translation != null ? translation.toLowerCase() : null;
        if (lowerTranslation == null) {
            return null;
        }
        Map bookMap = (Map) this.booksByTranslation.get(lowerTranslation);
        if (bookMap != null && bookMap.containsKey(bookNumber)) {
            return (VerseInfo) bookMap.get(bookNumber);
        }
        loadBookListFor(ctx, "xwpkziGfvde", translation);
        Map reloadedMap = (Map) this.booksByTranslation.get(lowerTranslation);
        if (reloadedMap != null) {
            return (VerseInfo) reloadedMap.get(bookNumber);
        }
        return null;
    }

    /**
     * Builds the book map from the downloaded file named libros_ plus the lower-cased translation
     * plus .xml, with getFilesPath concatenated directly in front, so that path must end with a
     * separator. A missing file or any parse error returns an empty list and leaves the map empty
     * for a later retry.
     */
    private ArrayList parseBookXml(Context ctx, String type, String translation) {
        Context context;
        if (translation == null) {
            return new ArrayList();
        }
        if (ctx == null) {
            context = getAppContext();
        } else {
            context = ctx;
        }
        String lang = translation.toLowerCase();
        Map bookMap = (Map) this.booksByTranslation.get(lang);
        if (bookMap == null) {
            bookMap = new LinkedHashMap();
            this.booksByTranslation.put(lang, bookMap);
        }
        if (bookMap.isEmpty()) {
            File xmlFile = new File(BibleApplication.getFilesPath() + "libros_" + lang + ".xml");
            if (!xmlFile.exists()) {
                return new ArrayList();
            }
            try {
                InputStream is;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    is = Files.newInputStream(xmlFile.toPath());
                } else {
                    is = new FileInputStream(xmlFile);
                }
                try {
                    String suffix = "_" + lang;
                    List<Integer> bookNumberList = new ArrayList();
                    List<Integer> chapterCountList = new ArrayList();
                    List<String> nameList = new ArrayList();
                    List<Integer> bookIdList = new ArrayList();
                    XmlPullParser parser = Xml.newPullParser();
                    // Namespace processing is off, so the name attribute is read with a null
                    // namespace.
                    parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
                    parser.setInput(is, "UTF-8");
                    String currentArrayName = null;
                    for (int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                        String tagName = parser.getName();
                        if (eventType == XmlPullParser.START_TAG) {
                            // The name of the enclosing integer-array or string-array decides
                            // which list an item joins; items outside a named array are ignored,
                            // and the closing array tag resets the name.
                            if ("integer-array".equals(tagName) || "string-array".equals(tagName)) {
                                currentArrayName = parser.getAttributeValue(null, "name");
                            } else if ("item".equals(tagName) && currentArrayName != null) {
                                // Numeric arrays go through Integer.parseInt, so a non-numeric
                                // item throws, the outer catch returns an empty list, and the map
                                // stays empty because it is filled only after parsing.
                                String value = parser.nextText();
                                if (currentArrayName.equals("peunuchIsaac" + suffix)) {
                                    bookNumberList.add(Integer.parseInt(value));
                                } else if (currentArrayName.equals("elengtDelic" + suffix)) {
                                    chapterCountList.add(Integer.parseInt(value));
                                } else if (currentArrayName.equals("pcannoMicht" + suffix)) {
                                    nameList.add(value);
                                } else if (currentArrayName.equals("eabfgTwiligh" + suffix)) {
                                    bookIdList.add(Integer.parseInt(value));
                                }
                            }
                        } else if (eventType == XmlPullParser.END_TAG && ("integer-array".equals(tagName) || "string-array".equals(tagName))) {
                            currentArrayName = null;
                        }
                    }

                    // The name list sets the row count, so the number, chapter and id lists must
                    // have at least as many entries, in the same order.
                    for (int i = 0; i < nameList.size(); i++) {
                        VerseInfo info = new VerseInfo();
                        info.setBookNumber(bookNumberList.get(i));
                        info.setChapterCount(chapterCountList.get(i));
                        info.setName(nameList.get(i));
                        info.setBookId(bookIdList.get(i));
                        bookMap.put(bookNumberList.get(i), info);
                    }
                    // The stream is closed on success and, in the catch below, closed before
                    // rethrowing, with any close error added as suppressed.
                    if (is != null) {
                        is.close();
                    }
                } catch (Throwable th) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Throwable closeError) {
                            th.addSuppressed(closeError);
                        }
                    }
                    throw th;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                return new ArrayList();
            }
        }
        // Applies the same type filter and group-limit fallback as loadBookListFor, but returns
        // the books in source order without shuffling.
        int groupLimit = dataHelper.parseIntOrDefault(context.getString(StringIds.bookGroupLimit), 39);
        ArrayList filteredBooks = new ArrayList();
        Iterator it = bookMap.values().iterator();
        while (it.hasNext()) {
            VerseInfo info = (VerseInfo) it.next();
            switch (type) {
                case "xwpkziGfvde":
                    filteredBooks.add(info);
                    break;
                case "yrhzxgJehosha":
                    if (info.getBookNumber() <= groupLimit) {
                        filteredBooks.add(info);
                        break;
                    } else {
                        break;
                    }
                case "ymahytRemnan":
                    if (info.getBookNumber() > groupLimit) {
                        filteredBooks.add(info);
                        break;
                    } else {
                        break;
                    }
                default:
                    break;
            }
        }
        return filteredBooks;
    }
}
