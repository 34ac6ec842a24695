/*
 * Groups device, installed-package and preference helpers behind a single enum constant; most
 * methods that take a Context fall back to BibleApplication.getAppContext() when given null, and
 * return false, 0 or an empty string when neither is available. Many results are worked out once
 * and then served from static or instance caches, while network state is re-queried at most once
 * every ten seconds. Theme keys tie three lookups together: a menu item id or an index gives a
 * key, and that key gives back an index and a theme color with the same number. initBilling stores
 * a subscription flag in preferences, and scheduleResumeReading reads that flag before it starts a
 * background thread that saves a remembered verse and opens the splash screen with an Action
 * extra.
 */
package app.ads;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.base.BoolIds;
import app.base.IdIds;
import app.base.StringIds;

import app.background.BibleRepository;
import app.background.Analytics;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import app.model.VerseInfo;

import offline.study.bible.BibleApplication;
import offline.study.bible.euxbzgrade.SplashActivity;

/**
 * Helpers for device, installed-package and preference checks.
 */
public enum AppUtils {
    /**
     * The only constant, so the instance-level caches below exist once per process, just like the
     * static ones.
     */
    INSTANCE;

    /**
     * Holds the result of isRememberEnabled once it has been computed; null means it has not been
     * computed yet. resetRememberCache puts it back to null so the next call reads the preferences
     * again.
     */
    private static volatile Boolean rememberCache;

    /**
     * Holds the Base64 string built by getTrackingParams. It is never cleared here, so installs or
     * removals of the checked packages made after the first call do not change it.
     */
    private static volatile String trackingParams;

    /**
     * Time of the last real connectivity query in epoch milliseconds. isNetworkAvailable claims a
     * new query slot with compareAndSet, and resetNetworkCheck sets this to 0 so the next call
     * queries again.
     */
    private static final AtomicLong lastNetworkCheckMillis = new AtomicLong(0);

    /**
     * Last answer from isNetworkAvailable. Callers inside the ten-second window, or callers that
     * lose the compareAndSet race, get this value back.
     */
    private static volatile boolean networkOnline = false;

    /**
     * Caches the debuggable flag from ApplicationInfo; null means it has not been read yet.
     */
    private static volatile Boolean debuggableCache = null;

    /**
     * Caches the installer package name, with null turned into an empty string. Once set it is
     * returned without asking the PackageManager again.
     */
    private static volatile String installerPackage = null;

    /**
     * Caches the app's versionCode, and -1 means not loaded yet. The failure path of
     * getVersionCode does not set it, so a later call tries the lookup again.
     */
    private static volatile int versionCodeCache = -1;

    /**
     * Caches the id from getUserId for the life of the process.
     */
    private static volatile String userId = null;

    /**
     * Remembers, per package name, whether getApplicationInfo found it. removePackageCache drops
     * one entry so the next lookup asks the PackageManager again.
     */
    private final Map<String, Boolean> packageInstalledCache = new ConcurrentHashMap<>();

    /**
     * Remembers the answer from hasFeatureFlag for each flag type, including false for unknown
     * types, so later preference changes are not picked up.
     */
    private final Map<String, Boolean> featureFlagCache = new ConcurrentHashMap<>();

    /**
     * Raw map from a color key to the Integer built by StringMapper; getCachedColor casts the
     * value back to Integer.
     */
    private final Map colorCache = new ConcurrentHashMap();

    /**
     * Result of isEmulator, computed on the first call that has a context.
     */
    private volatile Boolean emulatorCache = null;

    /**
     * Parsed value of the versionCodeDefault string resource, held after the first successful
     * read.
     */
    private volatile Integer defaultVersionCodeCache = null;

