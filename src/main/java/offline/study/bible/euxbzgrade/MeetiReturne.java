/*
 * Shows the user's favourite verses under a title header, with share, copy, highlight, note and
 * unfavourite actions for each verse. onCreate sets up the toolbar, inset padding, loading view
 * and search box. It then queues loadVerses on a single-thread executor, which passes the lists to
 * showVerses on the UI thread to build a ConcatAdapter of header and verse rows. A tap or long
 * press stores the row in selectedHolder and opens the context menu; the highlight action saves
 * the selection to preferences and opens a bottom sheet whose clicks qcitEyewit reads back.
 * onResume reapplies font and theme changes and drops rows the ResultCache no longer marks as
 * favourite, and onNewIntent applies note saves and deletions.
 */
package offline.study.bible.euxbzgrade;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.BaseActivity;
import app.base.BoolIds;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.MipmapIds;
import app.base.StringIds;

import app.background.VerseListAdapterFactory;
import app.background.HtmlDialogHelper;
import app.background.ResultCache;
import app.background.SnackbarHelper;

import app.bible.ui.HeaderAdapter;
import app.bible.ui.VerseListAdapter;

import app.dialogs.VerseActionDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.model.NoteData;
import app.model.VerseInfo;
import app.model.VerseItem;

import listeners.NoteChangeListener;

import offline.study.bible.HomeActivity;
import offline.study.bible.BibleApplication;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.graphics.Insets;
import androidx.core.content.ContextCompat;
import androidx.activity.OnBackPressedCallback;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.ViewCompat;

public class MeetiReturne extends BaseActivity implements NoteChangeListener
{

    /**
     * The activity itself, set in onCreate. It is used to check the finishing and destroyed state
     * before the loading view is added and before the bottom sheet is shown.
     */
    private AppCompatActivity hostActivity;
    /**
     * VerseItem entries in list order, or null until showVerses runs. Every removal or change made
     * here is followed by a notify call on verseAdapter at the same index.
     */
    private ArrayList verses;
    /**
     * Second list from loadVerses, loaded with the favouriteFilter string. It is null when
     * BibleApplication.secondaryBibleReady was false at load time.
     */
    private ArrayList highlightedVerses;
    private Typeface typeface;
    private HeaderAdapter titleHeader;
    /**
     * Plain row background colour. The context menu treats a row whose ColorDrawable background
     * differs from it as highlighted.
     */
    private int defaultColor;
    /**
     * Theme colour read in onCreate. onResume compares it with the stored value and recreates the
     * activity when they differ.
     */
    private int themeColor;
    private ViewGroup rootView;
    private TextView titleView;
    private RelativeLayout loadingView;
    private final SnackbarHelper messenger = SnackbarHelper.INSTANCE;
    /**
     * Row last tapped or long-pressed; the context menu callbacks read the verse from it. While it
     * is null, onCreateContextMenu adjusts nothing and onContextItemSelected defers to the default
     * handling.
     */
    private VerseListAdapter.VerseViewHolder selectedHolder;
    /**
     * Adapter position to scroll to after start, taken from the "Ver" extra (1 when the bundle
     * lacks that key). It stays 0 when the intent has no extras, and 0 skips the scroll.
     */
    private int requestedVerse;
    /**
     * The bottom sheet and the alert dialog are both held in fields so onPause and onDestroy can
     * dismiss them.
     */
    private BottomSheetDialog bottomSheet;
    private AlertDialog alertDialog;
    private LinearLayoutManager layoutManager;
    /**
     * Layout manager state saved in onPause and restored in onResume, so the scroll offset
     * survives leaving the screen.
     */
    private Parcelable listState;
    private VerseListAdapter verseAdapter;
    private ConcatAdapter concatAdapter;
    /**
     * State of the verse last handled by a context menu, taken from the cache or from
     * helper.getVerseState. qcitEyewit changes its colour and favourite flag, and when it is null
     * those sheet actions do nothing.
     */
    private NoteData currentNote;

    /**
     * Font-aware context used to create the verse adapter. It is refreshed in onResume and falls
     * back to baseContext when getFontContext returns null.
     */
    private Context appBaseContext;

    /**
     * Runs loadVerses off the main thread; having one thread keeps loads in submission order. It
     * is shut down in onDestroy.
     */
    private final ExecutorService executor =
            Executors.newSingleThreadExecutor();

    /**
     * Font type name that was current when the list was styled. onResume reapplies the typeface
     * only when the stored name differs from it.
     */
    private String fontName;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Skips all set-up when the activity is already finishing after super.onCreate.
        if (isFinishing()) return;

        // Lets content draw behind the system bars. The inset listeners below add back the padding
        // each view needs.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(LayoutIds.activityFavorites);
        hostActivity = this;
        appBaseContext = getFontContext();

        if (defaultPrefs == null)
        {
            defaultPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        }

        fontName = prefsHelper.getFontType(this);

