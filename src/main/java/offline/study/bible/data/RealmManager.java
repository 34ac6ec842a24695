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

import j$.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import model.DailyVerse;
import model.VerseNote;
import model.VerseExtra;
import model.VerseTag;
import model.SecondaryExtra;
import model.VerseRecord;

import widget.WidgetUpdater;

import offline.study.bible.BibleApp;

/**
 * Process-wide holder for Realm configurations, keyed by database name; an enum singleton so every
 * caller shares one cache.
 */
public enum RealmManager {
    INSTANCE;

    /**
     * Shared across threads; a name maps to its first built configuration, so later calls with a
     * different key still get the cached one.
     */
    private static final Map<String, RealmConfiguration> realmConfigs = new ConcurrentHashMap<>();

    private final Set<String> validPaths = new HashSet<>();

    /**
     * Returns false on null arguments, on any exception (which is recorded), or when the named
     * table is absent; the count is always taken on VerseExtra regardless of tableName.
     */
    public boolean hasRealmData(String dbKey, String tableName) {
        if (dbKey == null || tableName == null) {
            return false;
        }

        boolean hasData = false;
        Realm realm = null;
        try {
            realm = BibleApp.getRealmByName(dbKey);

            if (realm != null && !realm.isClosed()) {
                RealmSchema schema = realm.i0();
                if (schema != null && schema.b(tableName)) {
                    long count = realm.F1(VerseExtra.class).g();
                    hasData = count > 0;
                }
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        } finally {
            // The instance is closed here even on success, so callers must not hold the Realm
            // returned by getRealmByName.
            if (realm != null && !realm.isClosed()) {
                realm.close();
            }
        }

        return hasData;
    }

    /**
     * Returns the cached configuration for fromData when present; the key is then not decoded or
     * checked at all.
     */
    public RealmConfiguration openRealm(String keyString, Context context, String fromData) {
        if (context == null) {
            context = BibleApp.getAppContext();
        }

        if (context == null) {
            return null;
        }

        RealmConfiguration cachedConfig = realmConfigs.get(fromData);
        if (cachedConfig != null) {
            return cachedConfig;
        }

        // Realm must be initialised before a configuration can be built; failure here terminates
        // the process rather than continuing without storage.
        try {
            Realm.init(context);

        } catch (RuntimeException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            System.exit(0);
        }

        // Realm requires a 64-byte encryption key; any other length ends the process instead of
        // opening with a wrong key.
        byte[] key = Base64.decode(keyString, Base64.DEFAULT);

        if (key == null || key.length != 64) {
            String keyInfo;
            if (key == null) {
                keyInfo = "null";
            } else {
                keyInfo = key.length + " bytes";
            }
            FirebaseCrashlytics.getInstance().d("Encryption key invalid: " + keyInfo);
            System.exit(0);
        }

        if (key != null) {

            // File name is package plus database name, e.g. "com.x" and "daily" give
            // "com.x.daily.realm".
            String dbFile = context.getPackageName() + "." + fromData + ".realm";

            RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder()
                    .encryptionKey(key)
                    .h(dbFile);

            String userDbName = fromData;

            // The schema module depends on the name: "user" keeps its data across migrations,
            // while all others call d() before choosing their module; names containing "extras"
            // get the extras classes, anything unmatched falls back to the content classes.
            if (userDbName.equals("user")) {
                configBuilder.g(new UserModule());
            } else if (fromData.equals("daily")) {
                configBuilder.d().g(new DailyModule());
            } else if (fromData.equals(context.getString(StringIds.secondaryDbName))) {
                configBuilder.d().g(new ContentModule());
            } else if (fromData.contains("extras")) {
                configBuilder.d().g(new ExtrasModule());
            } else {
                configBuilder.d().g(new ContentModule());
            }

            RealmConfiguration config = configBuilder.b();

            // Cached only after a successful build, so a failing name is retried on the next call.
            realmConfigs.put(fromData, config);

            return config;
        }

        return null;
    }

    /**
     * Opens every database the app uses with one shared key; optional ones are opened only if
     * their file already exists, and the ready flags record the outcome.
     */
    public void initRealms(Context context) {
        if (context == null) {
            context = BibleApp.getAppContext();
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
            // The stored selection overrides the default name; extras default to the same name as
            // the primary database.
            primaryName = prefs.getString("rharanPublica", context.getString(StringIds.defaultDbName));
            extrasName = prefs.getString("extras", primaryName);
        }

        String keyString = hhelper.decryptRc4(getKeyCipher(), hhelper.decodeBase64ToString(hhelper.decryptPackageKey()));

        // Without a key nothing is opened and all BibleApp Realm fields keep their previous
        // values.
        if (keyString == null) {
            FirebaseCrashlytics.getInstance().d("Decryption key failed");
            return;
        }

        BibleApp.realmMain = openRealm(keyString, context, primaryName);
        BibleApp.realmUser = openRealm(keyString, context, "user");
        BibleApp.realmDaily = openRealm(keyString, context, "daily");

        // The extras file is looked up as "<package>.<name>" with "extras.realm", matching the
        // "<name>.extras" configuration built by openRealm.
        boolean extrasFileOnPrimary = hhelper.fileExists(BibleApp.getFilesPath(), packageName + "." + extrasName, "extras.realm");
        if (extrasFileOnPrimary) {

            BibleApp.realmExtras = openRealm(keyString, context, extrasName + ".extras");
            BibleApp.extrasReady = true;
        } else {

            BibleApp.extrasReady = false;
        }

        boolean tutorialFile = hhelper.fileExists(BibleApp.getFilesPath(), packageName, context.getResources().getString(StringIds.secondaryDbName) + ".realm");
        if (tutorialFile) {
            BibleApp.realmResources = openRealm(keyString, context, context.getResources().getString(StringIds.secondaryDbName));
            BibleApp.tutorialShown = true;
        } else {
            BibleApp.tutorialShown = false;
        }

        // Secondary extras are only considered when the secondary database itself was found.
        if (BibleApp.tutorialShown) {
            String secondaryName = context.getResources().getString(StringIds.secondaryDbName);
            boolean secondaryExtrasFile = hhelper.fileExists(BibleApp.getFilesPath(), packageName + "." + secondaryName, "extras.realm");

            if (secondaryExtrasFile) {
                BibleApp.realmSecondaryExtras = openRealm(keyString, context, secondaryName + ".extras");
                BibleApp.secondaryExtrasReady = true;
            } else {
                BibleApp.secondaryExtrasReady = false;
            }
        } else {
            BibleApp.secondaryExtrasReady = false;
        }
    }

    /**
     * Records a new language selection, copies the locale code from its companion text file into
     * the audio preferences, and when the flag is set reloads data, cancels notification 0 and
     * refreshes widgets.
     */
    public void saveLocaleSelection(Context context, String locales) {
        if (context == null) {
            context = BibleApp.getAppContext();
        }

        if (context == null) {
            return;
        }

        BibleApp.musicOn = true;

        AppUtils hhelper = AppUtils.INSTANCE;

        SharedPreferences prefs = hhelper.getPrefs(context);

        File notifContentFile = hhelper.getFileIfExists(BibleApp.getFilesPath(), context.getPackageName() + "." + locales, "txt");

        String notifData = hhelper.readFileText(notifContentFile);

        // The file is "|"-separated and the locale code is the second field; a file with one field
        // changes no audio preference.
        if (!notifData.isEmpty()) {
            String[] notifLocale = notifData.split("\\|");

            if (notifLocale.length > 1) {
                String localeCode = notifLocale[1];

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

            if (prefs.getBoolean("yencumbeRulers", false)) {
                BibleApp.fontsLoaded = false;

                BibleRepository.INSTANCE.startLoading(null);

                hhelper.showToast(context, context.getString(StringIds.languageChangedMessage), Toast.LENGTH_LONG, Gravity.BOTTOM);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(0);
                }

                // Widget refresh is delayed 1.5 s on the main thread so it runs after the reload
                // started above.
                Handler delay = new Handler(Looper.getMainLooper());
                delay.postDelayed(() -> {
                    Context appContext = BibleApp.getAppContext();
                    WidgetUpdater.update(appContext);
                }, 1500);
            }
        }
    }

    public String getKeyCipher() {
        return "74TFC5oqV146O6jUjo8tqVS47kWMOYgzkGFMrg4flfHHaQuQCfzFEfzhklLJOFMTIbxqlNgRqQNP1jLtS8hQt0N7yLevJFD4BGNuRuoQDvyUmA6WQehjBw==";
    }

    /**
     * Tries Realm's own delete first; if that throws, removes the database, its lock file and the
     * management directory by hand.
     */
    public void deleteCorruptRealm(RealmConfiguration config) {
        try {
            Realm.K(config);
        } catch (Exception deleteException) {
            File realmFile = new File(config.k());
            File lockFile = new File(config.k() + ".lock");
            File mgmtDir = new File(realmFile.getParent(), realmFile.getName() + ".management");

            realmFile.delete();
            lockFile.delete();

            AppUtils.INSTANCE.deleteRecursively(mgmtDir);
        }
    }

    /**
     * A path that passed once is remembered and never re-checked. A lock file without a database
     * means not ready; a missing file is acceptable only when the database is not shipped with the
     * app; files under 512 bytes are treated as not ready.
     */
    public boolean isRealmReady(RealmConfiguration config, boolean isShippedDb) {
        String sharedPath = config.k();

        if (validPaths.contains(sharedPath)) {
            return true;
        }

        File dbFile = new File(config.k());
        File lockFile = new File(config.k() + ".lock");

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
     * Each module limits a configuration's schema to the listed model classes.
     */
    @RealmModule(classes = DailyVerse.class)
    public static class DailyModule {}

    @RealmModule(classes = {VerseTag.class, VerseRecord.class})
    public static class ContentModule {}

    @RealmModule(classes = {SecondaryExtra.class, VerseExtra.class})
    public static class ExtrasModule {}

    @RealmModule(classes = VerseNote.class)
    public static class UserModule {}
}
