/*
 * Shows a Bible verse card: a verse over a random background image, which the user can refresh,
 * open or share as an image. onCreate queues loadDataInBackground on a single-thread executor,
 * which posts setupVerse back to the UI thread. setupVerse picks the verse from the launch extras,
 * the saved state or a randomly picked verse through restoreFromIntent, then calls showVerseCard.
 * showVerseCard waits for layout to size the text from the card height, precomputes the text off
 * the main thread and then reveals the views. Refresh taps run loadVerseInBackground and bindVerse
 * and decide whether to reload the banner. Share taps go through shareVia, which on API 28 and
 * lower first needs storage permission, then shareImage builds the send intent on a worker thread.
 */
package offline.study.bible.euxbzgrade;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.text.PrecomputedTextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.TextViewCompat;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.AttrIds;
import app.base.BaseActivity;
import app.base.DrawableIds;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;

import app.ads.AdController;
import app.ads.AdManager;
import app.ads.InterstitialManager;
import app.ads.PangleAdManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.model.VerseInfo;
import app.model.VerseItem;

import offline.study.bible.BibleApplication;
import offline.study.bible.HomeActivity;
import offline.study.bible.settings.HighlightTextView;

/**
 * Implements InitListener so onReady can load a banner once ads finish initializing. Implements
 * RefreshListener so refresh is called while registered, which is from onResume until onPause.
 */
public class AgainstFright extends BaseActivity implements InterstitialManager.InitListener, BibleApplication.RefreshListener {
    private HighlightTextView verseView;
    private int imageBackground;
    private int verseNumber;
    private int chapterNumber;
    private int bookId;
    private int chapterCount;
    private TextView referenceView;
    private TextView packageView;
    private String verseText;
    private String bookName;
    private RelativeLayout backgroundLayout;
    private ProgressBar progressBar;
    private boolean proUser;
    private boolean noBanner;
    private VerseItem currentVerse;
    private VerseInfo currentBookInfo;
    private FrameLayout adContainer;
    private LinearLayout infoLayout;
    /**
     * Runs verse loading and text precomputation one task at a time, in submission order.
     * onDestroy shuts it down, and each submit in this class checks isShutdown first, because a
     * submit after shutdown would be rejected.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    private String imageFileName;
    private String shareCaption;
    private AppCompatActivity activity;
    private AdController adController;
    private AdManager adManager;
    private InterstitialManager interstitialManager;
    private PangleAdManager nativeAdManager;
    private boolean hasVerseData;
    private String shareMode;
    private int textSizeLevel;
    private boolean restoredFromState;
    private Runnable backgroundRunnable;
    /**
     * Counts storage-permission denials for this activity instance. The pre-increment in
     * onPermissionDenied means the first and second denials retry the share and the third shows a
     * toast.
     */
    private int permissionAttempts = 0;
    private Runnable adRunnable;
    private int themeColor;
    /**
     * Static, so one grant covers every instance of this screen. null means not checked yet:
     * shareVia fills it lazily from PermissionX, and onPermissionGranted sets it to true.
     */
    private static volatile Boolean storagePermissionGranted;
    /**
     * Overwritten by shareImage on each share with the activities that can handle the current send
     * intent.
     */
    private static volatile List shareTargets;


