/*
 * Drives the launch screen: the system splash stays up while readyFlag is true, onCreate reads
 * preferences, extras and a remember-verse deep link, and beginStartup runs then or, after a
 * detour to LoadingActivity, from onResume once fonts are loaded. Start-up posts a remote-config
 * request whose response, 3 s later, sets splashState and starts a Play in-app update check. A
 * main-thread handler reruns checkReadyAndProceed until fonts and the session are ready, then it
 * does database and preference work and opens HomeActivity, possibly after an app-open ad.
 * Lifecycle callbacks cancel checks, connect the install-referrer client and release requests,
 * listeners and ads.
 */
package offline.study.bible.euxbzgrade;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import android.view.Window;

import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.BaseActivity;
import app.base.StringIds;

import app.ads.AppOpenAdManager;
import app.ads.PangleAppOpenAdManager;

import app.background.AppUtils;
import app.background.BackgroundWorker;
import app.background.BibleDbHelper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.VerseInfo;


import offline.study.bible.HomeActivity;
import offline.study.bible.BibleApplication;
import offline.study.bible.ueapmendin.PushMessagingService;
import offline.study.bible.ui.LoadingActivity;


/**
 * Acts as its own listener for install-referrer setup and for Play update install state, so both
 * clients call back into this instance.
 */
public class SplashActivity extends BaseActivity implements InstallReferrerStateListener, InstallStateUpdatedListener {

    /**
     * Request code passed to startUpdateFlowForResult and matched in onActivityResult to recognise
     * the update flow's result.
     */
    private static final int REQ_UPDATE = 602419154;
    private static RequestQueue configQueue;
    /** The adU helper (app.ads.AppUtils) that the start-up checks below go through. */
    private final app.ads.AppUtils globalHelper = app.ads.AppUtils.INSTANCE;

    /**
     * Read from prefs in onCreate; when true the fonts-loaded checks are skipped, and onResume
     * forces it on once fonts have loaded.
     */
    private boolean rulersMode;
    /**
     * True only after an immediate update flow was started; while set, beginStartup schedules no
     * readiness check and onResume skips its shortcut to the main screen.
     */
    private boolean updateFlowActive;
    /**
     * Set only after startConnection returns without throwing.
     */
    private boolean referrerConnected;
    /**
     * When set, the session counts as active, the first check runs after 1 s, and the ready path
     * opens the main screen without an ad.
     */
    private boolean proudMode;
    /**
     * Blocks the start-up ad and, like proudMode, makes the ready path go straight to the main
     * screen.
     */
    private boolean boakehMode;
    /**
     * Keeps beginStartup to one run per instance, whether it is reached from onCreate or onResume.
     */
    private boolean startupDone;
    /**
     * True once this activity is registered as an install-state listener; onDestroy clears it
     * before unregistering.
     */
    private boolean updateRegistered;
    /**
     * Splash mode: 0 blocks the start-up ad and makes a failed readiness check force the session
     * active at once, 1 allows an app-open ad when purchases are ready. Volatile because the
     * config scheduler thread rewrites it.
     */
    private volatile int splashState = 1;

    /**
     * Main-looper handler that runs the readiness checks; created in onCreate before any
     * scheduleCheck call can use it.
     */
    private Handler handler;
    /**
     * Taken from the launch extras; the value "Daily" blocks the start-up ad.
     */
    private String launchAction = "";

    /**
     * Starts true so the system splash stays on screen; cleared when the main screen opens or an
     * update flow starts.
     */
    private final AtomicBoolean readyFlag = new AtomicBoolean(true);
    /**
     * Counts failed readiness checks while splashState is nonzero; the third one forces the
     * session active.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * Latest scheduled check, kept so onPause, onStop and onDestroy can remove it from the
     * handler.
     */
    private Runnable pendingCheck;
    /**
     * Non-null while an app-open ad is showing; onResume reads null as no ad pending.
     */
    private AppOpenAdManager.AdCallback adCallback;
    private InstallReferrerClient referrerClient;
    /**
     * Kept only while registered as a listener, so onDestroy can unregister it.
     */
    private AppUpdateManager updateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, as the splash-screen library requires for the launch
        // theme to be replaced correctly.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);

