/*
 * Home screen that lists the books of the chosen section in a RecyclerView grid. Up to three tabs
 * each fetch their book list on a single background thread and apply it on the UI thread. onCreate
 * reads stored state, sends the user back to SplashActivity when fonts are not loaded, and sets up
 * insets and the toolbar. It then posts listener setup and ad loading to the main looper and
 * schedules later SDK, analytics and promo work. onResume re-syncs the grid with the last book,
 * font and accent colour, and opens any pending screen.
 */
package offline.study.bible;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ads.AdController;
import app.ads.AdManager;
import app.ads.PangleAppOpenAdManager;
import app.consent.ConsentManager;
import app.ads.PangleAdManager;
import app.ads.InterstitialManager;

import app.background.AppUtils;
import app.background.AdMobInterstitialManager;
import app.background.PangleInterstitialManager;
import app.background.PushImageLoader;

import app.base.BaseActivity;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.MipmapIds;
import app.base.StringIds;

import app.bible.ui.BookGridAdapter;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.Insets;

import com.permissionx.guolindev.PermissionX;

import com.permissionx.guolindev.request.ForwardScope;
import com.permissionx.guolindev.request.ExplainScope;

import app.model.VerseInfo;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.WindowCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import offline.study.bible.euxbzgrade.AgainstFright;
import offline.study.bible.euxbzgrade.BenefacUtter;
import offline.study.bible.ui.SettingsActivity;
import offline.study.bible.euxbzgrade.MeetiReturne;
import offline.study.bible.euxbzgrade.OverthrTheir;
import offline.study.bible.euxbzgrade.PetitioHjymt;
import offline.study.bible.euxbzgrade.SplashActivity;
import offline.study.bible.euxbzgrade.ChaptersActivity;
import offline.study.bible.euxbzgrade.SteadJourn;
import offline.study.bible.ui.SearchActivity;

