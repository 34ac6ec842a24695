/*
 * Shows one book's chapters as a numbered grid and opens the reading screen for a tapped chapter.
 * onCreate reads the book from intent extras and builds the toolbar, insets and grid, then posts
 * consent, listener wiring and shortcut work to the main looper so they run after it returns.
 * onNewIntent, onResume and selectBook update bookNumber, bookName, chapterCount and scrollTarget,
 * and rebuild the grid through populateChapterGrid. A tapped chapter reaches openChapter, which
 * stores it and sets BibleApplication.internalNavigation so onRestart keeps this instance. Back,
 * title taps and search input go to small listener classes that read this Activity's fields.
 */
package offline.study.bible.euxbzgrade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.MenuCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.BaseActivity;
import app.base.DimenIds;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.MipmapIds;
import app.base.StringIds;

import app.ads.AdController;
import app.ads.InterstitialManager;
import app.ads.PangleAdManager;
import app.ads.ShortcutInstaller;

import app.background.AppUtils;
import app.background.Analytics;
import app.background.RealmCountWorker;
import app.consent.ConsentManager;

import app.bible.ui.ChapterGridAdapter;

import app.model.VerseInfo;


import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import offline.study.bible.HomeActivity;
import offline.study.bible.BibleApplication;
import offline.study.bible.data.RealmManager;
import offline.study.bible.widget.AutoFitGridLayoutManager;
import offline.study.bible.ui.SearchActivity;
import offline.study.bible.ui.SettingsActivity;

/**
 * Chapter selector activity for Bible study navigation.
 * Displays a grid of book chapters for easy selection, supports
 * search and opening a chapter for reading.
 */
public class ChaptersActivity extends BaseActivity {

    /**
     * Defaults to 1 when the launching extras lack "Book", and to 0 when there are no extras at
     * all; it is sent to the reader as the "Book" extra.
     */
    private int bookNumber;                   // Currently selected book index
    private int chapterCount;                 // Number of chapters in current book
    private String bookName;                  // Current book name
    private ChapterGridAdapter chapterAdapter; // Grid adapter for chapter numbers
    /**
     * When nonzero, openChapter finishes this Activity before it starts the reader.
     */
    private int dailyFlag;                    // Whether opened from daily reading
    private int tintColor;                    // Themed icon tint color
    private TextView titleView;               // Toolbar title (book name)
    /**
     * Holds a chapter number as text, read through prefsHelper.getLastValue for bookName; it is
     * parsed with a fallback of 1 when highlighting and scrolling.
     */
    private String scrollTarget;              // Chapter to scroll to on load
    /**
     * Read from "modType" with default 1. A value of 2 changes the night-mode menu title, and the
     * value is passed to setModeAndOpen.
     */
    private int displayMode;                  // Day/night mode setting
    /**
     * onResume compares this with the current font name and reapplies the typeface to the adapter
     * when they differ.
     */
    private String themeName;                 // Current typeface name
    /**
     * Read from "bproudNohw" in initConsent. When true, both branches of the consent callback skip
     * all ad setup.
     */
    private boolean consentChecked;           // When set, ads are not initialized

    private RecyclerView chapterGrid;       // Chapter grid
    private ConsentManager consentHelper;     // Consent management
    /**
     * Runs only loadSettingsInBackground. onCreate checks isShutdown before submitting, and
     * onDestroy shuts it down.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * "Remember" makes back go to HomeActivity, and "Main" lets onCreate schedule the reminder; it
     * stays null when the intent had no extras.
     */
    private String source;                    // Navigation source (Main, Remember, ...)

    /**
     * Read by BookButtonListener to pass the current book to the picker dialog.
     */
    int getBookNumber() {
        return bookNumber;
    }

    /**
     * Read by BackPressCallback; it is null until onCreate has read the extras.
     */
    String getSource() {
        return source;
    }

    /**
     * Loads the consent state and starts the consent request.
     */
    private void initConsent() {
        // Guard against running on destroyed Activity
        if (!isFinishing() && !isDestroyed()) {
            // Re-read each time initConsent runs, so the consent callback sees the stored value at
            // that moment.
            consentChecked = prefs.getBoolean("bproudNohw", false);
            consentHelper = ConsentManager.getInstance();
            // Must follow the consentHelper assignment, because requestConsent and its callback
            // call methods on that field.
            requestConsent();
        }
        // Screen tracking sits outside the guard, so it also runs while the Activity is finishing.
        Analytics analytics = appHelper;
        if (analytics != null) {
            analytics.trackScreen(this, "Chapters");
        }
    }