        // Lets the layout draw behind the system bars; with the status bar hidden below, the
        // splash fills the screen.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());

        controller.setAppearanceLightStatusBars(false);
        controller.hide(WindowInsetsCompat.Type.statusBars());
        // Window features must be requested before the content view exists, so this comes before
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        handler = new Handler(Looper.getMainLooper());

        // The condition is checked before each draw; the splash stays until readyFlag is cleared.
        splashScreen.setKeepOnScreenCondition(() -> readyFlag.get());
        BibleApplication.languageChanged = false;
        // Clears the stopped marker so onResume does not treat this launch as a return from the
        // background.
        BibleApplication.splashStopped.set(0);

        // Launch counter, incremented and stored on every onCreate.
        int timesApp = prefs.getInt("timesApp", 0) + 1;
        prefs.edit().putInt("timesApp", timesApp).apply();

        // The stored value wins; otherwise the string-resource default is parsed with 1 as the
        // fallback.
        splashState = prefs.getInt("splash",
                prefsHelper.parseIntOrDefault(getString(StringIds.splashDefault), 1));

        proudMode = prefs.getBoolean("bproudNohw", false);
        boakehMode = prefs.getBoolean("boakehTifx", false);
        rulersMode = prefs.getBoolean("yencumbeRulers", false);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            BibleApplication.storeReady = extras.getBoolean("marnonWhored", false);

            String action = extras.getString("Action", "");
            // Written even when the extra is absent, so each launch with extras replaces the
            // previous action, empty included.
            prefs.edit().putString("dwildJews", action).apply();