    // Vendor screens for auto-start and battery management.
    public final Intent[] autoStartIntents = {componentIntent("com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            componentIntent("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            componentIntent("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            componentIntent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            componentIntent("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"),
            componentIntent("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            componentIntent("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            componentIntent("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            componentIntent("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            componentIntent("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            componentIntent("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            componentIntent("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"),
            componentIntent("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"),
            componentIntent("com.samsung.android.lool", "com.samsung.android.sm.battery.ui.BatteryActivity"),
            componentIntent("com.samsung.android.sm", "com.samsung.android.sm.battery.ui.BatteryActivity"),
            componentIntent("com.samsung.android.sm_cn", "com.samsung.android.sm.battery.ui.BatteryActivity"),
            componentIntent("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"),
            componentIntent("com.oplus.battery", "com.oplus.battery.BatteryGuardActivity"),
            componentIntent("com.oplus.battery", "com.oplus.startupapp.view.StartupAppListActivity"),
            componentIntent("com.oplus.safecenter", "com.oplus.safecenter.permission.startup.StartupAppListActivity"),
            componentIntent("com.coloros.phonemanager", "com.coloros.phonemanager.autostart.AutoStartActivity"),
            componentIntent("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"),
            componentIntent("com.coloros.phonemanager", "com.oplus.phonemanager.FakeActivity"),
            componentIntent("com.transsion.phonemaster", "com.rlk.phonemaster.activity.HomeActivity"),
            componentIntent("com.transsion.phonemanager", "com.itel.autobootmanager.activity.AutoBootManagerActivity"),
            componentIntent("com.transsion.hilauncher", "com.transsion.hilauncher.settings.SmartManagerActivity"),
            componentIntent("com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.main.MainActivity"),
            componentIntent("com.heytap.mcs", "com.heytap.mcs.permission.PermissionSettingsActivity"),
            componentIntent("com.realme.security", "com.realme.security.autostart.AppListActivity"),
            componentIntent("com.heytap.mcs", "com.heytap.mcs.permission.PermissionMainActivity")};

    /**
     * Runs on the worker thread started by scheduleResumeReading. A missing book, or one with a
     * null or empty name, ends the method without saving anything or starting any screen.
     */
    private void resumeLastVerse(final BibleRepository bibleRepo, final Context appContext, final int lastBook, final SharedPreferences bookPrefs, final AppCompatActivity ctx) {
        final VerseInfo bookInfo = bibleRepo.getBookByNumber(appContext, lastBook);
        final String bookName = bookInfo != null ? bookInfo.getName() : "";
        if (bookName != null && !bookName.isEmpty()) {
            // Reads the per-book chapter stored under "last" followed by the book name. If that
            // entry is missing or empty, only the "rememberVerse" write is skipped; the splash
            // screen is still opened.
            final String lastChapter = bookPrefs.getString("last" + bookName, null);
            if (lastChapter != null && !lastChapter.isEmpty()) {
                // Saves a pipe-separated record: book number, book id, chapter, the fixed 1 and a
                // blank field, chapter count, name and a trailing blank. For book 43 at chapter 3
                // with 21 chapters this gives "43|<id>|3|1| |21|<name>| ".
                bookPrefs.edit().putString(
                    "rememberVerse",
                    lastBook + "|" + bookInfo.getBookId() + "|" + lastChapter + "|1| |" + bibleRepo.getChapterCount(appContext, lastBook) + "|" + bookName + "| ").apply();
            }

            // Builds the intent before the thread switch. It is null if appContext or ctx is null.
            final Intent reading = buildActionIntent(appContext, ctx);
            BibleApplication.logOnStart = true;
            // Starting the activity has to happen on the UI thread, while this method runs on a
            // background thread, so the launch is posted to ctx.
            ctx.runOnUiThread(() -> {
                app.background.AppUtils.INSTANCE.startActivityDebounced(ctx, reading);
            });
        }
    }

    /**
     * Turns a theme key into a resolved color; for each key listed, the themeColor number matches
     * what keyToIndex returns for that key. The key must be non-null, because a switch on a null
     * String throws NullPointerException.
     */
    public static Integer colorForKey(String key, Context ctx, String defaultStr) {
        switch (key) {
            case "crefrainPresu":
                return ContextCompat.getColor(ctx, BoolIds.themeColor2);
            case "ywithiGibeon":
                return ContextCompat.getColor(ctx, BoolIds.themeColor10);
            case "huqfmDrawn":
                return ContextCompat.getColor(ctx, BoolIds.themeColor8);
            case "vselahFirkins":
                return ContextCompat.getColor(ctx, BoolIds.themeColor6);
            case "usheathRedempt":
                return ContextCompat.getColor(ctx, BoolIds.themeColor11);
            case "ksolemnWhomu":
                return ContextCompat.getColor(ctx, BoolIds.themeColor3);
            case "jcouldStrange":
                return ContextCompat.getColor(ctx, BoolIds.themeColor9);
            case "zcydgeSatan":
                return ContextCompat.getColor(ctx, BoolIds.themeColor1);
            case "fgrznLamenta":
                return ContextCompat.getColor(ctx, BoolIds.themeColor7);
            case "qmcuzdCotvi":
                return ContextCompat.getColor(ctx, BoolIds.themeColor4);
            case "dvtuzxFdkms":
                return ContextCompat.getColor(ctx, BoolIds.themeColor5);
            default:
                // Any key not listed, such as "iaysuoDisob" or "vascendiOcsdh", resolves to
                // defaultThemeColor.
                return ContextCompat.getColor(ctx, BoolIds.defaultThemeColor);
        }
    }

    /**
     * Builds an intent for SplashActivity and tells it, through the "Action" extra, which screen
     * the caller was on. Returns null when either argument is null.
     */
    private Intent buildActionIntent(Context ctx, AppCompatActivity activity) {
        Intent reading = null;
        if (ctx != null && activity != null) {
            reading = new Intent(ctx, SplashActivity.class);
            byte match;
            // Matches on the runtime simple class name, so a subclass, or a renamed activity
            // class, falls to the default case and gets an empty action.
            switch (activity.getClass().getSimpleName()) {
                case "ChaptersActivity":
                    match = 0;
                    break;
                case "OverthrTheir":
                    match = 1;
                    break;
                case "BenefacUtter":
                    match = 2;
                    break;
                case "MeetiReturne":
                    match = 3;
                    break;
                case "SteadJourn":
                    match = 4;
                    break;
                case "AgainstFright":
                    match = 5;
                    break;
                case "SettingsActivity":
                    match = 6;
                    break;
                case "SearchActivity":
                    match = 7;
                    break;
                case "PetitioHjymt":
                    match = 8;
                    break;
                default:
                    match = -1;
            }

            String action;
            // Turns the numeric match into an action string. Case 5 copies
            // BibleApplication.verseCardMode at call time rather than using a fixed literal.
            switch (match) {
                case 0:
                    action = "Chapters";
                    break;
                case 1:
                    action = "Notes";
                    break;
                case 2:
                    action = "High";
                    break;
                case 3:
                    action = "Favorites";
                    break;
                case 4:
                    action = "Suscription";
                    break;
                case 5:
                    action = BibleApplication.verseCardMode;
                    break;
                case 6:
                    action = "Config";
                    break;
                case 7:
                    action = "Search";
                    break;
                case 8:
                    action = "Remember";
                    break;
                default:
                    action = "";
            }

            // The extra is always added when the intent exists, even when the action is the empty
            // string.
            reading.putExtra("Action", action);
        }

        return reading;
    }

    /**
     * Builds an explicit intent for a named package and activity. Nothing here checks that the
     * component exists on the device; a caller must check resolution or handle the failure when it
     * starts one.
     */
    private static Intent componentIntent(String pkg, String cls) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, cls));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Connects Google Play Billing only when there is no client or the current client is not
     * ready, so repeated calls while connected do nothing. Purchase updates go to an empty
     * listener; this method only refreshes the "bproudNohw" preference.
     */
    public void initBilling(final Context appCt) {
        if (appCt != null) {
            // Both BibleApplication.billingClient and the callbacks below use the shared static
            // client, so a second initBilling call that replaces it makes the earlier callbacks
            // act on the new client.
            if (BibleApplication.billingClient == null || !BibleApplication.billingClient.isReady()) {
                BibleApplication.billingClient = BillingClient.newBuilder(appCt.getApplicationContext())
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().enablePrepaidPlans().build()).setListener((bResult, purchDet) -> {
                        }).build();
                // The connection is asynchronous; the result arrives in onBillingSetupFinished.
                BibleApplication.billingClient.startConnection(
                    new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult bResult) {
                        final SharedPreferences verPrefs = app.background.AppUtils.INSTANCE.getPrefs(appCt);
                        final SharedPreferences.Editor subsEditor = verPrefs != null ? verPrefs.edit() : null;
                        // 0 is BillingResponseCode.OK. On any other setup result nothing is
                        // queried and the stored flag keeps its old value.
                        if (bResult.getResponseCode() == 0) {
                            BibleApplication.billingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                                (qResult, qProducts) -> {
                                    if (qResult.getResponseCode() == 0) {
                                        // At least one active subscription purchase sets
                                        // "bproudNohw" to true and an empty list sets it to false.
                                        // scheduleResumeReading treats true as a reason to skip
                                        // its work.
                                        if (!qProducts.isEmpty()) {
                                            if (subsEditor != null) {
                                                subsEditor.putBoolean("bproudNohw", true).apply();
                                            }
                                        } else if (subsEditor != null) {
                                            subsEditor.putBoolean("bproudNohw", false).apply();
                                        }
                                        // The connection is closed only after a query that
                                        // succeeded, so the next initBilling call sees a client
                                        // that is not ready and builds a new one.
                                        BibleApplication.billingClient.endConnection();
                                    }
                                });
                        }

                    }

                    @Override
                    public void onBillingServiceDisconnected() {

                    }
                });
            }
        }
    }

    /**
     * The answer is saved in preferences under "hquickPfriu" on the first call and read back from
     * there on every later call, so it is measured only once per install while that key exists.
     */
    public boolean isLowRamDevice(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return false;
        } else {
            SharedPreferences prefs = app.background.AppUtils.INSTANCE.getPrefs(ctx);
            // contains() is checked first because getBoolean alone cannot tell a stored false from
            // a missing key.
            if (prefs != null && prefs.contains("hquickPfriu")) {
                return prefs.getBoolean("hquickPfriu", false);
            } else {
                ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                boolean lowRam = activityManager.isLowRamDevice();
                if (!lowRam) {
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);
                    // 1610612736 bytes equals 1.5 GiB. Any device the system does not already flag
                    // as low-RAM counts as low-RAM here when its total memory is at or below that,
                    // so 1 GiB gives true and 2 GiB gives false.
                    lowRam = memoryInfo.totalMem <= 1610612736L;
                }

                if (prefs != null) {
                    // Without preferences the value is returned but not saved, so it is measured
                    // again on the next call.
                    prefs.edit().putBoolean("hquickPfriu", lowRam).apply();
                }

                return lowRam;
            }
        }
    }

    /**
     * Reports whether the app's own manifest requests the named permission. It does not tell
     * whether the permission has been granted at run time.
     */
    public boolean hasPermission(Context ctx, String permissionType) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return false;
        } else {
            try {
                // Without GET_PERMISSIONS, `requestedPermissions` is null and the
                // loop finds nothing.
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] permissions = packageInfo.requestedPermissions;
                if (permissions != null) {
                    for (String perm : permissions) {
                        // This is an exact, case-sensitive match against the full permission name,
                        // for example "android.permission.INTERNET".
                        if (perm.equals(permissionType)) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return false;
        }
    }

    /**
     * Reads the "isExitApp" flag that setExitingApp writes; it is false when the flag was never
     * written or there are no preferences.
     */
    public boolean isExitingApp(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return false;
        } else {
            SharedPreferences exitPrefs = app.background.AppUtils.INSTANCE.getPrefs(ctx);
            return exitPrefs != null ? exitPrefs.getBoolean("isExitApp", false) : false;
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts; results such as an update being required give false.
     */
    public boolean hasPlayServices(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return false;
        } else {
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);
            return result == ConnectionResult.SUCCESS;
        }
    }

    /**
     * Writes the "isExitApp" flag that isExitingApp reads, using apply(), so the disk write
     * happens in the background.
     */
    public void setExitingApp(boolean exitingApp, Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx != null) {
            SharedPreferences exitPrefs = app.background.AppUtils.INSTANCE.getPrefs(ctx);
            if (exitPrefs != null) {
                SharedPreferences.Editor exitEditor = exitPrefs.edit();
                if (exitingApp) {
                    exitEditor.putBoolean("isExitApp", true).apply();
                } else {
                    exitEditor.putBoolean("isExitApp", false).apply();
                }
            }

        }
    }

    /**
     * Inverse of keyToIndex for 0 through 10; for example 3 gives "ksolemnWhomu" and
     * keyToIndex("ksolemnWhomu") gives 3.
     */
    public String keyForIndex(int i) {
        String key;
        switch (i) {
            case 0:
                key = "iaysuoDisob";
                break;
            case 1:
                key = "zcydgeSatan";
                break;
            case 2:
                key = "crefrainPresu";
                break;
            case 3:
                key = "ksolemnWhomu";
                break;
            case 4:
                key = "qmcuzdCotvi";
                break;
            case 5:
                key = "dvtuzxFdkms";
                break;
            case 6:
                key = "vselahFirkins";
                break;
            case 7:
                key = "fgrznLamenta";
                break;
            case 8:
                key = "huqfmDrawn";
                break;
            case 9:
                key = "jcouldStrange";
                break;
            case 10:
                key = "ywithiGibeon";
                break;
            default:
                // Every index outside 0–10, negatives included, gives this key, and keyToIndex
                // maps it to 12.
                key = "vascendiOcsdh";
        }

        return key;
    }

    /**
     * Returns the appLabel string resource, or "" when no context is available.
     */
    public String getAppLabel(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        return ctx == null ? "" : ctx.getResources().getString(StringIds.appLabel);
    }

    /**
     * Returns a lowercase two-letter code taken, in order, from the SIM, from the network, or from
     * the default Locale. It returns null when none of these gives exactly two letters, and ""
     * only when there is no context.
     */
    public String getCountryCode(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return "";
        } else {
            String countryCode = null;

            try {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                String simCountry = tm != null ? tm.getSimCountryIso() : null;
                // The length check rejects empty or odd values; a SIM reporting "US" gives "us".
                if (simCountry != null && simCountry.length() == 2) {
                    countryCode = simCountry.toLowerCase(Locale.US);
                } else {
                    int phoneType = tm != null ? tm.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE;
                    // Network country is skipped on CDMA phones, so those fall straight through to
                    // the Locale.
                    if (phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                        String networkCountry = tm != null ? tm.getNetworkCountryIso() : null;
                        if (networkCountry != null && networkCountry.length() == 2) {
                            countryCode = networkCountry.toLowerCase(Locale.US);
                        }
                    }
                }
            } catch (Exception e) {
                Analytics.INSTANCE.logEvent("Utils", "User country", "Error: " + e);
            }

            // Also reached after an exception from the telephony calls, since that path leaves
            // countryCode null.
            if (countryCode == null) {
                String localeCountry = Locale.getDefault().getCountry();
                if (localeCountry.length() == 2) {
                    countryCode = localeCountry.toLowerCase(Locale.US);
                }
            }

            // May be null, so callers must check before using the result.
            return countryCode;
        }
    }

    /**
     * Hashes the file in 8 KiB chunks and compares the digest with expectedMd5. The computed hex
     * is lowercase, so an uppercase expected value never matches. A missing file, an empty
     * expectedMd5 or any read error gives false; both arguments must be non-null.
     */
    public boolean verifyMd5Checksum(File file, String expectedMd5) {
        if (file.exists() && !expectedMd5.isEmpty()) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                try (FileInputStream fis = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];

                    int read;
                    while ((read = fis.read(buffer)) != -1) {
                        md.update(buffer, 0, read);
                    }
                }

                byte[] md5Bytes = md.digest();
                StringBuilder sb = new StringBuilder();
                for (byte b : md5Bytes) {
                    // "%02x" keeps leading zeros, so a byte such as 0x0a becomes "0a" and the
                    // result always has 32 characters.
                    sb.append(String.format("%02x", b));
                }

                String computedMd5 = sb.toString();
                // The comparison is exact, so any surrounding whitespace in expectedMd5 also gives
                // false.
                return computedMd5.equals(expectedMd5);
            } catch (Exception e) {
                Analytics.INSTANCE.logEvent("Utils", "Checksum verification", "Error: " + e);
                return false;
            }
        }

        return false;
    }

    /**
     * True when any one of the four listed package names is installed. Each lookup goes through
     * isPackageInstalled, so results are cached per package.
     */
    public boolean isInstagramInstalled(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return false;
        } else {
            return this.isPackageInstalled(ctx, "com.instagram.android") || this.isPackageInstalled(ctx, "com.instagram.boomerang") || this.isPackageInstalled(ctx, "com.instagram.direct") || this.isPackageInstalled(ctx, "com.instagram.layout");
        }
    }

    /**
     * Returns the number used for each key's themeColor. Unknown keys, and "iaysuoDisob", give 0;
     * "vascendiOcsdh" gives 12. A null key throws NullPointerException.
     */
    public int keyToIndex(String key) {
        switch (key) {
            case "crefrainPresu":
                return 2;
            case "ywithiGibeon":
                return 10;
            case "huqfmDrawn":
                return 8;
            case "vascendiOcsdh":
                return 12;
            case "vselahFirkins":
                return 6;
            case "usheathRedempt":
                return 11;
            case "ksolemnWhomu":
                return 3;
            case "jcouldStrange":
                return 9;
            case "zcydgeSatan":
                return 1;
            case "fgrznLamenta":
                return 7;
            case "qmcuzdCotvi":
                return 4;
            case "dvtuzxFdkms":
                return 5;
            // keyForIndex(0) returns "iaysuoDisob", which lands here, so the round trip works for
            // index 0 as well.
            default:
                return 0;
        }
    }

    /**
     * True when either of the two listed browser package names is installed, checked through the
     * package cache.
     */
    public boolean isChromeInstalled(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return false;
        } else {
            return this.isPackageInstalled(ctx, "com.android.chrome") || this.isPackageInstalled(ctx, "com.chrome.beta");
        }
    }

    /**
     * Maps a theme menu item id to its key; themeItemN always yields the key whose keyToIndex is
     * N. An if-chain is used because resource ids are not compile-time constants, so they cannot
     * be switch cases.
     */
    public String keyForMenuItem(int itemId) {
        String key;
        if (itemId == IdIds.themeItem7) {
            key = "fgrznLamenta";
        } else if (itemId == IdIds.themeItem2) {
            key = "crefrainPresu";
        } else if (itemId == IdIds.themeItem6) {
            key = "vselahFirkins";
        } else if (itemId == IdIds.themeItem4) {
            key = "qmcuzdCotvi";
        } else if (itemId == IdIds.themeItem5) {
            key = "dvtuzxFdkms";
        } else if (itemId == IdIds.themeItem1) {
            key = "zcydgeSatan";
        } else if (itemId == IdIds.themeItem8) {
            key = "huqfmDrawn";
        } else if (itemId == IdIds.themeItem9) {
            key = "jcouldStrange";
        } else if (itemId == IdIds.themeItem3) {
            key = "ksolemnWhomu";
        } else if (itemId == IdIds.themeItem10) {
            key = "ywithiGibeon";
        } else {
            // Any other menu id gives null, so callers must check for it.
            key = null;
        }

        return key;
    }

    /**
     * True when either of the two listed package names is installed, checked through the package
     * cache.
     */
    public boolean isTwitterInstalled(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return false;
        } else {
            return this.isPackageInstalled(ctx, "com.twitter.android") || this.isPackageInstalled(ctx, "com.twitter.android.lite");
        }
    }

    /**
     * Returns the installer package name, or "" when the lookup fails or there is no context. The
     * value is cached after the first call that has a context.
     */
    public String getInstallerPackage(Context ctx) {
        if (installerPackage != null) {
            return installerPackage;
        } else {
            if (ctx == null) {
                ctx = BibleApplication.getAppContext();
            }

            if (ctx == null) {
                return "";
            } else {
                PackageManager pm = ctx.getPackageManager();
                String installer = "";

                try {
                    // API 30 added getInstallSourceInfo; older releases use
                    // getInstallerPackageName instead.
                    if (Build.VERSION.SDK_INT >= 30) {
                        installer = pm.getInstallSourceInfo(ctx.getPackageName()).getInstallingPackageName();
                    } else {
                        installer = pm.getInstallerPackageName(ctx.getPackageName());
                    }
                } catch (Exception e) {
                }

                // The cache stores "" in place of null, so later calls return "", while this first
                // call returns installer as it came from the PackageManager.
                installerPackage = installer != null ? installer : "";
                return installer;
            }
        }
    }

    /**
     * Checks a single listed package name through the package cache.
     */
    public boolean isTikTokInstalled(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return false;
        } else {
            return this.isPackageInstalled(ctx, "com.zhiliaoapp.musically");
        }
    }

    /**
     * True when any one of the four listed package names is installed, checked through the package
     * cache.
     */
    public boolean isFacebookInstalled(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return false;
        } else {
            return this.isPackageInstalled(ctx, "com.facebook.katana") || this.isPackageInstalled(ctx, "com.facebook.orca") || this.isPackageInstalled(ctx, "com.facebook.android") || this.isPackageInstalled(ctx, "com.facebook.lite");
        }
    }

    /**
     * Does nothing unless all of these hold: the user is not flagged by "bproudNohw", the network
     * check passes, the "splash" value (default from a resource, falling back to 1) is not 0, and
     * BibleApplication.adsConfigured is set.
     */
    public void scheduleResumeReading(Context context, BibleRepository bibleRepo, AppCompatActivity ctx) {
        if (context != null) {
            SharedPreferences bookPrefs = app.background.AppUtils.INSTANCE.getPrefs(context);
            if (bookPrefs != null) {
                boolean subscribed = bookPrefs.getBoolean("bproudNohw", false);
                int splash = bookPrefs.getInt("splash", app.background.AppUtils.INSTANCE.parseIntOrDefault(context.getString(StringIds.splashDefault), 1));
                // isNetworkAvailable may return a value up to ten seconds old, so this check can
                // use cached network state.
                if (!subscribed && this.isNetworkAvailable(context) && splash != 0 && BibleApplication.adsConfigured) {
                    int lastBook = bookPrefs.getInt("lastBook", 0);
                    if (lastBook != 0) {
                        // Resuming hits the repository, so it runs on a new thread;
                        // resumeLastVerse then posts the activity start back to the UI thread.
                        new Thread(() -> resumeLastVerse(bibleRepo, context, lastBook, bookPrefs, ctx)).start();
                    }

                    // Set whenever the gate passes, even when lastBook is 0 and no thread is
                    // started.
                    BibleApplication.adsAllowed = true;
                }

            }
        }
    }

    /**
     * Recognizes "str", "ver" and "vid", each true only when its stored int (with a resource
     * default, falling back to 0) equals exactly 1; a value of 2 gives false. flagType must be
     * non-null for the cache lookup and switch.
     */
    public boolean hasFeatureFlag(Context ctx, final String flagType) {
        Boolean cached = this.featureFlagCache.get(flagType);
        if (cached != null) {
            return cached;
        } else {
            if (ctx == null) {
                ctx = BibleApplication.getAppContext();
            }

            if (ctx == null) {
                return false;
            } else {
                SharedPreferences appPrefs = app.background.AppUtils.INSTANCE.getPrefs(ctx);
                if (appPrefs == null) {
                    return false;
                } else {
                    boolean result;
                    // Reading the preference as an int means a value stored under these keys with
                    // a different type throws ClassCastException.
                    switch (flagType) {
                        case "str":
                            result = appPrefs.getInt("store", app.background.AppUtils.INSTANCE.parseIntOrDefault(ctx.getResources().getString(StringIds.storeDefault), 0)) == 1;
                            break;
                        case "ver":
                            result = appPrefs.getInt("versions", app.background.AppUtils.INSTANCE.parseIntOrDefault(ctx.getResources().getString(StringIds.versionsDefault), 0)) == 1;
                            break;
                        case "vid":
                            result = appPrefs.getInt("video", app.background.AppUtils.INSTANCE.parseIntOrDefault(ctx.getResources().getString(StringIds.videoDefault), 0)) == 1;
                            break;
                        default:
                            result = false;
                    }

                    // Results are cached only after a context and preferences are available, so
                    // the early-false returns above are tried again on the next call.
                    this.featureFlagCache.put(flagType, result);
                    return result;
                }
            }
        }
    }

    /**
     * True only when there is no installer name and the app is not a debuggable build, so debug
     * builds installed from an IDE are not counted.
     */
    public boolean isSideloaded(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return false;
        } else {
            String installer = this.getInstallerPackage(ctx);
            // getInstallerPackage can return null on its first call, so both null and empty are
            // checked.
            return (installer == null || installer.isEmpty()) && !this.isDebuggable(ctx);
        }
    }

    /**
     * Returns 0 when no context is available; this is not cached, so a later call with a context
     * still computes and stores the color.
     */
    public int getCachedColor(Context ctx, final String key) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return 0;
        } else {
            // The value is computed once per key by StringMapper and kept. The context captured
            // by the first call is the one used.
            return (Integer) this.colorCache.computeIfAbsent(key, new StringMapper(key, ctx));
        }
    }

    /**
     * Builds a query string of installed-app flags, for example "fb=1&tw=0&ig=1&wa=1&tt=0", and
     * Base64-encodes it. The result is cached for the life of the process once built.
     */
    public String getTrackingParams(Context ctx) {
        if (trackingParams != null) {
            return trackingParams;
        } else {
            if (ctx == null) {
                ctx = BibleApplication.getAppContext();
            }

            if (ctx == null) {
                return "";
            } else {
                // Uses types 1, 2, 3, 4 and 6 from getSocialAppFlag; type 5 is not included.
                String queryParams = "fb=" + this.getSocialAppFlag(1, ctx) + "&tw=" + this.getSocialAppFlag(2, ctx) + "&ig=" + this.getSocialAppFlag(3, ctx) + "&wa=" + this.getSocialAppFlag(4, ctx) + "&tt=" + this.getSocialAppFlag(6, ctx);
                byte[] bytes = queryParams.getBytes(StandardCharsets.UTF_8);
                // Base64.DEFAULT does not set NO_WRAP, so the encoded string ends with a newline.
                trackingParams = Base64.encodeToString(bytes, Base64.DEFAULT);
                return trackingParams;
            }
        }
    }

    /**
     * Maps an app type from 1 to 6 onto the matching installed check and returns 1 or 0; any other
     * type returns 0.
     */
    public int getSocialAppFlag(int appType, Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return 0;
        } else {
            int flag;
            switch (appType) {
                case 1:
                    if (this.isFacebookInstalled(ctx)) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    break;
                case 2:
                    if (this.isTwitterInstalled(ctx)) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    break;
                case 3:
                    if (this.isInstagramInstalled(ctx)) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    break;
                case 4:
                    if (this.isWhatsAppInstalled(ctx)) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    break;
                case 5:
                    if (this.isChromeInstalled(ctx)) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    break;
                case 6:
                    if (this.isTikTokInstalled(ctx)) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    break;
                default:
                    flag = 0;
            }

            return flag;
        }
    }

    /**
     * Queries connectivity at most once per ten seconds across all threads and returns the stored
     * result in between. For example, a query at t=0 is reused at t=4000 and repeated at t=12000.
     */
    public boolean isNetworkAvailable(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return false;
        } else {
            long now = System.currentTimeMillis();
            long last = lastNetworkCheckMillis.get();
            // The last result is reused for 10 seconds.
            if (now - last < 10_000L) {
                return networkOnline;
            } else if (BibleApplication.syncPending && !BibleApplication.networkOnline) {
                lastNetworkCheckMillis.set(now);
                networkOnline = false;
                return false;
            } else {
                // Only the thread that moves the timestamp from last to now runs the query.
                // Threads that lose the race return the previous result, which can be briefly out
                // of date.
                if (!lastNetworkCheckMillis.compareAndSet(last, now)) {
                    return networkOnline;
                } else {
                    try {
                        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                        Network network = cm.getActiveNetwork();
                        if (network == null) {
                            networkOnline = false;
                            return false;
                        } else {
                            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                            if (capabilities == null) {
                                networkOnline = false;
                                return false;
                            } else {
                                boolean internet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                                boolean validated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                                boolean notSuspended = true;
                                // Capability 21 (NOT_SUSPENDED) exists only from API 28. Below
                                // that, `notSuspended` stays true so it never blocks the result.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    notSuspended = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
                                }

                                // Online requires internet capability, validation and (on API 28
                                // and above) not being suspended, so a captive-portal network that
                                // is not validated counts as offline.
                                networkOnline = internet && validated && notSuspended;
                                return networkOnline;
                            }
                        }
                    } catch (Exception e) {
                        // If the platform query throws, the app-wide flag from BibleApplication is
                        // used as the answer.
                        networkOnline = BibleApplication.networkOnline;
                        return networkOnline;
                    }
                }
            }
        }
    }

    /**
     * Clearing the timestamp makes now - last exceed ten seconds, so the next isNetworkAvailable
     * call queries the system again.
     */
    public void resetNetworkCheck() {
        lastNetworkCheckMillis.set(0L);
    }

    /**
     * Checks for a file in the app's private files directory by name.
     */
    public boolean fileExists(Context ctx, String filePath) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return false;
        } else {
            Context context = ctx.getApplicationContext();
            // getFileStreamPath throws IllegalArgumentException if the name contains a path
            // separator, so only bare file names work here.
            File file = context.getFileStreamPath(filePath);
            return file.exists();
        }
    }

    /**
     * For SDK 33 with release "13" this returns "33 (13)".
     */
    public String getOsVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion + " (" + release + ")";
    }

    /**
     * When the model already starts with the manufacturer string (case-sensitive), only the model
     * is used, so the manufacturer is not repeated.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Both parts go through capitalizeWords in app.background.AppUtils, except the
        // manufacturer that matches "HTC" ignoring case, which is written as "HTC" followed by the
        // unchanged model.
        if (model.startsWith(manufacturer)) {
            return app.background.AppUtils.INSTANCE.capitalizeWords(model);
        } else {
            return manufacturer.equalsIgnoreCase("HTC") ? "HTC " + model : app.background.AppUtils.INSTANCE.capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Returns true if any Build field matches a known emulator pattern, or the network operator
     * name is "Android". The answer is cached after the first call that has a context.
     */
    public boolean isEmulator(Context ctx) {
        if (this.emulatorCache != null) {
            return this.emulatorCache;
        } else {
            if (ctx == null) {
                ctx = BibleApplication.getAppContext();
            }

            if (ctx == null) {
                return false;
            } else {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                String operator = tm != null ? tm.getNetworkOperatorName() : null;
                String fp = Build.FINGERPRINT;
                boolean result;
                // These three fingerprint tests short-circuit; a fingerprint starting with
                // "generic" returns true before any other field is read.
                if (!fp.startsWith("generic") && !fp.startsWith("unknown") && !fp.contains("test-keys")) {
                    String model = Build.MODEL;
                    if (!model.contains("google_sdk") && !model.contains("Emulator") && !model.contains("Android SDK built for x86") && !Build.MANUFACTURER.equals("unknown") && (!Build.BRAND.startsWith("generic") || !Build.DEVICE.startsWith("generic")) && !"goldfish".equals(Build.HARDWARE) && !"ranchu".equals(Build.HARDWARE) && !"Android".equals(operator)) {
                        String product = Build.PRODUCT;
                        result = "sdk".equals(product) || "sdk_x86".equals(product) || "vbox86p".equals(product) || "google_sdk".equals(product);
                    } else {
                        result = true;
                    }
                } else {
                    result = true;
                }

                // Cached even when true, so the emulator checks run only once per process.
                this.emulatorCache = result;
                return this.emulatorCache;
            }
        }
    }

    /**
     * True only when the stored "remember" count is above 0 (default from a resource, falling back
     * to 5) and the user setting "pref_remember" (default true) is on. It is cached until
     * resetRememberCache is called.
     */
    public boolean isRememberEnabled(Context ctx) {
        if (rememberCache != null) {
            return rememberCache;
        } else {
            if (ctx == null) {
                ctx = BibleApplication.getAppContext();
            }

            if (ctx == null) {
                return false;
            } else {
                SharedPreferences appPrefs = app.background.AppUtils.INSTANCE.getPrefs(ctx);
                if (appPrefs != null) {
                    int remember = appPrefs.getInt("remember", app.background.AppUtils.INSTANCE.parseIntOrDefault(ctx.getString(StringIds.rememberDefault), 5));
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                    boolean userPref = prefs.getBoolean("pref_remember", true);
                    // Both values are combined once, so a later change to either preference has no
                    // effect until the cache is reset.
                    rememberCache = remember > 0 && userPref;
                } else {
                    // Missing app preferences count as enabled, and that is cached too.
                    rememberCache = Boolean.TRUE;
                }

                return rememberCache;
            }
        }
    }

    /**
     * Parses the versionCodeDefault resource, falling back to 1, and caches it. It returns 0
     * without caching when no context is available.
     */
    public int getDefaultVersionCode(Context ctx) {
        if (this.defaultVersionCodeCache != null) {
            return this.defaultVersionCodeCache;
        } else {
            if (ctx == null) {
                ctx = BibleApplication.getAppContext();
            }

            if (ctx == null) {
                return 0;
            } else {
                this.defaultVersionCodeCache = app.background.AppUtils.INSTANCE.parseIntOrDefault(ctx.getResources().getString(StringIds.versionCodeDefault), 1);
                return this.defaultVersionCodeCache;
            }
        }
    }

    /**
     * True when either of the two listed package names is installed, checked through the package
     * cache.
     */
    public boolean isWhatsAppInstalled(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return false;
        } else {
            return this.isPackageInstalled(ctx, "com.whatsapp") || this.isPackageInstalled(ctx, "com.whatsapp.wallpaper");
        }
    }

    /**
     * Returns the id stored under "elIdDelUsuario", creating and saving a random UUID the first
     * time. "000" is the marker for nothing stored yet.
     */
    public String getUserId(Context ctx) {
        if (userId != null) {
            return userId;
        } else {
            if (ctx == null) {
                ctx = BibleApplication.getAppContext();
            }

            if (ctx == null) {
                return "";
            } else {
                // A UUID is generated on every call that misses the cache and is thrown away when
                // a saved id exists.
                String id = UUID.randomUUID().toString();
                SharedPreferences idPrefs = app.background.AppUtils.INSTANCE.getPrefs(ctx);
                if (idPrefs != null) {
                    SharedPreferences.Editor idEditor = idPrefs.edit();
                    String idSaved = idPrefs.getString("elIdDelUsuario", "000");
                    // Only the exact "000" marker triggers a save, so an empty string stored
                    // earlier would be returned as the id.
                    if (idSaved.equals("000")) {
                        idEditor.putString("elIdDelUsuario", id).apply();
                    } else {
                        id = idSaved;
                    }
                }

                // When there are no preferences, the new UUID lives only in memory, and the next
                // process gets a different one.
                userId = id;
                return id;
            }
        }
    }

    /**
     * Looks up a package through the PackageManager and caches found and not-found results alike,
     * so a package installed or removed later is not seen until removePackageCache is called for
     * it.
     */
    public boolean isPackageInstalled(Context ctx, String pkg) {
        Boolean cached = this.packageInstalledCache.get(pkg);
        if (cached != null) {
            return cached;
        } else {
            if (ctx == null) {
                ctx = BibleApplication.getAppContext();
            }

            if (ctx == null) {
                return false;
            } else {
                try {
                    // Flag 0 asks for the base ApplicationInfo only; all that matters is whether
                    // NameNotFoundException is thrown.
                    ctx.getPackageManager().getApplicationInfo(pkg, 0);
                    this.packageInstalledCache.put(pkg, Boolean.TRUE);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    this.packageInstalledCache.put(pkg, Boolean.FALSE);
                    return false;
                }
            }
        }
    }

    /**
     * Returns the int versionCode from this app's PackageInfo, cached after the first successful
     * read.
     */
    public int getVersionCode(Context ctx) {
        if (versionCodeCache != -1) {
            return versionCodeCache;
        } else {
            if (ctx == null) {
                ctx = BibleApplication.getAppContext();
            }

            if (ctx == null) {
                return 0;
            } else {
                try {
                    PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                    // The int versionCode field cannot hold version codes above Integer.MAX_VALUE,
                    // which only the long version code returned by getLongVersionCode can carry.
                    versionCodeCache = pinfo.versionCode;
                    return pinfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Analytics.INSTANCE.logEvent("Utils", "App ver", "Error: " + e);
                    // On failure it returns the parsed resource default (1 if parsing fails)
                    // without caching it, after reporting to Crashlytics and Analytics.
                    return app.background.AppUtils.INSTANCE.parseIntOrDefault(ctx.getResources().getString(StringIds.versionCodeDefault), 1);
                }
            }
        }
    }

    /**
     * Call this after a package change so the next isPackageInstalled call for this name queries
     * the PackageManager.
     */
    public void removePackageCache(String pkg) {
        this.packageInstalledCache.remove(pkg);
    }

    /**
     * True when the music stream volume is 0; ringer or notification volumes are not checked.
     */
    public boolean isSilent(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return false;
        } else {
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            return am != null && am.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0;
        }
    }

    /**
     * Enabled only when the resource default parses above 0 (falling back to 1) and the user's
     * "pref_daily_verses" value, default "day", is anything other than "never".
     */
    public boolean isDailyVersesEnabled(Context ctx) {
        if (ctx == null) {
            ctx = BibleApplication.getAppContext();
        }

        if (ctx == null) {
            return false;
        } else {
            int enabled = app.background.AppUtils.INSTANCE.parseIntOrDefault(ctx.getString(StringIds.dailyVersesDefault), 1);
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
            String mechanism = p.getString("pref_daily_verses", "day");
            // Any stored value except the exact string "never" counts as enabled.
            return enabled > 0 && !mechanism.equals("never");
        }
    }

    /**
     * Reads the debuggable bit once and caches it; without a context it returns false and does not
     * cache.
     */
    public boolean isDebuggable(Context ctx) {
        if (debuggableCache != null) {
            return debuggableCache;
        } else {
            if (ctx == null) {
                ctx = BibleApplication.getAppContext();
            }

            if (ctx == null) {
                return false;
            } else {
                // 2 is ApplicationInfo.FLAG_DEBUGGABLE, so this tests the debuggable attribute of
                // the build.
                debuggableCache = (ctx.getApplicationInfo().flags & 2) != 0;
                return (ctx.getApplicationInfo().flags & 2) != 0;
            }
        }
    }

    // Longer text gets a smaller value, shorter text a larger one.
    public float getTextOffset(int letterSpacing, String text) {
        // text must be non-null. Bands are 25 characters wide above 100 and 10 below, and each
        // lower bound is exclusive, so length 601 gives letterSpacing - 1.5 and length 600 gives
        // letterSpacing - 1.0.
        int textLength = text.length();
        float offset;
        if (textLength > 800) {
            offset = letterSpacing - 5.5F;
        } else if (textLength > 775) {
            offset = letterSpacing - 5.0F;
        } else if (textLength > 750) {
            offset = letterSpacing - 4.5F;
        } else if (textLength > 725) {
            offset = letterSpacing - 4.0F;
        } else if (textLength > 700) {
            offset = letterSpacing - 3.5F;
        } else if (textLength > 675) {
            offset = letterSpacing - 3.0F;
        } else if (textLength > 650) {
            offset = letterSpacing - 2.5F;
        } else if (textLength > 625) {
            offset = letterSpacing - 2.0F;
        } else if (textLength > 600) {
            offset = letterSpacing - 1.5F;
        } else if (textLength > 575) {
            offset = letterSpacing - 1.0F;
        } else if (textLength > 550) {
            // Between 526 and 550 characters the result is letterSpacing - 0.5, and the next band
            // jumps to letterSpacing + 1.0, skipping zero.
            offset = letterSpacing - 0.5F;
        } else if (textLength > 525) {
            offset = letterSpacing + 1.0F;
        } else if (textLength > 500) {
            offset = letterSpacing + 1.5F;
        } else if (textLength > 475) {
            offset = letterSpacing + 2.0F;
        } else if (textLength > 450) {
            offset = letterSpacing + 3.0F;
        } else if (textLength > 425) {
            offset = letterSpacing + 4.0F;
        } else if (textLength > 400) {
            offset = letterSpacing + 5.0F;
        } else if (textLength > 375) {
            offset = letterSpacing + 6.0F;
        } else if (textLength > 350) {
            offset = letterSpacing + 7.0F;
        } else if (textLength > 325) {
            offset = letterSpacing + 8.0F;
        } else if (textLength > 300) {
            offset = letterSpacing + 9.0F;
        } else if (textLength > 275) {
            offset = letterSpacing + 10.0F;
        } else if (textLength > 250) {
            offset = letterSpacing + 11.0F;
        } else if (textLength > 225) {
            offset = letterSpacing + 12.0F;
        } else if (textLength > 200) {
            offset = letterSpacing + 13.0F;
        } else if (textLength > 175) {
            offset = letterSpacing + 14.0F;
        } else if (textLength > 150) {
            offset = letterSpacing + 15.0F;
        } else if (textLength > 125) {
            offset = letterSpacing + 16.0F;
        } else if (textLength > 100) {
            offset = letterSpacing + 17.0F;
        } else if (textLength > 90) {
            offset = letterSpacing + 18.0F;
        } else if (textLength > 80) {
            offset = letterSpacing + 19.0F;
        } else if (textLength > 70) {
            offset = letterSpacing + 20.0F;
        } else if (textLength > 60) {
            offset = letterSpacing + 21.0F;
        } else if (textLength > 50) {
            offset = letterSpacing + 22.0F;
        } else if (textLength > 40) {
            offset = letterSpacing + 23.0F;
        } else if (textLength > 30) {
            offset = letterSpacing + 24.0F;
        } else if (textLength > 20) {
            offset = letterSpacing + 25.0F;
        } else if (textLength > 10) {
            offset = letterSpacing + 30.0F;
        } else {
            // Lengths 6 to 10 give letterSpacing + 40, and 0 to 5 (the empty string included) give
            // letterSpacing + 50.
            if (textLength > 5) {
                return letterSpacing + 40.0F;
            }

            return letterSpacing + 50.0F;
        }

        return offset;
    }

    /**
     * The next isRememberEnabled call reads both preferences again, so call this after either
     * setting changes.
     */
    public void resetRememberCache() {
        rememberCache = null;
    }
}
