package offline.study.bible.euxbzgrade;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.ads.AdController;
import app.ads.AdManager;
import app.ads.InterstitialManager;
import app.ads.PangleAdManager;
import app.background.ResultCache;
import app.background.SnackbarHelper;
import app.base.BaseActivity;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;
import app.bible.ui.VerseAdapter;
import app.dialogs.FontSizeDialog;
import app.dialogs.VerseActionDialog;
import app.model.NoteData;
import app.model.VerseInfo;
import app.model.VerseItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lg.NavigationHost;
import listeners.NoteChangeListener;

import offline.study.bible.BibleApplication;

/**
 * Chapter reader: the verses of one chapter (numbers, notes, highlight colours, commentary links,
 * the second Bible's verse under each one) through VerseAdapter, previous / next chapter with the
 * bottom buttons or a sideways swipe (ChapterSwipeListener), crossing into the neighbouring book at
 * either end, a search inside the chapter (SearchExpandListener) and the text size dialog.
 *
 * Started with the extras "Book" (book number), "BookName", "Chap", "ChapQuant", "Ver" (verse to
 * mark and scroll to, 0 for none), "Daily" and "mvuapVrotw" (where it was opened from). A verse tap
 * opens the note dialog, a long press or the row icon the verse sheet (colours, favourite, note,
 * copy, share, picture card). Commentary links open in place (NavigationHost).
 */
public class PetitioHjymt extends BaseActivity implements NoteChangeListener, NavigationHost, InterstitialManager.InitListener {

    /**
     * loadVersesWithDetails reads the whole chapter for this value and searches the chapter for any
     * other text.
     */
    private static final String FULL_CHAPTER = "PetitioHjymt";
    /** Runtime id of the text size item of the options menu. */
    private static final int FONT_SIZE_ITEM = 3417;

    private final SnackbarHelper messenger = SnackbarHelper.INSTANCE;
    /**
     * One worker thread, so chapter and search loads run one at a time in the order they were
     * asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * This list is the one handed to VerseAdapter. It is always refilled in place, because a new
     * list would never reach the adapter.
     */
    private final ArrayList verses = new ArrayList();

    private VerseAdapter verseAdapter;
    private LinearLayoutManager layoutManager;
    private ViewGroup rootView;
    private LinearLayout petitionRoot;
    private View bottomBar;
    private ImageView prevButton;
    private ImageView nextButton;
    private TextView titleView;
    private SearchView searchView;
    private MenuItem searchItem;
    private BottomSheetDialog verseSheet;
    private FrameLayout adContainer;

    private AdController adController;
    private AdManager adManager;
    private InterstitialManager interstitialManager;
    private PangleAdManager nativeAdManager;
    private boolean proUser;
    private boolean noBanner;

    private int bookNumber;
    private int bookId;
    private String bookName = "";
    private int chapter = 1;
    private int chapterCount;
    private int verse;
    private int daily;
    private String source = "";
    private String query = FULL_CHAPTER;
    private ArrayList comparisonVerses;
    private CharSequence chapterIntro;

    private boolean searching;
    private boolean barsToggled;
    private int navigationMode;
    private int themeColor;
    private String fontName;
    /**
     * These hold the verse of the sheet last opened. qcitEyewit reads them after the sheet is
     * gone.
     */
    private int sheetBook, sheetChapter, sheetVerse;
    private String sheetText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have finished the activity during its own onCreate. In that
        // case nothing is built.
        if (isFinishing()) return;
        // Content is drawn under the system bars. applyInsets puts back the room they take.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(LayoutIds.activityReader);

        // The data is not installed or not checked for this version yet: the start screen does it.
        if (!BibleApplication.fontsLoaded) {
            prefsHelper.startActivityDebounced(this, new Intent(this, SplashActivity.class));
            prefsHelper.finishSafely(this);
            return;
        }

        themeColor = prefsHelper.getThemeColor(this, "oeatethWmnv");
        int secondColor = prefsHelper.getThemeColor(this, "gmeaneZmtp");
        fontName = prefsHelper.getFontType(this);
        rootView = findViewById(android.R.id.content);

