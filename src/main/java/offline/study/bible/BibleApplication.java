/*
 * Holds process-wide static state for the app's screens, ad, consent and storage code, and runs a
 * staged startup. onCreate stores the context, reads a private preferences file for night mode and
 * the opt-out flag, and registers lifecycle callbacks. The heavier initializeApp runs at most
 * once, guarded by appInitialized: either from a background check that posts to the main thread
 * while the process is in the foreground, or from the first resumed activity. It initializes
 * Realm, starts a NetworkMonitor whose callback runs runStartupWork, resolves consent, and queues
 * ad, request-queue and WebView setup on one shared cached thread pool. getRealmByName maps a name
 * to one of the stored Realm configurations, and refresh listeners held by weak reference are
 * notified from runStartupWork.
 */
package offline.study.bible;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.StringIds;
import app.base.ThemeIds;

import app.ads.AdController;
import app.ads.AppUtils;
import app.ads.InterstitialManager;
import app.ads.ReadingProgressPublisher;

import app.background.NetworkMonitor;
import app.background.NetworkProbe;
import app.background.RequestQueueFactory;

import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmFileException;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import com.android.volley.RequestQueue;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import offline.study.bible.data.RealmManager;

import app.consent.ConsentManager;

public class BibleApplication extends Application {

    public static volatile boolean adsConfigured;
    public static volatile long startupTimestamp;
    public static volatile boolean sessionActive;
    public static WeakReference activeDialogRef;
    public static volatile boolean syncPending;
    public static String searchQuery;
    public static String searchType;
    public static String verseCardMode;
    public static volatile RealmConfiguration realmMain;
    public static volatile RealmConfiguration realmSecondary;
    public static volatile RealmConfiguration realmUser;
    public static volatile RealmConfiguration realmDaily;
    public static volatile RealmConfiguration realmExtras;
    public static volatile RealmConfiguration realmSecondaryExtras;
    public static BillingClient billingClient;
    private static volatile RequestQueue requestQueue;
    public static int[] themeColors;
    /**
     * Read from "bproudNohw" in onCreate; when true, it blocks every ad load and ad init path in
     * this class, including the delayed notice and the resume callback.
     */
    private static volatile boolean optedOut;
    /**
     * Set only at the end of initializeApp; both callers check it on the main thread, so the two
     * startup paths cannot both run the full initialization.
     */
    private static volatile boolean appInitialized;
    /**
     * Set either by getRealmByName after Realm.init and initRealms both succeed, or by
     * initializeApp right after Realm.init, which then leaves initRealms running on the executor
     * rather than waiting for it.
     */
    private static volatile boolean realmInitialized;
    public static volatile boolean logOnStart;
    public static volatile boolean downloadRunning;
    public static volatile boolean premiumUnlocked;
    public static volatile boolean networkOnline;
    public static volatile boolean debugLogging;
    public static volatile boolean pendingNotice;
    public static volatile boolean backgroundSyncing;
    private static Context appContext;
    public static volatile boolean reviewPrompted;
    private static Application appInstance;
    public static volatile boolean adsShown;
    public static volatile boolean consentChecked;
    public static volatile int adHeightDp;
    public static volatile boolean secondaryBibleReady;
    public static volatile int sessionCount;
    public static volatile boolean ratingShown;
    /**
     * Reset to 0 in onCreate; initializeApp sets it to 1 outside the EU or to the stored value
     * inside it, and only 1 or 3 lead to ad initialization.
     */
    public static volatile int consentStatus;
    public static volatile boolean interstitialReady;
    public static volatile int splashDelayMs;
    public static volatile boolean rewardedReady;
    public static volatile int unpackProgress;
    public static volatile boolean resumedOnce;
    public static volatile int screenOrientation;
    public static volatile boolean tabletLayout;
    public static volatile int downloadProgress;
    public static volatile boolean nightMode;
    public static volatile boolean fontsLoaded;
    public static volatile boolean lowRamDevice;
    public static volatile boolean reloadChapter;
    public static volatile boolean languageChanged;
    public static volatile boolean webViewWarmed;
    public static volatile boolean storeReady;
    public static volatile boolean downloadActive;
    public static volatile boolean searchActive;
    public static volatile boolean sideloaded;
    public static volatile boolean rtlLayout;
    public static volatile boolean purchasesReady;
    public static volatile boolean resourcesReady;
    public static volatile boolean extrasReady;
    public static volatile long firstLaunchTime;
    public static volatile boolean analyticsReady;
    public static volatile long lastSyncTime;
    public static volatile boolean secondaryExtrasReady;
    public static volatile long lastResumeTime;
    public static volatile boolean extrasEnabled;
    public static volatile long lastPauseTime;
    public static volatile boolean networkReachable;
    public static volatile long lastPingTime;
    // Extras realm holds verse footnotes (the "RefugeMonth" table).
    public static volatile boolean verseExtrasReady;
    // Tries of the daily-verse pick since its last success.
    public static volatile int randomVerseAttempts;
    public static volatile boolean shuffleEnabled;
    public static volatile boolean shufflePaused;
    // Ad state shared by the ad managers and the screens that show ads.
    public static volatile boolean offlineMode;
    public static volatile boolean openAdEnabled;
    public static volatile long openAdLoadTime;
    public static volatile boolean openAdLoading;
    public static volatile boolean openAdReady;
    public static volatile boolean openAdShown;
    public static volatile boolean skipOpenAd;
    public static volatile boolean adsInitialized;
    public static volatile boolean adsPaused;
    public static volatile boolean consentObtained;
    public static volatile boolean consentResolved;
    public static AtomicInteger adState = new AtomicInteger(0);
    // Set while one screen opens another of its own kind, so the new one skips its entry work.
    public static volatile boolean internalNavigation;
    public static volatile boolean shortcutPromptShown;
    public static AtomicInteger browserLaunchCount = new AtomicInteger(0);
    /**
     * One cached pool runs every background task started here, so tasks queued together may run in
     * parallel and in no fixed order.
     */
    private static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();
    public static Integer[] retryDelays = {0, 0, 0, 0};
    public static AtomicInteger interstitialTriggers = new AtomicInteger(0);
    public static AtomicInteger refreshCount = new AtomicInteger(0);
    public static AtomicInteger splashStopped = new AtomicInteger(0);
    public static volatile boolean consentAccepted = true;
    public static volatile boolean adsAllowed = true;
    public static volatile boolean trackingAllowed = true;
    private static final RealmManager realmManager = RealmManager.INSTANCE;
    /**
     * Entries are WeakReference objects wrapping RefreshListener instances, so a registered screen
     * can still be collected; cleared entries stay until unregisterListener sweeps them.
     */
    private static final List activeListeners = new ArrayList();
    /**
     * Created in initializeApp and stopped from onTerminate or onTrimMemory; it stays null until
     * startup has run.
     */
    private NetworkMonitor networkMonitor;
    private final AppUtils appUtils = AppUtils.INSTANCE;