    /**
     * Runs on a separate thread started in onCreate and touches no views. It starts a
     * RealmCountWorker when nothing is stored under "esweatAbishai", or when the stored count
     * differs from the number of extras realm names. For example, a value of "a@3" with four names
     * triggers a recount.
     */
    private void verifyChapterCache() {
        String chapterData = prefs.getString("esweatAbishai", null);
        if (chapterData == null) {
            RealmCountWorker counter = new RealmCountWorker();
            counter.execute();
            return;
        }
        // The count is the part after the first "@", so a stored value must have that form for the
        // parse to succeed.
        int cachedCount = Integer.parseInt(chapterData.split("@")[1]);
        if (prefsHelper.listExtrasRealmNames().size() != cachedCount) {
            RealmCountWorker counter = new RealmCountWorker();
            counter.execute();
        }
    }

    /**
     * Submitted to backgroundExecutor only for a "Main" launch with remember enabled, and passes
     * false as the second argument to scheduleRemember.
     */
    private void loadSettingsInBackground() {
        reminderScheduler.scheduleRemember(baseContext, false);
    }

    /**
     * Installs the shortcut, only while the Activity is still alive.
     */
    private void installShortcut() {
        if (!isFinishing() && !isDestroyed()) {
            // The process-wide flag is set before the shortcut is created, so later launches in
            // the same process fail the shortcut condition in onCreate.
            BibleApplication.shortcutPromptShown = true;
            ShortcutInstaller.INSTANCE.createShortcut(baseContext);
        }
    }