    /**
     * Finishes through prefsHelper instead of the default up navigation; returning true marks the
     * event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        prefsHelper.finishSafely(this);
        return true;
    }

    /**
     * Click handler for the layout's buttons, dispatched by view id. Refresh loads a new verse and
     * may reload the banner; the four share ids call shareVia with true, which ends up as
     * saveImageToGallery's saveToDevice argument; the see-all ids open HomeActivity.
     */
    public void fdeepMirac(View view) {
        if (adContainer == null) {
            adContainer = findViewById(IdIds.adContainer);
        }
        // Rebinds the banner container on every click, so the ad code below always works with the
        // current container view.
        adController.setBannerContainer(baseContext, activity, proUser, adContainer);
        int id = view.getId();
        if (id == IdIds.refreshTitle || id == IdIds.refresh) {
            if (baseContext != null && backgroundExecutor != null && !backgroundExecutor.isShutdown()) {
                // The new verse is loaded off the main thread; bindVerse applies it on the UI
                // thread later.
                backgroundExecutor.execute(() -> loadVerseInBackground());
            }
            // The counter is shared across screens through BibleApplication. With the default
            // interval of 5, the banner reloads on the 5th, 10th, 15th refresh and so on.
            BibleApplication.refreshCount.incrementAndGet();
            // When the interstitial is ready, a banner is shown on every refresh, as long as the
            // device is online and the user neither has banners turned off nor is a pro user.
            if (BibleApplication.interstitialReady) {
                if (updateHelper.isNetworkAvailable(baseContext) && !noBanner && !proUser) {
                    adManager.showBanner(baseContext.getApplicationContext(), activity, true, adContainer, adController, interstitialManager, nativeAdManager);
                }
            } else {
                // The default interval is parsed from a string resource, falling back to 5; a
                // stored "tdressOtsme" value overrides it. The interval must be positive, because
                // it is the divisor of the modulus below.
                int defaultInterval = prefsHelper.parseIntOrDefault(baseContext.getResources().getString(StringIds.CapitalsKves), 5);
                int adInterval = prefs.getInt("tdressOtsme", defaultInterval);
                // Reload the banner every adInterval refreshes or once the time window has passed
                if (BibleApplication.refreshCount.get() % adInterval == 0 || !prefsHelper.isWithinHours(1, BibleApplication.firstLaunchTime)) {
                    if (updateHelper.isNetworkAvailable(baseContext) && !noBanner && !proUser) {
                        adManager.showBanner(baseContext.getApplicationContext(), activity, true, adContainer, adController, interstitialManager, nativeAdManager);
                    } else if (!updateHelper.isNetworkAvailable(baseContext)) {
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && adContainer != null) {
                            adContainer.removeAllViews();
                        }
                    }
                }
            }
        } else if (id == IdIds.shareAllImage || id == IdIds.shareAllText) {
            shareVia(backgroundLayout, true, "all");

        } else if (id == IdIds.shareWhatsAppImage || id == IdIds.shareWhatsAppText) {
            shareVia(backgroundLayout, true, "wp");

        } else if (id == IdIds.shareInstagramImage || id == IdIds.shareInstagramText) {
            shareVia(backgroundLayout, true, "ig");

        } else if (id == IdIds.shareFacebookImage || id == IdIds.shareFacebookText) {
            shareVia(backgroundLayout, true, "fb");

        } else if (id == IdIds.seeAllVersesImage || id == IdIds.seeAllVersesText) {
            Intent intent = new Intent(this, HomeActivity.class);
            // Started through the debounced helper, so quick repeated taps do not stack several
            // HomeActivity instances.
            prefsHelper.startActivityDebounced(this, intent);
        }
    }


    /**
     * Callback for a denied storage request. The request code maps back to the share action (15
     * ig, 14 wp, 13 fb, 12 all), and the share is retried with false. On API 28 and lower the
     * cached flag is still false, so shareVia asks for the permission again; this is the loop that
     * permissionAttempts stops.
     */
    public void onPermissionDenied(int requestCode) {
        appHelper.logEvent("Permission", "Write external", "No");
        if (++permissionAttempts < 3) {
            switch (requestCode) {
                case 15:
                    shareVia(backgroundLayout, false, "ig");
                    break;
                case 14:
                    shareVia(backgroundLayout, false, "wp");
                    break;
                case 13:
                    shareVia(backgroundLayout, false, "fb");
                    break;
                case 12:
                    shareVia(backgroundLayout, false, "all");
                    break;
                default:
                    break;
            }

        } else {
            // Shown after the third denial, instead of asking again.
            prefsHelper.showToast(baseContext,
                    baseContext.getString(StringIds.reDonkeyMa), Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }


    /**
     * Caches the grant in the static flag so later shares on any instance skip the request, then
     * repeats the share named by the request code with true.
     */
    public void onPermissionGranted(int requestCode) {
        storagePermissionGranted = true;
        appHelper.logEvent("Permission", "Write external", "Yes");

        switch (requestCode) {
            case 15:
                shareVia(backgroundLayout, true, "ig");
                break;
            case 14:
                shareVia(backgroundLayout, true, "wp");
                break;
            case 13:
                shareVia(backgroundLayout, true, "fb");
                break;
            case 12:
                shareVia(backgroundLayout, true, "all");
                break;
            default:
                break;
        }
    }


    /**
     * Order matters here: window setup comes before setContentView, the font check may redirect
     * and return early, and the background load is queued only after the views it fills have been
     * looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after super.onCreate, nothing else is set up.
        if (isFinishing()) {
            return;
        }
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Content is drawn behind the system bars, which is why menuPanel applies the insets
        // itself through the listener below.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insetsController.hide(WindowInsetsCompat.Type.statusBars());
        insetsController.setAppearanceLightStatusBars(false);
        activity = this;

        // If the fonts are not loaded yet, this screen hands off to SplashActivity and finishes, so
        // none of the setup below runs.
        if (!BibleApplication.fontsLoaded) {
            Intent intent = new Intent(this, SplashActivity.class);
            prefsHelper.startActivityDebounced(this, intent);
            prefsHelper.finishSafely(this);
            return;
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

        setContentView(LayoutIds.activityAgainstFright);
        ActionBar actionBar = getSupportActionBar();

        progressBar = findViewById(IdIds.progressBar);
        infoLayout = findViewById(IdIds.reductabounasl);
        backgroundLayout = findViewById(IdIds.backgroundLayout);
        adContainer = findViewById(IdIds.adContainer);
        verseView = findViewById(IdIds.verseText);
        referenceView = findViewById(IdIds.verseNumber);
        packageView = findViewById(IdIds.verseHeader1);
        Typeface typeface = prefsHelper.getTypeface(this);
        verseView.setTypeface(typeface, Typeface.BOLD);
        referenceView.setTypeface(typeface, Typeface.BOLD_ITALIC);
        LinearLayout menuPanel = findViewById(IdIds.verseOptions);
        LinearLayout sharePanel = findViewById(IdIds.shareOptions);
        // Cached so onResume can detect a theme change made elsewhere and recreate the screen.
        themeColor = prefsHelper.getThemeColor(baseContext, "oeatethWmnv");
        if (sharePanel != null) {
            sharePanel.setBackgroundColor(themeColor);
        }

        if (menuPanel != null) {
            // The horizontal padding takes the larger of the system-bar and cutout insets, so
            // content avoids both. For example, a left bar inset of 0 and a cutout inset of 80
            // give 80. The bottom uses the bar inset and the top padding is kept. The insets are
            // returned unconsumed, so child views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(menuPanel, (view, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets displayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                int left = Math.max(systemBars.left, displayCutout.left);
                int right = Math.max(systemBars.right, displayCutout.right);
                view.setPadding(left, view.getPaddingTop(), right, systemBars.bottom);

                return insets;
            });
        }

        adController.applyNoBannerPadding(baseContext, null, backgroundLayout, "AgainstFright");
        if (verseView != null) {
            // Texts start empty so nothing shows before the verse is loaded; showVerseCard later
            // hides the progress bar and reveals the views.
            verseView.setText("");
        }
        if (referenceView != null) {
            referenceView.setText("");
        }
        if (packageView != null) {
            packageView.setText(baseContext.getPackageName());
        }
        if (actionBar != null) {
            actionBar.hide();
        }


        if (appHelper != null) {
            appHelper.logScreen(this, "After");
        }

        // Both flags suppress banner loading everywhere in this class.
        proUser = prefs.getBoolean("bproudNohw", false);
        noBanner = prefs.getBoolean("noBanner", false);
        adController.setBannerContainer(baseContext, activity, proUser, adContainer);

        if (!backgroundExecutor.isShutdown()) {
            // The lambda captures savedInstanceState, so the worker thread hands that same bundle
            // on to setupVerse.
            backgroundExecutor.execute(() -> loadDataInBackground(savedInstanceState));

            // restoredFromState is assigned here on the UI thread, and setupVerse, which reads it
            // through restoreFromIntent, is posted by the worker with runOnUiThread. The post can
            // only run after onCreate returns, so the value is in place by then. The flag is true
            // only for a bundle written by onSaveInstanceState.
            restoredFromState = false;
            if (savedInstanceState != null) {
                restoredFromState = savedInstanceState.getBoolean("ykadeshbSprink", false);
            }
            verseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the current field values, so a tap after a refresh opens the verse that
                    // is currently shown.
                    prefsHelper.openVerseActivity(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, shareMode);
                }
            });

            referenceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefsHelper.openVerseActivity(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, shareMode);
                }
            });

            // In "Daily" mode the main screen is opened before this one finishes; in every other
            // mode back only finishes the activity.
            OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (shareMode != null && shareMode.equals("Daily")) {
                        prefsHelper.openMainActivity(baseContext, "After");
                    }
                    prefsHelper.finishSafely(AgainstFright.this);
                }
            };
            getOnBackPressedDispatcher().addCallback(this, backCallback);
            // The listener is added only while ads are still uninitialized; once they are ready,
            // onReady loads a banner. onDestroy removes it again.
            if (!InterstitialManager.initialized.get()) {
                InterstitialManager.addInitListener(this);
            }
        }
    }


    /**
     * Runs cleanup after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        InterstitialManager.removeInitListener(this);
        if (backgroundExecutor != null && !backgroundExecutor.isShutdown()) {
            // shutdown lets queued tasks finish but rejects new ones. Any callback those tasks
            // still post exits early through the isFinishing and isDestroyed guards.
            backgroundExecutor.shutdown();
        }
        // Ads are destroyed only when the activity is really finishing, not when it is destroyed
        // for a configuration change.
        if (isFinishing() && adController != null) {
            adController.destroyAds(activity, interstitialManager, nativeAdManager, adController);
        }
        if (adContainer != null && adRunnable != null) {
            adContainer.removeCallbacks(adRunnable);
        }
        if (backgroundLayout != null && backgroundRunnable != null) {
            backgroundLayout.removeCallbacks(backgroundRunnable);
        }
        // Nulling the runnables drops their references to this activity's views.
        backgroundRunnable = null;
        adRunnable = null;
    }


    /**
     * Stops animations, pauses ads and removes posted layout runnables so they do not run against
     * a paused screen. It also unregisters the refresh listener that onResume registered.
     */
    @Override
    public void onPause() {
        if (backgroundLayout != null) {
            backgroundLayout.clearAnimation();
        }
        if (verseView != null) {
            verseView.clearAnimation();
        }
        if (adController != null) {
            adController.pauseAds();
        }
        if (adContainer != null && adRunnable != null) {
            adContainer.removeCallbacks(adRunnable);
        }
        if (backgroundLayout != null && backgroundRunnable != null) {
            backgroundLayout.removeCallbacks(backgroundRunnable);
        }
        BibleApplication.unregisterListener(this);
        super.onPause();
    }


    @Override
    public void onRestart() {
        super.onRestart();
    }


    /**
     * Paired with onPause: the refresh listener is registered again on every resume.
     */
    @Override
    public void onResume() {
        if (adController != null) {
            adController.resumeAds(this);
        }
        BibleApplication.registerListener(this);
        int currentTheme = prefsHelper.getThemeColor(this, "oeatethWmnv");
        // themeColor was cached in onCreate, so a theme color changed on another screen differs
        // here and recreate rebuilds the views with it.
        if (currentTheme != themeColor) {
            recreate();
        }

        super.onResume();
    }


    /**
     * The keys match restoreState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", imageBackground);
        outState.putString("mvuapVrotw", shareMode);
        // Always true, so a bundle written here is recognized in onCreate and restoreFromIntent
        // can restore the same verse after recreation.
        outState.putBoolean("ykadeshbSprink", true);
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Runs on the executor for a refresh. It always picks and loads a new background. It picks a
     * new verse only when hasVerseData is set and helper is not null; otherwise bindVerse changes
     * only the background. The locals are copied into finals because the lambda can only capture
     * effectively final values.
     */
    private void loadVerseInBackground() {
        VerseItem verse = null;
        String verseText = null;
        String bookName = null;
        int verseNumber = 0;
        int chapterNumber = 0;
        VerseInfo book = null;
        int chapterCount = 0;
        int bookId = 0;
        // The chained assignment stores the id in the field and in the local; the field is written
        // from the worker thread.
        int imgId = imageBackground = imageHelper.pickRandomImageId(baseContext);
        Drawable background = imageHelper.loadImageDrawable(baseContext, imgId);
        if (hasVerseData && helper != null) {
            verse = helper.pickRandomVerse(baseContext, null, null, false);
            if (verse != null) {
                book = helper.getBookById(baseContext, verse.getBookId());
                verseText = verse.getText();
                verseNumber = verse.getVerseId();
                chapterNumber = verse.getChapterId();
                if (book != null) {
                    bookName = book.getName();
                    bookId = book.getBookNumber();
                    chapterCount = helper.getChapterCount(baseContext, bookId);
                }
            }
        }

        final VerseItem finalVerse = verse;
        final VerseInfo finalBook = book;
        final String finalVerseText = verseText;
        final int finalVerseNumber = verseNumber;
        final int finalChapterNumber = chapterNumber;
        final String finalBookName = bookName;
        final int finalBookId = bookId;
        final int finalChapterCount = chapterCount;
        runOnUiThread(() -> bindVerse(background, finalVerse, finalBook, finalVerseText, finalVerseNumber, finalChapterNumber, finalBookName, finalBookId, finalChapterCount));
    }


    /**
     * Runs on the UI thread. The guard drops results that arrive after the activity finished. The
     * fields are updated only when a verse came back, so a null verse leaves the current text,
     * caption and share data as they were.
     */
    private void bindVerse(Drawable background, VerseItem verse, VerseInfo book, String verseText, int verseNumber, int chapterNumber, String bookName, int bookId, int chapterCount) {
        if (isFinishing() || isDestroyed() || baseContext == null) return;

        if (backgroundLayout != null && background != null) {
            backgroundLayout.setBackground(background);
        }

        if (hasVerseData && verse != null) {
            this.currentVerse = verse;
            this.currentBookInfo = book;
            this.verseText = verseText;
            this.verseNumber = verseNumber;
            this.chapterNumber = chapterNumber;
            this.bookName = bookName;
            this.bookId = bookId;
            this.chapterCount = chapterCount;
            // For bookName "Genesis", chapter 1 and verse 3 this gives "Genesis 1:3"; the same
            // string is shown and used as the share caption.
            this.shareCaption = this.bookName + " " + this.chapterNumber + ":" + this.verseNumber;
            referenceView.setText(shareCaption);
            // Same quoting, text size and image name as the first card, for the new verse.
            String formattedVerse = "\"" + this.verseText + "\"";
            verseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, updateHelper.getTextOffset(textSizeLevel, formattedVerse));
            verseView.setText(formattedVerse);
            // The ids are joined without separators; for example, bookId 1, chapter 12 and verse 3
            // give package + "_1123".
            imageFileName = getPackageName() + "_" + this.bookId + this.chapterNumber + this.verseNumber;
        }

        // The fade-in is skipped on low-RAM devices.
        if (!BibleApplication.lowRamDevice) {
            Animation fadeIn = AnimationUtils.loadAnimation(baseContext, AttrIds.fadeIn);
            backgroundLayout.startAnimation(fadeIn);
        }
    }


    /**
     * Runs on the executor during onCreate. The verse and book picked here are used by
     * restoreFromIntent only in "Random" mode without a saved bundle. The background image is
     * always picked here.
     */
    private void loadDataInBackground(Bundle savedInstanceState) {
        if (baseContext == null) return;

        VerseItem verse = helper.pickRandomVerse(baseContext, null, null, false);
        VerseInfo book = verse != null ? helper.getBookById(baseContext, verse.getBookId()) : null;

        int bgId = imageBackground = imageHelper.pickRandomImageId(baseContext);
        Drawable bg = imageHelper.loadImageDrawable(baseContext, bgId);
        runOnUiThread(() -> setupVerse(verse, book, savedInstanceState, bg));
    }


    /**
     * Stores the random verse first, because restoreFromIntent may read it. restoreFromIntent then
     * overwrites the verse fields from the extras or the saved state, and the file name, quoted
     * text and caption are built from whatever the fields hold afterwards. restoreFromIntent is
     * called only when there are extras or a saved bundle.
     */
    private void setupVerse(VerseItem verse, VerseInfo book, Bundle savedInstanceState, Drawable background) {
        if (isFinishing() || isDestroyed()) return;

        this.currentVerse = verse;
        this.currentBookInfo = book;
        Bundle extras = getIntent().getExtras();
        if (extras != null || savedInstanceState != null) {
            restoreFromIntent(extras, savedInstanceState);
        }
        imageFileName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
        String formattedVerse = "\"" + verseText + "\"";
        shareCaption = bookName + " " + chapterNumber + ":" + verseNumber;
        showVerseCard(formattedVerse, background);
    }


    /**
     * 15 is used until the layout runnable replaces it with a level based on the card height. Both
     * runnables are posted to the view so they run after layout, when getHeight returns the real
     * size. Each post first removes any earlier copy, so calling this twice does not queue
     * duplicates.
     */
    private void showVerseCard(final String verseText, final Drawable background) {
        if (adContainer == null) {
            adContainer = findViewById(IdIds.adContainer);
        }

        textSizeLevel = 15;

        if (adContainer != null) {
            adContainer.removeCallbacks(adRunnable);
            adContainer.post(adRunnable = new Runnable() {
                @Override
                public void run() {
                    // Publishes the container height in dp to BibleApplication even when no banner
                    // is then loaded.
                    BibleApplication.adHeightDp = prefsHelper.pxToDp(baseContext, adContainer.getHeight());
                    if (!updateHelper.isNetworkAvailable(baseContext) || noBanner || proUser)
                        return;
                    // Here the boolean passed to showBanner is false; the refresh, onReady and
                    // refresh-listener paths pass true.
                    adManager.showBanner(baseContext.getApplicationContext(), activity, false, adContainer, adController, interstitialManager, nativeAdManager);
                }
            });
        }

        if (backgroundLayout != null) {
            backgroundLayout.removeCallbacks(backgroundRunnable);
            backgroundLayout.post(backgroundRunnable = new Runnable() {
                @Override
                public void run() {
                    // Pick a text size level from the card height
                    int adaptiveHeight = prefsHelper.pxToDp(baseContext, backgroundLayout.getHeight());
                    // The bands are mostly 30 dp wide, and the level grows with the height: 100 dp
                    // or less gives 1 and above 1100 dp gives 55. For example, 500 dp falls in the
                    // band up to 510 and gives 15, and 700 dp falls in the band up to 720 and
                    // gives 37.
                    if (adaptiveHeight <= 100) {
                        textSizeLevel = 1;
                    } else if (adaptiveHeight <= 130) {
                        textSizeLevel = 2;
                    } else if (adaptiveHeight <= 180) {
                        textSizeLevel = 2;
                    } else if (adaptiveHeight <= 210) {
                        textSizeLevel = 2;
                    } else if (adaptiveHeight <= 240) {
                        textSizeLevel = 3;
                    } else if (adaptiveHeight <= 270) {
                        textSizeLevel = 4;
                    } else if (adaptiveHeight <= 300) {
                        textSizeLevel = 5;
                    } else if (adaptiveHeight <= 330) {
                        textSizeLevel = 6;
                    } else if (adaptiveHeight <= 360) {
                        textSizeLevel = 7;
                    } else if (adaptiveHeight <= 390) {
                        textSizeLevel = 8;
                    } else if (adaptiveHeight <= 420) {
                        textSizeLevel = 9;
                    } else if (adaptiveHeight <= 450) {
                        textSizeLevel = 11;
                    } else if (adaptiveHeight <= 480) {
                        textSizeLevel = 13;
                    } else if (adaptiveHeight <= 510) {
                        textSizeLevel = 15;
                    } else if (adaptiveHeight <= 540) {
                        textSizeLevel = 18;
                    } else if (adaptiveHeight <= 570) {
                        textSizeLevel = 21;
                    } else if (adaptiveHeight <= 600) {
                        textSizeLevel = 24;
                    } else if (adaptiveHeight <= 630) {
                        textSizeLevel = 27;
                    } else if (adaptiveHeight <= 660) {
                        textSizeLevel = 30;
                    } else if (adaptiveHeight <= 690) {
                        textSizeLevel = 33;
                    } else if (adaptiveHeight <= 720) {
                        textSizeLevel = 37;
                    } else if (adaptiveHeight <= 750) {
                        textSizeLevel = 41;
                    } else if (adaptiveHeight <= 780) {
                        textSizeLevel = 45;
                    } else if (adaptiveHeight <= 810) {
                        textSizeLevel = 49;
                    } else if (adaptiveHeight <= 850) {
                        textSizeLevel = 50;
                    } else if (adaptiveHeight <= 900) {
                        textSizeLevel = 51;
                    } else if (adaptiveHeight <= 950) {
                        textSizeLevel = 52;
                    } else if (adaptiveHeight <= 1000) {
                        textSizeLevel = 53;
                    } else if (adaptiveHeight <= 1100) {
                        textSizeLevel = 54;
                    } else {
                        textSizeLevel = 55;
                    }
                    // The size is set before the metrics params are read, so the precomputed
                    // layout matches the view's metrics when it is applied.
                    verseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, updateHelper.getTextOffset(textSizeLevel, verseText));
                    PrecomputedTextCompat.Params style = TextViewCompat.getTextMetricsParams(verseView);
                    final String formattedText = verseText;
                    final String reference = shareCaption;
                    // If the activity was destroyed in the meantime, the executor is shut down and
                    // the card is left unrevealed.
                    if (backgroundExecutor.isShutdown()) {
                        return;
                    }
                    // Precompute the text layout off the main thread
                    backgroundExecutor.execute(() -> {
                        // Precomputes the text on the worker thread; everything in the nested
                        // runnable then touches views on the UI thread.
                        PrecomputedTextCompat precomputedText = PrecomputedTextCompat.create(formattedText, style);
                        runOnUiThread(() -> {
                            if (isFinishing() || isDestroyed()) return;
                            // The background is set together with the text, so both appear at the
                            // same time.
                            if (backgroundLayout != null) backgroundLayout.setBackground(background);
                            TextViewCompat.setPrecomputedText(verseView, precomputedText);
                            if (!BibleApplication.lowRamDevice) {
                                Animation fadeIn = AnimationUtils.loadAnimation(baseContext, AttrIds.fadeIn);
                                verseView.startAnimation(fadeIn);
                            }
                            if (referenceView != null) {
                                referenceView.setText(reference);
                            }
                            // The progress bar gives way to the verse, the info layout, the
                            // package name and the reference, which stay hidden until now.
                            if (progressBar != null) progressBar.setVisibility(android.view.View.GONE);
                            if (verseView != null) verseView.setVisibility(android.view.View.VISIBLE);
                            if (infoLayout != null)
                                infoLayout.setVisibility(android.view.View.VISIBLE);
                            if (packageView != null)
                                packageView.setVisibility(android.view.View.VISIBLE);
                            if (referenceView != null)
                                referenceView.setVisibility(android.view.View.VISIBLE);
                        });
                    });
                }
            });
        }
    }


    /**
     * Opens a system chooser for the intent; if no activity handles it, the exception is recorded
     * in Crashlytics instead of crashing the app.
     */
    private void startShareChooser(final Intent shareIntent, final String chooserTitle) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {
            startActivity(Intent.createChooser(shareIntent, chooserTitle));
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Runs on the worker thread started by shareVia. It builds an ACTION_SEND intent with the
     * subject, the share text and a JPEG type. wp, ig and fb pin a target package when that app is
     * installed; "all" matches no case, so the chooser lists every handler.
     */
    private void shareImage(String action, Bitmap capturedBitmap, boolean saveToDevice) {
        String shareMessage = prefsHelper.buildShareText(baseContext, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, baseContext.getResources().getString(StringIds.swimvTo));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        shareIntent.setType("image/jpeg");

        switch (action) {
            case "wp":
                if (updateHelper.isWhatsAppInstalled(baseContext)) {
                    try {
                        if (appHelper != null) {
                            appHelper.logEvent("After", "Share image", "Whatsapp");
                        }

                        // setPackage only restricts the intent here; the intent is started later
                        // in startShareChooser.
                        shareIntent.setPackage("com.whatsapp");
                    } catch (ActivityNotFoundException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                break;
            case "ig":
                if (updateHelper.isInstagramInstalled(baseContext)) {
                    {
                        try {
                            if (appHelper != null) {
                                appHelper.logEvent("After", "Share image", "Instagram");
                            }

                            shareIntent.setPackage("com.instagram.android");
                        } catch (ActivityNotFoundException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
                break;
            case "fb":
                if (updateHelper.isFacebookInstalled(baseContext)) {
                    {
                        if (appHelper != null) {
                            appHelper.logEvent("After", "Share image", "Facebook");
                        }
                        // Tries the four listed package names in order, and the first installed
                        // one becomes the target. If none is installed, no package is set and the
                        // chooser is unrestricted.
                        if (updateHelper.isPackageInstalled(baseContext, "com.facebook.katana")) {
                            shareIntent.setPackage("com.facebook.katana");
                        } else if (updateHelper.isPackageInstalled(baseContext, "com.facebook.orca")) {
                            shareIntent.setPackage("com.facebook.orca");
                        } else if (updateHelper.isPackageInstalled(baseContext, "com.facebook.android")) {
                            shareIntent.setPackage("com.facebook.android");
                        } else if (updateHelper.isPackageInstalled(baseContext, "com.facebook.lite")) {
                            shareIntent.setPackage("com.facebook.lite");
                        }
                    }
                }
                break;
        }

        String chooserTitle = baseContext.getResources().getString(StringIds.swimvT);

        // The share targets are queried for each share, for this intent's action, target package
        // and MIME type.
        shareTargets = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // With a package set, only that app's matching activities are returned. If there are
        // targets, the bitmap is saved to get a content Uri; a null Uri falls back to sharing the
        // text only.
        if (!shareTargets.isEmpty()) {
            Uri contentUri = createShareUri(capturedBitmap, saveToDevice);
            if (contentUri != null) {
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                shareIntent.setType("text/plain");
            }
        } else {

            // Nothing matched, so the package restriction is cleared and only the text is sent,
            // letting the chooser offer any plain-text target.
            shareIntent.setPackage(null);
            shareIntent.setType("text/plain");
        }
        // The chooser is started on the UI thread, because this method runs on a worker thread.
        runOnUiThread(() -> {
            startShareChooser(shareIntent, chooserTitle);
        });
        // The bitmap is recycled once the Uri has been produced; it is not used again after this
        // point.
        if (capturedBitmap != null && !capturedBitmap.isRecycled()) {
            capturedBitmap.recycle();
        }
    }


    /**
     * On API 28 and lower, writing the image needs storage permission. If it is not granted, the
     * action is mapped to a request code (wp 14, ig 15, fb 13, anything else 12) that the
     * permission callbacks map back, and the method returns without sharing. The view is captured
     * on the calling UI thread, and the rest runs on a new thread rather than the executor, so a
     * share does not wait behind queued verse loads.
     */
    private void shareVia(View targetView, boolean checkPermission, String action) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (storagePermissionGranted == null) {
                storagePermissionGranted = PermissionX.isGranted(baseContext, "android.permission.WRITE_EXTERNAL_STORAGE");
            }
            // The flag cannot be null here, because the block above filled it, so unboxing it is
            // fine.
            if (!storagePermissionGranted) {
                int permissionCode;
                switch (action) {
                    case "wp":
                        permissionCode = 14;
                        break;
                    case "ig":
                        permissionCode = 15;
                        break;
                    case "fb":
                        permissionCode = 13;
                        break;
                    default:
                        permissionCode = 12;
                        break;
                }
                requestStoragePermission(permissionCode, this);
                return;
            }
        }

        Bitmap capturedBitmap = imageHelper.captureViewBitmap(targetView);
        new Thread(() -> {
            shareImage(action, capturedBitmap, checkPermission);
        }).start();
    }


    /**
     * Asks for the storage permission through PermissionX. If a rationale is needed,
     * showPermissionRationale shows it, and the final result goes to onPermissionsResult with the
     * original request code.
     */
    private void requestStoragePermission(final int requestCode, AppCompatActivity baseActivity) {
        PermissionX.init(baseActivity).permissions("android.permission.WRITE_EXTERNAL_STORAGE").onExplainRequestReason(
                (context, deniedList) -> {
                    showPermissionRationale(context, deniedList);
                }
        ).request((allGranted, grantedList, deniedList) -> {
            onPermissionsResult(requestCode, allGranted, grantedList, deniedList);
        });
    }


    /**
     * Only allGranted decides the outcome; a partial grant counts as a denial.
     */
    private void onPermissionsResult(int requestCode, boolean allGranted, List grantedList, List deniedList) {
        if (allGranted) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionDenied(requestCode);
        }
    }


    private void showPermissionRationale(ExplainScope builder, List deniedPermissions) {
        String explanation = getString(StringIds.ReductaFarah);
        String positiveLabel = getString(StringIds.reponsDAcaus);
        String negativeLabel = getString(StringIds.reKrodesMest);

        // The dialog text and both button labels come from string resources.
        builder.showRequestReasonDialog(deniedPermissions, explanation, positiveLabel, negativeLabel);
    }


    /**
     * Runs on the executor when restoreFromIntent queues it. It reads a random verse and its book,
     * and if either is null the defaults (null text, zero numbers) are passed on. The locals are
     * copied into finals for the UI-thread lambda.
     */
    private void loadVerseInfo() {
        if (baseContext == null) return;

        VerseItem verse = helper.pickRandomVerse(baseContext, null, null, false);
        VerseInfo book = null;
        String verseText = null;
        String bookName = null;
        int bookId = 0;
        int verseNumber = 0;
        int chapterNumber = 0;
        int chaptersCount = 0;

        if (verse != null) {
            book = helper.getBookById(baseContext, verse.getBookId());
            verseText = verse.getText();
            verseNumber = verse.getVerseId();
            chapterNumber = verse.getChapterId();

            if (book != null) {
                bookName = book.getName();
                bookId = book.getBookNumber();

                chaptersCount = helper.getChapterCount(baseContext, bookId);
            }
        }

        final VerseItem finalVerse = verse;
        final VerseInfo finalBook = book;
        final String finalVerseText = verseText;
        final int finalVerseNumber = verseNumber;
        final int finalChapterNumber = chapterNumber;
        final String finalBookName = bookName;
        final int finalBookId = bookId;
        final int finalChaptersCount = chaptersCount;

        runOnUiThread(() -> {
            applyVerseData(finalVerse, finalBook, finalVerseText, finalVerseNumber, finalChapterNumber, finalBookName, finalBookId, finalChaptersCount);
        });
    }


    /**
     * Stores the verse data and sets hasVerseData, so later refreshes in loadVerseInBackground
     * pick verses too; it updates no view. It also picks a new background image id.
     */
    private void applyVerseData(VerseItem verse, VerseInfo book, String verseText, int verseNumber, int chapterNumber, String bookName, int bookId, int chaptersCount) {
        if (baseContext == null || isFinishing() || isDestroyed()) return;

        this.currentVerse = verse;
        this.currentBookInfo = book;
        this.verseText = verseText;
        this.verseNumber = verseNumber;
        this.chapterNumber = chapterNumber;
        this.bookName = bookName;
        this.bookId = bookId;
        this.chapterCount = chaptersCount;
        this.hasVerseData = true;
        this.imageBackground = imageHelper.pickRandomImageId(baseContext);
    }


    /**
     * A null bitmap yields a null Uri, and shareImage then falls back to text-only sharing. The
     * caption, verse text and file name are the ones built for the card currently shown.
     */
    private Uri createShareUri(Bitmap capturedBitmap, boolean saveToDevice) {
        if (capturedBitmap != null) {
            return imageHelper.saveImageToGallery(baseContext, capturedBitmap, saveToDevice, shareCaption, verseText, imageFileName, "");
        }
        return null;
    }


    /**
     * Reads back the keys written by onSaveInstanceState. Missing keys default to "" for strings,
     * 1 for the verse, chapter, book and chapter count, and 0 for the image id. restoredFromState
     * is cleared afterwards, so the saved bundle is applied only once.
     */
    private void restoreState(Bundle savedInstanceState) {
        verseText = savedInstanceState.getString("v_text", "");
        bookName = savedInstanceState.getString("b_name", "");
        verseNumber = savedInstanceState.getInt("v_number", 1);
        chapterNumber = savedInstanceState.getInt("c_number", 1);
        bookId = savedInstanceState.getInt("b_id", 1);
        chapterCount = savedInstanceState.getInt("ChapQuant", 1);
        imageBackground = savedInstanceState.getInt("imgBg", 0);
        shareMode = savedInstanceState.getString("mvuapVrotw", "");
        restoredFromState = false;
    }


    /**
     * With extras, "Random" mode uses the saved bundle after a recreation and otherwise the verse
     * picked in loadDataInBackground. If that verse or its book is null, nothing is assigned. Any
     * other mode, including a missing key read as "", is handled as "Daily" and takes the verse
     * from the extras.
     */
    private void restoreFromIntent(Bundle extras, Bundle savedInstanceState) {
        if (extras != null) {
            shareMode = extras.getString("mvuapVrotw", "");
            if (shareMode != null && shareMode.equals("Daily")) {
                // Any launch in "Daily" mode sets premiumUnlocked for the whole app.
                BibleApplication.premiumUnlocked = true;
            }

            if (shareMode != null && shareMode.equals("Random")) {
                if (restoredFromState && savedInstanceState != null) {
                    hasVerseData = true;
                    restoreState(savedInstanceState);
                    BibleApplication.verseCardMode = "Random";
                    return;
                } else {
                    BibleApplication.verseCardMode = "Random";
                    hasVerseData = true;

                    if (currentVerse != null && currentBookInfo != null) {
                        verseText = currentVerse.getText();
                        bookName = currentBookInfo.getName();
                        verseNumber = currentVerse.getVerseId();
                        chapterNumber = currentVerse.getChapterId();
                        bookId = currentBookInfo.getBookNumber();
                        chapterCount = helper.getChapterCount(baseContext, bookId);

                        // Keeps the id picked in loadDataInBackground and picks a new one only
                        // when none has been set.
                        if (imageBackground == 0) {
                            imageBackground = imageHelper.pickRandomImageId(baseContext);
                        }
                        return;
                    }
                }
            }
            // The refresh button is relabelled and gets the daily icon in this mode.
            if (shareMode == null || !shareMode.equals("Random")) {
                BibleApplication.verseCardMode = "Daily";
                ImageView refreshIcon = findViewById(IdIds.refresh);
                TextView refreshTitle = findViewById(IdIds.refreshTitle);
                refreshIcon.setImageResource(DrawableIds.dailyIcon);
                refreshTitle.setText(StringIds.shareCaption);

                verseText = extras.getString("v_text", "");
                bookName = extras.getString("b_name", "");
                verseNumber = extras.getInt("v_number", 1);
                chapterNumber = extras.getInt("c_number", 1);
                bookId = extras.getInt("b_id", 1);
                chapterCount = extras.getInt("ChapQuant", 1);
                // After recreation the saved image id wins over the one in the extras. In either
                // case a missing key falls back to a newly picked random image.
                if (savedInstanceState != null) {
                    imageBackground = savedInstanceState.getInt("imgBg", imageHelper.pickRandomImageId(baseContext));
                } else {
                    imageBackground = extras.getInt("imgBg", imageHelper.pickRandomImageId(baseContext));
                }
                return;
            }
        } else if (savedInstanceState != null) {
            // No extras but a saved bundle: the card is rebuilt from the saved fields.
            restoreState(savedInstanceState);
            return;
        } else if (currentVerse != null) {
            hasVerseData = true;
            return;
        } else {
            if (!backgroundExecutor.isShutdown()) {
                backgroundExecutor.execute(() -> {

                    loadVerseInfo();
                });
            }
            return;
        }
    }


    /**
     * Called through the init listener added in onCreate, once the ad SDK is ready.
     */
    @Override
    public void onReady() {
        // Like refresh, no banner is loaded for subscribers or with banners turned off.
        if (isFinishing() || isDestroyed() || adContainer == null || noBanner || proUser)
            return;
        adManager.showBanner(baseContext.getApplicationContext(), activity, true, adContainer, adController, interstitialManager, nativeAdManager);
    }

    /**
     * Called through the listener registered in onResume, and only while this screen is resumed.
     */
    @Override
    public void refresh() {
        if (isFinishing() || isDestroyed() || adContainer == null || noBanner || proUser)
            return;
        // Load the banner now if ads are initialized, otherwise once they are
        if (InterstitialManager.initialized.get()) {
            adManager.showBanner(baseContext.getApplicationContext(), activity, true, adContainer, adController, interstitialManager, nativeAdManager);
        } else {
            // This lambda is a separate listener object, so removeInitListener(this) in onDestroy
            // does not remove it. That is why showInterstitial checks the activity state again
            // itself.
            InterstitialManager.addInitListener(() -> {

                showInterstitial();
            });
        }
    }

    /**
     * Despite its name, this loads a banner through adManager.showBanner with true, the same call
     * refresh makes when ads are already initialized.
     */
    private void showInterstitial() {
        if (isFinishing() || isDestroyed()) return;
        adManager.showBanner(baseContext.getApplicationContext(), activity, true, adContainer, adController, interstitialManager, nativeAdManager);
    }


}