        Toolbar toolbar = findViewById(IdIds.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null && toolbar.getOverflowIcon() != null) {
            toolbar.getOverflowIcon().setTint(ContextCompat.getColor(this, android.R.color.white));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        titleView = findViewById(IdIds.toolbarTitle);

        // Saved state wins over the intent, so a recreated reader reopens the chapter it last
        // showed. onSaveInstanceState writes the same keys.
        readExtras(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());
        appHelper.trackScreen(this, "Verses");

        recyclerView = findViewById(IdIds.recyclerView);
        petitionRoot = findViewById(IdIds.petitionRootLayout);
        bottomBar = findViewById(IdIds.bottomBar);
        prevButton = findViewById(IdIds.prevButton);
        nextButton = findViewById(IdIds.nextButton);
        adContainer = findViewById(IdIds.adContainer);
        applyInsets(findViewById(IdIds.coordinatorLayout), findViewById(IdIds.appBarLayout), secondColor);

        bottomBar.setBackgroundColor(themeColor);
        prevButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, android.R.color.white)));
        nextButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, android.R.color.white)));
        prevButton.setOnClickListener(v -> navigate(this, "prev"));
        nextButton.setOnClickListener(v -> navigate(this, "next"));

        prefsHelper.setEdgeColor(recyclerView, themeColor);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        verseAdapter = new VerseAdapter(getFontContext(), this, verses);
        verseAdapter.setItemClickListener((pos, view, holder) ->
                VerseActionDialog.INSTANCE.showVerseDialog(this, holder.bookNumber, holder.chapterNumber, holder.verseNumber, "Verses"));
        verseAdapter.setItemLongClickListener((pos, view, holder) -> {
            showVerseSheet(holder);
            return true;
        });
        verseAdapter.setIconClickListener((view, holder) -> showVerseSheet(holder));
        // The panel above a verse shows its note; a tap on it edits the note.
        verseAdapter.setReferenceClickListener((chap, book, ver) ->
                VerseActionDialog.INSTANCE.showVerseDialog(this, book, chap, ver, "Verses"));
        if (BibleApplication.reloadChapter) {
            // Back from the text size dialog: the verse number widths are measured again.
            BibleApplication.reloadChapter = false;
            VerseAdapter.resetResources();
            verseAdapter.setTypeface(prefsHelper.getTypeface(baseContext));
        }
        recyclerView.setAdapter(verseAdapter);
        recyclerView.setOnTouchListener(new ChapterSwipeListener(this, this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // The bar follows the scrolling until the user moves it with a swipe; at the end of
                // the chapter it always comes back, with the next chapter button.
                if (!rv.canScrollVertically(1)) {
                    prefsHelper.setVisibilityAnimated(bottomBar, View.VISIBLE, 300L);
                } else if (!barsToggled && dy > 0) {
                    prefsHelper.setVisibilityAnimated(bottomBar, View.GONE, 300L);
                } else if (!barsToggled && dy < 0) {
                    prefsHelper.setVisibilityAnimated(bottomBar, View.VISIBLE, 300L);
                }
            }
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back first only closes the search. A second Back leaves the reader.
                if (searching && searchItem != null) {
                    searchItem.collapseActionView();
                    return;
                }
                // Opened from a notification the reader is alone in its task: Back leads home.
                if (isTaskRoot()) {
                    prefsHelper.openMainActivity(baseContext, "Verses");
                }
                prefsHelper.finishSafely(PetitioHjymt.this);
            }
        });

        setupAds();
        showChapter(true);
    }

    /** Reads the chapter to show; the book entry supplies what the starter left out. */
    private void readExtras(Bundle extras) {
        if (extras != null) {
            bookNumber = extras.getInt("Book", 1);
            bookName = extras.getString("BookName", "");
            // The chapter is kept at 1 or above, whatever the extra says.
            chapter = Math.max(1, extras.getInt("Chap", 1));
            // When this is 0 (not given), setBook takes the book's own chapter count.
            chapterCount = extras.getInt("ChapQuant", 0);
            verse = extras.getInt("Ver", 0);
            daily = extras.getInt("Daily", 0);
            String from = extras.getString("mvuapVrotw");
            source = from != null ? from : "";
        } else {
            // Without extras the reader opens the last book read, as stored by showChapter, at
            // chapter 1.
            bookNumber = prefs.getInt("lastBook", 1);
            chapter = 1;
            verse = 0;
        }
        setBook(bookNumber);
    }

    /** Book number, realm book id, name and chapter count of the given book. */
    private void setBook(int number) {
        bookNumber = number;
        // If the book entry cannot be found, the realm id falls back to the book number.
        bookId = number;
        VerseInfo info = helper.getBookByNumber(baseContext, number);
        if (info != null) {
            bookId = info.getBookId();
            if (info.getChapterCount() > 0) {
                chapterCount = info.getChapterCount();
            }
            // A name given by the starter or by moveChapter wins over the book entry's name.
            if (bookName == null || bookName.isEmpty()) {
                bookName = info.getName();
            }
        }
        // The count is never below the chapter. For example, Chap 5 with ChapQuant 0 and no book
        // entry gives a count of 5, so "next" goes on to the next book.
        if (chapterCount < chapter) {
            chapterCount = chapter;
        }
    }

    /**
     * Edge to edge: the coordinator keeps clear of the bars and cutouts sideways and of the
     * navigation bar below, and the app bar takes the status-bar height as top padding.
     */
    private void applyInsets(View coordinator, AppBarLayout appBar, int secondColor) {
        if (coordinator != null) {
            ViewCompat.setOnApplyWindowInsetsListener(coordinator, (v, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                // The top is left to the app bar. Sideways the larger of bar and cutout is used;
                // for example, a bar of 0 and a cutout of 80 px on the left give 80.
                v.setPadding(Math.max(bars.left, cutout.left), v.getPaddingTop(),
                        Math.max(bars.right, cutout.right), bars.bottom);
                // The insets are returned unconsumed so that the app bar inside still receives
                // them.
                return insets;
            });
        }
        if (appBar != null) {
            prefsHelper.setGradientBackground(appBar, themeColor, secondColor);
            ViewCompat.setOnApplyWindowInsetsListener(appBar, (v, insets) -> {
                v.setPadding(v.getPaddingLeft(), insets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
                        v.getPaddingRight(), v.getPaddingBottom());
                return insets;
            });
        }
    }

    private void setupAds() {
        adController = AdController.getInstance();
        adManager = AdManager.getInstance();
        interstitialManager = InterstitialManager.getInstance();
        nativeAdManager = PangleAdManager.getInstance();
        proUser = prefs.getBoolean("bproudNohw", false);
        noBanner = prefs.getBoolean("noBanner", false);
        adController.setBannerContainer(baseContext, this, proUser, adContainer);
        adController.applyNoBannerPadding(baseContext, petitionRoot, null, "PetitioHjymt");
        // If the SDK is not up yet, onReady loads the banner later. If it is up, the banner is
        // posted to run after onCreate has returned.
        if (!InterstitialManager.initialized.get()) {
            // The banner is loaded by onReady once the ad SDK is up.
            InterstitialManager.addInitListener(this);
        } else {
            adContainer.post(this::loadBanner);
        }
    }

    private void loadBanner() {
        // onReady can arrive after the reader has ended or for a subscriber. Both end here.
        if (isFinishing() || isDestroyed() || adContainer == null || noBanner || proUser) return;
        if (!updateHelper.isNetworkAvailable(baseContext)) return;
        adManager.showBanner(baseContext.getApplicationContext(), this, false, adContainer, adController, interstitialManager, nativeAdManager);
    }

    @Override
    public void onReady() {
        // The SDK may call onReady on another thread, and the banner views are touched only on the
        // main thread.
        runOnUiThread(this::loadBanner);
    }

    /**
     * Shows the current book and chapter: title, buttons, last-read position, then the verses
     * loaded off the main thread and scrolled to the requested verse.
     */
    private void showChapter(boolean scrollToVerse) {
        if (titleView != null) {
            titleView.setText(bookName + " " + chapter);
        }
        updateNavButtons();
        // Each chapter opened counts towards the interstitial; AdController's counters decide
        // whether this one shows it. Subscribers see no ads.
        if (!proUser) {
            adController.maybeShowInterstitial(baseContext.getApplicationContext(), this, false,
                    adManager, interstitialManager, nativeAdManager);
        }
        // Read back by the chapter grid (pref "last" + book name), the reading reminder and Home.
        prefs.edit().putString("last" + bookName, String.valueOf(chapter)).putInt("lastBook", bookNumber).apply();

        // The values are copied here so that the background task works on the chapter as it was
        // when it was asked for, not on fields changed meanwhile.
        final int book = bookId;
        final int chap = chapter;
        final int ver = verse;
        final String version = getCurrentVersion(this);
        final String text = query;
        // After onDestroy has shut the executor down, execute would throw
        // RejectedExecutionException, so the load is skipped.
        if (executor.isShutdown()) return;
        executor.execute(() -> {
            ArrayList rows = loadChapter(this, book, chap, ver, version, text);
            String intro = helper.getExtraText(book, chap, null);
            runOnUiThread(() -> {
                // The result is dropped when the activity has ended or the user has moved to
                // another book or chapter while it loaded. Only the load for the chapter on screen
                // may fill the list.
                if (isFinishing() || isDestroyed() || book != bookId || chap != chapter) return;
                // An empty or missing intro gives null, and no intro is passed to the adapter.
                chapterIntro = intro != null && !intro.isEmpty() ? Html.fromHtml(intro) : null;
                setVerses(this, rows);
                refreshList(this);
                // A verse of 0 means no verse was asked for, so the list goes to the top.
                if (scrollToVerse && ver > 0) {
                    scrollToVerse(ver);
                } else {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            });
        });
    }

    private void scrollToVerse(int ver) {
        // The row is found by verse number, not by position, because a search list can skip
        // verses. If the verse is missing, the list stays where it is.
        for (int i = 0; i < verses.size(); i++) {
            if (((VerseItem) verses.get(i)).getVerseId() == ver) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    /** Previous is off only at the first chapter of the first book, next at the very last one. */
    private void updateNavButtons() {
        // Book numbers 0 and one past the last have no entry. That is what turns the buttons off
        // at the two ends.
        boolean hasPrev = chapter > 1 || helper.getBookByNumber(baseContext, bookNumber - 1) != null;
        boolean hasNext = chapter < chapterCount || helper.getBookByNumber(baseContext, bookNumber + 1) != null;
        prevButton.setEnabled(hasPrev);
        // A disabled button is drawn at 30 % opacity.
        prevButton.setAlpha(hasPrev ? 1f : 0.3f);
        nextButton.setEnabled(hasNext);
        nextButton.setAlpha(hasNext ? 1f : 0.3f);
    }

    /**
     * The verses of a chapter with their stored state, commentary and second-Bible texts; with a
     * query other than FULL_CHAPTER only the verses holding it, the hits marked. The second
     * Bible's verses of the chapter are kept for the rows when it is not the version being read.
     */
    static ArrayList loadChapter(PetitioHjymt activity, int book, int chap, int ver, String version, String text) {
        ArrayList rows = activity.helper.loadVersesWithDetails(activity.baseContext, book, chap, text, null, null, null);
        String second = activity.getString(StringIds.bundledTranslation);
        ArrayList compared = null;
        // The second Bible is added only when it is ready, its pref is on (true by default) and it
        // is not the translation being read, compared without case.
        if (BibleApplication.secondaryBibleReady && activity.prefs.getBoolean("jsinnetBarle", true)
                && !second.equalsIgnoreCase(version)) {
            // One slot per verse number (index = verse - 1), as the adapter looks them up.
            compared = new ArrayList();
            for (Object o : activity.helper.loadVerses(activity.baseContext, book, chap, second, null)) {
                VerseItem item = (VerseItem) o;
                int slot = item.getVerseId() - 1;
                if (slot < 0) continue;
                while (compared.size() <= slot) {
                    compared.add(null);
                }
                compared.set(slot, item);
            }
        }
        // This is set on the worker thread. setVerses reads it in the runnable posted after this
        // returns.
        activity.comparisonVerses = compared;
        // The result is never null, so callers may call size and isEmpty at once.
        return rows != null ? rows : new ArrayList();
    }

    /** Replaces the rows and the adapter options; refreshList then redraws them. */
    static void setVerses(PetitioHjymt activity, ArrayList rows) {
        activity.verses.clear();
        if (rows != null) {
            activity.verses.addAll(rows);
        }
        VerseAdapter adapter = activity.verseAdapter;
        if (adapter == null) return;
        adapter.setComparisonVerses(activity.comparisonVerses);
        // While searching no verse is marked. Otherwise a verse above 0 turns marking on (1) for
        // that verse.
        int marked = activity.searching ? 0 : activity.verse;
        adapter.setDisplayOptions(activity.prefs.getBoolean("showComments", true), true, true,
                activity.prefs.getBoolean("jsinnetBarle", true), marked > 0 ? 1 : 0, marked,
                activity.prefs.getInt("modType", 1), activity.searching ? "Search" : activity.source,
                false, null, activity.chapterIntro);
    }

    static void refreshList(PetitioHjymt activity) {
        if (activity.verseAdapter != null) {
            activity.verseAdapter.notifyDataSetChanged();
        }
    }

    static void navigate(PetitioHjymt activity, String direction) {
        // Any direction other than "next" goes back.
        activity.moveChapter("next".equals(direction));
    }

    /** One chapter on or back; past either end of the book into the next or previous book. */
    private void moveChapter(boolean forward) {
        // Moving to another chapter always leaves the search first.
        if (searching && searchItem != null) {
            searchItem.collapseActionView();
        }
        if (forward) {
            if (chapter < chapterCount) {
                chapter++;
            } else {
                VerseInfo next = helper.getBookByNumber(baseContext, bookNumber + 1);
                if (next == null) return;
                // The name is set before setBook, which only fills an empty name. The count is
                // cleared so the old book's count is not kept.
                bookName = next.getName();
                chapter = 1;
                chapterCount = 0;
                setBook(bookNumber + 1);
            }
        } else {
            if (chapter > 1) {
                chapter--;
            } else {
                VerseInfo previous = helper.getBookByNumber(baseContext, bookNumber - 1);
                if (previous == null) return;
                bookName = previous.getName();
                // Going back into the previous book lands on its last chapter. If the book reports
                // 0 chapters, it lands on chapter 1.
                chapter = Math.max(1, previous.getChapterCount());
                chapterCount = 0;
                setBook(bookNumber - 1);
            }
        }
        // The new chapter marks no verse and opens at the top.
        verse = 0;
        // The mode is read before it is reset to 0, so one swipe counts for one move only.
        appHelper.logEvent("Chapter", navigationMode == 1 ? "Swipe" : "Click", forward ? "Next" : "Previous");
        if (navigationMode == 1) {
            prefsHelper.fadeIn(recyclerView, 300);
        }
        navigationMode = 0;
        showChapter(false);
    }

    /** 1 when the next navigation comes from a swipe, 0 for the buttons. */
    void setNavigationMode(int mode) {
        navigationMode = mode;
    }

    /** Set once the user has moved the bottom bar with a swipe; the scrolling then leaves it. */
    static void setBarsToggled(PetitioHjymt activity, boolean toggled) {
        activity.barsToggled = toggled;
    }

    static View getBottomBar(PetitioHjymt activity) {
        return activity.bottomBar;
    }

    static View getNextButton(PetitioHjymt activity) {
        return activity.nextButton;
    }

    static View getPrevButton(PetitioHjymt activity) {
        return activity.prevButton;
    }

    /**
     * While searching the title gives its place to the search field and the bar stays hidden;
     * leaving the search goes back to the whole chapter.
     */
    static void setSearching(PetitioHjymt activity, boolean on) {
        activity.searching = on;
        if (on) {
            activity.prefsHelper.setVisibilityAnimated(activity.titleView, View.GONE, 0L);
            activity.prefsHelper.setVisibilityAnimated(activity.searchView, View.VISIBLE, 0L);
        } else {
            // The query goes back to the whole chapter. The list is reloaded by the next
            // showChapter, not here.
            activity.query = FULL_CHAPTER;
        }
    }

    static View getHeaderView(PetitioHjymt activity) {
        return activity.titleView;
    }

    static View getSearchView(PetitioHjymt activity) {
        return activity.searchView;
    }

    static int getCurrentBook(PetitioHjymt activity) {
        return activity.bookId;
    }

    static int getCurrentChapter(PetitioHjymt activity) {
        return activity.chapter;
    }

    static int getCurrentVerse(PetitioHjymt activity) {
        return activity.verse;
    }

    /** The translation being read (pref "rharanPublica"). */
    static String getCurrentVersion(PetitioHjymt activity) {
        return activity.prefs.getString("rharanPublica", activity.getString(StringIds.defaultTranslation));
    }

    static String getCurrentQuery(PetitioHjymt activity) {
        return activity.query;
    }

    /** Runs the search inside the chapter; the rows keep only the verses holding the text. */
    private void searchChapter(String text) {
        String term = text != null ? text.trim() : "";
        // The text is trimmed first. For example, " ab " becomes "ab" and is refused as shorter
        // than 3 characters.
        if (term.length() < 3) {
            prefsHelper.showToast(baseContext, getString(StringIds.queryTooShort), Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }
        query = term;
        final int book = bookId;
        final int chap = chapter;
        final String version = getCurrentVersion(this);
        if (executor.isShutdown()) return;
        executor.execute(() -> {
            ArrayList rows = loadChapter(this, book, chap, 0, version, term);
            runOnUiThread(() -> {
                // Hits that arrive after the search was closed are dropped, so they do not replace
                // the whole chapter.
                if (isFinishing() || isDestroyed() || !searching) return;
                setVerses(this, rows);
                refreshList(this);
                if (rows.isEmpty()) {
                    messenger.showMessage(baseContext, rootView, getString(StringIds.noResults), "SHORT", 0);
                }
            });
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        searchView = new SearchView(this);
        searchView.setQueryHint(getString(StringIds.searchTitle));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                searchChapter(text);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Returning false keeps the search to submit only. Typing does not filter.
                return false;
            }
        });
        searchItem = menu.add(Menu.NONE, IdIds.menuSearch, 1, getString(StringIds.searchTitle));
        searchItem.setIcon(android.R.drawable.ic_menu_search);
        // COLLAPSE_ACTION_VIEW makes the item expand into the field. collapseActionView and
        // SearchExpandListener rely on that.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchItem.setActionView(searchView);
        searchItem.setOnActionExpandListener(new SearchExpandListener(this));
        if (searchItem.getIcon() != null) {
            // mutate gives this icon its own state, so the white tint does not change other users
            // of the same drawable.
            searchItem.getIcon().mutate().setTint(ContextCompat.getColor(this, android.R.color.white));
        }
        menu.add(Menu.NONE, FONT_SIZE_ITEM, 2, getString(StringIds.textSizeTitle));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == FONT_SIZE_ITEM) {
            appHelper.logEvent("Chapter", "Click", "Font size");
            FontSizeDialog.INSTANCE.showFontDialog(this, verse, bookNumber, chapter, chapterCount, bookName, daily, "PetitioHjymt");
            return true;
        }
        if (id == android.R.id.home) {
            // Up goes through the same back callback, so it also closes the search first and leads
            // home when the reader is alone in its task.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Colour swatches and actions for the verse of the given row. */
    private void showVerseSheet(VerseAdapter.VerseViewHolder holder) {
        sheetBook = holder.bookNumber;
        sheetChapter = holder.chapterNumber;
        sheetVerse = holder.verseNumber;
        // In a chapter search the text carries the highlight markup.
        sheetText = holder.verseText != null ? Html.fromHtml(holder.verseText).toString() : "";
        View sheetView = getLayoutInflater().inflate(LayoutIds.verseBottomSheet, null);
        // Only one verse sheet is open at a time.
        if (verseSheet != null && verseSheet.isShowing()) {
            verseSheet.dismiss();
        }
        verseSheet = new BottomSheetDialog(this);
        verseSheet.setContentView(sheetView);
        // A dialog is not shown over an activity that is finishing.
        if (!isFinishing()) {
            verseSheet.show();
        }
    }

    /** Clicks of the verse sheet (android:onClick in its layout). */
    public void qcitEyewit(View v) {
        if (verseSheet != null && verseSheet.isShowing()) {
            verseSheet.dismiss();
        }
        verseSheet = null;
        // The sheet fields are copied before any dialog is opened that could show another sheet.
        int book = sheetBook;
        int chap = sheetChapter;
        int ver = sheetVerse;
        String shareText = prefsHelper.buildShareText(baseContext, "Other", bookName, String.valueOf(chap), String.valueOf(ver), sheetText);
        // The state is read before the change so the message can tell which way the toggle went.
        NoteData state = helper.getVerseState(book, chap, ver);
        int id = v.getId();
        String colorKey = updateHelper.keyForMenuItem(id);
        if (colorKey != null) {
            // As on the favourites screen: a verse without colour takes the swatch, a coloured
            // verse loses its colour.
            boolean hadColor = state != null && state.getColor() != 0;
            helper.setVerseColor(book, chap, ver, updateHelper.keyToIndex(colorKey));
            refreshVerse(book, chap, ver);
            messenger.showMessage(baseContext, rootView,
                    getString(hadColor ? StringIds.highlightRemoved : StringIds.highlighted), "SHORT", 3);
        } else if (id == IdIds.sheetFavorite || id == IdIds.sheetFavoriteIcon) {
            boolean wasFavorite = state != null && state.isFavorite();
            helper.toggleFavorite(book, chap, ver);
            refreshVerse(book, chap, ver);
            messenger.showMessage(baseContext, rootView,
                    getString(wasFavorite ? StringIds.removedFromFavorites : StringIds.addedToFavorites), "SHORT", 1);
        } else if (id == IdIds.sheetVerseAction || id == IdIds.sheetVerseActionIcon) {
            VerseActionDialog.INSTANCE.showVerseDialog(this, book, chap, ver, "Verses");
        } else if (id == IdIds.sheetCopy || id == IdIds.sheetCopyIcon) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(StringIds.clipLabel), shareText));
                messenger.showMessage(baseContext, rootView, getString(StringIds.copied), "SHORT", 0);
            }
        } else if (id == IdIds.sheetShare || id == IdIds.sheetShareIcon) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_SUBJECT, getString(StringIds.shareSubject));
            send.putExtra(Intent.EXTRA_TEXT, shareText);
            send.setType("text/plain");
            startActivity(Intent.createChooser(send, getString(StringIds.shareVia)));
        } else if (id == IdIds.sheetOpen || id == IdIds.sheetOpenIcon) {
            prefsHelper.openChapterActivity(baseContext, "Verse", chapterCount, sheetText, bookName, ver, chap,
                    bookNumber, imageHelper.pickRandomImageId(baseContext));
        }
    }

    /** Copies the stored state (cache first) of a verse into its row and redraws the row. */
    private void refreshVerse(int book, int chap, int ver) {
        for (int i = 0; i < verses.size(); i++) {
            VerseItem item = (VerseItem) verses.get(i);
            // Only the first matching row is changed. Nothing happens when the verse is not in the
            // list, for example when a search left it out.
            if (item.getBookId() == book && item.getChapterId() == chap && item.getVerseId() == ver) {
                applyState(item, helper.getVerseState(book, chap, ver));
                verseAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    private static void applyState(VerseItem item, NoteData state) {
        // A null state clears the colour, favourite, note and date of the row.
        item.setColor(state != null ? state.getColor() : 0);
        item.setFavorite(state != null && state.isFavorite());
        item.setNote(state != null ? state.getNote() : "");
        item.setDate(state != null ? state.getDate() : "");
    }

    /** VerseActionDialog saved (note text) or cleared ("") the note of a verse of this chapter. */
    @Override
    public void onNoteChanged(int verseNumber, String note, String extra) {
        refreshVerse(bookId, chapter, verseNumber);
    }

    /**
     * VerseActionDialog brings the reader back with code 1 (note saved) or 2 (note cleared);
     * any other start names a chapter to show.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so that later getIntent calls see it, not the one the reader
        // was started with.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        Object code = extras.get("mvuapVrotw");
        // An Integer code is a return from the note dialog. The reader stays on its chapter and
        // only that row is refreshed.
        if (code instanceof Integer) {
            int ver = extras.getInt("Ver", 0);
            refreshVerse(extras.getInt("twilightEphraimColores", bookId), extras.getInt("Chap", chapter), ver);
            messenger.showMessage(baseContext, rootView,
                    getString((Integer) code == 1 ? StringIds.noteSaved : StringIds.noteDeleted), "LONG", 2);
            return;
        }
        if (searching && searchItem != null) {
            searchItem.collapseActionView();
        }
        // When "BookName" is missing, readExtras leaves it empty and setBook takes the name from
        // the book entry.
        readExtras(extras);
        showChapter(true);
    }

    /** A commentary link of this chapter: the linked chapter is shown here. */
    @Override
    public void openVerseLink(String linkBookName, int chapterNumber, int linkBookNumber, int verseNumber, int totalChapters, int linkDaily, String from) {
        if (isFinishing() || isDestroyed()) return;
        if (searching && searchItem != null) {
            searchItem.collapseActionView();
        }
        bookName = linkBookName;
        chapter = Math.max(1, chapterNumber);
        chapterCount = totalChapters;
        verse = verseNumber;
        source = from;
        setBook(linkBookNumber);
        appHelper.logEvent("Chapter", "Click", "Link");
        showChapter(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Book", bookNumber);
        outState.putString("BookName", bookName);
        outState.putInt("Chap", chapter);
        outState.putInt("ChapQuant", chapterCount);
        outState.putInt("Ver", verse);
        outState.putInt("Daily", daily);
        outState.putString("mvuapVrotw", source);
    }

    @Override
    public void onResume() {
        super.onResume();
        // verseAdapter is still null when onCreate left early for the start screen. Nothing here
        // applies then.
        if (isFinishing() || verseAdapter == null) return;
        if (adController != null) {
            adController.resumeAds(this);
        }
        if (prefs != null) {
            prefs.edit().putString("dwildJews", "").apply();
        }
        // The theme colour was changed on another screen, so the activity is rebuilt. The new
        // instance does the rest of this work, which is why it returns here.
        if (prefsHelper.getThemeColor(this, "oeatethWmnv") != themeColor) {
            recreate();
            return;
        }
        String currentFont = prefsHelper.getFontType(baseContext);
        if (fontName != null && !currentFont.equals(fontName)) {
            fontName = currentFont;
            Typeface tf = prefsHelper.getTypefaceByName(currentFont);
            if (verseAdapter != null && tf != null) {
                verseAdapter.setTypeface(tf);
            }
        }
        // Colours, favourites or notes changed on another screen show on the rows.
        if (ResultCache.INSTANCE.consumeDirty() && verseAdapter != null) {
            for (Object o : verses) {
                VerseItem item = (VerseItem) o;
                // Only rows whose verse is in the cache are updated. The others keep their state.
                if (ResultCache.INSTANCE.contains(item.getBookId(), item.getChapterId(), item.getVerseId())) {
                    applyState(item, ResultCache.INSTANCE.get(item.getBookId(), item.getChapterId(), item.getVerseId()));
                }
            }
            verseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        if (adController != null) {
            adController.pauseAds();
        }
        if (verseSheet != null && verseSheet.isShowing()) {
            verseSheet.dismiss();
        }
        verseSheet = null;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed so that onReady never reaches a destroyed reader.
        InterstitialManager.removeInitListener(this);
        // shutdown lets a running load finish. Its posted result is then dropped by the
        // isDestroyed check.
        executor.shutdown();
        // Ads are torn down only when the reader is really closing. A configuration change keeps
        // them.
        if (isFinishing() && adController != null) {
            adController.destroyAds(this, interstitialManager, nativeAdManager, adController);
        }
        if (recyclerView != null) {
            // The list drops the adapter, which the adapter field no longer holds either.
            recyclerView.setAdapter(null);
        }
        verseAdapter = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Status-bar icons stay light on the coloured bar. This is set again each time the
            // window regains focus.
            new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        }
    }
}
