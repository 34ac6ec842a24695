/*
 * Opens the app's encrypted Realm databases and keeps their shared state. initRealms derives a key
 * string and calls openRealm for the primary, user and daily databases. Where their files exist,
 * it also opens the extras, secondary and secondary extras databases. Each configuration and
 * readiness flag goes into BibleApplication's static fields. openRealm caches one configuration
 * per database name. saveLocaleSelection stores a new primary name for the next initRealms run and
 * may restart the app. isRealmReady and deleteCorruptRealm check and remove a configuration's
 * files.
 */
package offline.study.bible.data;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.StringIds;

import app.background.AppUtils;
import app.background.BibleRepository;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmSchema;
import io.realm.annotations.RealmModule;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.model.DailyVerse;
import app.model.VerseNote;
import app.model.VerseExtra;
import app.model.PlainModel;
import app.model.SecondaryExtra;
import app.model.VerseRecord;

import widget.AppRestarter;

import offline.study.bible.BibleApplication;

public enum RealmManager {
    INSTANCE;

    /**
     * Keyed by the name given to openRealm. Entries are never removed, so each name keeps its
     * first configuration, and its key, for the life of the process.
     */
    private static final Map<String, RealmConfiguration> realmConfigs = new ConcurrentHashMap<>();

    /**
     * Paths that isRealmReady has accepted; a listed path is not checked on disk again.
     */
    private final Set<String> validPaths = new HashSet<>();

    /**
     * Returns true only when the named database opens, its schema contains tableName and the
     * VerseExtra table holds at least one row. Null arguments, a missing or closed Realm and any
     * exception, which is recorded, all give false.
     */
    public boolean hasRealmData(String dbKey, String tableName) {
        if (dbKey == null || tableName == null) {
            return false;
        }

        boolean hasData = false;
        Realm realm = null;
        try {
            realm = BibleApplication.getRealmByName(dbKey);

            if (realm != null && !realm.isClosed()) {
                RealmSchema schema = realm.getSchema();
                if (schema != null && schema.contains(tableName)) {
                    long count = realm.where(VerseExtra.class).count();
                    hasData = count > 0;
                }
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        } finally {
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }

        return hasData;
    }

    /**
     * On the first call for a name, builds the configuration for file
     * '<package>.<fromData>.realm'; for example, package pkg and name daily give pkg.daily.realm.
     * A null context falls back to the application context, and without either it returns null. A
     * cached entry is returned before keyString is read, so a different key has no effect on a
     * name already built.
     */
    public RealmConfiguration openRealm(String keyString, Context context, String fromData) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }

        if (context == null) {
            return null;
        }

        RealmConfiguration cachedConfig = realmConfigs.get(fromData);
        if (cachedConfig != null) {
            return cachedConfig;
        }

        try {
            // Realm.init must run before a configuration is built; if it throws, the failure is
            // recorded and the process exits.
            Realm.init(context);

        } catch (RuntimeException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            System.exit(0);
        }

        // Realm requires a 64-byte encryption key; any other decoded length is logged and the
        // process exits.
        byte[] key = Base64.decode(keyString, Base64.DEFAULT);

        if (key == null || key.length != 64) {
            String keyInfo;
            if (key == null) {
                keyInfo = "null";
            } else {
                keyInfo = key.length + " bytes";
            }
            FirebaseCrashlytics.getInstance().log("Encryption key invalid: " + keyInfo);
            System.exit(0);
        }

        if (key != null) {

            String dbFile = context.getPackageName() + "." + fromData + ".realm";

            RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder()
                    .encryptionKey(key)
                    .name(dbFile);

            String userDbName = fromData;

            // The schema module depends on the name: "user" keeps its data across migrations,
            // while all others call deleteRealmIfMigrationNeeded() before choosing their module;
            // names containing "extras" get the extras classes, anything unmatched falls back to
            // the content classes.
            if (userDbName.equals("user")) {
                configBuilder.modules(new UserModule());
            } else if (fromData.equals("daily")) {
                configBuilder.deleteRealmIfMigrationNeeded().modules(new DailyModule());
            } else if (fromData.equals(context.getString(StringIds.secondaryDbName))) {
                configBuilder.deleteRealmIfMigrationNeeded().modules(new ContentModule());
            } else if (fromData.contains("extras")) {
                configBuilder.deleteRealmIfMigrationNeeded().modules(new ExtrasModule());
            } else {
                configBuilder.deleteRealmIfMigrationNeeded().modules(new ContentModule());
            }

            RealmConfiguration config = configBuilder.build();

            realmConfigs.put(fromData, config);

            return config;
        }

