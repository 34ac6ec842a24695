/*
 * Screen listing every verse that has a note, built by moving data between a background load and
 * the UI thread. onCreate sets up the views and runs loadVerses on a single-thread executor.
 * loadVerses reads the notes, and the second translation when it is available, then hands them to
 * showVerses on the UI thread, which builds the adapter behind a header row. A tap or long press
 * on a row stores its holder in selectedHolder, and the context menu, loadSelectedState and
 * onNoteChanged all read that field. onNewIntent, onNoteChanged and onResume keep the verses list
 * in step with notes changed elsewhere, and every removal goes through removeRow.
 */
package offline.study.bible.euxbzgrade;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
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
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.background.VerseListAdapterFactory;
import app.background.HtmlDialogHelper;
import app.background.ResultCache;
import app.background.SnackbarHelper;
import app.base.BaseActivity;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.MipmapIds;
import app.base.StringIds;
import app.bible.ui.HeaderAdapter;
import app.bible.ui.VerseListAdapter;
import app.dialogs.VerseActionDialog;
import app.model.NoteData;
import app.model.VerseInfo;
import app.model.VerseItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listeners.NoteChangeListener;

import offline.study.bible.BibleApplication;
import offline.study.bible.HomeActivity;

/**
 * Notes list: every verse that carries a note, with the note text and its date under the verse
 * (adapter mode "Note"). Built like the favourites (MeetiReturne) and highlights (BenefacUtter)
 * lists: same layout views, header row, loading overlay, search box, verse context menu and
 * options menu. Editing or clearing a note goes through VerseActionDialog, which comes back here
 * through onNoteChanged and onNewIntent (code 1 saved, 2 cleared).
 */
public class OverthrTheir extends BaseActivity implements NoteChangeListener {

    /** Runtime id of the context item that copies the note text, as in MeetiReturne. */
    private static final int COPY_NOTE_ITEM = 2164;

    private final SnackbarHelper messenger = SnackbarHelper.INSTANCE;
    /**
     * One thread, so a reload requested from onNewIntent runs after any load already queued. It is
     * shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Holds VerseItem entries, which is why every read casts them. It is null until the first load
     * finishes, and a new empty list when there are no notes.
     */
    private ArrayList verses;
    private VerseListAdapter verseAdapter;
    private HeaderAdapter titleHeader;
    private LinearLayoutManager layoutManager;
    /**
     * Scroll state saved in onPause. It is restored in onResume and after each load.
     */
    private Parcelable listState;
    /**
     * Set by the row click listeners before the context menu opens, and null until a row has been
     * tapped.
     */
    private VerseListAdapter.VerseViewHolder selectedHolder;
    /**
     * Read again each time the menu is built and each time an item is chosen, so it reflects the
     * latest stored state.
     */
    private NoteData currentNote;
    /**
     * Only the verse-text dialog is kept here, so onPause and onDestroy can dismiss it.
     */
    private AlertDialog alertDialog;
    private ViewGroup rootView;
    private RelativeLayout loadingView;
    private TextView titleView;
    private Typeface typeface;
    /**
     * Compared in onResume; a changed theme colour rebuilds the screen with recreate.
     */
    private int themeColor;
    /**
     * Position from the "Ver" extra; 0 means no scroll is requested.
     */
    private int requestedVerse;
    /**
     * Compared in onResume so that a font change is applied without rebuilding the screen.
     */
    private String fontName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the base setup, none of the views are built.
        if (isFinishing()) return;

        // The window draws behind the system bars; applyInsets then pads the views so the content
        // stays clear of them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Reuses the favourites layout, which is why the view ids match that screen.
        setContentView(LayoutIds.activityFavorites);