    /**
     * Runs as the NetworkMonitor callback, so it can run again each time the monitor fires it, and
     * each run repeats the ad scheduling and listener refresh.
     */
    private void runStartupWork() {
        NetworkProbe.startProbe();
        resumedOnce = true;

        // The 50 passed here is the same value the resume callback uses;
        // InterstitialManager.initialized stops repeat scheduling once ads are set up.
        if (adsConfigured
                && !InterstitialManager.initialized.get()
                && !optedOut)
        {
            AdController.getInstance().scheduleInterstitialLoad(getApplicationContext(), 50);
        }

        // The notice is checked 5000 ms later, so the flags notifyUser reads can be set by other
        // startup work first.
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> notifyUser(), 5000L);

        // The loop walks a copy, so a listener that registers or unregisters inside refresh does
        // not change the list being iterated.
        for (Object reference : new ArrayList<>(activeListeners)) {
            RefreshListener target = (RefreshListener) ((WeakReference) reference).get();
            if (target != null) {
                target.refresh();
            }
        }

        if (!debugLogging
                && !pendingNotice
                && !optedOut) {
            // splashDelayMs is 5000 unless other code changes it after onCreate.
            AdController.getInstance().scheduleBackgroundLoad(appContext, splashDelayMs);
        }
    }

    /**
     * Creating and destroying a throwaway WebView loads the WebView provider ahead of the first
     * real use; on failure webViewWarmed stays false.
     */
    private void warmUpWebView() {
        try {
            new WebView(getApplicationContext()).destroy();
            webViewWarmed = true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs on the executor; the user agent result is discarded, and the warm-up is posted to the
     * main looper 3000 ms later because a WebView must be built on a Looper thread.
     */
    private void prepareWebUserAgent() {
        try {
            WebSettings.getDefaultUserAgent(getApplicationContext());
            new Handler(Looper.getMainLooper()).postDelayed(() -> warmUpWebView(), 3000L);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void initPreferenceStore() {
        // With readAgain false, the defaults are written only the first time, so values the user
        // has already changed are kept.
        PreferenceManager.setDefaultValues(this, ThemeIds.defaultPrefsRes, false);
    }

    private void applyPreferencesIfReady(SharedPreferences preferences) {
        if (!appInitialized) {
            initializeApp(preferences);
        }
    }

    /**
     * Called from the executor; the check reads the importance of the current process, and the
     * actual initialization is posted back to the main thread.
     */
    private void applyPreferencesOnMain(SharedPreferences preferences) {
        // Initialise early only while the process is in the foreground
        if (getProcessImportance() == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && preferences != null)
        {
            new Handler(Looper.getMainLooper())
                    .post(() -> applyPreferencesIfReady(preferences));
        }
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public interface RefreshListener {
        void refresh();
    }

    /**
     * Null is ignored; registering the same listener twice adds two references, so it is refreshed
     * twice per run until it is unregistered.
     */
    public static void registerListener(RefreshListener listener) {
        if (listener != null) {
            activeListeners.add(new WeakReference(listener));
        }
    }

    /**
     * True when the weak reference is cleared or points at the given listener.
     */
    public static boolean isListenerMatch(RefreshListener listener, WeakReference<RefreshListener> reference) {
        // Uses reference identity, the same test unregisterListener applies inside removeIf.
        return reference.get() == null || reference.get() == listener;
    }

    public static void unregisterListener(RefreshListener listener) {
        // Drops the given listener together with any cleared references
        activeListeners.removeIf((Object reference) ->
                ((WeakReference) reference).get() == null || ((WeakReference) reference).get() == listener);
    }

    /**
     * getMyMemoryState fills the passed object for the calling process only; callers compare the
     * result with IMPORTANCE_FOREGROUND.
     */
    public static int getProcessImportance() {
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        return processInfo.importance;
    }

    public static Realm getRealmByName(String name) {
        // If initialization throws, realmInitialized stays false, so the next call tries again
        // instead of reusing a broken setup.
        if (!realmInitialized) {
            try {
                Realm.init(appContext);
                realmManager.initRealms(appContext);
                realmInitialized = true;
            } catch (RuntimeException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return null;
            }
        }
        // The null check comes after initialization, so even a null name triggers the lazy Realm
        // setup.
        if (name == null) {
            return null;
        }
        try {
            RealmConfiguration config;
            boolean isShippedDb;
            // Only "user" is treated as a writable store; every other name maps to a database
            // marked as shipped with the app.
            if (name.equals("user")) {
                if (realmUser == null) {
                    return null;
                }
                config = realmUser;
                isShippedDb = false;
            } else if (name.equals("extras")) {
                if (!extrasReady || realmExtras == null) {
                    return null;
                }
                config = realmExtras;
                isShippedDb = true;
            } else if (name.equals("daily")) {
                if (realmDaily == null) {
                    return null;
                }
                config = realmDaily;
                isShippedDb = true;
            } else if (name.equals(appContext.getResources().getString(StringIds.realmResourcesName))) {
                if (!secondaryBibleReady || realmSecondary == null) {
                    return null;
                }
                config = realmSecondary;
                isShippedDb = true;
            } else if (name.equals("extrasSecundaria")) {
                if (!secondaryExtrasReady || realmSecondaryExtras == null) {
                    return null;
                }
                config = realmSecondaryExtras;
                isShippedDb = true;
            } else {
                if (realmMain == null) {
                    return null;
                }
                config = realmMain;
                isShippedDb = true;
            }
            // When the user store is not ready it is deleted and null is returned; shipped
            // databases are left on disk and just yield null.
            if (!realmManager.isRealmReady(config, isShippedDb)) {
                if (!isShippedDb) {
                    realmManager.deleteCorruptRealm(config);
                }
                return null;
            }
            // Realm instances are reference-counted, so each caller must close the one it
            // receives.
            return Realm.getInstance(config);
        } catch (NullPointerException | RealmFileException | IllegalStateException | RealmError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    private void initializeApp(SharedPreferences preferences) {
        lowRamDevice = appUtils.isLowRamDevice(this);
        ConsentManager.checkConsent(this);

        // Without Realm the app cannot run, so a failed Realm.init here ends the process instead
        // of continuing half-initialized.
        if (!realmInitialized) {
            try {
                Realm.init(appContext);
            } catch (RuntimeException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                System.exit(0);
                return;
            }
            realmInitialized = true;
            backgroundExecutor.execute(() -> realmManager.initRealms(appContext));
        }

        // runStartupWork is not called directly; it runs whenever the monitor fires its callback.
        networkMonitor = new NetworkMonitor(getApplicationContext(), () -> runStartupWork());
        networkMonitor.start();

        String currentProcessName = null;
        // From API 28 the platform gives the process name directly; older versions fall back to
        // scanning running processes by pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            currentProcessName = Application.getProcessName();
        } else {
            currentProcessName = getCurrentProcessName(this);
        }
        // Android forbids several processes sharing one WebView data directory, so each secondary
        // process gets its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && currentProcessName != null
                && !getPackageName().equals(currentProcessName))
        {
            WebView.setDataDirectorySuffix(currentProcessName);
        }

        // A null name from the older lookup fails this check, so user agent preparation is skipped
        // in that case.
        if (getPackageName().equals(currentProcessName)) {
            backgroundExecutor.execute(() -> prepareWebUserAgent());
        }

        // Outside the EU, consent is recorded as granted (1) and saved; inside it, the saved value
        // is used with 0 as the default. For example, an EU user with nothing saved gets 0, and
        // ads are not initialized below.
        boolean euRegion = app.background.AppUtils.isEuRegion(appContext);
        if (preferences != null) {
            if (!euRegion) {
                preferences.edit().putInt("consentStatus", 1).apply();
                consentStatus = 1;
            } else {
                consentStatus = preferences.getInt("consentStatus", 0);
            }
        }

        // Ads are initialized only in the main process; other processes still mark consent as
        // accepted.
        if (consentStatus == 3 || consentStatus == 1) {
            consentAccepted = true;
            if (currentProcessName != null
                    && currentProcessName.equals(appContext.getPackageName())
                    && !optedOut)
            {
                backgroundExecutor.execute(() -> AdController.getInstance().initAds(appContext));
            }
        }

        // The flag is only ever set here, never cleared, so a later false in preferences takes
        // effect only on the next process start.
        if (preferences != null && preferences.getBoolean("boakehTifx", false)) {
            premiumUnlocked = true;
        }

        // requestQueue stays null until this background task finishes, so getRequestQueue can
        // return null early in startup.
        backgroundExecutor.execute(() -> requestQueue = RequestQueueFactory.createRequestQueue(appContext));

        // On low-RAM devices the consent manager is left in its default state.
        if (!lowRamDevice) {
            new Handler(Looper.getMainLooper()).post(() -> ConsentManager.getInstance().setEnabled(true));
        }

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For a package: URI, the scheme-specific part is the package name, which is used
                // as the key for the cached entry.
                if (intent != null && intent.getData() != null) {
                    String pkgName = intent.getData().getSchemeSpecificPart();
                    if (pkgName != null) {
                        appUtils.removePackageCache(pkgName);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);

        // Set before the delayed and background tasks below finish, so only their scheduling is
        // covered by the flag.
        appInitialized = true;
        // The reading-progress update is delayed by 2 × 60 × 1000 = 120000 ms, two minutes after
        // initialization.
        new Handler(Looper.getMainLooper()).postDelayed(() -> ReadingProgressPublisher.INSTANCE.scheduleUpdate(appContext), 2 * 60 * 1000L);
        backgroundExecutor.execute(() -> app.background.AppUtils.INSTANCE.reportStoredErrors(appContext));
    }

    /**
     * "activity" is the Context.ACTIVITY_SERVICE key; returns null if the context is null, the
     * list is unavailable, or no entry has this pid.
     */
    public static String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
                if (process != null && process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public static String getFilesPath() {
        // The trailing separator lets callers append a file name directly.
        return appContext.getFilesDir().getAbsolutePath() + File.separator;
    }

    public static Application getApplication() {
        return appInstance;
    }

    /**
     * All three flags must be true at the moment this delayed check runs; otherwise nothing is
     * requested and it is not retried.
     */
    private void notifyUser() {
        if (networkReachable
                && !optedOut
                && reviewPrompted)
        {
            InterstitialManager.getInstance().requestAd(getApplicationContext(), getString(StringIds.notifyMessage));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Default delay passed to the background ad load in runStartupWork.
        splashDelayMs = 5000;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        appContext = getApplicationContext();
        appInstance = this;
        consentStatus = 0;
        optedOut = false;
        // Default values are written from the main looper, because inflating the preference
        // screen needs a Looper thread, so reads right after onCreate may not see them yet.
        new Handler(Looper.getMainLooper()).post(() -> initPreferenceStore());

        // The same preferences object is shared by the background startup check and the resume
        // callback.
        SharedPreferences preferences = appContext.getSharedPreferences("eycsfiWnvaf", Context.MODE_PRIVATE);
        backgroundExecutor.execute(() -> applyPreferencesOnMain(preferences));

        if (preferences != null) {
            // Mode 1 is AppCompatDelegate.MODE_NIGHT_NO, the default when nothing is stored;
            // setting it before any activity is created avoids a recreate on first launch.
            int mode = preferences.getInt("modType", 1);
            AppCompatDelegate.setDefaultNightMode(mode);
            optedOut = preferences.getBoolean("bproudNohw", false);
        }

        // Ads count as configured only when the ad resource string is non-empty.
        if (!appContext.getResources().getString(StringIds.adConfigString).isEmpty()) {
            adsConfigured = true;
        }

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Runs on every resume until initialization completes, so whichever path reaches
                // the main thread first does the work.
                if (!appInitialized) {
                    new Handler(Looper.getMainLooper()).post(() -> applyStoredPreferences(preferences));
                }

                // Retries on each resume, 500 ms later, until InterstitialManager reports that it
                // is initialized.
                if (adsConfigured
                        && !InterstitialManager.initialized.get()
                        && !optedOut)
                {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> scheduleAdLoad(), 500L);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            private void applyStoredPreferences(SharedPreferences preferences) {
                if (!appInitialized) {
                    initializeApp(preferences);
                }
            }

            private void scheduleAdLoad() {
                AdController.getInstance().scheduleInterstitialLoad(getApplicationContext(), 50);
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Android calls onTerminate only in emulated process environments, so on real devices this
     * path does not run.
     */
    @Override
    public void onTerminate() {
        if (networkMonitor != null) {
            networkMonitor.stop();
        }
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        try {
            // Any exception from the superclass is swallowed so the monitor check below still
            // runs.
            super.onTrimMemory(level);
        } catch (Exception e) {
        }
        // The field is cleared before stopping so the monitor is
        // stopped only once, and the stop runs off the calling thread.
        if (level >= TRIM_MEMORY_COMPLETE && networkMonitor != null) {
            NetworkMonitor monitor = networkMonitor;
            networkMonitor = null;
            backgroundExecutor.execute(monitor::stop);
        }
    }
}