        return null;
    }

    /**
     * Primary and extras names come from stored preferences; the primary defaults to the
     * defaultDbName string and the extras name to the primary. Once a key exists, every readiness
     * flag is written on each path. A database whose file is gone is therefore marked not ready,
     * while its old configuration field stays as it was.
     */
    public void initRealms(Context context) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }

        if (context == null) {
            return;
        }

        AppUtils hhelper = AppUtils.INSTANCE;

        String packageName = context.getPackageName();
        String primaryName = context.getString(StringIds.defaultDbName);
        SharedPreferences prefs = hhelper.getPrefs(context);
        String extrasName = primaryName;

        if (prefs != null) {
            primaryName = prefs.getString("rharanPublica", context.getString(StringIds.defaultDbName));
            extrasName = prefs.getString("extras", primaryName);
        }

        // AppUtils helpers turn getKeyCipher() and the package key into the key string.
        String keyString = hhelper.decryptRc4(getKeyCipher(), hhelper.decodeBase64ToString(hhelper.decryptPackageKey()));

        // Without a key nothing is opened and all BibleApplication Realm fields keep their previous
        // values.
        if (keyString == null) {
            FirebaseCrashlytics.getInstance().log("Decryption key failed");
            return;
        }

        BibleApplication.realmMain = openRealm(keyString, context, primaryName);
        BibleApplication.realmUser = openRealm(keyString, context, "user");
        BibleApplication.realmDaily = openRealm(keyString, context, "daily");

        // The arguments mirror the file openRealm names for extrasName + '.extras',
        // '<package>.<extrasName>.extras.realm'. That database is opened only when AppUtils
        // reports the file present.
        boolean extrasFileOnPrimary = hhelper.fileExists(BibleApplication.getFilesPath(), packageName + "." + extrasName, "extras.realm");
        if (extrasFileOnPrimary) {

            BibleApplication.realmExtras = openRealm(keyString, context, extrasName + ".extras");
            BibleApplication.extrasReady = true;
        } else {

            BibleApplication.extrasReady = false;
        }

        boolean secondaryDbFile = hhelper.fileExists(BibleApplication.getFilesPath(), packageName, context.getResources().getString(StringIds.secondaryDbName) + ".realm");
        if (secondaryDbFile) {
            BibleApplication.realmSecondary = openRealm(keyString, context, context.getResources().getString(StringIds.secondaryDbName));
            BibleApplication.secondaryBibleReady = true;
        } else {
            BibleApplication.secondaryBibleReady = false;
        }

        if (BibleApplication.secondaryBibleReady) {
            String secondaryName = context.getResources().getString(StringIds.secondaryDbName);
            boolean secondaryExtrasFile = hhelper.fileExists(BibleApplication.getFilesPath(), packageName + "." + secondaryName, "extras.realm");

            if (secondaryExtrasFile) {
                BibleApplication.realmSecondaryExtras = openRealm(keyString, context, secondaryName + ".extras");
                BibleApplication.secondaryExtrasReady = true;
            } else {
                BibleApplication.secondaryExtrasReady = false;
            }
        } else {
            BibleApplication.secondaryExtrasReady = false;
        }
    }

    /**
     * Reads the txt file AppUtils finds for '<package>.<locales>' and takes its second
     * '|'-separated field as a locale code; for example, 'Name|es|x' gives 'es'. That code is
     * stored as both audio language and audio voice in the default SharedPreferences. locales is
     * then saved under rharanPublica, which initRealms reads as the primary name.
     */
    public void saveLocaleSelection(Context context, String locales) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }

        if (context == null) {
            return;
        }

        BibleApplication.languageChanged = true;

        AppUtils hhelper = AppUtils.INSTANCE;

        SharedPreferences prefs = hhelper.getPrefs(context);

        File localeFile = hhelper.getFileIfExists(BibleApplication.getFilesPath(), context.getPackageName() + "." + locales, "txt");

        String localeData = hhelper.readFileText(localeFile);

        if (!localeData.isEmpty()) {
            String[] localeFields = localeData.split("\\|");

            if (localeFields.length > 1) {
                String localeCode = localeFields[1];

                if (localeCode != null) {
                    hhelper.putTrimmedString(PreferenceManager.getDefaultSharedPreferences(context), localeCode, "pref_audio_lang");
                    hhelper.putTrimmedString(PreferenceManager.getDefaultSharedPreferences(context), localeCode, "pref_audio_voices");
                }
            }
        }

        if (prefs != null) {
            prefs.edit()
                    .putString("rharanPublica", locales)
                    .putString("cpwxotBroken", "cpwxotBroken")
                    .apply();

            // With yencumbeRulers set, the change is applied by reloading. Fonts are marked
            // unloaded, BibleRepository reloads, notification id 0 is cancelled and the app
            // restarts 1500 ms later on the main looper.
            if (prefs.getBoolean("yencumbeRulers", false)) {
                BibleApplication.fontsLoaded = false;

                BibleRepository.INSTANCE.startLoading(null);

                hhelper.showToast(context, context.getString(StringIds.languageChangedMessage), Toast.LENGTH_LONG, Gravity.BOTTOM);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(0);
                }

                Handler delay = new Handler(Looper.getMainLooper());
                delay.postDelayed(() -> {
                    Context appContext = BibleApplication.getAppContext();
                    AppRestarter.restart(appContext);
                }, 1500);
            }
        }
    }

    public String getKeyCipher() {
        return "74TFC5oqV146O6jUjo8tqVS47kWMOYgzkGFMrg4flfHHaQuQCfzFEfzhklLJOFMTIbxqlNgRqQNP1jLtS8hQt0N7yLevJFD4BGNuRuoQDvyUmA6WQehjBw==";
    }

    /**
     * When Realm.deleteRealm throws, falls back to deleting the database file, its '.lock' file
     * and the '.management' directory beside it. The results of those deletes are not checked.
     */
    public void deleteCorruptRealm(RealmConfiguration config) {
        try {
            Realm.deleteRealm(config);
        } catch (Exception deleteException) {
            File realmFile = new File(config.getPath());
            File lockFile = new File(config.getPath() + ".lock");
            File mgmtDir = new File(realmFile.getParent(), realmFile.getName() + ".management");

            realmFile.delete();
            lockFile.delete();

            AppUtils.INSTANCE.deleteRecursively(mgmtDir);
        }
    }

    /**
     * Outcomes are checked in this order. A path accepted before gives true, and a lock file
     * without the database gives false. A missing database gives true only when isShippedDb is
     * false. A file under 512 bytes, for example 300, gives false and is not cached, so it is
     * tested again next time. Any other file is cached and gives true.
     */
    public boolean isRealmReady(RealmConfiguration config, boolean isShippedDb) {
        String sharedPath = config.getPath();

        if (validPaths.contains(sharedPath)) {
            return true;
        }

        File dbFile = new File(config.getPath());
        File lockFile = new File(config.getPath() + ".lock");

        if (lockFile.exists() && !dbFile.exists()) {
            return false;
        }

        if (!dbFile.exists()) {
            return !isShippedDb;
        }

        if (dbFile.length() < 512) {
            return false;
        }

        validPaths.add(sharedPath);
        return true;
    }

    /**
     * Each module limits a configuration to its listed model classes; openRealm attaches one
     * module per database name.
     */
    @RealmModule(classes = DailyVerse.class)
    public static class DailyModule {}

    @RealmModule(classes = {PlainModel.class, VerseRecord.class})
    public static class ContentModule {}

    @RealmModule(classes = {SecondaryExtra.class, VerseExtra.class})
    public static class ExtrasModule {}

    @RealmModule(classes = VerseNote.class)
    public static class UserModule {}
}