    /**
     * Returns early if the parent already finished, or if fonts are not loaded, in which case it
     * sends the user to SplashActivity. Toolbar, insets and grid are set up only when the
     * launching intent carried extras; listener wiring and the realm lookup run even without them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guard against finishing in parent to prevent UI flash
        if (isFinishing()) return;
        // Edge-to-edge: content draws behind the system bars
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(LayoutIds.activity_chapters);

        // Redirect to the start screen if the app is not initialized
        if (!BibleApplication.fontsLoaded) {
            // Returns right after finishing, so none of the consent, view or grid setup below runs
            // for this instance.
            Intent splashIntent = new Intent(this, SplashActivity.class);
            prefsHelper.startActivityDebounced(this, splashIntent);
            prefsHelper.finishSafely(this);
            return;
        }
        // Defer consent initialization
        // Posting moves consent work after the first frame. It runs after onCreate returns, so all
        // fields set below are already assigned.
        new Handler(Looper.getMainLooper()).post(() -> initConsent());

        // Load themed colors
        tintColor = prefsHelper.getThemeColor(this, "oeatethWmnv");
        // Used only as the second color of the app bar gradient.
        int gradientColor = prefsHelper.getThemeColor(this, "gmeaneZmtp");

        // Bind views
        ImageView searchButton = findViewById(IdIds.search_button);
        // Kept in the inherited field because both search listeners and the onResume suggestion
        // adapter read it later.
        autoCompleteView = findViewById(IdIds.search_field);
        // The cache check only reads preferences and may start a worker, so it runs off the main
        // thread in parallel with the rest of onCreate.
        new Thread(() -> verifyChapterCache()).start();

        // Parse intent data
        Intent intent = getIntent();
        // With no extras, bookNumber and chapterCount stay 0 and the grid is never filled.
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
            bookNumber = extras.getInt("Book", 1);
            bookName = extras.getString("BookName", "");
            dailyFlag = extras.getInt("Daily", 0);
            source = extras.getString("mvuapVrotw", "");
            chapterCount = extras.getInt("ChapQuant", 0);

            // A zero or missing "ChapQuant" falls back to the book record's chapter count. If no
            // record is found, chapterCount stays 0 and populateChapterGrid returns without
            // building anything.
            if (chapterCount == 0) {
                VerseInfo verseInfo = helper.getBookByNumber(baseContext, bookNumber);
                if (verseInfo != null) {
                    chapterCount = verseInfo.getChapterCount();
                }
            }

            // Read before populateChapterGrid below, which uses scrollTarget to highlight and
            // scroll to the stored chapter.
            scrollTarget = prefsHelper.getLastValue(baseContext, bookName);
            // Created lazily; onResume applies the same null check before creating it.
            if (defaultPrefs == null) {
                defaultPrefs = PreferenceManager.getDefaultSharedPreferences(ChaptersActivity.this);
            }

            displayMode = prefs.getInt("modType", 1);
            themeName = prefsHelper.getFontType(this);

            // Both values default to 0, so a fresh install has launchCount 0 and never meets the
            // shortcut condition below.
            int shortcutVersion = prefs.getInt("shorcutInstalled", 0);
            int launchCount = prefs.getInt("numRun", 0);

            // The reminder is scheduled only for a launch tagged "Main", and only while the
            // executor still accepts tasks.
            if (source != null && source.equals("Main")) {
                if (updateHelper.isRememberEnabled(baseContext)
                        && !backgroundExecutor.isShutdown()) {
                    backgroundExecutor.execute(() -> loadSettingsInBackground());
                }
            }

            // Every even run from the second on (2, 4, 6...), at most once per process, and only
            // when the version stored with the shortcut differs from the current version code.
            if (launchCount >= 2 && !BibleApplication.shortcutPromptShown
                    && launchCount % 2 == 0
                    && shortcutVersion != updateHelper.getDefaultVersionCode(baseContext)
                    && ShortcutInstaller.INSTANCE.isShortcutEnabled(baseContext)) {
                // For example, launchCount 4 with a differing stored version qualifies, while 3
                // does not. The work is posted, and installShortcut rechecks that the Activity is
                // still alive when it runs.
                new Handler(Looper.getMainLooper()).post(() -> installShortcut());
            }

            // Setup toolbar
            Toolbar toolbar = findViewById(IdIds.toolbar);
            setSupportActionBar(toolbar);
            if (toolbar != null && toolbar.getOverflowIcon() != null) {
                // The overflow icon is tinted white regardless of tintColor.
                toolbar.getOverflowIcon().setTint(ContextCompat.getColor(this, android.R.color.white));
            }
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The built-in title is hidden and the book name goes into titleView instead,
                // which setupViewListeners later makes clickable to open the book picker.
                titleView = findViewById(IdIds.toolbar_title);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                if (titleView != null) {
                    titleView.setText(bookName);
                }
            }

            // Setup RecyclerView
            chapterGrid = findViewById(IdIds.chapter_grid);
            prefsHelper.setEdgeColor(chapterGrid, tintColor);

            CoordinatorLayout coordinatorLayout = findViewById(IdIds.coordinator);
            AppBarLayout appBarLayout = findViewById(IdIds.app_bar);

            // Apply edge-to-edge insets
            if (coordinatorLayout != null) {
                // Pads left and right by the larger of the system bar and cutout insets. For
                // example, a 0px bar with an 80px left cutout gives 80px left padding. Top and
                // bottom padding are left to the app bar and grid listeners.
                ViewCompat.setOnApplyWindowInsetsListener(coordinatorLayout, (v, windowInsets) -> {
                    Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    Insets cutout = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());
                    int left = Math.max(systemBars.left, cutout.left);
                    int right = Math.max(systemBars.right, cutout.right);
                    v.setPadding(left, v.getPaddingTop(), right, v.getPaddingBottom());
                    return windowInsets;
                });
            }

            // Create grid layout for chapter numbers
            if (chapterGrid != null) {
                int columnWidth = getResources().getDimensionPixelSize(DimenIds.chapter_column_width);
                AutoFitGridLayoutManager gridLayout = new AutoFitGridLayoutManager(this, columnWidth);
                chapterGrid.setLayoutManager(gridLayout);

                // Adds the bottom system bar height as bottom padding so the last rows can scroll
                // clear of the navigation bar. Returning CONSUMED stops the insets from reaching
                // the grid's children.
                ViewCompat.setOnApplyWindowInsetsListener(chapterGrid, (v, windowInsets) -> {
                    Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBars.bottom);
                    return WindowInsetsCompat.CONSUMED;
                });
            }

            // Apply gradient to toolbar
            if (appBarLayout != null) {
                prefsHelper.setGradientBackground(appBarLayout, tintColor, gradientColor);

                // The content draws behind the status bar, so the app bar takes its height as top
                // padding to keep the toolbar below it.
                ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, windowInsets) -> {
                    Insets statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                    v.setPadding(v.getPaddingLeft(), statusBars.top, v.getPaddingRight(), v.getPaddingBottom());
                    return windowInsets;
                });
            }

            // Called last, after scrollTarget, chapterCount and chapterGrid are set, because
            // populateChapterGrid depends on all three.
            populateChapterGrid(baseContext, bookNumber);
        }

        // Defer listener setup
        new Handler(Looper.getMainLooper()).post(() -> setupViewListeners(searchButton));

        // Sets the process-wide verseExtrasReady flag from a realm lookup on its own thread; the
        // flag keeps its earlier value until that thread finishes.
        new Thread(() -> {
            BibleApplication.verseExtrasReady = RealmManager.INSTANCE.hasRealmData("extras", "RefugeMonth");
        }).start();
    }

    /**
     * Requests ad consent and initializes ads depending on the region
     * and the consent result.
     */
    private void requestConsent() {
        consentHelper.requestConsent(this, new ConsentManager.Callback() {
            @Override
            public void onResult() {
                // In the EU branch, statuses 1 and 3 store canPersonalize into consentAccepted and
                // may set up ads; any other status sets consentAccepted to false and sets up no
                // ads.
                if (AppUtils.isEuRegion(baseContext)) {
                    int consentStatus = consentHelper.getStatus();
                    // Logged as "Yes" or "No" from canPersonalize before the status is checked, so
                    // every EU result is recorded.
                    appHelper.trackEvent("Consent", "Result",
                            consentHelper.canPersonalize() ? "Yes" : "No");

                    if (consentStatus == 3 || consentStatus == 1) {
                        BibleApplication.consentAccepted = consentHelper.canPersonalize();

                        String activeProcess = BibleApplication.getCurrentProcessName(baseContext.getApplicationContext());
                        // Ads start only in the process whose name equals the package name, which
                        // is the app's main process, and only when consentChecked is false.
                        if (activeProcess != null
                                && activeProcess.equals(baseContext.getPackageName())
                                && !consentChecked) {
                            AdController adController = AdController.getInstance();
                            // initAds runs on every qualifying result, before the once-per-process
                            // guard below.
                            adController.initAds(baseContext);
                            // BibleApplication.adsInitialized makes the setup below run once per process,
                            // even if several Activities get a consent result.
                            if (updateHelper.hasPlayServices(baseContext) && !BibleApplication.adsInitialized) {
                                BibleApplication.adsInitialized = true;
                                BibleApplication.adsPaused = false;
                                BibleApplication.adState.set(2);
                                BibleApplication.consentObtained = true;
                                BibleApplication.consentResolved = true;

                                PangleAdManager nativeAdManager = PangleAdManager.getInstance();
                                // Placement 1 loads the Pangle interstitial only when debugLogging
                                // is set, and otherwise clears adsShown. Placement 2 goes through
                                // scheduleAdLoad, and any other value loads nothing.
                                int placement = adController.getInterstitialFormat(baseContext);

                                if (placement == 1) {
                                    if (BibleApplication.debugLogging) {
                                        PangleAdManager.loadInterstitial(baseContext.getApplicationContext());
                                    } else {
                                        BibleApplication.adsShown = false;
                                    }
                                } else if (placement == 2) {
                                    scheduleAdLoad(nativeAdManager);
                                }
                            }
                        }
                    } else {
                        BibleApplication.consentAccepted = false;
                    }
                } else {
                    // Non-EU: ads are enabled by default
                    BibleApplication.consentAccepted = true;
                    // Unlike the EU branch, this path runs no process-name check and makes no
                    // initAds call, and it leaves consentObtained and consentResolved unchanged.
                    if (!consentChecked && updateHelper.hasPlayServices(baseContext)) {
                        if (!BibleApplication.adsInitialized) {
                            BibleApplication.adsInitialized = true;
                            BibleApplication.adsPaused = false;
                            BibleApplication.adState.set(2);

                            AdController adController = AdController.getInstance();
                            PangleAdManager nativeAdManager = PangleAdManager.getInstance();
                            int placement = adController.getInterstitialFormat(baseContext);

                            if (placement == 1) {
                                if (BibleApplication.debugLogging) {
                                    PangleAdManager.loadInterstitial(baseContext.getApplicationContext());
                                } else {
                                    BibleApplication.adsShown = false;
                                }
                            } else if (placement == 2) {
                                scheduleAdLoad(nativeAdManager);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Only logs the error; no consent or ad flags change, so ads stay uninitialized
                // for this result.
                appHelper.trackEvent("Consent", "Error", error);
            }
        });
    }

    /**
     * Sets up click listeners on toolbar, search field, and autocomplete.
     */
    private void setupViewListeners(ImageView searchButton) {
        if (titleView != null) {
            titleView.setOnClickListener(new BookButtonListener(this));
        }

        // Registered with this Activity as lifecycle owner, so the dispatcher drops the callback
        // when the Activity is destroyed. Until this posted method runs, the dispatcher holds no
        // callback from here.
        BackPressCallback backHandler = new BackPressCallback(this, true);
        getOnBackPressedDispatcher().addCallback(this, backHandler);

        if (autoCompleteView != null) {
            autoCompleteView.setOnEditorActionListener(new SearchEditorActionListener(this));
        }

        if (searchButton != null) {
            // The search icon takes the same tintColor as the grid edge and the app bar gradient.
            searchButton.setImageTintList(ColorStateList.valueOf(tintColor));
            searchButton.setOnClickListener(new SearchButtonListener(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        // Store and video are hidden unless the feature flags "str" and "vid" are set, while home
        // is shown in every case.
        MenuCompat.setGroupDividerEnabled(optionsMenu, true);
        getMenuInflater().inflate(MipmapIds.menu_chapters, optionsMenu);
        MenuItem nightMode = optionsMenu.findItem(IdIds.night_mode);
        MenuItem homeOption = optionsMenu.findItem(IdIds.home);
        MenuItem storeOption = optionsMenu.findItem(IdIds.store);
        MenuItem videoOption = optionsMenu.findItem(IdIds.video);

        homeOption.setVisible(true);
        if (!updateHelper.hasFeatureFlag(baseContext, "str")) {
            storeOption.setVisible(false);
        }
        if (!updateHelper.hasFeatureFlag(baseContext, "vid")) {
            videoOption.setVisible(false);
        }

        // When displayMode is 2, the night-mode item's title becomes the day_mode string; any
        // other value keeps the title from the menu resource.
        if (displayMode == 2) {
            nightMode.setTitle(baseContext.getResources().getString(StringIds.day_mode));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets an already queued reminder task finish but rejects new ones.
        if (backgroundExecutor != null && !backgroundExecutor.isShutdown()) {
            backgroundExecutor.shutdown();
        }
        if (chapterGrid != null) {
            // Detaching the adapter drops the grid's reference to it before the field is cleared.
            chapterGrid.setAdapter(null);
        }
        if (chapterAdapter != null) {
            chapterAdapter = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem tappedItem) {
        // Each branch logs a click when appHelper exists, then acts. Every listed id returns true,
        // and only ids other than these and the Up button reach the superclass.
        int itemId = tappedItem.getItemId();
        if (itemId == IdIds.home) {
            if (appHelper != null) {
                appHelper.trackEvent("Chapter menu", "Click", "Home");
            }
            Intent homeIntent = new Intent(this, HomeActivity.class);
            prefsHelper.startActivityDebounced(this, homeIntent);
        } else if (itemId == IdIds.favorites) {
            if (appHelper != null) {
                appHelper.trackEvent("Chapter menu", "Click", "Favorites");
            }
            Intent favorites = new Intent(this, MeetiReturne.class);
            prefsHelper.startActivityDebounced(this, favorites);
        } else if (itemId == IdIds.notes) {
            if (appHelper != null) {
                appHelper.trackEvent("Chapter menu", "Click", "Notes");
            }
            Intent notes = new Intent(this, OverthrTheir.class);
            prefsHelper.startActivityDebounced(this, notes);
        } else if (itemId == IdIds.marked) {
            if (appHelper != null) {
                appHelper.trackEvent("Chapter menu", "Click", "Marked");
            }
            Intent marked = new Intent(this, BenefacUtter.class);
            prefsHelper.startActivityDebounced(this, marked);
        } else if (itemId == IdIds.search) {
            if (appHelper != null) {
                appHelper.trackEvent("Home menu", "Click", "Search");
            }
            Intent searchIntent = new Intent(this, SearchActivity.class);
            // The shared BibleApplication.searchQuery is cleared before SearchActivity starts.
            BibleApplication.searchQuery = "";
            prefsHelper.startActivityDebounced(this, searchIntent);
        } else if (itemId == IdIds.daily) {
            if (appHelper != null) {
                appHelper.trackEvent("Chapter menu", "Click", "Daily");
            }
            // The stored list is read by position: 0 chapter count, 1 verses text, 2 book id, 3
            // book name, 4 verse, 5 chapter, 7 image background. Numeric fields fall back to 0
            // when they fail to parse, and an empty list does nothing.
            ArrayList<String> dailyInfo = prefsHelper.getStoredInfoList(baseContext, "kixsckStubbor");
            if (!dailyInfo.isEmpty()) {
                int chapQuant = prefsHelper.parseIntOrDefault(dailyInfo.get(0), 0);
                String versesText = dailyInfo.get(1);
                int bookId = prefsHelper.parseIntOrDefault(dailyInfo.get(2), 0);
                String bookName = dailyInfo.get(3);
                int verseNumber = prefsHelper.parseIntOrDefault(dailyInfo.get(4), 0);
                int chapterNumber = prefsHelper.parseIntOrDefault(dailyInfo.get(5), 0);
                int imgBg = prefsHelper.parseIntOrDefault(dailyInfo.get(7), 0);
                prefsHelper.openChapterActivity(baseContext,
                        "Chap",
                        chapQuant, versesText, bookName,
                        verseNumber, chapterNumber, bookId, imgBg);
            }
        } else if (itemId == IdIds.random) {
            if (appHelper != null) {
                appHelper.trackEvent("Chapter menu", "Click", "Random");
            }
            Intent randomIntent = new Intent(this, AgainstFright.class);
            randomIntent.putExtra("mvuapVrotw", "Random");
            prefsHelper.startActivityDebounced(this, randomIntent);
        } else if (itemId == IdIds.night_mode) {
            if (appHelper != null) {
                appHelper.trackEvent("Chapter menu", "Click", "Night");
            }
            // Hands the current displayMode and the "Chapters" tag to prefsHelper, which switches
            // the mode and opens the next screen.
            prefsHelper.setModeAndOpen(baseContext, displayMode, "Chapters");
        } else if (itemId == IdIds.rate_us) {
            if (appHelper != null) {
                appHelper.trackEvent("Chapter menu", "Click", "Rate Us");
            }
            prefsHelper.openPlayStore(baseContext);
        } else if (itemId == IdIds.more_apps) {
            if (appHelper != null) {
                appHelper.trackEvent("Chapter menu", "Click", "More apps");
            }
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(baseContext.getResources().getString(StringIds.more_apps_url)));
            prefsHelper.startActivityDebounced(this, viewIntent);
        } else if (itemId == IdIds.feedback) {
            if (appHelper != null) {
                appHelper.trackEvent("Chapter menu", "Click", "Feedback");
            }
            // The "message/rfc822" type limits the chooser to mail apps. The subject becomes the
            // feedback_subject string, then ": ", then the package name.
            Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
            feedbackIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{baseContext.getResources().getString(StringIds.feedback_email)});
            feedbackIntent.putExtra(Intent.EXTRA_SUBJECT,
                    baseContext.getResources().getString(StringIds.feedback_subject) + ": " + getPackageName());
            feedbackIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(feedbackIntent,
                    baseContext.getResources().getString(StringIds.send_feedback)));
        } else if (itemId == IdIds.settings) {
            if (appHelper != null) {
                appHelper.trackEvent("Chapter menu", "Click", "Settings");
            }
            Intent settingsIntent = new Intent(this, SettingsActivity.class);
            prefsHelper.startActivityDebounced(this, settingsIntent);
        } else if (itemId == IdIds.remove_ads) {
            if (appHelper != null) {
                appHelper.trackEvent("Chapter menu", "Click", "Remove ads");
            }
            // The remove-ads screen opens only when the remove_ads_sku string is non-empty;
            // otherwise the tap is only logged.
            if (!baseContext.getResources().getString(StringIds.remove_ads_sku).isEmpty()) {
                Intent removeAdsIntent = new Intent(this, SteadJourn.class);
                prefsHelper.startActivityDebounced(this, removeAdsIntent);
            }
        } else if (itemId == IdIds.share_app) {
            if (appHelper != null) {
                appHelper.trackEvent("Chapter menu", "Click", "Share app");
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    baseContext.getResources().getString(StringIds.share_subject));
            // The share text is share_text, a newline, then the Play Store listing address built
            // from the application's package name.
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    baseContext.getResources().getString(StringIds.share_text)
                            + "\n" + "https://play.google.com/store/apps/details?id="
                            + getApplicationContext().getPackageName());
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent,
                    baseContext.getResources().getString(StringIds.share_via)));
        } else if (itemId == IdIds.store) {
            if (appHelper != null) {
                appHelper.trackEvent("Chapter menu", "Click", "Store");
            }
            prefsHelper.openWebActivity(baseContext, "str");
        } else if (itemId == IdIds.video) {
            if (appHelper != null) {
                appHelper.trackEvent("Chapter menu", "Click", "Video");
            }
            prefsHelper.openWebActivity(baseContext, "vid");
        } else {
            // android.R.id.home is the toolbar Up arrow. Routing it through the back dispatcher
            // lets BackPressCallback choose between HomeActivity and finishing.
            if (!(itemId == android.R.id.home)) {
                return super.onOptionsItemSelected(tappedItem);
            }
            getOnBackPressedDispatcher().onBackPressed();
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Unless openChapter set internalNavigation before leaving, a restart finishes this
        // instance and starts the intent returned by getIntent again, so onCreate runs with fresh
        // state.
        if (!BibleApplication.internalNavigation) {
            prefsHelper.finishSafely(this);
            Intent restartIntent = getIntent();
            if (restartIntent != null) {
                prefsHelper.startActivityDebounced(this, restartIntent);
            }
            return;
        }
        // Clears the flag so the next restart that did not come from openChapter relaunches the
        // Activity.
        BibleApplication.internalNavigation = false;
    }

    /**
     * Updates the system bar appearance when the window gains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            WindowInsetsControllerCompat windowInsetsController =
                    new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
            try {
                // Passing false asks for light-colored status bar icons; any exception is ignored
                // so a focus change cannot crash the Activity.
                windowInsetsController.setAppearanceLightStatusBars(false);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Updates the selected book from a new intent and refreshes
     * the chapter grid.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        // Without extras nothing changes. bookName and chapterCount are overwritten even for the
        // same book, but the grid is rebuilt only when the book number changes; the title is
        // refreshed in both cases.
        BaseBundle newExtras = newIntent.getExtras();
        if (newExtras != null) {
            int book = newExtras.getInt("Book", 1);
            bookName = newExtras.getString("BookName", "");
            chapterCount = newExtras.getInt("ChapQuant", 0);

            if (chapterCount == 0) {
                VerseInfo verseInfo = helper.getBookByNumber(baseContext, book);
                if (verseInfo != null) {
                    chapterCount = verseInfo.getChapterCount();
                }
            }
            if (bookNumber != book) {
                bookNumber = book;
                // The highlight and scroll follow the new book's last chapter, not the old one's.
                scrollTarget = prefsHelper.getLastValue(baseContext, bookName);
                populateChapterGrid(baseContext, bookNumber);
            }

            if (titleView != null && bookName != null) {
                titleView.setText(bookName);
            }
        }
    }

    /**
     * Handles resume: re-applies font and theme, scrolls to last read book/chapter,
     * and updates the search autocomplete suggestions.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A changed font is applied to the existing adapter in place, without rebuilding the grid.
        String currentFont = prefsHelper.getFontType(baseContext);
        if (!currentFont.equals(themeName)) {
            themeName = currentFont;
            Typeface currentTypeface = prefsHelper.getTypefaceByName(currentFont);
            if (chapterAdapter != null && currentTypeface != null) {
                chapterAdapter.setTypeface(currentTypeface);
            }
        }

        // recreate does not stop this method, so the code below still runs on the current instance
        // first.
        if (prefsHelper.getThemeColor(this, "oeatethWmnv") != tintColor) {
            recreate();
        }

        if (prefs != null) {
            // defaultPrefs is created here only when the "htzwqpXzu" flag is true and no instance
            // exists yet.
            if (prefs.getBoolean("htzwqpXzu", false)
                    && defaultPrefs == null) {
                defaultPrefs = PreferenceManager.getDefaultSharedPreferences(ChaptersActivity.this);
            }

            // With no stored value lastReadBook is 0, so any loaded book other than 0 causes a
            // lookup; nothing changes when the lookup finds no record.
            int lastReadBook = prefs.getInt("lastBook", 0);
            if (lastReadBook != bookNumber) {
                VerseInfo verseInfo = helper.getBookByNumber(baseContext, lastReadBook);
                if (verseInfo != null) {
                    String bookNameText = verseInfo.getName();
                    bookName = bookNameText;

                    // selectBook compares only book numbers, so assigning bookName first does not
                    // stop it from rebuilding the grid for the new book.
                    selectBook(lastReadBook, bookNameText);
                    bookNumber = lastReadBook;
                    String lastValue = prefsHelper.getLastValue(baseContext, bookNameText);
                    if (lastValue != null && !lastValue.equals(scrollTarget)) {
                        scrollTarget = lastValue;
                        // Runs later on the main thread. It parses scrollTarget with fallback 1,
                        // highlights that chapter, and scrolls to index chapter minus 1, clamped
                        // at 0. Any exception is swallowed.
                        chapterGrid.post(new Runnable() {
                            public void run() {
                                if (scrollTarget != null && !scrollTarget.isEmpty()) {
                                    try {
                                        int chapter = prefsHelper.parseIntOrDefault(scrollTarget, 1);

                                        if (chapterAdapter != null) {
                                            chapterAdapter.setSelectedChapter(chapter);
                                        }

                                        LinearLayoutManager lm = (GridLayoutManager)
                                                chapterGrid.getLayoutManager();
                                        if (lm != null) {
                                            lm.scrollToPositionWithOffset(
                                                    Math.max(0, chapter - 1), 0);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        });
                    }
                }
            }

            // Suggestions are rebuilt on every resume from the string set under "wchilioDkms", so
            // entries stored elsewhere appear without restarting. The set's iteration order
            // decides the dropdown order.
            ArrayAdapter<String> searchAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line,
                    new LinkedHashSet<>(prefs.getStringSet("wchilioDkms", new LinkedHashSet<>()))
                            .toArray(new String[0]));
            if (autoCompleteView != null) {
                autoCompleteView.setAdapter(searchAdapter);
                // A picked suggestion goes straight to the search screen through
                // onSuggestionSelected.
                autoCompleteView.setOnItemClickListener(
                        (parent, view1,
                         position, id) ->
                                onSuggestionSelected(parent, view1,
                                        position, id));
            }
        }
    }

    /**
     * Selects a book and loads its chapters into the grid.
     */
    public void selectBook(int bookId, String name) {
        // For the same book number, only the title is refreshed. chapterCount keeps its old value
        // when no book record is found, and the grid is rebuilt with that count.
        if (bookNumber != bookId) {
            bookNumber = bookId;
            bookName = name;

            VerseInfo verseInfo = helper.getBookByNumber(baseContext, bookId);
            if (verseInfo != null) {
                chapterCount = verseInfo.getChapterCount();
            }
            // The highlight and scroll follow the new book's last chapter, not the old one's.
            scrollTarget = prefsHelper.getLastValue(baseContext, name);
            populateChapterGrid(baseContext, bookId);
        }

        if (titleView != null && name != null) {
            titleView.setText(name);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Populates the chapter grid with numbered items for the given book.
     */
    public void populateChapterGrid(Context context, int bookNumber) {
        // Returns without changes when chapterCount is 0 or there is no grid, so an earlier
        // adapter stays attached.
        if (context == null || chapterCount == 0) return;
        if (chapterGrid == null) return;

        ArrayList<Integer> chapters = new ArrayList<>();
        // The chapter numbers are 1-based; for example, chapterCount 3 gives the list 1, 2, 3.
        for (int i = 1; i <= chapterCount; i++) {
            chapters.add(i);
        }

        chapterAdapter = new ChapterGridAdapter(getFontContext(), chapters);
        // The lambda captures the bookNumber parameter, not the field, so each adapter opens
        // chapters of the book it was built for.
        chapterAdapter.setOnChapterClick((position, chapterNum) -> {
            openChapter(bookNumber, position, chapterNum);
        });

        if (chapterGrid != null && chapterAdapter != null) {
            chapterGrid.setAdapter(chapterAdapter);
        }

        // For example, scrollTarget "12" highlights chapter 12 at once and scrolls to position 11
        // once the posted task runs; a non-numeric value falls back to chapter 1.
        if (scrollTarget != null && !(scrollTarget.isEmpty())) {
            int targetChapter = AppUtils.INSTANCE.parseIntOrDefault(scrollTarget, 1);
            chapterAdapter.setSelectedChapter(targetChapter);

            chapterGrid.post(() -> {
                scrollToChapter(targetChapter);
            });
        }
    }

    /**
     * Handles selection of a suggestion from the autocomplete dropdown.
     */
    private void onSuggestionSelected(AdapterView<?> parent, View view1,
                                      int position, long id) {
        // The cast holds because the suggestion adapter is built from a String array.
        String textContent = (String) parent.getItemAtPosition(position);
        prefsHelper.openSearchActivity(baseContext, textContent);
    }

    /**
     * Opens the reading activity for the selected book and chapter.
     */
    private void openChapter(int bookNum, int bookPosition, int chapterNum) {
        if (prefs != null) {
            // Saves the chapter as text under "last" plus bookName. For example, book name "X" and
            // chapter 3 give key "lastX" with value "3".
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("last" + bookName, String.valueOf(chapterNum));
            editor.apply();
        }

        // Updates the highlight so the grid shows the tapped chapter when the user returns.
        chapterAdapter.setSelectedChapter(chapterNum);
        Intent chapterIntent = new Intent(this, PetitioHjymt.class);
        chapterIntent.putExtra("Book", bookNum);
        chapterIntent.putExtra("Chap", chapterNum);
        chapterIntent.putExtra("ChapQuant", chapterCount);
        chapterIntent.putExtra("BookName", bookName);
        chapterIntent.putExtra("mvuapVrotw", "Chap");

        // When the daily flag is set, this Activity finishes before the reader starts, so it is
        // not left in the back stack.
        if (dailyFlag != 0) {
            prefsHelper.finishSafely(this);
        }
        // Set just before starting the reader, so that when the user comes back, onRestart keeps
        // this instance instead of relaunching it.
        BibleApplication.internalNavigation = true;
        prefsHelper.startActivityDebounced(this, chapterIntent);
    }

    /**
     * Scrolls the RecyclerView to show the specified chapter position.
     */
    private void scrollToChapter(int chapterIndex) {
        GridLayoutManager layoutManager =
                (GridLayoutManager) chapterGrid.getLayoutManager();
        if (layoutManager != null) {
            // chapterIndex is 1-based and positions are 0-based: chapter 1 maps to position 0, and
            // 0 or less is clamped to 0.
            layoutManager.scrollToPositionWithOffset(
                    Math.max(0, chapterIndex - 1), 0);
        }
    }

    /**
     * Shows the interstitial ad right away when it is ready, otherwise
     * tries again after a 5-second delay.
     */
    private void scheduleAdLoad(PangleAdManager nativeAdManager) {
        // An empty ad_unit_id only clears analyticsReady, and an analyticsReady value of true
        // skips everything. Otherwise it requests an interstitial now when adsConfigured and
        // InterstitialManager.initialized both hold, or checks once more after 5 seconds.
        String adUnitId = baseContext.getResources().getString(StringIds.ad_unit_id);
        if (!adUnitId.isEmpty() && !BibleApplication.analyticsReady) {
            InterstitialManager interstitialManager = InterstitialManager.getInstance();
            if (BibleApplication.adsConfigured && InterstitialManager.initialized.get()) {
                String interstitialAdId = baseContext.getResources().getString(StringIds.interstitial_ad_id);
                interstitialManager.requestAd(baseContext.getApplicationContext(), interstitialAdId);
            } else {
                try {
                    ScheduledExecutorService executor =
                            Executors.newSingleThreadScheduledExecutor();
                    // The one-shot scheduler shuts itself down inside the task whether or not the
                    // request was made, so its thread ends and no further retry happens.
                    executor.schedule(new Runnable() {
                        public void run() {
                            if (baseContext != null && BibleApplication.adsConfigured
                                    && InterstitialManager.initialized.get()) {
                                String interstitialAdId =
                                        baseContext.getResources().getString(StringIds.interstitial_ad_id);
                                interstitialManager.requestAd(baseContext.getApplicationContext(), interstitialAdId);
                            }
                            executor.shutdown();
                        }
                    }, 5L, TimeUnit.SECONDS);
                } catch (Exception e) {
                    // A failure to schedule is recorded to Crashlytics and the ad request is
                    // dropped.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else if (adUnitId.isEmpty()) {
            BibleApplication.analyticsReady = false;
        }
    }
}