/**
 * Fields without the private modifier are read and written by the exit-dialog, search, swipe and
 * tab listener classes in this package.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Book number of the highlighted book; its row in the first tab is this value minus one. The
     * default 0 yields position -1, which scrollToPage ignores.
     */
    private int selectedBook;
    /**
     * Read from "bproudNohw" in onCreate; ExitDialogShowListener puts no ad in the exit dialog
     * when it is true.
     */
    boolean premiumUser;
    /**
     * Screen key, loaded from "dwildJews" or from the restored bundle, that onResume hands to
     * openScreen once.
     */
    private String pendingScreen;
    /**
     * One of the keys "xwpkziGfvde", "yrhzxgJehosha" or "ymahytRemnan", which are tab indices 0, 1
     * and 2 in selectTab. The load*Tab methods set it; onResume and navigateTab read it.
     */
    private String currentTab;
    /**
     * Read from "noBanner"; when it is true the exit dialog shows no ad.
     */
    boolean bannerHidden;
    /**
     * Makes onResume consume pendingScreen at most once per activity instance.
     */
    private boolean resumeHandled;
    /**
     * Keeps reportFullyDrawn to a single call.
     */
    private boolean fullyDrawnReported;

    /**
     * fontType caches the last applied font name so onResume can detect a change. launchSource
     * holds the "mvuapVrotw" extra and falls back to "jwallsBrass".
     */
    private String fontType, launchSource;
    /**
     * A modType of 2 switches the night-mode menu title to the day-mode text. accentColor tints
     * the views and the exit dialog, and onResume compares it to decide on recreate.
     */
    int modType, accentColor;

    RecyclerView bookList;
    private BookGridAdapter gridAdapter;
    AdController adController;
    AdManager adManager;
    InterstitialManager interstitialManager;
    PangleAdManager nativeAdManager;
    private TabLayout tabLayout;
    /**
     * Ad reveal task posted by ExitDialogShowListener and shared with AdRevealTask and the dismiss
     * listener, so at most one is queued. onDestroy removes it.
     */
    Runnable pendingAdRunnable = null;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to this in onCreate; ExitBackCallback treats null as not ready, and loadAds passes it to
     * the app-open ad.
     */
    AppCompatActivity activity;
    /**
     * Single worker thread, so tab fetches, pending-screen launches and reminder scheduling run in
     * the order they are submitted. Each submit first checks isShutdown, because onDestroy shuts
     * the executor down.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Runs delayed work on its own thread: analytics after 15 s, the SDK start, the promo and the
     * 5 s interstitial retry. Each schedule call is wrapped in try, since a shut-down executor
     * rejects new tasks.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Attached to the grid adapter only in loadAds, which runs after onCreate returns.
     */
    private final BookGridAdapter.OnBookSelectListener bookSelectListener =
            (bookId, info) -> openBook(bookId, info);

    /**
     * One editor taken from prefs in onCreate and reused for later writes. It stays null when
     * onCreate returns early, and setupListeners, openBook and openScreen check for that.
     */
    android.content.SharedPreferences.Editor prefsEditor;
    /**
     * Book-number boundary between the tabs: the second tab holds books 1 up to this value and the
     * third tab holds the books above it. It is static, so every instance shares the last parsed
     * value.
     */
    private static int oldTestamentBooks;

    public HomeActivity() {
        // Gives launchSource its fallback before onCreate reads the intent extras.
        launchSource = "jwallsBrass";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base class may already have finished the activity in super.onCreate; nothing else is
        // set up then.
        if (isFinishing()) {
            return;
        }

        int rateValue;
        boolean isOk, firstLaunch;
        ImageView searchButton;
        int numRun;

        // Draws edge to edge; the inset listeners below add the system-bar padding by hand.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(LayoutIds.activityHome);
        activity = HomeActivity.this;

        // Clear the stored reset flag and reset the related state
        if (prefs.getBoolean("boakehTifx", false)) {
            prefs.edit().putBoolean("boakehTifx", false).apply();
            BibleApplication.sessionActive = false;
            BibleApplication.extrasEnabled = false;
        }

        // Without loaded fonts the screen goes back to SplashActivity and stops, so none of the
        // fields below are set in that case.
        if (!BibleApplication.fontsLoaded) {
            Intent intent = new Intent(HomeActivity.this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            prefsHelper.startActivityDebounced(HomeActivity.this, intent);
            prefsHelper.finishSafely(HomeActivity.this);
            return;
        }

        // Parsed before the tab setup because a value below 30 hides the tabs; for example a
        // resource value of 27 leaves only the grid.
        oldTestamentBooks = prefsHelper.parseIntOrDefault(baseContext.getString(StringIds.oldTestamentBooks), 39);

        // TabLayout for Bible sections
        tabLayout = activity.findViewById(IdIds.tabLayout);
        if (tabLayout != null) {
            tabLayout.requestFocus();
            if (oldTestamentBooks < 30) {
                tabLayout.setVisibility(View.GONE);
            }
        }

        if (defaultPrefs == null) {
            // Needed just below for the font type and the "pref_bibles" default.
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
        }

        selectedBook = prefs.getInt("lastBook", 0);
        currentTab = prefs.getString("lastTab", "xwpkziGfvde");
        numRun = prefs.getInt("numRun", 0);
        modType = prefs.getInt("modType", 1);
        pendingScreen = prefs.getString("dwildJews", "");
        // firstLaunch is true while "ldetermiDoubleNow" is still 0; it gates the rate dialog
        // below.
        firstLaunch = (prefs.getInt("ldetermiDoubleNow", 0) == 0);
        // The stored "rate_nativo" wins; otherwise a string resource is parsed, with 1 used when
        // parsing fails.
        rateValue = prefs.getInt("rate_nativo", prefsHelper.parseIntOrDefault(baseContext.getString(StringIds.rateNativeDefault), 1));
        premiumUser = prefs.getBoolean("bproudNohw", false);
        bannerHidden = prefs.getBoolean("noBanner", false);
        fontType = defaultPrefs.getString("pref_font_type", "default");

        // Seeds "pref_bibles" from resources only when it is empty, leaving a stored choice alone.
        if (defaultPrefs.getString("pref_bibles", "").isEmpty()) {
            defaultPrefs.edit().putString("pref_bibles", baseContext.getResources().getString(StringIds.defaultBibles)).apply();
        }

        prefsEditor = prefs.edit();
        accentColor = prefsHelper.getThemeColor(HomeActivity.this, "oeatethWmnv");
        int secondaryColor = prefsHelper.getThemeColor(HomeActivity.this, "gmeaneZmtp");

        // Search UI elements
        searchButton = findViewById(IdIds.searchButton);
        autoCompleteView = findViewById(IdIds.searchInput);
        if (searchButton != null) {
            searchButton.setImageTintList(ColorStateList.valueOf(accentColor));
        }

        // Determine launch source
        Bundle extras = getIntent().getExtras();
        // A missing key gives "" here, and a null or empty value is replaced just below, so
        // launchSource is never null or empty afterwards.
        if (extras != null && !extras.isEmpty()) {
            launchSource = extras.getString("mvuapVrotw", "");
        }
        if (launchSource == null || launchSource.isEmpty()) {
            launchSource = "jwallsBrass";
        }
        if (appHelper != null) {
            appHelper.logScreen(HomeActivity.this, "Home");
        }

        // App launch tracking and ratings
        if (launchSource.equals("wstonedDilige") || launchSource.equals("lgtquVfpwy")) {
            // Only these two launch sources count as a run: numRun is raised and stored before the
            // permission and rate checks.
            numRun++;
            prefs.edit().putInt("numRun", numRun).apply();

            // Request notifications on Android 13+
            if (!BibleApplication.storeReady && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && !PermissionX.isGranted(baseContext, Manifest.permission.POST_NOTIFICATIONS)) {

                // The request is skipped once "dgoingStirr" exceeds 2 or "bbkarcMinis" exceeds 3;
                // onPermissionResult and onPermissionDenied raise these counts on each refusal.
                isOk = (prefs.getInt("dgoingStirr", 0) > 2 || prefs.getInt("bbkarcMinis", 0) > 3);

                if (!isOk) {
                    // The request runs from a delayed post, so requestNotificationPermission
                    // re-checks that the activity is still alive.
                    android.os.Handler notificationHandler = new android.os.Handler(android.os.Looper.getMainLooper());
                    // The delay is 2000 ms when BibleApplication.lowRamDevice is set and 500 ms
                    // otherwise.
                    notificationHandler.postDelayed(() -> requestNotificationPermission(), BibleApplication.lowRamDevice ? 2000 : 500);
                }
            } else {
                // Reached when the notification branch is not taken; reminder scheduling then runs
                // on the worker thread, but only while a network is available.
                if (updateHelper.isNetworkAvailable(baseContext) && !backgroundExecutor.isShutdown()) {
                    backgroundExecutor.execute(() -> requestInAppReviewOnStart());
                }
            }

            // Show rate dialog on specific launches
            if (firstLaunch && !BibleApplication.storeReady
                    && (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15 || numRun == 19
                    || numRun == 23 || numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45)
                    && updateHelper.hasPlayServices(baseContext)
                    && launchSource != null && appHelper != null) {
                // Besides firstLaunch, storeReady being off, updateHelper.hasPlayServices and
                // appHelper, the run count must be in the listed set. For example numRun 5 or 33
                // qualifies, while 4 or 34 does not.
                rateDialog.createRateDialog(baseContext, HomeActivity.this, rateValue);
            }
        }

        // Setup toolbar
        setupToolbar(rateValue);

        // RecyclerView for book grid
        bookList = findViewById(IdIds.bookList);
        // bookList may be null here; the grid setup below checks it.
        prefsHelper.setEdgeColor(bookList, accentColor);

        // Apply window insets as padding
        CoordinatorLayout mainLayout = findViewById(IdIds.mainLayout);
        AppBarLayout appBarLayout = findViewById(IdIds.appBar);

        if (mainLayout != null) {
            // Horizontal padding takes the larger of the system-bar and cutout inset on each side;
            // for example a bar of 0 and a cutout of 88 gives 88. Top and bottom padding stay as
            // they are, and the insets are passed on.
            ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (view, windowInsets) -> {
                Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets displayCutout = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());

                int leftInset = Math.max(systemBars.left, displayCutout.left);
                int rightInset = Math.max(systemBars.right, displayCutout.right);

                view.setPadding(leftInset, view.getPaddingTop(), rightInset, view.getPaddingBottom());

                return windowInsets;
            });
        }

        if (bookList != null) {
            int orientation = getResources().getConfiguration().orientation;
            // Two columns in landscape and one in portrait; scrollToPage casts the layout manager
            // set here.
            int spanCount = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 2 : 1;
            bookList.setLayoutManager(new GridLayoutManager(HomeActivity.this, spanCount));
            // Starts empty; a tab load fills it through updateItems.
            gridAdapter = new BookGridAdapter(getFontContext(), new ArrayList<>());
            bookList.setAdapter(gridAdapter);
            // The list pads its bottom by the system-bar height and then consumes the insets, so
            // its children receive none.
            ViewCompat.setOnApplyWindowInsetsListener(bookList, (view, windowInsets) -> {
                Insets sysBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), sysBars.bottom);
                return WindowInsetsCompat.CONSUMED;
            });
        }

        if (appBarLayout != null) {
            prefsHelper.setGradientBackground(appBarLayout, accentColor, secondaryColor);
            // The app bar takes the status-bar height as top padding so its gradient reaches under
            // the status bar.
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (view, windowInsets) -> {
                Insets statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());

                view.setPadding(view.getPaddingLeft(), statusBars.top, view.getPaddingRight(), view.getPaddingBottom());

                return windowInsets;
            });
        }

        // Listener setup and ad loading are posted so they run after onCreate returns. Each checks
        // again whether the activity has ended, and setupListeners triggers the first tab load.
        new Handler(Looper.getMainLooper()).post(() -> setupListeners(searchButton));

        new Handler(Looper.getMainLooper()).post(() -> loadAds());

        // Initialize analytics with delay
        if (appHelper != null) {
            try {
                // Analytics start waits 15 seconds on the scheduler; this block is reached only
                // when appHelper exists.
                scheduler.schedule(() -> {
                    initAnalytics();
                }, 15, TimeUnit.SECONDS);
            } catch (Exception ignored) {

            }
        }

        // Delayed startup work in the EU region
        if (updateHelper.hasPlayServices(baseContext)) {
            // A WebView version below 91 counts as old and forces the long path.
            boolean isVersionOld = prefsHelper.getWebViewVersion(baseContext) < 91;
            boolean dataReady = false;

            if (prefs != null) {
                // On tablet layouts dataReady follows fontsLoaded; otherwise
                // AppUtils.checkFlagMigration decides.
                dataReady = BibleApplication.tabletLayout
                        ? BibleApplication.fontsLoaded
                        : AppUtils.INSTANCE.checkFlagMigration(baseContext, prefs, false);
            }
            boolean needsDelay = (BibleApplication.lowRamDevice || !dataReady || isVersionOld);
            // Example: on a low-RAM device needsDelay is true, so startAdSdk is never scheduled
            // and the promo runs at 20 + 15 = 35 s. When nothing needs a delay, the SDK starts at
            // 15 s and the promo at 30 s.
            Integer delayValue = 15;

            // Longer delay; the SDK start is skipped in this case
            if (needsDelay) {
                delayValue = 20;
            }
            if (!needsDelay) {
                try {
                    scheduler.schedule(() -> {
                        startAdSdk();
                    }, delayValue, TimeUnit.SECONDS);
                } catch (Exception ignored) {
                    FirebaseCrashlytics.getInstance().recordException(ignored);
                }
            }

            try {
                scheduler.schedule(() -> {
                    // The promo loader receives needsDelay unchanged.
                    runDelayedPromo(needsDelay);
                }, delayValue + 15, TimeUnit.SECONDS);
            } catch (Exception ignored) {
                FirebaseCrashlytics.getInstance().recordException(ignored);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers are enabled before inflating so the menu groups show separators.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(MipmapIds.homeMenu, menu);

        MenuItem light = menu.findItem(IdIds.menuNightMode);
        MenuItem store = menu.findItem(IdIds.menuStore);
        MenuItem video = menu.findItem(IdIds.menuVideo);

        // Show/hide menu items based on feature flags
        if (!updateHelper.hasFeatureFlag(baseContext, "str")) {
            // The store and video items stay visible only when updateHelper reports the "str" and
            // "vid" flags; their handlers open web pages under the same keys.
            store.setVisible(false);
        }
        if (!updateHelper.hasFeatureFlag(baseContext, "vid")) {
            video.setVisible(false);
        }

        // Update mode text based on current mode
        if (modType == 2) {
            // With modType 2 the night-mode item gets the day-mode title; every other value keeps
            // the title from the menu resource.
            light.setTitle(baseContext.getResources().getString(StringIds.dayMode));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Both executors stop taking new work first, which the isShutdown checks elsewhere rely
        // on.
        super.onDestroy();

        // Cleanup listeners and resources
        if (backgroundExecutor != null && !backgroundExecutor.isShutdown()) {
            backgroundExecutor.shutdown();
        }

        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }

        // Ads are destroyed only when the activity is really finishing, not when it is recreated
        // after a configuration change.
        if (isFinishing()) {
            if (adController != null) {
                adController.destroyAds(activity, interstitialManager, nativeAdManager, adController);
            }
        }

        pendingScreen = null;
        if (bookList != null) {
            // Detaching the adapter lets the list drop its views before gridAdapter is cleared.
            bookList.setAdapter(null);
        }

        if (gridAdapter != null) {
            gridAdapter = null;
        }

        if (pendingAdRunnable != null) {
            // Removing the queued reveal stops AdRevealTask from running against a destroyed host.
            mainHandler.removeCallbacks(pendingAdRunnable);
            pendingAdRunnable = null;
        }

        if (prefs != null && prefsEditor != null) {
            // Clears the stored pending screen and the "isExitApp" flag so they are not acted on
            // later.
            prefsEditor.putString("dwildJews", "").putBoolean("isExitApp", false).apply();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; onCreate's launch-source
        // read does not run again for it.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Handle menu item clicks
        if (itemId == IdIds.menuFavorites) {
            // Each branch logs a named event when appHelper exists and then opens its target; the
            // method returns true for any item, including unmatched ones.
            if (appHelper != null) {
                appHelper.logEvent("Home menu", "Click", "Favorites");
            }
            Intent favoritesIntent = new Intent(HomeActivity.this, MeetiReturne.class);
            prefsHelper.startActivityDebounced(HomeActivity.this, favoritesIntent);
        } else if (itemId == IdIds.menuNotes) {
            if (appHelper != null) {
                appHelper.logEvent("Home menu", "Click", "Notes");
            }
            Intent notesIntent = new Intent(HomeActivity.this, OverthrTheir.class);
            prefsHelper.startActivityDebounced(HomeActivity.this, notesIntent);
        } else if (itemId == IdIds.menuMarked) {
            if (appHelper != null) {
                appHelper.logEvent("Home menu", "Click", "Marked");
            }
            Intent markedIntent = new Intent(HomeActivity.this, BenefacUtter.class);
            prefsHelper.startActivityDebounced(HomeActivity.this, markedIntent);
        } else if (itemId == IdIds.menuSearch) {
            if (appHelper != null) {
                appHelper.logEvent("Home menu", "Click", "Search");
            }
            Intent searchesIntent = new Intent(HomeActivity.this, SearchActivity.class);
            BibleApplication.searchQuery = "";
            prefsHelper.startActivityDebounced(HomeActivity.this, searchesIntent);
        } else if (itemId == IdIds.menuDaily) {
            if (appHelper != null) {
                appHelper.logEvent("Chapter menu", "Click", "Daily");
            }

            // Fields of the stored daily list are read by index: 0 chapter count, 1 verse text, 2
            // book, 3 book name, 4 verse, 5 chapter and 7 background. An empty list opens
            // AgainstFright in "Random" mode instead.
            ArrayList<String> dailyInfo = prefsHelper.getStoredInfoList(baseContext, "kixsckStubbor");

            if (!dailyInfo.isEmpty()) {
                int chapQuant = prefsHelper.parseIntOrDefault(dailyInfo.get(0), 1);
                int bookId = prefsHelper.parseIntOrDefault(dailyInfo.get(2), 1);
                int verseNumber = prefsHelper.parseIntOrDefault(dailyInfo.get(4), 1);
                int chapterNumber = prefsHelper.parseIntOrDefault(dailyInfo.get(5), 1);
                int imgBg = prefsHelper.parseIntOrDefault(dailyInfo.get(7), 0);
                String versesText = dailyInfo.get(1);
                String bookName = dailyInfo.get(3);
                prefsHelper.openChapterActivity(
                        baseContext, "Main", chapQuant, versesText, bookName,
                        verseNumber, chapterNumber, bookId, imgBg
                );
            } else {
                Intent randomIntent = new Intent(HomeActivity.this, AgainstFright.class);
                randomIntent.putExtra("mvuapVrotw", "Random");
                prefsHelper.startActivityDebounced(HomeActivity.this, randomIntent);
            }
        } else if (itemId == IdIds.menuRandom) {
            if (appHelper != null) {
                appHelper.logEvent("Chapter menu", "Click", "Random");
            }
            Intent randomIntent = new Intent(HomeActivity.this, AgainstFright.class);
            randomIntent.putExtra("mvuapVrotw", "Random");
            prefsHelper.startActivityDebounced(HomeActivity.this, randomIntent);
        } else if (itemId == IdIds.menuNightMode) {
            if (appHelper != null) {
                appHelper.logEvent("Home menu", "Click", "Night");
            }
            prefsHelper.setModeAndOpen(baseContext, modType, "Main");
        } else if (itemId == IdIds.menuRate) {
            if (appHelper != null) {
                appHelper.logEvent("Home menu", "Click", "Rate Us");
            }
            prefsHelper.openPlayStore(baseContext);
        } else if (itemId == IdIds.menuMoreApps) {
            if (appHelper != null) {
                appHelper.logEvent("Home menu", "Click", "More apps");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(baseContext.getResources().getString(StringIds.moreAppsUrl)));
            prefsHelper.startActivityDebounced(HomeActivity.this, intent);
        } else if (itemId == IdIds.menuFeedback) {
            if (appHelper != null) {
                appHelper.logEvent("Home menu", "Click", "Feedback");
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{baseContext.getResources().getString(StringIds.feedbackEmail)});
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    baseContext.getResources().getString(StringIds.feedbackSubject) + ": " + this.getPackageName());
            // The message/rfc822 type limits the chooser to apps that send mail.
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, baseContext.getResources().getString(StringIds.feedbackChooser)));
        } else if (itemId == IdIds.menuSettings) {
            if (appHelper != null) {
                appHelper.logEvent("Home menu", "Click", "Settings");
            }
            Intent settingsIntent = new Intent(HomeActivity.this, SettingsActivity.class);
            prefsHelper.startActivityDebounced(HomeActivity.this, settingsIntent);
        } else if (itemId == IdIds.menuRemoveAds) {
            if (appHelper != null) {
                appHelper.logEvent("Home menu", "Click", "Remove ads");
            }
            // The subscription screen opens only when a subscription id string is configured;
            // otherwise the tap does nothing beyond logging.
            if (!baseContext.getResources().getString(StringIds.subscriptionId).isEmpty()) {
                Intent pIntent = new Intent(HomeActivity.this, SteadJourn.class);
                prefsHelper.startActivityDebounced(HomeActivity.this, pIntent);
            }
        } else if (itemId == IdIds.menuShare) {
            if (appHelper != null) {
                appHelper.logEvent("Home menu", "Click", "Share app");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, baseContext.getResources().getString(StringIds.shareSubject));
            // The shared text ends with a Play Store link built from this app's package name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, baseContext.getResources().getString(StringIds.shareText)
                    + "\n" + "https://play.google.com/store/apps/details?id="
                    + this.getApplicationContext().getPackageName());
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent,
                    baseContext.getResources().getString(StringIds.shareChooser)));
        } else if (itemId == IdIds.menuStore) {
            if (appHelper != null) {
                appHelper.logEvent("Home menu", "Click", "Store");
            }
            prefsHelper.openWebActivity(baseContext, "str");
        } else if (itemId == IdIds.menuVideo) {
            if (appHelper != null) {
                appHelper.logEvent("Home menu", "Click", "Video");
            }
            prefsHelper.openWebActivity(baseContext, "vid");
        }
        return true;
    }

    @Override
    public void onPause() {
        // Pause ads when activity goes to background
        if (adController != null) {
            adController.pauseAds();
        }
        // Ads are paused before the base class pauses the activity.
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The bundle value replaces the one onCreate read from prefs; a missing key gives "", and
        // then onResume opens nothing.
        pendingScreen = savedInstanceState.getString("dwildJews", "");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Finish when requested
        if (updateHelper.isExitingApp(HomeActivity.this)) {
            // Execution continues after this call, so the rest of onResume still runs on a
            // finishing activity.
            prefsHelper.finishSafely(this);
        }

        // Handle pending screen navigation
        if (pendingScreen != null && !pendingScreen.isEmpty() && !resumeHandled) {
            // pendingScreen is copied and emptied before the background call, so a later onResume
            // has nothing left to open.
            resumeHandled = true;
            String screen = pendingScreen;
            pendingScreen = "";
            if (backgroundExecutor.isShutdown()) {
                return;
            }
            // openScreen runs on the worker thread and posts the actual launch back through
            // runOnUiThread.
            backgroundExecutor.execute(() -> {
                openScreen(screen);
            });
        }

        // Resume ads when activity returns to foreground
        if (adController != null) {
            adController.resumeAds(HomeActivity.this);
        }

        // Update selected book if changed
        int lastBook = prefs.getInt("lastBook", 0);
        // lastBook is read again because it can differ from selectedBook when the user returns; if
        // it differs, the highlight and scroll follow it.
        if (selectedBook != lastBook) {
            selectedBook = lastBook;

            if (gridAdapter != null && bookList != null) {
                // Worked example with oldTestamentBooks 39 and book 43: the third tab scrolls to
                // 43 - 39 - 1 = 3, the second tab stays at 0, and the first tab goes to 42.
                int pagePosition = 0;

                // Calculate page position based on current tab and selected book
                if ("ymahytRemnan".equals(currentTab)) {
                    // Third tab: books after oldTestamentBooks
                    if (selectedBook > oldTestamentBooks) {
                        pagePosition = selectedBook - oldTestamentBooks - 1;
                    }
                } else if ("yrhzxgJehosha".equals(currentTab)) {
                    // Second tab: books up to oldTestamentBooks
                    if (selectedBook <= oldTestamentBooks) {
                        pagePosition = selectedBook - 1;
                    }
                } else {
                    // First tab (1-based indexing)
                    pagePosition = selectedBook - 1;
                }
                gridAdapter.setSelectedBook(selectedBook);
                scrollToPage(bookList, selectedBook, pagePosition);
            }
        }

        if (prefs != null) {

            // Update autocomplete search adapter
            Set<String> searchSet = new LinkedHashSet<>(prefs.getStringSet("wchilioDkms", new LinkedHashSet<>()));
            // The copy into a LinkedHashSet keeps the stored order and leaves the set returned by
            // getStringSet unmodified, as SharedPreferences requires.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    HomeActivity.this,
                    android.R.layout.simple_dropdown_item_1line,
                    searchSet.toArray(new String[]{})
            );

            if (autoCompleteView != null) {
                autoCompleteView.setAdapter(adapter);
                autoCompleteView.setOnItemClickListener((parent, view, position, id) -> {
                    onSearchItemClick(parent, view, position, id);
                });
            }

            boolean settingsVisited = prefs.getBoolean("htzwqpXzu", false);

            // Load the default preferences if the flag is set
            if (settingsVisited && defaultPrefs == null) {
                // Reloaded here as well as in onCreate, so later reads find defaultPrefs set.
                defaultPrefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
            }
        }

        // Update font if changed
        String currentFont = prefsHelper.getFontType(baseContext);
        // Comparing against the cached name re-applies the typeface only when the font setting
        // changed; a null typeface leaves the grid as it is.
        if (!currentFont.equals(fontType)) {
            fontType = currentFont;
            Typeface typeface = prefsHelper.getTypefaceByName(currentFont);
            if (gridAdapter != null && typeface != null) {
                gridAdapter.setTypeface(typeface);
            }
        }

        // Recreate activity if theme changed
        int currentAccentColor = prefsHelper.getThemeColor(HomeActivity.this, "oeatethWmnv");
        // A different accent colour means the theme changed; recreate rebuilds the screen so every
        // tint set in onCreate uses the new colour.
        if (currentAccentColor != accentColor) {
            recreate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Finish when requested
        if (updateHelper.isExitingApp(HomeActivity.this)) {
            prefsHelper.finishSafely(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Update status bar appearance on focus change
        if (hasFocus) {
            // Each time focus returns, the status bar icons are set to their non-light style; any
            // exception from the controller is ignored.
            final WindowInsetsControllerCompat windowInsetsController =
                    new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
            try {
                windowInsetsController.setAppearanceLightStatusBars(false);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Installs the toolbar as the action bar with a white overflow icon and hides the built-in
     * title in favour of the homeTitle view. Tapping that view opens the rate dialog with
     * rateValue. The layout must provide homeTitle whenever an action bar is set.
     */
    private void setupToolbar(int rateValue) {
        final Toolbar toolbar = findViewById(IdIds.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null && toolbar.getOverflowIcon() != null) {
            toolbar.getOverflowIcon().setTint(ContextCompat.getColor(this, android.R.color.white));
        }
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);

            TextView headerTitle = findViewById(IdIds.homeTitle);
            headerTitle.setText(baseContext.getResources().getString(StringIds.homeTitle));
            headerTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appHelper != null) {
                        appHelper.logEvent("Home title", "Click", "Play");
                    }
                    rateDialog.createRateDialog(baseContext, HomeActivity.this, rateValue);
                }
            });
        }
    }

    /**
     * Each load*Tab method submits its fetch and sets currentTab at once, before the data arrives;
     * when the executor is shut down neither happens.
     */
    void loadThirdTab() {
        if (backgroundExecutor.isShutdown()) {
            return;
        }
        backgroundExecutor.execute(() -> fetchThirdTab());
        currentTab = "ymahytRemnan";
    }

    void loadSecondTab() {
        if (backgroundExecutor.isShutdown()) {
            return;
        }
        backgroundExecutor.execute(() -> fetchSecondTab());
        currentTab = "yrhzxgJehosha";
    }

    void loadFirstTab() {
        if (backgroundExecutor.isShutdown()) {
            return;
        }
        backgroundExecutor.execute(() -> fetchFirstTab());
        currentTab = "xwpkziGfvde";
    }

    /**
     * Runs on the worker thread: it reads the list for the tab key through helper.getBookList and
     * posts it to the UI thread. On any exception the error goes to Crashlytics and the grid keeps
     * its old items.
     */
    private void fetchThirdTab() {
        try {
            final ArrayList<VerseInfo> content = helper.getBookList(baseContext, "ymahytRemnan");
            runOnUiThread(() -> showThirdTab(content));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void fetchSecondTab() {
        try {
            final ArrayList<VerseInfo> content = helper.getBookList(baseContext, "yrhzxgJehosha");
            runOnUiThread(() -> showSecondTab(content));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void fetchFirstTab() {
        try {
            final ArrayList<VerseInfo> content = helper.getBookList(baseContext, "xwpkziGfvde");
            runOnUiThread(() -> showFirstTab(content));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showThirdTab(ArrayList<VerseInfo> content) {
        // A result can arrive after the activity ended, when gridAdapter has been cleared, so the
        // update is dropped then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        gridAdapter.updateItems(content);
        // Third-tab books come after the boundary. With a boundary of 39 and book 45 the position
        // is 45 - 39 - 1 = 5. A book from the other range scrolls to the top and highlights book
        // 0.
        if (selectedBook <= oldTestamentBooks) {
            scrollToPage(bookList, 0, 0);
        } else {
            scrollToPage(bookList, selectedBook, selectedBook - oldTestamentBooks - 1);
        }
    }

    private void showSecondTab(ArrayList<VerseInfo> content) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        gridAdapter.updateItems(content);
        // Second-tab books are 1 up to the boundary, so book 10 lands on position 9. A book above
        // the boundary scrolls to the top and highlights book 0.
        if (selectedBook > oldTestamentBooks) {
            scrollToPage(bookList, 0, 0);
        } else {
            scrollToPage(bookList, selectedBook, selectedBook - 1);
        }
    }

    private void showFirstTab(ArrayList<VerseInfo> content) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        gridAdapter.updateItems(content);
        // The first tab holds every book in order, so the position is the book number minus one;
        // book 0 gives -1, which scrollToPage ignores.
        scrollToPage(bookList, selectedBook, selectedBook - 1);

        // Report fully drawn after content is loaded
        if (BibleApplication.storeReady && !fullyDrawnReported) {
            // reportFullyDrawn is called at most once, after the first tab's list is applied, and
            // only while BibleApplication.storeReady is set.
            fullyDrawnReported = true;
            reportFullyDrawn();
        }
    }

    private void onSearchItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped suggestion string opens the search screen directly, without going through the
        // text field.
        prefsHelper.openSearchActivity(baseContext, (String) parent.getItemAtPosition(position));
    }

    private void openBook(int bookId, VerseInfo info) {
        // The book number, name and chapter count all come from info; a null info does nothing.
        if (info == null) {
            return;
        }
        int bookNumber = info.getBookId();
        String bookName = info.getName();
        int chapterCount = info.getChapterCount();
        if (prefsEditor != null) {
            // Writing "lastBook" and selectedBook together means onResume finds them equal and
            // does not scroll again on return.
            prefsEditor.putInt("lastBook", bookNumber).apply();
        }
        selectedBook = bookNumber;
        gridAdapter.setSelectedBook(bookNumber);
        Intent intent = new Intent(HomeActivity.this, ChaptersActivity.class);
        intent.putExtra("Book", bookNumber);
        intent.putExtra("BookName", bookName);
        intent.putExtra("mvuapVrotw", "Main");
        intent.putExtra("ChapQuant", chapterCount);
        prefsHelper.startActivityDebounced(HomeActivity.this, intent);
    }

    /**
     * Maps a stored screen key to an intent. Unmatched keys, and "Config" without prefs or an
     * editor, leave intent null so nothing starts. It runs on the worker thread when called from
     * onResume, and the launch is posted back to the UI thread.
     */
    private void openScreen(String screen) {
        Intent intent = null;
        switch (screen) {
            case "Suscription":
                intent = new Intent(baseContext, SteadJourn.class);
                break;

            case "High":
                intent = new Intent(baseContext, BenefacUtter.class);
                break;

            case "Verses":
                intent = new Intent(baseContext, PetitioHjymt.class);
                intent.putExtra("Book", selectedBook);
                VerseInfo versesBookInfo = helper.getBookByNumber(baseContext, selectedBook);
                String versesBookName = (versesBookInfo != null) ? versesBookInfo.getName() : "";
                intent.putExtra("BookName", versesBookName);
                // The chapter comes from the string stored under "last" plus the book name, with 1
                // as the fallback. If the lookup fails the name is "", so the key is just "last"
                // and ChapQuant is 0.
                intent.putExtra("Chap", prefsHelper.parseIntOrDefault(prefs.getString("last" + versesBookName, "1"), 1));
                intent.putExtra("Daily", 0);
                intent.putExtra("ChapQuant", (versesBookInfo != null) ? versesBookInfo.getChapterCount() : 0);
                intent.putExtra("Ver", 0);
                intent.putExtra("mvuapVrotw", "lfawIfgp");
                break;

            case "Chapters":
                intent = new Intent(baseContext, ChaptersActivity.class);
                intent.putExtra("Book", selectedBook);
                VerseInfo chaptersBookInfo = helper.getBookByNumber(baseContext, selectedBook);
                // An unknown book still opens the chapter list, but without BookName or ChapQuant
                // extras.
                if (chaptersBookInfo != null) {
                    intent.putExtra("BookName", chaptersBookInfo.getName());
                    intent.putExtra("ChapQuant", chaptersBookInfo.getChapterCount());
                }
                intent.putExtra("Daily", 0);
                intent.putExtra("mvuapVrotw", "Main");
                break;

            case "Settings":
                intent = new Intent(baseContext, SettingsActivity.class);
                break;

            case "Favorites":
                intent = new Intent(baseContext, MeetiReturne.class);
                break;

            case "Notes":
                intent = new Intent(baseContext, OverthrTheir.class);
                break;

            case "Search":
                intent = new Intent(baseContext, SearchActivity.class);
                break;

            case "Remember":
                intent = new Intent(baseContext, PetitioHjymt.class);
                ArrayList<String> rememberInfo = prefsHelper.getStoredInfoList(baseContext, "rememberVerse");
                // Stored fields are read by index: 0 chapter count, 2 book, 3 book name, 4 verse
                // and 5 chapter. An empty list starts PetitioHjymt with no extras.
                if (!rememberInfo.isEmpty()) {
                    int chapQuant = prefsHelper.parseIntOrDefault(rememberInfo.get(0), 1);
                    int aBook = prefsHelper.parseIntOrDefault(rememberInfo.get(2), 1);
                    int aChap = prefsHelper.parseIntOrDefault(rememberInfo.get(5), 1);
                    int aVer = prefsHelper.parseIntOrDefault(rememberInfo.get(4), 1);
                    String bookName = rememberInfo.get(3);
                    intent.putExtra("Book", aBook);
                    intent.putExtra("Chap", aChap);
                    intent.putExtra("Ver", aVer);
                    intent.putExtra("ChapQuant", chapQuant);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Daily", 0);
                    intent.putExtra("mvuapVrotw", "Remember");
                }
                break;

            case "Random":
                intent = new Intent(baseContext, AgainstFright.class);
                intent.putExtra("mvuapVrotw", "Random");
                break;

            case "Config":
                if (prefs == null || prefsEditor == null) {
                    break;
                }
                intent = new Intent(baseContext, SettingsActivity.class);
                // The stored "ktqudbJcn" value is passed to settings once. The editor clears it,
                // and the apply further down commits that because intent is non-null.
                String dbUrl = prefs.getString("ktqudbJcn", "");

                intent.putExtra("zarmoryInfirm", "cproveBesid");
                intent.putExtra("dwildJewsBiblia", dbUrl);
                prefsEditor.putString("ktqudbJcn", "");
                BibleApplication.downloadRunning = false;
                break;

            case "Daily":
                intent = new Intent(baseContext, AgainstFright.class);
                // Without a stored daily verse the card falls back to a random verse, as the
                // menu's Daily item does; the extras below replace this when one is stored.
                intent.putExtra("mvuapVrotw", "Random");

                ArrayList<String> dailyInfo = prefsHelper.getStoredInfoList(baseContext, "kixsckStubbor");


                // Uses the same index layout as the menu's Daily item; the "Daily" mode extra then
                // replaces "Random".
                if (!dailyInfo.isEmpty()) {
                    int chapQuant = prefsHelper.parseIntOrDefault(dailyInfo.get(0), 1);
                    int aBook = prefsHelper.parseIntOrDefault(dailyInfo.get(2), 1);
                    int aVer = prefsHelper.parseIntOrDefault(dailyInfo.get(4), 1);
                    int aChap = prefsHelper.parseIntOrDefault(dailyInfo.get(5), 1);
                    int imgBg = prefsHelper.parseIntOrDefault(dailyInfo.get(7), 0);
                    String aText = dailyInfo.get(1);
                    String bookName = dailyInfo.get(3);
                    intent.putExtra("ChapQuant", chapQuant);
                    intent.putExtra("v_text", aText);
                    intent.putExtra("b_name", bookName);
                    intent.putExtra("v_number", aVer);
                    intent.putExtra("c_number", aChap);
                    intent.putExtra("b_id", aBook);
                    intent.putExtra("imgBg", imgBg);
                    intent.putExtra("mvuapVrotw", "Daily");
                }
                break;
        }
        if (intent != null) {
            // Start the screen in a new task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent finalIntent = intent;
            // pendingScreen and "dwildJews" are cleared only when a screen is actually launched.
            pendingScreen = null;
            if (prefsEditor != null) {
                prefsEditor.putString("dwildJews", "").apply();
            }

            HomeActivity.this.runOnUiThread(() -> startActivitySafely(finalIntent));
        }
    }


    private void startActivitySafely(Intent intent) {
        // Drops the launch if the activity ended while openScreen was running on the worker
        // thread.
        if (HomeActivity.this.isFinishing() || HomeActivity.this.isDestroyed()) {
            return;
        }
        prefsHelper.startActivityDebounced(HomeActivity.this, intent);
    }


    private void startAdSdk() {
        // Runs on the scheduler thread after its delay and passes the application context rather
        // than the activity.
        ConsentManager.INSTANCE.initialize(getApplicationContext());
    }


    private void initAnalytics() {
        // Scheduled only when appHelper was non-null in onCreate.
        appHelper.init(getApplicationContext());
    }


    private void onPermissionResult(boolean granted, List<String> permissions, List<String> denied) {
        // On grant, reminder scheduling runs on the worker thread if a network is available. On
        // refusal both counters rise by one; for example 2 and 3 become 3 and 4, which passes the
        // limits in onCreate and stops later requests.
        if (granted) {
            if (updateHelper.isNetworkAvailable(baseContext) && !backgroundExecutor.isShutdown()) {
                backgroundExecutor.execute(() -> requestInAppReview());
            }
        } else {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("bbkarcMinis", prefs.getInt("bbkarcMinis", 0) + 1);
            editor.putInt("dgoingStirr", prefs.getInt("dgoingStirr", 0) + 1);
            editor.apply();
        }
    }

    private void onPermissionDenied(ForwardScope scope, List<String> deniedPermissions) {
        // Reached through PermissionX's forward-to-settings hook; it only raises "dgoingStirr" and
        // shows no dialog.
        prefs.edit().putInt("dgoingStirr", prefs.getInt("dgoingStirr", 0) + 1).apply();
    }

    private void handlePermissionRationale(ExplainScope scope, List<String> permissions, boolean continueRequest) {
        // The explanation dialog appears only when PermissionX allows the request to continue; its
        // texts come from string resources.
        if (continueRequest) {
            scope.showRequestReasonDialog(
                    permissions,
                    getString(StringIds.notificationRationale),
                    getString(StringIds.rationalePositive),
                    getString(StringIds.rationaleNegative)
            );
        }
    }


    private void requestNotificationPermission() {
        // Runs from a delayed main-thread post, so it first checks that the activity is still
        // alive.
        if (HomeActivity.this.isFinishing() || HomeActivity.this.isDestroyed()) {
            return;
        }

        PermissionX.init(HomeActivity.this)
                .permissions(Manifest.permission.POST_NOTIFICATIONS)
                .onExplainRequestReason((scope, permissions, continueRequest) -> {
                    handlePermissionRationale(scope, permissions, continueRequest);
                })
                .onForwardToSettings((scope, deniedPermissions) -> {
                    onPermissionDenied(scope, deniedPermissions);
                })
                .request((granted, acceptedPermissions, deniedPermissions) -> {
                    onPermissionResult(granted, acceptedPermissions, deniedPermissions);
                });
    }

    private void requestInAppReview() {
        // Both this method and requestInAppReviewOnStart hand baseContext to
        // reminderScheduler.scheduleVerseAlarm, and both run on the worker thread.
        reminderScheduler.scheduleVerseAlarm(baseContext);
    }

    private void requestInAppReviewOnStart() {
        reminderScheduler.scheduleVerseAlarm(baseContext);
    }

    private void runDelayedPromo(boolean needsDelay) {
        // Uses the application context; needsDelay from onCreate is passed through unchanged.
        new PushImageLoader(getApplicationContext(), needsDelay).execute();
    }

    /**
     * Posted from onCreate. It attaches the book tap listener and fills the four ad fields from
     * their singletons only where they are still null. It then either resets BibleApplication ad
     * flags or follows the controller's format choice. The app-open ad is shown last unless
     * premium is unlocked or the device is low on RAM.
     */
    private void loadAds() {
        if (HomeActivity.this.isFinishing() || HomeActivity.this.isDestroyed() || baseContext == null) {
            return;
        }

        if (gridAdapter != null) {
            gridAdapter.setOnBookSelectListener(bookSelectListener);
        }

        if (adController == null) {
            adController = AdController.getInstance();
        }
        if (adManager == null) {
            adManager = AdManager.getInstance();
        }
        if (interstitialManager == null) {
            interstitialManager = InterstitialManager.getInstance();
        }
        if (nativeAdManager == null) {
            nativeAdManager = PangleAdManager.getInstance();
        }

        if (!updateHelper.hasPlayServices(baseContext) || BibleApplication.premiumUnlocked) {
            // Outside the EU region or premium
            if (AdMobInterstitialManager.getInterstitial() == null) {
                BibleApplication.analyticsReady = false;
            }
            if (PangleInterstitialManager.getAd() == null) {
                BibleApplication.adsShown = false;
            }
        } else {
            // EU ad loading logic
            Integer placement = adController.getInterstitialFormat(baseContext);
            // The count from the ad controller chooses the path: 1 preloads a native ad, 2 shows
            // or schedules the interstitial notice.
            if (placement == 1) {
                // A format of 1 loads PangleAdManager's interstitial only while
                // BibleApplication.debugLogging is set; otherwise it clears adsShown.
                if (BibleApplication.debugLogging) {
                    PangleAdManager.loadInterstitial(baseContext.getApplicationContext());
                } else {
                    BibleApplication.adsShown = false;
                }
            } else if (placement == 2) {
                // A format of 2 needs a configured interstitial id and analyticsReady still false.
                if (!baseContext.getResources().getString(StringIds.interstitialId).isEmpty() && !BibleApplication.analyticsReady) {
                    InterstitialManager inter = InterstitialManager.getInstance();
                    // When the interstitial system is ready the request goes out now. Otherwise
                    // one retry runs 5 s later through showInterstitial, which checks readiness
                    // again and does nothing if it is still not ready.
                    if (BibleApplication.adsConfigured && InterstitialManager.initialized.get()) {
                        inter.requestAd(baseContext.getApplicationContext(), baseContext.getResources().getString(StringIds.noticeMessage));
                    } else {
                        try {
                            scheduler.schedule(() -> {
                                showInterstitial(inter);
                            }, 5, TimeUnit.SECONDS);
                        } catch (Exception ignored) {
                            FirebaseCrashlytics.getInstance().recordException(ignored);
                        }
                    }
                } else if (baseContext.getResources().getString(StringIds.interstitialId).isEmpty()) {
                    // An empty interstitial id clears analyticsReady.
                    BibleApplication.analyticsReady = false;
                }
            }
        }

        if (!BibleApplication.premiumUnlocked && !BibleApplication.lowRamDevice) {
            PangleAppOpenAdManager.getInstance().showAd(activity);
        }
    }

    private void showInterstitial(InterstitialManager inter) {
        if (baseContext != null && BibleApplication.adsConfigured && InterstitialManager.initialized.get()) {

            inter.requestAd(baseContext.getApplicationContext(), baseContext.getResources().getString(StringIds.noticeMessage));
        }
    }

    private void setupListeners(ImageView searchButton) {
        // Also skipped when onCreate returned early, which leaves prefsEditor null. bookList and
        // autoCompleteView must exist in the layout, since they are used without checks.
        if (HomeActivity.this.isFinishing() || HomeActivity.this.isDestroyed() || baseContext == null || prefsEditor == null) {
            return;
        }
        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(new TabChangeListener(this));
            // Restores the stored tab; this triggers the first list load, either through
            // TabChangeListener or directly in selectTab.
            selectTab(currentTab);
        }
        bookList.setOnTouchListener(new SwipeNavListener(this, HomeActivity.this));
        autoCompleteView.setOnEditorActionListener(new SearchEditorListener(this));
        if (searchButton != null) {
            searchButton.setOnClickListener(new SearchClickListener(this));
        }
        ExitBackCallback callback = new ExitBackCallback(this, true);
        // Registered with this activity as lifecycle owner, so the dispatcher removes the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(HomeActivity.this, callback);
    }


    /**
     * Negative positions are ignored. The scroll is posted so it runs after the current layout
     * pass, and it lands two rows above the target: position 10 puts row 8 at the top, and 0 or 1
     * clamp to 0.
     */
    private void scrollToPage(RecyclerView rv, int bookId, int pagePosition) {
        if (rv == null || gridAdapter == null || pagePosition < 0) {
            return;
        }
        gridAdapter.setSelectedBook(bookId);
        rv.post(() -> {
            // The cast relies on the GridLayoutManager set in onCreate.
            LinearLayoutManager lm = (GridLayoutManager) rv.getLayoutManager();
            if (lm != null) {
                lm.scrollToPositionWithOffset(Math.max(0, pagePosition - 2), 0);
            }
        });
    }


    private void selectTab(String tabName) {
        if (tabLayout == null) {
            return;
        }
        // Unmatched keys fall to index 0, the first tab.
        int targetIndex;
        switch (tabName) {
            case "yrhzxgJehosha":
                targetIndex = 1;
                break;
            case "ymahytRemnan":
                targetIndex = 2;
                break;
            case "xwpkziGfvde":
            default:
                targetIndex = 0;
                break;
        }
        int currentIndex = tabLayout.getSelectedTabPosition();
        // Selecting an already-selected tab fires no onTabSelected, so its load is called directly
        // here.
        if (currentIndex == targetIndex) {
            switch (targetIndex) {
                case 1:
                    loadSecondTab();
                    break;
                case 2:
                    loadThirdTab();
                    break;
                default:
                    loadFirstTab();
                    break;
            }
        } else {
            TabLayout.Tab tabInstance = tabLayout.getTabAt(targetIndex);
            if (tabInstance != null) {
                // select() fires TabChangeListener, which stores "lastTab" and loads the tab.
                tabInstance.select();
            }
        }
    }


    void navigateTab(String direction) {
        // By index, "next" goes 0 to 2 to 1 to 0 and "prev" goes 0 to 1 to 2 to 0; any other
        // direction or tab key does nothing.
        switch (direction) {
            case "next":
                switch (currentTab) {
                    case "xwpkziGfvde":
                        selectTab("ymahytRemnan");
                        break;
                    case "yrhzxgJehosha":
                        selectTab("xwpkziGfvde");
                        break;
                    case "ymahytRemnan":
                        selectTab("yrhzxgJehosha");
                        break;
                }
                break;
            case "prev":
                switch (currentTab) {
                    case "xwpkziGfvde":
                        selectTab("yrhzxgJehosha");
                        break;
                    case "yrhzxgJehosha":
                        selectTab("ymahytRemnan");
                        break;
                    case "ymahytRemnan":
                        selectTab("xwpkziGfvde");
                        break;
                }
                break;
        }
    }
}