            launchAction = extras.getString("mvuapVrotw", "");
        }

        // Runs after the extras so a remember link's "Remember" action overwrites the action
        // stored from them.
        handleDeepLink(getIntent());

        // Set only on low-RAM devices without rulersMode; it then marks the session active at
        // once, which keeps beginStartup out of the ad branch.
        BibleApplication.ratingShown = !rulersMode && BibleApplication.lowRamDevice;

        if (BibleApplication.ratingShown) {
            BibleApplication.sessionActive = true;
        }

        // Null Analytics guard: log only if helper exists
        if (appHelper != null) {
            appHelper.logScreen(this, "wstonedDilige");
        }

        // Load settings off the main thread
        new Thread(this::loadSettings).start();

        // Without rulersMode, unloaded fonts send the user to LoadingActivity and startup is
        // deferred; onResume calls beginStartup once fonts are loaded.
        if (!rulersMode && !BibleApplication.fontsLoaded) {
            prefsHelper.startActivityClass(this, LoadingActivity.class);
            return;
        }

        beginStartup();
    }

    /**
     * Runs the start-up work: config fetch and token request when online, the first readiness
     * check, and the optional app-open ad load.
     */
    private void beginStartup() {
        if (startupDone) return;
        startupDone = true;
        // Reset again because onStop sets it to 1 while LoadingActivity is in front; onResume then
        // sees 0 and does not jump to the main screen.
        BibleApplication.splashStopped.set(0);

        // proudMode gets a 1 s first check; the 2 s check below is skipped in that mode, so only
        // one check is queued.
        if (proudMode && !updateFlowActive) scheduleCheck(1000);

        if (globalHelper.isNetworkAvailable(SplashActivity.this)) {
            prefsHelper.installProviderDeferred(baseContext);
            globalHelper.initBilling(baseContext);

            // The URL is the config base followed by the package name and ".json", so a package
            // a.b gives base + "a.b.json".
            String configUrl = getResources().getString(StringIds.configUrl).concat(getPackageName()).concat(".json");
            StringRequest configRequest = createConfigRequest(configUrl);

            RequestQueue queue = BibleApplication.getRequestQueue();
            // Kept static so onDestroy can cancel requests tagged with this class even after the
            // queue lookup.
            configQueue = queue;

            // With a null queue no config is fetched, so splashState keeps its stored value and no
            // update check is started.
            if (queue != null) queue.add(configRequest);

            // Request a token after 15 seconds
            try {
                // A one-thread scheduler that shuts itself down after its single task.
                ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.schedule(() -> {
                    PushMessagingService.requestToken(getApplicationContext());
                    scheduler.shutdown();
                }, 15L, TimeUnit.SECONDS);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // Schedule the readiness check
        if (!updateFlowActive && !proudMode) scheduleCheck(2000);

        // The ad path needs an inactive session, extras off, a nonzero splashState, neither skip
        // mode, accepted consent, a device that is not low-RAM unless rulersMode is set, and a
        // launch action other than "Daily".
        if (!BibleApplication.sessionActive && !BibleApplication.extrasEnabled
                && splashState != 0 && !proudMode && !boakehMode && BibleApplication.consentAccepted
                && (!BibleApplication.lowRamDevice || rulersMode)
                && !launchAction.equals("Daily")) {

            // With ads configured the main app-open manager loads after 500 ms; otherwise the
            // alternate manager loads only when debugLogging and pendingNotice are both set.
            if (BibleApplication.adsConfigured && !BibleApplication.ratingShown) {
                // Show the ad after half a second
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                    showInterstitial(SplashActivity.this);
                }, 500);
            } else {
                if (!BibleApplication.adsConfigured && !BibleApplication.ratingShown
                        && BibleApplication.debugLogging && BibleApplication.pendingNotice) {
                    PangleAppOpenAdManager.getInstance().setActivity(SplashActivity.this);
                    PangleAppOpenAdManager.getInstance().loadAd(baseContext);
                }
            }
        } else if (!BibleApplication.sessionActive && !BibleApplication.extrasEnabled) {
            // When the ad gate fails, the session is marked active so checkReadyAndProceed does
            // not wait for an ad.
            BibleApplication.sessionActive = true;
        }
    }

    /**
     * Skips the load if the activity finished during the 500 ms delay.
     */
    private void showInterstitial(final Activity activity) {
        if (isFinishing() || isDestroyed()) return;
        AppOpenAdManager.getInstance().loadAd(activity);
    }

    /**
     * Runs on a worker thread started in onCreate and only sets the app-wide sideloaded flag.
     */
    private void loadSettings() {
        BibleApplication.sideloaded = globalHelper.isSideloaded(baseContext);
    }

    /**
     * Called from a worker thread in onDestroy; failures are recorded to Crashlytics rather than
     * thrown.
     */
    private void unregisterUpdates(AppUpdateManager manager) {
        try {
            manager.unregisterListener(SplashActivity.this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs on a worker thread after a successful setup; stores the referrer string under
     * installReferer and ends the connection in finally, whether the read succeeds or throws.
     */
    private void readInstallReferrer(final InstallReferrerClient client) {
        try {
            ReferrerDetails response = client.getInstallReferrer();
            if (response != null) {
                String r = response.getInstallReferrer();
                // Guard against SharedPreferences being null
                SharedPreferences p = prefs;
                if (p != null) {
                    p.edit().putString("installReferer", r).apply();
                }
            }
        } catch (RemoteException | IllegalStateException e) {
            // Guard null Analytics
            if (appHelper != null) {
                appHelper.logEvent("Install referer", "Error", String.valueOf(e));
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            try {
                client.endConnection();
            } catch (Exception ignored) {
                // avoid crashing if endConnection fails
            }
        }
    }

    /**
     * Left empty: nothing reconnects, so a dropped connection just means no referrer is stored.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Ignores callbacks that arrive before startConnection returned. A failed setup leaves the
        // client not ready, and still reaches the switch so the connection is ended.
        if (referrerClient == null || !referrerConnected) return;

        // OK hands the read to a new thread; FEATURE_NOT_SUPPORTED and SERVICE_UNAVAILABLE end the
        // connection here; other codes do nothing.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK: {
                // Captured in a local so the worker keeps this client even if a later onStart
                // replaces the field.
                final InstallReferrerClient rc = referrerClient;
                // Execute referrer extraction on background thread to avoid blocking
                new Thread(() -> readInstallReferrer(rc)).start();
                break;
            }
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                try {
                    referrerClient.endConnection();
                } catch (Exception ignored) {
                }
                break;
        }
    }

    /**
     * Called on a worker thread from every onStart, so each start builds and connects a new
     * client; without Play services it returns first.
     */
    private void connectReferrer() {
        if (!globalHelper.hasPlayServices(getApplicationContext())) return;

        referrerClient = InstallReferrerClient.newBuilder(getApplicationContext()).build();

        try {
            referrerClient.startConnection(this);
            referrerConnected = true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (appHelper != null) appHelper.logEvent("Referer", "Error", e.getMessage());
        }
    }

    /**
     * Runs on the main thread with the Play update-info result.
     */
    private void handleUpdateInfo(final Task<AppUpdateInfo> task, final AppUpdateManager manager) {
        // Checked here as well as before posting, since the activity can finish while the post
        // waits in the queue.
        if (SplashActivity.this.isFinishing() || SplashActivity.this.isDestroyed()) return;

        if (!task.isSuccessful()) {
            updateFlowActive = false;
            return;
        }

        AppUpdateInfo info = task.getResult();

        // Only an available update that allows the immediate type starts the update flow; every
        // other result leaves updateFlowActive false so the normal check proceeds.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                // Marks the session active and clears readyFlag so the system splash goes away and
                // the update screen can take over.
                BibleApplication.sessionActive = true;
                readyFlag.set(false);
                updateManager = manager;
                updateManager.registerListener(SplashActivity.this);
                updateRegistered = true;

                // The outcome returns through onActivityResult under REQ_UPDATE.
                updateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, SplashActivity.this, REQ_UPDATE);
                // Set after the call, so a SendIntentException leaves it false.
                updateFlowActive = true;
            } catch (IntentSender.SendIntentException e) {
                updateFlowActive = false;
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            updateFlowActive = false;
        }
    }

    private void postUpdateInfo(final AppUpdateManager manager, final Task<AppUpdateInfo> task) {
        if (SplashActivity.this.isFinishing() || SplashActivity.this.isDestroyed()) return;
        // Post UI handling to avoid worker thread work with UI
        new Handler(Looper.getMainLooper()).post(() -> handleUpdateInfo(task, manager));
    }

    /**
     * Runs on a worker thread; creates a fresh manager per call and passes it on so
     * handleUpdateInfo can register it as the listener.
     */
    private void requestUpdateInfo() {
        try {
            final AppUpdateManager manager = AppUpdateManagerFactory.create(getApplicationContext());
            Task<AppUpdateInfo> info = manager.getAppUpdateInfo();
            info.addOnCompleteListener(task -> postUpdateInfo(manager, task));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Readiness check run by the handler: it reschedules itself until fonts are loaded (unless
     * rulersMode) and the session is active, then does the database and preference work and moves
     * on.
     */
    private void checkReadyAndProceed() {
        // In proudMode the session counts as active at once, so only the font check can delay it.
        if (proudMode) BibleApplication.sessionActive = true;

        // If fonts not loaded or session not active, schedule a retry with backoff
        if ((!rulersMode && !BibleApplication.fontsLoaded) || !BibleApplication.sessionActive) {
            if (splashState != 0) {
                retryCount.incrementAndGet();
                // The third failed check with a nonzero splashState forces the session active; if
                // fonts are still missing the retries go on.
                if (retryCount.get() > 2) {
                    BibleApplication.sessionActive = true;
                }
            } else {
                BibleApplication.sessionActive = true;
            }
            if (!isFinishing() && !isDestroyed()) {
                // The delay is max(1000, 2000 - n*1000): n=0 (splashState 0) waits 2000 ms, while
                // n=1, 2 or more all wait 1000 ms.
                scheduleCheck(Math.max(1000, 2000 - retryCount.get() * 1000));
            }
            return;
        }

        // Single SharedPreferences read for prefs checks
        SharedPreferences p = prefs;
        if (p != null) {
            // comgnxInhabi marks the database step done; checkDatabase sets it when no old file
            // exists, and PrepareTask sets it after migrating.
            if (!p.getBoolean("comgnxInhabi", false)) {
                checkDatabase();
            }

            String dbVersion = p.getString("kixsckStubbor", "");
            // Preferences are synced when kixsckStubbor is empty or cpwxotBroken holds any value.
            if (dbVersion.isEmpty() || !p.getString("cpwxotBroken", "").isEmpty()) {
                helper.syncPreferencesAsync(baseContext, p);
            }
        }

        // Both skip modes go straight to HomeActivity; otherwise an app-open ad may be shown
        // first.
        if (proudMode || boakehMode) {
            openMainScreen();
        } else {
            showAdOrProceed();
        }
    }

    /**
     * Background job that opens the old bible database, migrates its notes, then deletes the file
     * and sets comgnxInhabi.
     */
    private static class PrepareTask extends BackgroundWorker {
        @Override
        protected void onPostExecute(Object result) {
            onPrepared((Void) result);
        }

        @Override
        protected Object doInBackground(Object params) {
            return prepareDatabase((Void) params);
        }

        // Guard about null SharedPreferences and ensure deleteDatabase always called
        protected Void prepareDatabase(Void unused) {
            // Gives the worker thread a Looper only if it lacks one, since Looper.prepare throws
            // when called twice on a thread.
            if (Looper.myLooper() == null) Looper.prepare();
            try {
                BibleDbHelper.INSTANCE.open();
                BibleDbHelper.INSTANCE.migrateNotes();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                // In finally, so a failed migration still deletes the file and marks the step done
                // rather than retrying on every launch.
                BibleDbHelper.INSTANCE.deleteDatabase();
                SharedPreferences p = AppUtils.INSTANCE.getPrefs(BibleApplication.getAppContext());
                if (p != null) p.edit().putBoolean("comgnxInhabi", true).apply();
            }
            return null;
        }

        protected void onPrepared(Void unused) {
            cancel();
        }
    }

    /**
     * Looks for bible.db in the app's database directory; with no file there is nothing to
     * migrate, so only the done flag is written.
     */
    private void checkDatabase() {
        if (!AppUtils.INSTANCE.fileExists(BibleApplication.getAppContext().getDatabasePath("bible.db").getParent(),
                "bible", "db")) {
            // Safe SharedPreferences null check
            SharedPreferences p = prefs;
            if (p != null) p.edit().putBoolean("comgnxInhabi", true).apply();
            return;
        }

        new PrepareTask().execute();
    }

    private void openMainScreen() {
        // Cleared before the finishing check so the system splash is released even when the method
        // returns early.
        readyFlag.set(false);
        if (isFinishing() || isDestroyed()) return;

        // Both ad managers are reset before leaving, as onDestroy also does.
        AppOpenAdManager.getInstance().discardAd();
        PangleAppOpenAdManager.getInstance().resetAd();

        Intent homeIntent = new Intent(SplashActivity.this, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity instead of stacking a new one.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Carries the same value this activity logs as its screen name in onCreate.
        homeIntent.putExtra("mvuapVrotw", "wstonedDilige");
        prefsHelper.startActivityDebounced(SplashActivity.this, homeIntent);
        // Finishing the splash after starting HomeActivity keeps Back from returning here.
        prefsHelper.finishSafely(SplashActivity.this);
    }

    private void startUpdateCheck() {
        // Run on background thread so we don't block the launching thread
        if (!isFinishing() && !isDestroyed()) new Thread(this::requestUpdateInfo).start();
    }

    /**
     * Runs on the config scheduler thread: posts the update check to the UI thread, then stores
     * the config, and saveAdConfig's return value becomes the new splashState.
     */
    private void applyLoadResult(String r) {
        runOnUiThread(this::startUpdateCheck);
        splashState = prefsHelper.saveAdConfig(baseContext, r, prefs, appHelper);
    }

    @Override
    public void onStateUpdate(InstallState state) {
        // Forwards to onUpdateState, which ignores the state.
        onUpdateState(state);
    }

    /**
     * Each call replaces pendingCheck, so lifecycle callbacks can remove only the most recently
     * scheduled check.
     */
    private void scheduleCheck(int millis) {
        pendingCheck = () -> checkReadyAndProceed();
        handler.postDelayed(pendingCheck, millis);
    }

    private void saveRememberedVerse(Uri uri) {
        String bStr = uri.getQueryParameter("B");
        String cStr = uri.getQueryParameter("C");

        // Both B (book) and C (chapter) parameters must be present.
        if (bStr == null || cStr == null) return;

        int bookId = prefsHelper.parseIntOrDefault(bStr, 0);
        int chapterReq = prefsHelper.parseIntOrDefault(cStr, 0);
        // Values that parse to 0 or less abort without storing anything.
        if (bookId <= 0 || chapterReq <= 0) return;

        VerseInfo info = helper.getBookByNumber(baseContext, bookId);
        if (info == null) return;

        String bName = info.getName();
        int bookOrder = info.getBookId();
        int chapterCount = info.getChapterCount();
        // A chapter beyond the book's count becomes 1, so C=99 on a 50-chapter book stores chapter
        // 1; a count of 0 keeps the requested chapter.
        int chapter = (chapterCount > 0 && chapterReq > chapterCount) ? 1 : chapterReq;

        // Pipe-separated record: book number, order id, chapter, verse 1, a space, chapter count,
        // name and a trailing space, e.g. book 1, order 1, chapter 3 of 50 named N gives "1|1|3|1|
        // |50|N| ".
        String verseData = bookId + "|" + bookOrder + "|" + chapter + "|1| |"
                + chapterCount + "|" + bName + "| ";

        // Use apply for batch write
        prefs.edit().putString("rememberVerse", verseData)
                .putString("dwildJews", "Remember")
                .apply();
    }

    /**
     * Accepts only URIs whose scheme equals the package name; host "R" is the remember-verse link
     * and any other host is ignored.
     */
    private void handleDeepLink(Intent intent) {
        if (intent == null || intent.getData() == null) return;

        Uri data = intent.getData();
        String scheme = data.getScheme();
        if (scheme == null || !scheme.equals(getPackageName())) return;

        String host = data.getHost();
        if (host == null) return;

        if (host.equals("R")) {
            saveRememberedVerse(data);
        }
    }

    private void showAdOrProceed() {
        Application app = getApplication();
        // Checked Application type
        if (!(app instanceof BibleApplication)) {
            openMainScreen();
            return;
        }

        // An ad is shown only when splashState is exactly 1 and purchases are ready; otherwise the
        // main screen opens directly.
        boolean showAds = splashState == 1 && BibleApplication.purchasesReady;

        if (showAds) {
            // Kept in a field so onResume sees an ad pending and does not open the main screen
            // itself, and onDestroy can drop it.
            adCallback = new AppOpenAdManager.AdCallback() {
                @Override
                public void onComplete() {
                    // Cleared when the ad finishes, and the callback is released so onResume's
                    // return-from-background path is no longer blocked.
                    BibleApplication.sessionActive = false;
                    adCallback = null;
                    // Execute on UI thread (immediate)
                    new Handler(Looper.getMainLooper()).post(() -> openMainScreen());
                }
            };

            AppOpenAdManager.getInstance().show(adCallback);
        } else {
            openMainScreen();
        }
    }

    /**
     * Builds the config POST; its body has one field, request, holding the tracking parameters
     * passed through toCharCodes.
     */
    private StringRequest createConfigRequest(String url) {
        StringRequest configRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final String text = response;
                        // Handle the response after 3 seconds on a background thread
                        final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                        scheduler.schedule(() -> {
                            try {
                                // Encodes the text as ISO-8859-1 bytes and decodes them as UTF-8,
                                // turning a Latin-1 reading of UTF-8 data back into the intended
                                // text, e.g. "Ã©" becomes "é".
                                String keyValue = URLDecoder.decode(
                                        URLEncoder.encode(text, "iso8859-1"), "UTF-8");
                                SplashActivity.this.applyLoadResult(keyValue);
                            } catch (UnsupportedEncodingException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                appHelper.logEvent("Message", "Error", String.valueOf(e));
                            }
                            // Shutdown scheduler to free resources
                            scheduler.shutdown();
                        }, 3L, TimeUnit.SECONDS);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed fetch is only logged; splashState keeps its stored value and no
                        // update check runs.
                        appHelper.logEvent("Json", "Read", "Error: " + error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                java.util.Map<String, String> map = new java.util.HashMap<>();
                map.put("request", prefsHelper.toCharCodes(globalHelper.getTrackingParams(baseContext)));
                return map;
            }
        };

        // Retry policy
        configRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, // initial timeout
                2,     // retries
                1.0f   // backoff multiplier
        ));

        // The class tag lets onDestroy cancel this request through configQueue.
        configRequest.setTag(SplashActivity.class);
        // Not cached, so each launch fetches a fresh config.
        configRequest.setShouldCache(false);

        return configRequest;
    }

    public void onUpdateState(final InstallState state) {
        // no-op
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_UPDATE) {
            // Only a non-OK result resumes launch: the update flag is cleared and a check runs
            // after 1 s; on OK nothing is scheduled here.
            if (resultCode != Activity.RESULT_OK) {
                updateFlowActive = false;
                if (!isFinishing() && !isDestroyed()) scheduleCheck(1000);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null && pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }

        // Cancels any config request still in flight for this class.
        if (configQueue != null) configQueue.cancelAll(SplashActivity.class);
        // Resets the exiting flag that onStart and onResume check.
        globalHelper.setExitingApp(false, SplashActivity.this);

        if (updateManager != null && updateRegistered) {
            // The flag is cleared before the worker starts, so a repeated onDestroy cannot
            // unregister twice.
            final AppUpdateManager manager = updateManager;
            updateRegistered = false;
            // Unregister on a background thread
            new Thread(() -> unregisterUpdates(manager)).start();
        }

        AppOpenAdManager.getInstance().discardAd();
        PangleAppOpenAdManager.getInstance().resetAd();
        adCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending readiness check while the activity is paused.
        if (handler != null && pendingCheck != null) handler.removeCallbacks(pendingCheck);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Handles the return from LoadingActivity: once fonts are loaded, startup runs with
        // rulersMode forced on so the font checks pass.
        if (!startupDone && BibleApplication.fontsLoaded) {
            rulersMode = true;
            beginStartup();
        }

        // splashStopped is set to 1 in onStop, so this branch only runs when the user comes back
        // after the splash went to the background with no ad pending.
        if (adCallback == null
                && BibleApplication.splashStopped.get() == 1
                && !updateFlowActive
                && BibleApplication.fontsLoaded
                && !BibleApplication.searchActive) {
            prefsHelper.openMainActivity(SplashActivity.this, "wstonedDilige");
        }

        // Finishes the splash when the app is marked as exiting.
        if (globalHelper.isExitingApp(SplashActivity.this)) {
            prefsHelper.finishSafely(SplashActivity.this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connect to the referrer service on a background thread
        new Thread(this::connectReferrer).start();

        if (globalHelper.isExitingApp(SplashActivity.this)) {
            prefsHelper.finishSafely(SplashActivity.this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks that the splash went to the background; onResume uses this to go straight to
        // HomeActivity.
        BibleApplication.splashStopped.set(1);
        // Also drops the pending readiness check, as onPause does.
        if (handler != null && pendingCheck != null) handler.removeCallbacks(pendingCheck);
    }
}