        Toolbar toolbar = findViewById(IdIds.toolbar);
        setSupportActionBar(toolbar);
        // Tints the overflow menu icon white.
        if (toolbar != null && toolbar.getOverflowIcon() != null)
        {
            toolbar.getOverflowIcon().setTint(
                    ContextCompat.getColor(this, android.R.color.white)
            );
        }
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The built-in title is hidden, and the text is put into the layout's own toolbarTitle
            // view instead.
            actionBar.setDisplayShowTitleEnabled(false);
            TextView toolbarTitle = findViewById(IdIds.toolbarTitle);
            if (toolbarTitle != null)
            {
                toolbarTitle.setText(
                        baseContext.getResources()
                                .getString(StringIds.favoritesTitle));
            }
        }

        if (appHelper != null)
        {
            appHelper.trackScreen(this, "Favorites");
        }

        // Two theme colours, read under their stored keys, feed the app bar gradient. themeColor
        // also tints the list edge and the search button.
        themeColor = prefsHelper.getThemeColor(this, "oeatethWmnv");
        int secondColor = prefsHelper.getThemeColor(this, "gmeaneZmtp");
        defaultColor = ContextCompat.getColor(baseContext, BoolIds.listItemBackground);

        rootView = findViewById(android.R.id.content);
        typeface = prefsHelper.getTypeface(baseContext);

        // requestedVerse keeps its 0 default unless the intent carries extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            requestedVerse = extras.getInt("Ver", 1);
        }

        recyclerView = findViewById(IdIds.recyclerView);
        prefsHelper.setEdgeColor(recyclerView, themeColor);

        CoordinatorLayout coord =
                findViewById(IdIds.coordinatorLayout);

        AppBarLayout appBar =
                findViewById(IdIds.appBarLayout);

        // Pads the coordinator sideways by the larger of the system-bar and cutout inset for each
        // side, keeping content out of both on landscape and gesture layouts, and passes the
        // insets on unchanged.
        if (coord != null) {
            ViewCompat.setOnApplyWindowInsetsListener(
                    coord,
                    (v, insets) -> {
                        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                        Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());

                        int left = Math.max(systemBars.left, cutout.left);
                        int right = Math.max(systemBars.right, cutout.right);

                        v.setPadding(
                                left,
                                v.getPaddingTop(),
                                right,
                                v.getPaddingBottom()
                        );

                        return insets;
                    });
        }
        
        if (recyclerView != null) {
            // Pads the list bottom by the system-bar inset so the last rows can scroll above the
            // navigation bar. Returning WindowInsetsCompat.CONSUMED instead of the insets means the
            // list's children get none.
            ViewCompat.setOnApplyWindowInsetsListener(recyclerView, (v, insets) -> {

                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                v.setPadding(
                        v.getPaddingLeft(),
                        v.getPaddingTop(),
                        v.getPaddingRight(),
                        systemBars.bottom
                );

                return WindowInsetsCompat.CONSUMED;
            });
        }
        
        if (appBar != null) {
            prefsHelper.setGradientBackground(appBar, themeColor, secondColor);
            // Pads the app bar top by the status-bar height so the toolbar sits below it. The
            // insets are passed on unchanged so other views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(
                    appBar,
                    (v, insets) -> {

                        Insets statusBars =
                                insets.getInsets(WindowInsetsCompat.Type.statusBars());

                        v.setPadding(
                                v.getPaddingLeft(),
                                statusBars.top,
                                v.getPaddingRight(),
                                v.getPaddingBottom());

                        return insets;
                    });
        }

        // The loading overlay stays visible until showVerses hides it. It is added to the content
        // root only while this activity is alive.
        loadingView = prefsHelper.createLoadingLayout(baseContext, hostActivity);
        if (hostActivity != null && !hostActivity.isFinishing() && !hostActivity.isDestroyed())
        {
            rootView.addView(loadingView);
        }

        titleView = prefsHelper.createPaddedTextView(baseContext, baseContext.getResources().getString(StringIds.favoritesTitle), 10);
        if (titleView != null)
        {
            titleView.setTypeface(typeface);
        }
        // Header adapter holding the title view. It becomes the first section of the
        // ConcatAdapter, so verse rows start at adapter position 1.
        titleHeader = new HeaderAdapter(titleView);
        loadingView.setVisibility(View.VISIBLE);

        // The load and the remaining set-up are queued only while the executor still accepts
        // tasks, because a shut-down executor rejects execute.
        if (!executor.isShutdown())
        {
            executor.execute(this::loadVerses);
            if (appBaseContext == null)
            {
                appBaseContext = baseContext;
            }
            // This registration is what lets onVerseClick open the list's context menu through
            // recyclerView.showContextMenu.
            registerForContextMenu(recyclerView);
            if (requestedVerse != 0)
            {
                // Posting defers the scroll to the list's message queue, so it runs after the
                // current set-up pass.
                recyclerView.post(this::scrollToSavedPosition);
            }
            // Back presses, and the up button through onOptionsItemSelected, close the screen
            // through prefsHelper.finishSafely rather than the default finish.
            OnBackPressedCallback backCallback =
                    new OnBackPressedCallback(true) {
                        @Override
                        public void handleOnBackPressed() {
                            prefsHelper.finishSafely(MeetiReturne.this);
                        }
                    };

            getOnBackPressedDispatcher().addCallback(
                    this,
                    backCallback);
            ImageView searchButton = findViewById(IdIds.searchButton);
            autoCompleteView = findViewById(IdIds.searchInput);
            if (autoCompleteView != null)
            {
                // The keyboard's search action opens the search screen with the trimmed text and
                // closes the suggestion list. Any other action returns false so the default
                // handling continues.
                autoCompleteView.setOnEditorActionListener(
                        new android.widget.TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(
                                    android.widget.TextView v,
                                    int actionId,
                                    android.view.KeyEvent event
                            ) {
                                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
                                {
                                    String search =
                                            String.valueOf(
                                                    autoCompleteView.getText()
                                            ).trim();

                                    prefsHelper.openSearchActivity(
                                            baseContext,
                                            search
                                    );

                                    autoCompleteView
                                            .dismissDropDown();

                                    return true;
                                }

                                return false;
                            }
                        }
                );
            }
            // The search button, tinted with the theme colour, starts the same search without
            // needing an editor action.
            if (searchButton != null)
            {
                searchButton.setImageTintList(
                        android.content.res
                                .ColorStateList
                                .valueOf(themeColor)
                );
                searchButton.setOnClickListener(
                        new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(
                                    android.view.View v
                            ) {
                                String search =
                                        String.valueOf(
                                                autoCompleteView.getText()
                                        ).trim();

                                prefsHelper.openSearchActivity(
                                        baseContext,
                                        search
                                );
                            }
                        }
                );
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Refreshes the font context in case the font setting changed while the screen was away.
        appBaseContext = getFontContext();

        if (prefs != null)
        {
            // Copies the stored search history into a new LinkedHashSet before building the array.
            // The adapter therefore never holds the set that SharedPreferences returned, which
            // must not be modified.
            String[] arrayToUse =
                    new LinkedHashSet<>(
                            prefs.getStringSet(
                                    "wchilioDkms",
                                    new LinkedHashSet<>()
                            )
                    ).toArray(
                            new String[0]
                    );

            android.widget.ArrayAdapter searchAdapter = new android.widget.ArrayAdapter(
                    this,
                    android.R.layout.simple_dropdown_item_1line,
                    arrayToUse
            );

            if (autoCompleteView != null)
            {
                autoCompleteView.setAdapter(
                        searchAdapter
                );

                // Picking a suggestion starts a search for it through onSuggestionClick.
                autoCompleteView.setOnItemClickListener(
                        (parent, view, position, id) ->
                                onSuggestionClick(
                                        parent,
                                        view,
                                        position,
                                        id
                                )
                );
            }

            // Resets the string stored under this key to empty on every resume.
            prefs.edit()
                    .putString(
                            "dwildJews",
                            ""
                    )
                    .apply();

            // Default preferences are loaded here only when that stored flag is on and they are
            // still missing.
            if (prefs.getBoolean(
                    "htzwqpXzu",
                    false) && defaultPrefs == null)
            {
                defaultPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
            }
        }

        String currentFont = prefsHelper.getFontType(baseContext);

        // currentFont must be non-null for this comparison. When the font has changed, the new
        // typeface goes to the adapter only if it resolved, while the title view receives it even
        // when it is null.
        if (!currentFont.equals(fontName))
        {
            fontName = currentFont;

            Typeface tf = prefsHelper.getTypefaceByName(
                    currentFont
            );
            
            if (verseAdapter != null && tf != null)
            {
                verseAdapter.setTypeface(tf);
            }

            if (titleView != null)
            {
                titleView.setTypeface(tf);
            }
        }

        // A changed theme colour recreates the activity so every view is rebuilt with it. The
        // remaining steps still run on this instance.
        if (prefsHelper.getThemeColor(
                this,
                "oeatethWmnv"
        ) != themeColor)
        {
            recreate();
        }
        // This has an effect only after showVerses has created layoutManager and onPause has saved
        // a state.
        if (layoutManager != null && listState != null)
        {
            layoutManager.onRestoreInstanceState(
                    listState
            );
        }

        if (verses != null && !verses.isEmpty())
        {
            // Walks backwards so removing an entry does not shift the entries still to be checked.
            // With three rows where the last two are no longer favourites, i=2 removes the third,
            // i=1 removes the second, and one row is left. notifyItemRemoved gets the
            // verse-adapter index, which ConcatAdapter maps past the header.
            for (int i = verses.size() - 1; i >= 0; i--)
            {
                VerseItem entry = (VerseItem) verses.get(i);
                int book = entry.getBook();
                int chapter = entry.getChapter();
                int verse = entry.getVerse();
                ResultCache cache = ResultCache.INSTANCE;
                // Only verses the cache already knows about are checked; a verse absent from the
                // cache stays listed.
                if (cache.contains(book, chapter, verse))
                {
                    NoteData note = cache.get(book, chapter, verse);

                    if (note != null && !note.isFavorite())
                    {
                        verses.remove(i);
                        if (verseAdapter != null)
                        {
                            verseAdapter.notifyItemRemoved(i);
                        }
                    }
                }
            }

            // Shown only when this pass emptied a list that was non-empty. An empty first load
            // already got the same message in showVerses.
            if (verses.isEmpty())
            {
                messenger.showMessage(baseContext, rootView,
                        String.valueOf(
                                getResources().getText(StringIds.noFavorites)
                        ),
                        "LONG", 0);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (layoutManager != null)
        {
            // Saved before the window goes to the background so onResume can restore the scroll
            // offset.
            listState = layoutManager.onSaveInstanceState();
        }
        // Open dialogs are dismissed and dropped so none outlives the window. Clearing the fields
        // also keeps onDestroy from handling them a second time.
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
            alertDialog.cancel();
            alertDialog = null;
        }
        if (bottomSheet != null && bottomSheet.isShowing())
        {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // shutdown lets an already queued or running loadVerses finish. The showVerses it posts
        // then returns early because the activity is destroyed.
        if (executor != null && !executor.isShutdown())
        {
            executor.shutdown();
        }
        if (verseAdapter != null)
        {
            verseAdapter = null;
        }
        // Detaching the adapter releases the list's rows and their holders from the destroyed
        // activity.
        if (recyclerView != null)
        {
            recyclerView.setAdapter(null);
        }
        if (selectedHolder != null)
        {
            selectedHolder = null;
        }
        // Any exception thrown while dismissing is ignored, and the field is cleared either way.
        // The bottom sheet below is handled the same way.
        if (alertDialog != null)
        {
            try
            {
                if (alertDialog.isShowing())
                {
                    alertDialog.dismiss();
                    alertDialog.cancel();
                }
            }
            catch (Exception e)
            {
            }
            alertDialog = null;
        }
        if (bottomSheet != null)
        {
            try
            {
                if (bottomSheet.isShowing())
                {
                    bottomSheet.dismiss();
                    bottomSheet.cancel();
                }
            }
            catch (Exception e)
            {
            }
            bottomSheet = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
        {
            // Each time the window regains focus, the status bar is set to a non-light appearance,
            // which gives it light icons. Any failure is ignored.
            WindowInsetsControllerCompat controller =
                    new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
            try
            {
                controller.setAppearanceLightStatusBars(false);
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the activity.
        setIntent(intent);

        Bundle extras = intent.getExtras();
        if (extras == null) return;
        // Request code 1 saves a note and 2 deletes one; any other value, including the 0 default,
        // changes nothing. Book, chapter and verse each default to 1.
        int requestCode = extras.getInt("mvuapVrotw", 0);
        int book = extras.getInt("twilightEphraimColores", 1);
        int chapter = extras.getInt("Chap", 1);
        int verse = extras.getInt("Ver", 1);
        if (requestCode == 1)
        {
            String note = extras.getString("gcalamThey", "");
            // The cached entry receives the new note, or a new entry is created when the verse had
            // none. Either way, onCreateContextMenu sees the note the next time it runs.
            ResultCache cache = ResultCache.INSTANCE;
            NoteData noteData = cache.get(book, chapter, verse);
            if (noteData != null)
            {
                noteData.setNote(note);
            }
            else
            {
                cache.put(book, chapter, verse, 0, true, note, "");
            }
            if (verses != null)
            {
                // Updates and redraws only the first listed row for this verse. A verse that is
                // not in the list is left alone.
                for (int i = 0; i < verses.size(); i++)
                {
                    VerseItem entry = (VerseItem) verses.get(i);

                    if (entry.getBook() == book
                            && entry.getChapter() == chapter
                            && entry.getVerse() == verse)
                    {
                        entry.setNote(note);
                        if (verseAdapter != null)
                        {
                            verseAdapter.notifyItemChanged(i);
                        }

                        break;
                    }
                }
            }
            // The confirmation is shown even when the verse is not in the list.
            messenger.showMessage(
                    baseContext,
                    rootView,
                    String.valueOf(
                            getResources().getText(StringIds.noteSaved)
                    ),
                    "LONG",
                    2
            );
        }
        else if (requestCode == 2)
        {
            // Deleting clears the text of the listed row; the note dialog's clearNote has already
            // cleared the cached note.
            if (verses != null)
            {
                for (int i = 0; i < verses.size(); i++)
                {
                    VerseItem entry = (VerseItem) verses.get(i);
                    if (entry.getBook() == book
                            && entry.getChapter() == chapter
                            && entry.getVerse() == verse)
                    {
                        entry.setNote("");
                        if (verseAdapter != null)
                        {
                            verseAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }

            messenger.showMessage(
                    baseContext,
                    rootView,
                    String.valueOf(
                            getResources().getText(StringIds.noteDeleted)
                    ),
                    "LONG",
                    2
            );
        }
    }

    /**
     * Runs on the single-thread executor. Both lists are loaded off the main thread and handed to
     * showVerses on the UI thread. The second, filtered list is loaded only once
     * BibleApplication.secondaryBibleReady is set, and is null otherwise.
     */
    private void loadVerses()
    {
        // Without a base context nothing is loaded and showVerses never runs, so the loading view
        // stays visible.
        if (baseContext == null) return;
        ArrayList items = helper.loadFavoriteVerses(baseContext, "");
        // Both lists come from helper.loadFavoriteVerses; the second call passes the
        // favouriteFilter resource string.
        ArrayList high = BibleApplication.secondaryBibleReady
                ? helper.loadFavoriteVerses(
                baseContext,
                baseContext.getResources().getString(StringIds.favoriteFilter)
        )
                : null;
        // UI work must happen on the main thread, so the results are posted there.
        runOnUiThread(() -> showVerses(items, high));
    }

    private void showVerses(ArrayList verseList, ArrayList highlightedList)
    {
        // The load may finish after the user has left, so a finishing or destroyed activity gets
        // no adapter.
        if (isFinishing() || isDestroyed()) return;
        verses = verseList;
        highlightedVerses = highlightedList;
        // An empty list shows the no-favourites message and hides the loading view without
        // attaching any adapter.
        if (verses.isEmpty())
        {
            messenger.showMessage(
                    baseContext,
                    rootView,
                    String.valueOf(
                            getResources().getText(StringIds.noFavorites)
                    ),
                    "LONG",
                    0
            );

            loadingView.setVisibility(View.INVISIBLE);
            return;
        }
        // layoutManager is first created here, which is why onResume and onPause check it for
        // null.
        layoutManager =
                new LinearLayoutManager(baseContext);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is built from verses and highlightedVerses as loaded, with the "Fav" source
        // tag and the loading view passed in as well.
        verseAdapter =
                VerseListAdapterFactory
                        .INSTANCE
                        .createAdapter(
                                appBaseContext,
                                verses,
                                highlightedVerses,
                                loadingView,
                                "Fav"
                        );

        // A tap and a long press both open the same context menu; they differ only in which view
        // the menu is opened for.
        verseAdapter.setOnItemClickListener(
                (pos, view, holder) ->
                        onVerseClick(
                                pos,
                                view,
                                holder
                        )
        );

        verseAdapter.setOnItemLongClickListener(
                (pos, view, holder) ->
                        onVerseLongClick(
                                pos,
                                view,
                                holder
                        )
        );

        // Header first, then verse rows, so ConcatAdapter position 0 is the title and verse index
        // n sits at position n+1.
        concatAdapter =
                new ConcatAdapter(
                        titleHeader,
                        verseAdapter
                );

        if (recyclerView != null)
        {
            recyclerView.setAdapter(concatAdapter);
        }
        // GONE takes the overlay out of the layout, unlike the INVISIBLE used for the empty case.
        loadingView.setVisibility(View.GONE);
    }

    private void onSuggestionClick(android.widget.AdapterView parent, android.view.View view, int position, long id)
    {
        // The suggestion list holds strings, so the selected item is the search text itself.
        String selectedItem = (String) parent.getItemAtPosition(position);
        prefsHelper.openSearchActivity(baseContext, selectedItem);
    }

    private void onVerseClick(int position, View view, VerseListAdapter.VerseViewHolder holder)
    {
        selectedHolder = holder;
        // onCreateContextMenu reads selectedHolder, so it must be set before the menu is opened.
        recyclerView.showContextMenu();
    }

    private boolean onVerseLongClick(int position, View view, VerseListAdapter.VerseViewHolder holder)
    {
        selectedHolder = holder;
        // Returns true to consume the long press so no click follows it.
        openContextMenu(view);
        return true;
    }

    @Override
    public void onCreateContextMenu(
            android.view.ContextMenu menu,
            View view,
            android.view.ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Items are adjusted below only when a row is selected; without selectedHolder the menu
        // keeps its inflated state.
        getMenuInflater().inflate(MipmapIds.verseContext, menu);

        MenuItem fav = menu.findItem(IdIds.menuFavorite);
        MenuItem textColor = menu.findItem(IdIds.menuHighlight);
        MenuItem shareWA = menu.findItem(IdIds.menuShareWhatsApp);
        MenuItem action = menu.findItem(IdIds.menuVerseAction);
        MenuItem studyLocal = menu.findItem(IdIds.menuStudyLocal);
        MenuItem studyWeb = menu.findItem(IdIds.menuStudyWeb);

        if (selectedHolder != null)
        {
            int book = selectedHolder.book;
            int chapter = selectedHolder.chapter;
            int verse = selectedHolder.verse;
            ResultCache cache = ResultCache.INSTANCE;
            // Verse state comes from the shared cache when present. Otherwise it comes from
            // helper.getVerseState, and that result is cached for the next lookup.
            if (cache.contains(book, chapter, verse))
            {
                currentNote = cache.get(book, chapter, verse);
            }
            else
            {
                try
                {
                    currentNote = helper.getVerseState(book, chapter, verse);
                    if (currentNote != null)
                    {
                        cache.set(book, chapter, verse, currentNote);
                    }
                }
                catch (Exception e)
                {
                    // No state for this verse, rather than the previously selected verse's.
                    currentNote = null;
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            // favorite holds the note text and stays empty when the verse has no state.
            String favorite = "";
            if (currentNote != null)
            {
                favorite = currentNote.getNote();
            }

            // The study entries are always hidden on this screen.
            studyWeb.setVisible(false);
            studyLocal.setVisible(false);
            // The verse-action entry is hidden when that resource reads "0". Otherwise a real
            // note, meaning non-empty and different from the defaultNote string, retitles the
            // entry to edit and adds a copy-note entry with id 2164 and order 9, which
            // onContextItemSelected handles.
            if (baseContext.getResources().getString(StringIds.verseActionEnabled).equals("0"))
            {
                action.setVisible(false);
            }
            else if (!favorite.isEmpty()
                    && !favorite.contentEquals(
                    baseContext.getResources().getText(StringIds.defaultNote))
            )
            {
                action.setTitle(
                        getResources().getText(StringIds.editNote));
                menu.add(0, 2164, 9,
                        baseContext.getResources().getText(StringIds.copyNote));
            }

            // The WhatsApp share entry is shown only when that app is installed.
            shareWA.setVisible(
                    updateHelper.isWhatsAppInstalled(baseContext)
            );

            // Retitles the favourite entry for removal when the verse is a favourite.
            if (currentNote != null && currentNote.isFavorite())
            {
                fav.setTitle(
                        getResources().getText(StringIds.removeFavorite)
                );
            }

            // A row counts as highlighted when its background is a ColorDrawable whose colour
            // differs from defaultColor; any other background type counts as plain. For example, a
            // ColorDrawable in defaultColor gives the highlight title, and a ColorDrawable in any
            // other colour gives the remove-highlight title.
            int defaultColorres = defaultColor;
            android.graphics.drawable.Drawable background = selectedHolder.itemView.getBackground();
            if (background instanceof android.graphics.drawable.ColorDrawable)
            {
                defaultColorres = ((android.graphics.drawable.ColorDrawable) background).getColor();
            }

            if (defaultColorres == defaultColor)
            {
                textColor.setTitle(
                        getResources().getText(StringIds.highlight)
                );
            }
            else
            {
                textColor.setTitle(
                        getResources().getText(StringIds.removeHighlight)
                );
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Group dividers are turned on before inflating so the menu's groups show separators.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(MipmapIds.favoritesOptions, menu);

        MenuItem fav = menu.findItem(IdIds.menuFavorite);
        MenuItem favour = menu.findItem(IdIds.menuStream);
        MenuItem genish = menu.findItem(IdIds.menuVideo);

        // The stream and video entries show only when their feature flags are set. The favourites
        // entry is always hidden on this screen.
        if (!updateHelper.hasFeatureFlag(baseContext, "str"))
        {
            favour.setVisible(false);
        }

        if (!updateHelper.hasFeatureFlag(baseContext, "vid"))
        {
            genish.setVisible(false);
        }

        fav.setVisible(false);
        return true;
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // Without a selected row the item falls through to the default handling.
        if (selectedHolder == null) return super.onContextItemSelected(item);

        // getBindingAdapterPosition counts within verseAdapter, not within the ConcatAdapter, so
        // it indexes verses directly. With the header at position 0, the third verse row has
        // binding position 2, which is verses index 2.
        int adapterPos = selectedHolder.getBindingAdapterPosition();
        int book = selectedHolder.book;
        int chapter = selectedHolder.chapter;
        int verse = selectedHolder.verse;
        ResultCache cache = ResultCache.INSTANCE;

        // Repeats the lookup from onCreateContextMenu so that currentNote belongs to this holder's
        // verse when the action runs.
        if (cache.contains(book, chapter, verse))
        {
            currentNote =
                    cache.get(book, chapter, verse);
        }
        else
        {
            try
            {
                currentNote = helper.getVerseState(book, chapter, verse);
                if (currentNote != null)
                {
                    cache.set(book, chapter, verse, currentNote);
                }
            }
            catch (Exception e)
            {
                // No state for this verse, rather than the previously selected verse's.
                currentNote = null;
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        String verseNum = String.valueOf(selectedHolder.verse);
        int verseNumInt = selectedHolder.verse;
        // The share and copy texts are built from what the row's views display, not from the
        // verses list.
        android.widget.TextView verseTextView = selectedHolder.titleView;
        android.widget.TextView refTextView = selectedHolder.noteText;
        android.widget.TextView bookTextView = selectedHolder.tagLabel;

        // An int's string form holds no colon, so this yields the plain chapter number; for
        // example, 12 becomes "12".
        String chapNum = String.valueOf(chapter).replace(":", "");

        String verseText = String.valueOf(
                verseTextView.getText()
        );
        String verseRef = String.valueOf(
                refTextView.getText()
        );

        String bookName = String.valueOf(
                bookTextView.getText()
        );

        int id = item.getItemId();

        if (id == IdIds.menuFavorite)
        {
            // Unfavouriting removes the row at once. When the last row goes, the loading view is
            // shown again over the empty list.
            helper.toggleFavorite(book, chapter, verse);
            messenger.showMessage(baseContext, rootView,
                    String.valueOf(
                            getResources().getText(StringIds.removedFromFavorites)
                    ),
                    "SHORT", 1);
            verses.remove(adapterPos);
            verseAdapter.notifyItemRemoved(adapterPos);
            if (verses.isEmpty())
            {
                loadingView.setVisibility(View.VISIBLE);
            }
            return true;
        }
        if (id == IdIds.menuShare)
        {
            try
            {
                // The resource lookups here may throw NotFoundException, which is recorded instead
                // of crashing the screen.
                String shareText = prefsHelper
                        .buildShareText(
                                this.baseContext,
                                "Other",
                                bookName,
                                chapNum,
                                verseNum,
                                verseText);
                android.content.Intent sendIntent = new android.content.Intent();
                sendIntent.setAction(android.content.Intent.ACTION_SEND);
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(StringIds.shareSubject));
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                startActivity(android.content.Intent.createChooser(sendIntent,
                        this.baseContext.getResources().getString(StringIds.shareVia)));

            }
            catch (android.content.res.Resources.NotFoundException e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return true;
        }
        if (id == IdIds.menuShareWhatsApp)
        {
            // Nothing happens when WhatsApp is missing. The package restriction sends the text
            // only to that app, and a failed start is recorded.
            if (updateHelper.isWhatsAppInstalled(this.baseContext))
            {
                try
                {
                    String dataString = prefsHelper.buildShareText(
                            this.baseContext,
                            "WA",
                            bookName,
                            chapNum,
                            verseNum,
                            verseText);
                    android.content.Intent waIntent = new android.content.Intent();
                    waIntent.setAction(android.content.Intent.ACTION_SEND);
                    waIntent.setPackage("com.whatsapp");
                    waIntent.putExtra(android.content.Intent.EXTRA_TEXT, dataString);
                    waIntent.setType("text/plain");
                    prefsHelper.startActivityDebounced(this, waIntent);
                }
                catch (android.content.ActivityNotFoundException e)
                {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            return true;
        }
        if (id == IdIds.menuShareFacebook)
        {
            try
            {
                String shareText = prefsHelper.buildShareText(
                        this.baseContext,
                        "FB",
                        bookName,
                        chapNum,
                        verseNum,
                        verseText);
                // The share quotes the verse text and links to the app's store listing, with
                // referral parameters built from the package name. Any failure of the share dialog
                // is recorded.
                ShareLinkContent content =
                        new ShareLinkContent.Builder()
                                .setQuote(shareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                        + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                com.facebook.share.widget.ShareDialog dialog = new com.facebook.share.widget.ShareDialog(this);
                dialog.show(content);

            }
            catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return true;
        }
        if (id == IdIds.menuVerseAction)
        {
            // Opens the verse action dialog for this verse with the "Fav" source tag.
            VerseActionDialog.INSTANCE.showVerseDialog(
                    this.baseContext,
                    book,
                    chapter,
                    verse,
                    "Fav");
            return true;
        }
        if (id == IdIds.menuCopy)
        {
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager)
                            getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            String clipboardText = prefsHelper
                    .buildShareText(
                            this.baseContext,
                            "Other",
                            bookName,
                            chapNum,
                            verseNum,
                            verseText);
            // The copy confirmation is shown only when the clipboard service exists.
            if (clipboard != null)
            {
                android.content.ClipData clipData = android.content.ClipData
                        .newPlainText(
                                getResources().getText(StringIds.clipLabel),
                                clipboardText);
                clipboard.setPrimaryClip(clipData);
                messenger.showMessage(baseContext, rootView,
                        String.valueOf(
                                getResources().getText(StringIds.copied)),
                        "SHORT", 0);
            }
            return true;
        }
        // Copies the note text shown in the row.
        if (id == 2164)
        {
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager)
                            getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            if (clipboard != null)
            {
                android.content.ClipData clipData = android.content.ClipData
                        .newPlainText(
                                getResources().getText(StringIds.clipLabel),
                                verseRef);
                clipboard.setPrimaryClip(clipData);
                messenger.showMessage(baseContext, rootView,
                        String.valueOf(
                                getResources().getText(StringIds.copied)),
                        "SHORT", 0);
            }
            return true;
        }

        if (id == IdIds.menuHighlight)
        {
            // bgColor is the row's current background, and it is passed on to showVerseSheet as
            // the prior colour.
            int bgColor = defaultColor;
            android.graphics.drawable.Drawable background = selectedHolder.itemView.getBackground();
            if (background instanceof android.graphics.drawable.ColorDrawable)
            {
                bgColor = ((android.graphics.drawable.ColorDrawable) background).getColor();
            }

            int currentColor = 0;
            if (currentNote != null)
            {
                currentColor = currentNote.getColor();
            }

            // A verse with no colour opens the colour sheet; that includes colour 0 when there is
            // no state. A coloured verse is cleared at once. The chapter argument is the parsed
            // chapNum, falling back to 1.
            if (currentColor == 0)
            {
                showVerseSheet(adapterPos, bgColor, verseNumInt, verseText, bookName, prefsHelper.parseIntOrDefault(chapNum, 1), book);
            }
            else
            {
                // Reaching this branch means currentNote exists with a non-zero colour. The stored
                // and in-memory colours are both reset to 0 and the row is redrawn.
                helper.setVerseColor(book, chapter, verse, 0);
                if (currentNote != null)
                {
                    currentNote.setColor(0);
                    if (verseAdapter != null)
                    {
                        verseAdapter.refreshItem(adapterPos);
                    }
                    messenger.showMessage(baseContext, rootView,
                            String.valueOf(
                                    getResources().getText(StringIds.highlightRemoved)),
                            "SHORT", 3);
                }
            }
            return true;
        }

        if (id == IdIds.menuShowText)
        {
            // The dialog is kept in alertDialog so onPause and onDestroy can dismiss it.
            alertDialog = HtmlDialogHelper.INSTANCE.createHtmlDialog(baseContext, hostActivity, verseText, typeface);
            return true;
        }

        if (id == IdIds.menuOpenChapter)
        {
            // Falls back to book index 1 when the book is not found, and looks up that index's
            // chapter count. The verse and chapter strings are parsed with 1 as fallback.
            VerseInfo verseInfo = helper.getBookById(this.baseContext, book);
            int bookIndex = 1;
            if (verseInfo != null) {
                bookIndex = verseInfo.getBookNumber();
            }
            prefsHelper
                    .openChapterActivity(
                            this.baseContext,
                            "Verse",
                            helper.getChapterCount(this.baseContext, bookIndex),
                            verseText,
                            bookName,
                            prefsHelper.parseIntOrDefault(verseNum, 1),
                            prefsHelper.parseIntOrDefault(chapNum, 1),
                            bookIndex,
                            imageHelper.pickRandomImageId(this.baseContext));
            return true;
        }

        return super.onContextItemSelected(item);
    }

    private void showVerseSheet(int position, int priorColor, int verse, String textSelected, String bookNameSelected, int chapterSelected, int book)
    {
        // runOnUiThread runs the body at once when called on the main thread, as it is from
        // onContextItemSelected.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The selection is saved to preferences because the sheet's clicks reach
                // qcitEyewit without it. apply updates the in-memory values immediately, so the
                // click sees them. qcitEyewit reads back the position, book, verse, text and the
                // chapter stored under "dwellethSanctuarColores".
                SharedPreferences.Editor
                        editor =
                        prefs.edit();
                editor.putInt(
                        "ver_position_color",
                        position
                );
                editor.putInt(
                        "ver_prior_color",
                        priorColor
                );
                editor.putInt(
                        "ver_capitulo",
                        chapterSelected
                );
                editor.putInt(
                        "twilightEphraimColores",
                        book
                );
                editor.putInt(
                        "dwellethSanctuarColores",
                        chapterSelected
                );

                editor.putInt(
                        "osearchTkeisber",
                        verse
                );

                editor.putString(
                        "ver_text",
                        textSelected
                );
                editor.putString(
                        "ver_nombre_libro",
                        bookNameSelected
                );
                editor.apply();
                View sheetView = getLayoutInflater().inflate(LayoutIds.verseBottomSheet, null);

                // A new sheet replaces the field each time, and it is shown only while the host is
                // not finishing.
                bottomSheet = new BottomSheetDialog(MeetiReturne.this);
                bottomSheet.setContentView(sheetView);
                if (hostActivity != null && !hostActivity.isFinishing())
                {
                    bottomSheet.show();
                }
            }
        });
    }

    private void scrollToSavedPosition()
    {
        // requestedVerse is a ConcatAdapter position, where 0 is the title header. A "Ver" of 5
        // scrolls to position 5, the fifth verse row (verses index 4).
        recyclerView.scrollToPosition(requestedVerse);
    }

    // Handles clicks on the actions of the verse bottom sheet.
    public void qcitEyewit(android.view.View v)
    {
        // The sheet is closed first, whichever action was chosen.
        if (bottomSheet != null && bottomSheet.isShowing())
        {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // Reads back the selection showVerseSheet stored, with 1 as fallback for verse, book and
        // chapter and 0 for the row position.
        int verse = prefs.getInt(
                "osearchTkeisber",
                1
        );
        int book = prefs.getInt(
                "twilightEphraimColores",
                1
        );

        int chapter = prefs.getInt(
                "dwellethSanctuarColores",
                1
        );
        // The book name is looked up again from the stored book number, and is empty when the book
        // is unknown.
        VerseInfo verseInfo =
                helper.getBookById(baseContext, book);
        String bookName = verseInfo != null ? verseInfo.getBookName() : "";
        String text =
                prefs.getString(
                        "ver_text",
                        ""
                );

        String verseStr = String.valueOf(verse);
        String chapterStr =
                String.valueOf(chapter);
        int position =
                prefs.getInt(
                        "ver_position_color",
                        0
                );
        // Built on every click but used only by the share branch.
        String shareText = prefsHelper.buildShareText(
                baseContext,
                "Other",
                bookName,
                chapterStr,
                verseStr,
                text
        );

        int id = v.getId();
        // Ids that updateHelper maps to a colour key are colour choices; all other ids go to the
        // branches below. Colour changes need currentNote, which holds the verse state from the
        // last context-menu action.
        String colorKey = updateHelper.keyForMenuItem(id);
        if (colorKey != null)
        {
            if (currentNote != null)
            {
                int newColor =
                        updateHelper.keyToIndex(colorKey);

                // The new colour is shown only when the verse had none; otherwise it is cleared.
                int finalColor =
                        currentNote.getColor() == 0 ? newColor : 0;
                helper.setVerseColor(
                        book,
                        chapter,
                        verse,
                        finalColor
                );

                currentNote.setColor(finalColor);
                if (verseAdapter != null)
                {
                    verseAdapter.refreshItem(position);
                }
                // Only applying a colour shows a message; clearing one is silent.
                if (finalColor != 0)
                {
                    messenger.showMessage(baseContext, rootView,
                            String.valueOf(
                                    getResources().getText(StringIds.highlighted)
                            ),
                            "SHORT",
                            3);
                }
            }
        }
        else if (id == IdIds.sheetFavorite || id == IdIds.sheetFavoriteIcon)
        {
            if (currentNote != null)
            {
                // Flips the stored favourite and currentNote's flag together. Unlike the context
                // menu's action, the row stays listed and is only redrawn.
                boolean wasFavorite = currentNote.isFavorite();
                helper.toggleFavorite(book, chapter, verse);
                currentNote.setFavorite(!wasFavorite);

                if (!wasFavorite)
                {
                    messenger.showMessage(baseContext, rootView,
                            getString(StringIds.addedToFavorites),
                            "SHORT", 1);
                }
                else
                {
                    messenger.showMessage(baseContext, rootView,
                            getString(StringIds.removedFromFavorites),
                            "SHORT", 1);
                }
                if (verseAdapter != null)
                {
                    verseAdapter.notifyItemChanged(position);
                }
            }
        }
        else if (id == IdIds.sheetVerseAction || id == IdIds.sheetVerseActionIcon)
        {

            VerseActionDialog.INSTANCE.showVerseDialog(
                    baseContext,
                    book,
                    chapter,
                    verse,
                    "Fav");
        }
        else if (id == IdIds.sheetCopy || id == IdIds.sheetCopyIcon)
        {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(
                    Context.CLIPBOARD_SERVICE
            );

            if (clipboard != null)
            {
                ClipData clipData = ClipData.newPlainText(
                        getResources().getText(StringIds.clipLabel),
                        text
                );
                clipboard.setPrimaryClip(clipData);

                messenger.showMessage(baseContext, rootView,
                        String.valueOf(
                                getResources().getText(StringIds.copied)),
                        "SHORT", 0);
            }
        }
        else if (id == IdIds.sheetShare || id == IdIds.sheetShareIcon)
        {
            android.content.Intent sendIntent = new android.content.Intent();
            sendIntent.setAction(android.content.Intent.ACTION_SEND);
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(StringIds.shareSubject));
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            startActivity(android.content.Intent.createChooser(sendIntent,
                    baseContext.getResources().getString(StringIds.shareVia)));

        }
        else if (id == IdIds.sheetOpen || id == IdIds.sheetOpenIcon)
        {
            // Opening needs the book record, which supplies the book number and chapter count for
            // the chapter activity.
            if (verseInfo != null)
            {
                prefsHelper
                        .openChapterActivity(
                                baseContext,
                                "Verse",
                                helper.getChapterCount(baseContext, verseInfo.getBookNumber()),
                                text,
                                bookName,
                                verse,
                                chapter,
                                verseInfo.getBookNumber(),
                                imageHelper.pickRandomImageId(baseContext));
            }
        }
        // Every click marks the clicked view as selected, whichever branch ran.
        v.setSelected(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Entries that open another screen go through prefsHelper.startActivityDebounced.
        if (id == IdIds.menuOverthrTheir)
        {
            android.content.Intent intent = new android.content.Intent(this, OverthrTheir.class);
            prefsHelper.startActivityDebounced(this, intent);
        }
        else if (id == IdIds.menuHighlight)
        {
            android.content.Intent intent = new android.content.Intent(this, BenefacUtter.class);
            prefsHelper.startActivityDebounced(this, intent);
        }
        else if (id == IdIds.menuContact)
        {
            try
            {
                // Opens a mail chooser addressed to the contactEmail resource, with the package
                // name in the subject. A missing mail app is recorded rather than thrown.
                android.content.Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(
                        android.content.Intent.EXTRA_EMAIL,
                        new String[]
                        {
                                baseContext.getResources().getString(StringIds.contactEmail)
                        }
                );

                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        baseContext.getResources().getString(StringIds.feedbackSubject) + ": " + getPackageName());
                emailIntent.setType("message/rfc822");
                startActivity(android.content.Intent.createChooser(emailIntent,
                        baseContext.getResources().getString(StringIds.sendEmail)));
            }
            catch (android.content.ActivityNotFoundException e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        else if (id == IdIds.menuDreameWaves)
        {
            android.content.Intent intent = new android.content.Intent(this, offline.study.bible.ui.SettingsActivity.class);
            prefsHelper.startActivityDebounced(this, intent);
        }
        else if (id == IdIds.menuStream)
        {
            prefsHelper
                    .openWebActivity(baseContext,
                            "str");
        }
        else if (id == IdIds.menuVideo)
        {
            prefsHelper
                    .openWebActivity(baseContext,
                            "vid");
        }
        else if (id == IdIds.menuUttermoLevites)
        {
            android.content.Intent intent = new android.content.Intent(this, offline.study.bible.ui.SearchActivity.class);
            // Clears the shared search query before opening search.
            BibleApplication.searchQuery = "";
            prefsHelper.startActivityDebounced(this, intent);
        }

        else if (id == IdIds.menuRemoveAds)
        {
            if (appHelper != null)
            {
                appHelper.trackEvent("Fav menu",
                        "Click",
                        "Remove ads");
            }

            // The remove-ads screen opens only when the removeAdsKey resource is non-empty, while
            // the tap is tracked whenever appHelper exists.
            if (!baseContext.getResources()
                    .getString(StringIds.removeAdsKey)
                    .isEmpty())
            {
                android.content.Intent intent = new android.content.Intent(this, SteadJourn.class);
                prefsHelper.startActivityDebounced(this, intent);
            }
        }
        else if (id == IdIds.menuHelpersTaberna)
        {
            android.content.Intent intent = new android.content.Intent(this, HomeActivity.class);
            prefsHelper.startActivityDebounced(this, intent);
        }
        else if (id == android.R.id.home)
        {
            // Routes the up button through the back callback registered in onCreate.
            getOnBackPressedDispatcher().onBackPressed();
        }
        else
        {
            // Unknown items go to the default handling, and every handled item returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onNoteChanged(int
                                         resultCode, String actionCode, String value)
    {
    }
}