        fontName = prefsHelper.getFontType(this);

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
            TextView toolbarTitle = findViewById(IdIds.toolbarTitle);
            if (toolbarTitle != null) {
                toolbarTitle.setText(getResources().getString(StringIds.notesTitle));
            }
        }

        appHelper.trackScreen(this, "Notes");

        // Two theme colours: the first tints the list edge and the search button, and both colours
        // make the app bar gradient.
        themeColor = prefsHelper.getThemeColor(this, "oeatethWmnv");
        int secondColor = prefsHelper.getThemeColor(this, "gmeaneZmtp");
        rootView = findViewById(android.R.id.content);
        typeface = prefsHelper.getTypeface(baseContext);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            requestedVerse = extras.getInt("Ver", 0);
        }

        recyclerView = findViewById(IdIds.recyclerView);
        prefsHelper.setEdgeColor(recyclerView, themeColor);
        // Must run after recyclerView is assigned, because applyInsets also attaches a listener to
        // the list.
        applyInsets(findViewById(IdIds.coordinatorLayout), findViewById(IdIds.appBarLayout), secondColor);

        // The overlay covers the content until showVerses hides it.
        loadingView = prefsHelper.createLoadingLayout(baseContext, this);
        rootView.addView(loadingView);
        loadingView.setVisibility(View.VISIBLE);

        titleView = prefsHelper.createPaddedTextView(baseContext, getResources().getString(StringIds.notesTitle), 10);
        if (titleView != null) {
            titleView.setTypeface(typeface);
        }
        // Header row that becomes position 0 of the ConcatAdapter.
        titleHeader = new HeaderAdapter(titleView);

        // The load runs off the UI thread, and its result reaches showVerses through
        // runOnUiThread.
        executor.execute(this::loadVerses);
        // Registering the list lets both recyclerView.showContextMenu and openContextMenu open the
        // verse menu.
        registerForContextMenu(recyclerView);
        if (requestedVerse != 0) {
            // The position counts the header row, so 0 would be the title.
            recyclerView.post(() -> recyclerView.scrollToPosition(requestedVerse));
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back goes through finishSafely instead of the default finish.
                prefsHelper.finishSafely(OverthrTheir.this);
            }
        });

        ImageView searchButton = findViewById(IdIds.searchButton);
        autoCompleteView = findViewById(IdIds.searchInput);
        if (autoCompleteView != null) {
            autoCompleteView.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
                // Only the IME search action is handled; returning false for other actions leaves
                // the default behaviour in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    prefsHelper.openSearchActivity(baseContext, String.valueOf(autoCompleteView.getText()).trim());
                    autoCompleteView.dismissDropDown();
                    return true;
                }
                return false;
            });
            if (searchButton != null) {
                searchButton.setImageTintList(ColorStateList.valueOf(themeColor));
                searchButton.setOnClickListener(v ->
                        prefsHelper.openSearchActivity(baseContext, String.valueOf(autoCompleteView.getText()).trim()));
            }
        }
    }

    /**
     * Edge to edge: the coordinator keeps clear of bars and cutouts sideways, the list bottom of
     * the navigation bar, and the app bar takes the status-bar height as top padding.
     */
    private void applyInsets(CoordinatorLayout coordinator, AppBarLayout appBar, int secondColor) {
        if (coordinator != null) {
            // The sides take the larger of the bar and cutout insets, for example 0 and 88 gives
            // 88, so rows clear a side notch in landscape. Top and bottom padding are left
            // unchanged.
            ViewCompat.setOnApplyWindowInsetsListener(coordinator, (v, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                v.setPadding(Math.max(bars.left, cutout.left), v.getPaddingTop(),
                        Math.max(bars.right, cutout.right), v.getPaddingBottom());
                // Insets are passed on, so child views such as the app bar still receive them.
                return insets;
            });
        }
        if (recyclerView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(recyclerView, (v, insets) -> {
                // The bottom padding equals the navigation-bar height, so the last row can scroll
                // clear of it.
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                        insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
                // CONSUMED stops the rows inside the list from applying the insets again.
                return WindowInsetsCompat.CONSUMED;
            });
        }
        if (appBar != null) {
            prefsHelper.setGradientBackground(appBar, themeColor, secondColor);
            ViewCompat.setOnApplyWindowInsetsListener(appBar, (v, insets) -> {
                // The status-bar height becomes top padding, so the gradient runs behind the
                // status bar while the toolbar sits below it.
                v.setPadding(v.getPaddingLeft(), insets.getInsets(WindowInsetsCompat.Type.statusBars()).top,
                        v.getPaddingRight(), v.getPaddingBottom());
                return insets;
            });
        }
    }

    /**
     * Runs on the executor: the notes of the selected translation and, when the bundled second
     * Bible is present, the same notes in that translation for the line under each row.
     */
    private void loadVerses() {
        // With no context nothing is loaded, and the loading overlay stays up.
        if (baseContext == null) return;
        // hasNotes skips the query when there are none; an empty list then leads showVerses to the
        // no-notes message.
        ArrayList items = helper.hasNotes() ? helper.loadNotes(baseContext, "") : new ArrayList();
        // The second list is loaded only when the extra Bible is ready and at least one note
        // exists; otherwise the adapter gets null.
        ArrayList second = BibleApplication.secondaryBibleReady && !items.isEmpty()
                ? helper.loadNotes(baseContext, getResources().getString(StringIds.favoriteFilter))
                : null;
        runOnUiThread(() -> showVerses(items, second));
    }

    private void showVerses(ArrayList verseList, ArrayList secondList) {
        // A load that finishes after the screen has closed is dropped.
        if (isFinishing() || isDestroyed()) return;
        verses = verseList;
        if (verses == null || verses.isEmpty()) {
            // Replaces null with an empty list, so the later lookups and loops in onResume,
            // indexOf and removeRow have a list to read.
            verses = new ArrayList();
            messenger.showMessage(baseContext, rootView, getResources().getString(StringIds.noNotes), "LONG", 0);
            // INVISIBLE hides the overlay but keeps its space, while the non-empty case below uses
            // GONE.
            loadingView.setVisibility(View.INVISIBLE);
            return;
        }
        // Each load builds a new layout manager; the saved listState is then restored onto it.
        layoutManager = new LinearLayoutManager(baseContext);
        recyclerView.setLayoutManager(layoutManager);
        verseAdapter = VerseListAdapterFactory.INSTANCE.createAdapter(getFontContext(), verses, secondList, loadingView, "Note");
        // Both listeners record the holder before the menu opens, because onCreateContextMenu
        // reads selectedHolder.
        verseAdapter.setOnItemClickListener((pos, view, holder) -> {
            selectedHolder = holder;
            recyclerView.showContextMenu();
        });
        verseAdapter.setOnItemLongClickListener((pos, view, holder) -> {
            selectedHolder = holder;
            openContextMenu(view);
            return true;
        });
        // Header first, then the verses, so the verse at index i sits at list position i + 1.
        recyclerView.setAdapter(new ConcatAdapter(titleHeader, verseAdapter));
        if (layoutManager != null && listState != null) {
            layoutManager.onRestoreInstanceState(listState);
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (prefs != null) {
            // The saved search history feeds the dropdown suggestions; picking one opens the
            // search screen with that text.
            String[] history = new LinkedHashSet<>(prefs.getStringSet("wchilioDkms", new LinkedHashSet<>()))
                    .toArray(new String[0]);
            if (autoCompleteView != null) {
                autoCompleteView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, history));
                autoCompleteView.setOnItemClickListener((parent, view, position, id) ->
                        prefsHelper.openSearchActivity(baseContext, (String) parent.getItemAtPosition(position)));
            }
            // This pref is cleared to "" each time the screen resumes.
            prefs.edit().putString("dwildJews", "").apply();
        }

        String currentFont = prefsHelper.getFontType(baseContext);
        // A changed font is applied to the rows and the title in place, without recreating the
        // activity.
        if (!currentFont.equals(fontName)) {
            fontName = currentFont;
            Typeface tf = prefsHelper.getTypefaceByName(currentFont);
            if (verseAdapter != null && tf != null) {
                verseAdapter.setTypeface(tf);
            }
            if (titleView != null) {
                titleView.setTypeface(tf);
            }
        }
        if (prefsHelper.getThemeColor(this, "oeatethWmnv") != themeColor) {
            // return skips the rest of onResume, because recreate builds the screen again.
            recreate();
            return;
        }
        if (layoutManager != null && listState != null) {
            layoutManager.onRestoreInstanceState(listState);
        }

        // Notes cleared on another screen leave the list; only cached verses can be checked.
        if (verses != null && !verses.isEmpty()) {
            // The loop runs from the end, so removing a row does not shift the ones still to be
            // checked. For example, removing index 3 of 0 to 4 leaves 0 to 2 where they were.
            for (int i = verses.size() - 1; i >= 0; i--) {
                VerseItem entry = (VerseItem) verses.get(i);
                NoteData state = ResultCache.INSTANCE.get(entry.getBook(), entry.getChapter(), entry.getVerse());
                // Only verses with a cache entry whose note is null or empty are removed; verses
                // with no cache entry stay in the list.
                if (state != null && (state.getNote() == null || state.getNote().isEmpty())) {
                    removeRow(i);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (layoutManager != null) {
            // Saved here so the list returns to the same scroll place in onResume.
            listState = layoutManager.onSaveInstanceState();
        }
        // The dialog is dismissed so that it does not stay attached to a paused window.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No new loads are accepted after this. A load already running still posts to showVerses,
        // which returns early once the activity is destroyed.
        executor.shutdown();
        verseAdapter = null;
        selectedHolder = null;
        if (recyclerView != null) {
            // Detaching the adapter lets the list drop its rows.
            recyclerView.setAdapter(null);
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Keeps the status-bar icons light over the coloured app bar; it is applied again on
            // every focus gain.
            new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        }
    }

    /** Removes a row of the list; the loading layout covers the list once it is empty. */
    private void removeRow(int index) {
        // Out-of-range indexes, including -1 from indexOf, are ignored.
        if (verses == null || index < 0 || index >= verses.size()) return;
        verses.remove(index);
        if (verseAdapter != null) {
            // The index is local to verseAdapter, so the header row is not counted.
            verseAdapter.notifyItemRemoved(index);
        }
        if (verses.isEmpty()) {
            // Once the last row is gone, the overlay covers the empty list.
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private int indexOf(int book, int chapter, int verse) {
        if (verses == null) return -1;
        // Linear scan returning the first row with the same book, chapter and verse, or -1 if none
        // matches.
        for (int i = 0; i < verses.size(); i++) {
            VerseItem entry = (VerseItem) verses.get(i);
            if (entry.getBook() == book && entry.getChapter() == chapter && entry.getVerse() == verse) {
                return i;
            }
        }
        return -1;
    }

    /** Applies a saved (non-empty) or cleared (empty) note to the row at index. */
    private void applyNote(int index, String note) {
        if (verses == null || index < 0 || index >= verses.size()) return;
        // A null or empty note removes the row; any other text replaces the row's note and redraws
        // only that row.
        if (note == null || note.isEmpty()) {
            removeRow(index);
        } else {
            ((VerseItem) verses.get(index)).setNote(note);
            if (verseAdapter != null) {
                verseAdapter.refreshItem(index);
            }
        }
    }

    /**
     * Called by VerseActionDialog right after it saved or cleared the note of the verse whose
     * context menu opened it (the selected row).
     */
    @Override
    public void onNoteChanged(int verse, String note, String extra) {
        // Only the verse number is checked against the selected row; the book and chapter used for
        // the lookup come from that row.
        if (selectedHolder != null && selectedHolder.verse == verse) {
            applyNote(indexOf(selectedHolder.book, selectedHolder.chapter, verse), note);
        }
    }

    /** VerseActionDialog reopens this screen with code 1 (note saved) or 2 (note cleared). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest intent rather than the one that first
        // opened the screen.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        // Missing extras give code 0, which changes nothing, and book, chapter and verse 1.
        int code = extras.getInt("mvuapVrotw", 0);
        int book = extras.getInt("twilightEphraimColores", 1);
        int chapter = extras.getInt("Chap", 1);
        int verse = extras.getInt("Ver", 1);
        if (code == 1) {
            int index = indexOf(book, chapter, verse);
            if (index >= 0) {
                // An empty "gcalamThey" text removes the row through applyNote.
                applyNote(index, extras.getString("gcalamThey", ""));
            } else if (!executor.isShutdown()) {
                // A note saved for a verse not listed yet: the list is loaded again.
                executor.execute(this::loadVerses);
            }
            messenger.showMessage(baseContext, rootView, getResources().getString(StringIds.noteSaved), "LONG", 2);
        } else if (code == 2) {
            // If the verse is not listed, indexOf gives -1 and removeRow ignores it.
            removeRow(indexOf(book, chapter, verse));
            messenger.showMessage(baseContext, rootView, getResources().getString(StringIds.noteDeleted), "LONG", 2);
        }
    }

    /** The stored state of the selected verse, from the shared cache or the repository. */
    private NoteData loadSelectedState() {
        // Callers check selectedHolder for null before calling this.
        int book = selectedHolder.book;
        int chapter = selectedHolder.chapter;
        int verse = selectedHolder.verse;
        // The cache is checked first. A state read from the repository is cached only when it is
        // not null, so a missing state is looked up again next time.
        if (ResultCache.INSTANCE.contains(book, chapter, verse)) {
            return ResultCache.INSTANCE.get(book, chapter, verse);
        }
        try {
            NoteData state = helper.getVerseState(book, chapter, verse);
            if (state != null) {
                ResultCache.INSTANCE.set(book, chapter, verse, state);
            }
            return state;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // A failed lookup is recorded, and null then counts as not a favourite in the menu.
            return null;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        getMenuInflater().inflate(MipmapIds.verseContext, menu);
        // The menu is inflated before this check, so with no row selected it shows without the
        // changes below.
        if (selectedHolder == null) return;
        currentNote = loadSelectedState();

        menu.findItem(IdIds.menuStudyLocal).setVisible(false);
        menu.findItem(IdIds.menuStudyWeb).setVisible(false);
        // Colours are chosen on the reader and favourites screens; this list is about notes.
        menu.findItem(IdIds.menuHighlight).setVisible(false);
        // The share item for that package is shown only when updateHelper reports the app
        // installed.
        menu.findItem(IdIds.menuShareWhatsApp).setVisible(updateHelper.isWhatsAppInstalled(baseContext));
        // The verse action item becomes "edit note" on this screen.
        menu.findItem(IdIds.menuVerseAction).setTitle(getResources().getText(StringIds.editNote));
        // Extra item with a runtime id, handled by the COPY_NOTE_ITEM branch of
        // onContextItemSelected.
        menu.add(0, COPY_NOTE_ITEM, 9, getResources().getText(StringIds.copyNote));
        // A null state counts as not a favourite, so the menu offers to add it.
        boolean favorite = currentNote != null && currentNote.isFavorite();
        menu.findItem(IdIds.menuFavorite).setTitle(
                getResources().getText(favorite ? StringIds.removeFavorite : StringIds.addFavorite));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (selectedHolder == null) return super.onContextItemSelected(item);
        // Read again so the toggle below starts from the stored state, not the one seen when the
        // menu was built.
        currentNote = loadSelectedState();

        // Position within verseAdapter (the binding adapter), so the header is not counted. It is
        // NO_POSITION when the row is no longer bound, and then no refresh is done.
        int position = selectedHolder.getBindingAdapterPosition();
        int book = selectedHolder.book;
        int chapter = selectedHolder.chapter;
        int verse = selectedHolder.verse;
        // The book name and verse text are read from what the row shows.
        String bookName = String.valueOf(selectedHolder.tagLabel.getText());
        String verseText = String.valueOf(selectedHolder.titleView.getText());
        String chapterStr = String.valueOf(chapter);
        String verseStr = String.valueOf(verse);
        int id = item.getItemId();

        if (id == IdIds.menuFavorite) {
            boolean wasFavorite = currentNote != null && currentNote.isFavorite();
            // wasFavorite is taken before the toggle; the cached state is then set to its opposite
            // and the message is chosen to match.
            helper.toggleFavorite(book, chapter, verse);
            if (currentNote != null) {
                currentNote.setFavorite(!wasFavorite);
            }
            messenger.showMessage(baseContext, rootView, getResources().getString(
                    wasFavorite ? StringIds.removedFromFavorites : StringIds.addedToFavorites), "SHORT", 1);
            if (verseAdapter != null && position != RecyclerView.NO_POSITION) {
                verseAdapter.refreshItem(position);
            }
            return true;
        }
        if (id == IdIds.menuShare) {
            share(prefsHelper.buildShareText(baseContext, "Other", bookName, chapterStr, verseStr, verseText), null);
            return true;
        }
        if (id == IdIds.menuShareWhatsApp) {
            // The package is checked again here, in case the app was removed after the menu was
            // built.
            if (updateHelper.isWhatsAppInstalled(baseContext)) {
                share(prefsHelper.buildShareText(baseContext, "WA", bookName, chapterStr, verseStr, verseText), "com.whatsapp");
            }
            return true;
        }
        if (id == IdIds.menuShareFacebook) {
            try {
                // The Facebook SDK share dialog is given the verse as a quote and this app's store
                // page as the link; any failure is recorded.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(prefsHelper.buildShareText(baseContext, "FB", bookName, chapterStr, verseStr, verseText))
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                new ShareDialog(this).show(content);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return true;
        }
        if (id == IdIds.menuVerseAction) {
            // The dialog reports back through onNoteChanged and onNewIntent, which update this
            // list.
            VerseActionDialog.INSTANCE.showVerseDialog(baseContext, book, chapter, verse, "Note");
            return true;
        }
        if (id == IdIds.menuCopy) {
            copy(prefsHelper.buildShareText(baseContext, "Other", bookName, chapterStr, verseStr, verseText));
            return true;
        }
        if (id == COPY_NOTE_ITEM) {
            // Copies the note text as the row shows it.
            copy(String.valueOf(selectedHolder.noteText.getText()));
            return true;
        }
        if (id == IdIds.menuShowText) {
            // The dialog is kept so that onPause and onDestroy can dismiss it.
            alertDialog = HtmlDialogHelper.INSTANCE.createHtmlDialog(baseContext, this, verseText, typeface);
            return true;
        }
        if (id == IdIds.menuOpenChapter) {
            VerseInfo bookInfo = helper.getBookById(baseContext, book);
            // Falls back to book number 1 when the book lookup finds nothing; the chapter count
            // comes from that same number.
            int bookNumber = bookInfo != null ? bookInfo.getBookNumber() : 1;
            prefsHelper.openChapterActivity(baseContext, "Verse", helper.getChapterCount(baseContext, bookNumber),
                    verseText, bookName, verse, chapter, bookNumber, imageHelper.pickRandomImageId(baseContext));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /** Sends the text with ACTION_SEND, to the given package or through a chooser. */
    private void share(String text, String targetPackage) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, getString(StringIds.shareSubject));
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.setType("text/plain");
        try {
            // With a target package the send goes through the debounced start; otherwise the user
            // picks an app from the chooser.
            if (targetPackage != null) {
                send.setPackage(targetPackage);
                prefsHelper.startActivityDebounced(this, send);
            } else {
                startActivity(Intent.createChooser(send, getString(StringIds.shareVia)));
            }
        } catch (ActivityNotFoundException e) {
            // No app able to take the send is recorded, not thrown.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The "copied" message appears only when the clipboard service exists.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(StringIds.clipLabel), text));
            messenger.showMessage(baseContext, rootView, getResources().getString(StringIds.copied), "SHORT", 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(MipmapIds.favoritesOptions, menu);
        // This screen is the notes list, so its own entry is hidden.
        menu.findItem(IdIds.menuOverthrTheir).setVisible(false);
        // The stream and video entries stay only when the "str" and "vid" feature flags are set.
        if (!updateHelper.hasFeatureFlag(baseContext, "str")) {
            menu.findItem(IdIds.menuStream).setVisible(false);
        }
        if (!updateHelper.hasFeatureFlag(baseContext, "vid")) {
            menu.findItem(IdIds.menuVideo).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == IdIds.menuFavorite) {
            prefsHelper.startActivityDebounced(this, new Intent(this, MeetiReturne.class));
        } else if (id == IdIds.menuHighlight) {
            prefsHelper.startActivityDebounced(this, new Intent(this, BenefacUtter.class));
        } else if (id == IdIds.menuContact) {
            try {
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(StringIds.contactEmail)});
                email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(StringIds.feedbackSubject) + ": " + getPackageName());
                email.setType("message/rfc822");
                startActivity(Intent.createChooser(email, getResources().getString(StringIds.sendEmail)));
            } catch (ActivityNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (id == IdIds.menuDreameWaves) {
            prefsHelper.startActivityDebounced(this, new Intent(this, offline.study.bible.ui.SettingsActivity.class));
        } else if (id == IdIds.menuStream) {
            prefsHelper.openWebActivity(baseContext, "str");
        } else if (id == IdIds.menuVideo) {
            prefsHelper.openWebActivity(baseContext, "vid");
        } else if (id == IdIds.menuUttermoLevites) {
            // The shared search query is reset so the search screen opens empty.
            BibleApplication.searchQuery = "";
            prefsHelper.startActivityDebounced(this, new Intent(this, offline.study.bible.ui.SearchActivity.class));
        } else if (id == IdIds.menuRemoveAds) {
            appHelper.trackEvent("Notes menu", "Click", "Remove ads");
            // The remove-ads screen opens only when the key string is not empty; the event is
            // tracked either way.
            if (!getResources().getString(StringIds.removeAdsKey).isEmpty()) {
                prefsHelper.startActivityDebounced(this, new Intent(this, SteadJourn.class));
            }
        } else if (id == IdIds.menuHelpersTaberna) {
            prefsHelper.startActivityDebounced(this, new Intent(this, HomeActivity.class));
        } else if (id == android.R.id.home) {
            // The toolbar up arrow goes through the back dispatcher, and so through finishSafely.
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            // Items not handled here go to the base class; every handled item returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
