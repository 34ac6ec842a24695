/*
 * Shows the user's highlighted verses in a list with a title header, and gives each verse a
 * context menu to share, copy, annotate, favorite or un-highlight it. onCreate sets up an
 * edge-to-edge layout and a loading overlay, then loads bookmarks on a single background thread;
 * showResults builds the adapters back on the UI thread. A tap or long press stores the tapped
 * holder in selectedHolder, which onCreateContextMenu and onContextItemSelected both read to find
 * the verse and its note state. The note state comes from ResultCache first and from the helper on
 * a miss. onResume and onNewIntent then update the shown list in place from that cache and from
 * incoming extras.
 */
package offline.study.bible.euxbzgrade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.appbar.AppBarLayout;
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

import androidx.core.content.ContextCompat;

import androidx.core.graphics.Insets;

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

import com.facebook.share.widget.ShareDialog;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.WindowCompat;

public class BenefacUtter extends BaseActivity implements NoteChangeListener {

    /**
     * Combines the header and verse adapters; it is set on the RecyclerView only when there is at
     * least one verse.
     */
    private ConcatAdapter concatAdapter;
    /**
     * Scroll state saved in onPause and restored in onResume, so the list keeps its place across
     * pauses.
     */
    private Parcelable listState;
    private VerseListAdapter verseAdapter;
    private HeaderAdapter headerAdapter;
    /**
     * Holds the dialog from the view-text action so that onPause and onDestroy can dismiss it.
     */
    private AlertDialog dialog;
    private Typeface typeface;
    private LinearLayoutManager layoutManager;
    private AppCompatActivity hostActivity;
    /**
     * The list that backs verseAdapter; entries are removed from it directly, so its indices must
     * match the verse adapter's positions.
     */
    private ArrayList items;
    private ArrayList secondaryItems;
    /**
     * The holder of the last tapped or long-pressed row; it is null until the first tap and is
     * cleared in onDestroy.
     */
    private VerseListAdapter.VerseViewHolder selectedHolder;
    private TextView titleView;
    /**
     * Note state of the selected verse; it is looked up again on each context-menu build and item
     * selection, so it never carries over a stale verse.
     */
    private NoteData selectedNote;
    /**
     * Position from the "Ver" extra; 0 means no scroll is requested.
     */
    private int requestedVerse;

    private final SnackbarHelper snackHelper = SnackbarHelper.INSTANCE;
    /**
     * A single thread runs tasks in the order they are submitted, which the scroll-after-load
     * ordering in onCreate relies on.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ViewGroup rootView;
    private RelativeLayout loadingLayout;
    /**
     * Accent color read at creation; onResume compares it with the current setting to decide
     * whether to recreate the activity.
     */
    private int accentColor;
    /**
     * Background color of an unhighlighted row; onCreateContextMenu compares it with the row
     * background to title the highlight item.
     */
    private int defaultColor;
    /**
     * Font type name at creation, compared in onResume to detect a font change.
     */
    private String themeName;
    private Context appContext;

    /**
     * Builds the window, toolbar, insets handling, header and loading overlay, then starts the
     * background load and wires up back navigation and search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have called finish, and in that case the rest of the setup is
        // skipped.
        if (this.isFinishing()) return;

        // Lets content draw behind the system bars; the three inset listeners below then add back
        // only the padding each view needs.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);

        hostActivity = this;
        setContentView(LayoutIds.activity_highlights);

        // Re-read in onResume, and replaced with baseContext below if it is still null before
        // loading.
        appContext = getFontContext();
        if (this.defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        themeName = prefsHelper.getFontType(this);

        Toolbar toolbar = findViewById(IdIds.toolbar);
        setSupportActionBar(toolbar);

        if (toolbar != null && toolbar.getOverflowIcon() != null) {
            toolbar.getOverflowIcon().setTint(ContextCompat.getColor(this, android.R.color.white));
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            TextView titleTextView = findViewById(IdIds.toolbar_title);
            if (titleTextView != null) {
                titleTextView.setText(baseContext.getResources().getString(StringIds.highlights_title));
            }
        }

        if (this.appHelper != null) {
            this.appHelper.trackScreen(this, "Highlighted");
        }

        accentColor = this.prefsHelper.getThemeColor(this, "oeatethWmnv");
        int appBarColor = this.prefsHelper.getThemeColor(this, "gmeaneZmtp");

        // Stored for onCreateContextMenu, which treats a row with this background as not
        // highlighted.
        defaultColor = ContextCompat.getColor(baseContext, BoolIds.listItemBackground);

        rootView = findViewById(android.R.id.content);

        this.typeface = this.prefsHelper.getTypeface(baseContext);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // Missing or zero leaves requestedVerse at 0, so no scroll task is queued.
            this.requestedVerse = extras.getInt("Ver", 0);
        }

        this.recyclerView = findViewById(IdIds.recycler_view);

        this.prefsHelper.setEdgeColor(recyclerView, accentColor);

        CoordinatorLayout coordinatorLayout = findViewById(IdIds.coordinator);
        AppBarLayout appBarLayout = findViewById(IdIds.app_bar);

        if (coordinatorLayout != null) {
            // Pads the sides by the larger of the system-bar and cutout insets, so a side notch of
            // 80px beside a 0px nav bar still gives 80px; the insets are returned unconsumed so
            // children still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(coordinatorLayout, (view, insetsCompat) -> {
                Insets systemInsets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets cutoutInsets = insetsCompat.getInsets(WindowInsetsCompat.Type.displayCutout());

                int leftPadding = Math.max(systemInsets.left, cutoutInsets.left);
                int rightPadding = Math.max(systemInsets.right, cutoutInsets.right);

                view.setPadding(leftPadding, view.getPaddingTop(), rightPadding, view.getPaddingBottom());

                return insetsCompat;
            });
        }

        if (this.recyclerView != null) {
            // Adds the bottom system-bar inset as bottom padding so the last row can scroll above
            // the navigation bar; returning CONSUMED stops the insets from reaching the list's
            // children.
            ViewCompat.setOnApplyWindowInsetsListener(this.recyclerView, (view, insetsCompat) -> {
                view.setPadding(
                        view.getPaddingLeft(),
                        view.getPaddingTop(),
                        view.getPaddingRight(),
                        insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                );
                return WindowInsetsCompat.CONSUMED;
            });
        }

        if (appBarLayout != null) {
            this.prefsHelper.setGradientBackground(appBarLayout, accentColor, appBarColor);

            // Pushes the toolbar below the status bar, since the window no longer does that
            // itself.
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (view, insetsCompat) -> {
                Insets statusBarInsets = insetsCompat.getInsets(WindowInsetsCompat.Type.statusBars());

                view.setPadding(
                        view.getPaddingLeft(),
                        statusBarInsets.top,
                        view.getPaddingRight(),
                        view.getPaddingBottom()
                );

                return insetsCompat;
            });
        }

        loadingLayout = this.prefsHelper.createLoadingLayout(baseContext, hostActivity);

        // Only attaches the overlay while the activity is still alive, because adding a view to a
        // dying window is skipped.
        if (!hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
            this.rootView.addView(loadingLayout);
        }

        titleView = this.prefsHelper.createPaddedTextView(
                baseContext,
                getResources().getString(StringIds.highlights_title),
                10
        );

        if (titleView != null) {
            titleView.setTypeface(typeface);
        }

        headerAdapter = new HeaderAdapter(titleView);
        // Stays visible until showResults hides it or finds the list empty.
        loadingLayout.setVisibility(View.VISIBLE);

        if (!this.executor.isShutdown()) {
            // Reading bookmarks happens off the UI thread; loadVerses hands its results back
            // through runOnUiThread.
            this.executor.execute(() -> loadVerses());

            if (this.appContext == null) {
                this.appContext = baseContext;
            }

            // Registered so that showItemMenu can open the menu with
            // recyclerView.showContextMenu().
            registerForContextMenu(this.recyclerView);

            // Posted so that the scroll runs after the RecyclerView has been attached and laid
            // out. It is skipped when the "Ver" extra is absent or 0.
            // Queued behind loadVerses on the same single-thread executor, so it is posted after
            // showResults, which sets the layout manager and adapter the scroll needs.
            if (requestedVerse != 0) {
                this.executor.execute(() -> runOnUiThread(() -> scrollToRequestedVerse()));
            }

            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // Every back press, including the toolbar's up button routed through
                    // onOptionsItemSelected, ends here.
                    prefsHelper.finishSafely(BenefacUtter.this);
                }
            };

            this.getOnBackPressedDispatcher().addCallback(this, callback);

            ImageView searchIcon = findViewById(IdIds.search_icon);
            autoCompleteView = findViewById(IdIds.search_input);

            if (autoCompleteView != null) {
                autoCompleteView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // Only the search action key is handled; returning false for other actions
                        // leaves them to the default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            String searchValue = String.valueOf(autoCompleteView.getText()).trim();
                            prefsHelper.openSearchActivity(baseContext, searchValue);
                            autoCompleteView.dismissDropDown();
                            return true;
                        }
                        return false;
                    }
                });
            }

            if (searchIcon != null) {
                searchIcon.setImageTintList(ColorStateList.valueOf(accentColor));
                searchIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the keyboard path, the dropdown is not dismissed here.
                        String searchValue = String.valueOf(autoCompleteView.getText()).trim();
                        prefsHelper.openSearchActivity(baseContext, searchValue);
                    }
                });
            }
        }
    }

    /**
     * Runs on the executor thread; it reads the main bookmark list with an empty filter and the
     * second Bible's list with a resource filter, then posts both to showResults.
     */
    private void loadVerses() {
        // Returning early here means showResults never runs and the loading overlay stays visible.
        if (this.baseContext == null) return;

        ArrayList verses = this.helper.loadBookmarks(this.baseContext, "");

        ArrayList secondaryVerses = null;

        // The second list is loaded only when the second Bible is ready, otherwise it is passed on
        // as null.
        if (BibleApplication.secondaryBibleReady) {
            secondaryVerses = this.helper.loadBookmarks(
                    this.baseContext,
                    this.baseContext.getResources().getString(StringIds.extra_bookmark_filter)
            );
        }

        final ArrayList finalVerses = verses;
        // secondaryVerses is assigned twice, so it is not effectively final and needs this copy to
        // be captured by the lambda.
        final ArrayList finalSecondaryVerses = secondaryVerses;

        this.runOnUiThread(() -> showResults(finalVerses, finalSecondaryVerses));
    }

    /**
     * The position is counted in the combined adapter, where the header is at 0, so "Ver" 3
     * scrolls to the third verse row.
     */
    private void scrollToRequestedVerse() {
        this.recyclerView.scrollToPosition(requestedVerse);
    }

    /**
     * Runs on the UI thread after loading; it either reports an empty list or builds the layout
     * manager and adapters.
     */
    private void showResults(ArrayList verses, ArrayList secondaryVerses) {
        // The post can arrive after the user has left, and views must not be touched then.
        if (this.isFinishing() || this.isDestroyed()) return;

        this.items = verses;
        this.secondaryItems = secondaryVerses;

        if (this.items.isEmpty()) {
            snackHelper.showMessage(baseContext, this.rootView,
                    String.valueOf(getResources().getText(StringIds.no_highlights)),
                    "LONG", 0);
            // On the empty path no adapter is set and the overlay turns INVISIBLE rather than
            // GONE.
            loadingLayout.setVisibility(View.INVISIBLE);
        } else {
            this.layoutManager = new LinearLayoutManager(baseContext);
            this.recyclerView.setLayoutManager(this.layoutManager);

            this.verseAdapter = VerseListAdapterFactory.INSTANCE.createAdapter(
                    this.appContext,
                    this.items,
                    this.secondaryItems,
                    this.loadingLayout,
                    "Mark"
            );

            // A plain tap and a long press both open the same context menu; they differ only in
            // how the menu is triggered.
            this.verseAdapter.setOnItemClickListener(this::showItemMenu);
            this.verseAdapter.setOnItemLongClickListener(this::openItemMenu);

            // Header first, so it occupies position 0 and each verse sits one position later in
            // the combined adapter.
            RecyclerView.Adapter[] adapters = {this.headerAdapter, this.verseAdapter};
            this.concatAdapter = new ConcatAdapter(adapters);
            this.recyclerView.setAdapter(this.concatAdapter);

            this.loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Long-press handler; returning true consumes the event so no plain click fires afterward.
     */
    private boolean openItemMenu(int position, View view, VerseListAdapter.VerseViewHolder holder) {
        this.selectedHolder = holder;
        this.openContextMenu(view);
        return true;
    }

    private void showItemMenu(int position, View view, VerseListAdapter.VerseViewHolder holder) {
        this.selectedHolder = holder;
        this.recyclerView.showContextMenu();
    }

    /**
     * Runs a search for the suggestion picked from the autocomplete dropdown that onResume fills.
     */
    private void onSuggestionClick(AdapterView parent, View view, int position, long id) {
        String searchValue = (String) parent.getItemAtPosition(position);
        prefsHelper.openSearchActivity(baseContext, searchValue);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        this.getMenuInflater().inflate(MipmapIds.context_menu, menu);

        MenuItem favoriteItem = menu.findItem(IdIds.favorite);
        MenuItem colorMenuItem = menu.findItem(IdIds.highlight);
        MenuItem whatsappItem = menu.findItem(IdIds.share_whatsapp);
        MenuItem markMenuItem = menu.findItem(IdIds.note);
        MenuItem likeItem = menu.findItem(IdIds.like);
        MenuItem dislikeItem = menu.findItem(IdIds.dislike);

        // With no stored holder, the menu keeps its inflated defaults.
        if (this.selectedHolder != null) {
            if (ResultCache.INSTANCE.contains(
                    this.selectedHolder.book,
                    this.selectedHolder.chapter,
                    this.selectedHolder.verse)) {
                this.selectedNote = ResultCache.INSTANCE.get(
                        this.selectedHolder.book,
                        this.selectedHolder.chapter,
                        this.selectedHolder.verse
                );
            } else {
                try {
                    this.selectedNote = this.helper.getVerseState(
                            this.selectedHolder.book,
                            this.selectedHolder.chapter,
                            this.selectedHolder.verse
                    );
                    if (this.selectedNote != null) {
                        // Only non-null results are cached, so a verse without state is queried
                        // again on the next menu.
                        ResultCache.INSTANCE.set(
                                this.selectedHolder.book,
                                this.selectedHolder.chapter,
                                this.selectedHolder.verse,
                                this.selectedNote
                        );
                    }
                } catch (Exception e) {
                    // No state for this verse, rather than the previously selected verse's.
                    this.selectedNote = null;
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // A missing note is treated as an empty string, so the checks below need no null test.
            String noteBody = (this.selectedNote != null) ? this.selectedNote.getNote() : "";

            dislikeItem.setVisible(false);
            likeItem.setVisible(false);

            // A string resource of "0" turns notes off; the note item is then hidden and no
            // copy-note entry is added.
            if (getResources().getString(StringIds.notes_enabled).equals("0")) {
                markMenuItem.setVisible(false);
            } else if (!noteBody.isEmpty() &&
                    !noteBody.contentEquals(this.baseContext.getResources().getText(StringIds.empty_note))) {
                markMenuItem.setTitle(getResources().getText(StringIds.edit_note));
                // Extra item that copies the verse's note
                menu.add(0, 5543, 9,
                        this.baseContext.getResources().getText(StringIds.copy_note));
            }

            // Hidden when the app is not installed, and onContextItemSelected checks again before
            // sending.
            whatsappItem.setVisible(updateHelper.isWhatsAppInstalled(this.baseContext));

            // With no note state, the favorite item keeps its title from the menu resource.
            if (this.selectedNote != null) {
                if (this.selectedNote.isFavorite()) {
                    favoriteItem.setTitle(getResources().getText(StringIds.remove_favorite));
                } else {
                    favoriteItem.setTitle(getResources().getText(StringIds.add_favorite));
                }
            }

            int backgroundColor = this.defaultColor;
            Drawable background = this.selectedHolder.itemView.getBackground();
            // Backgrounds that are not plain colors are treated as the default, so such rows get
            // the plain highlight title.
            if (background instanceof ColorDrawable) {
                backgroundColor = ((ColorDrawable) background).getColor();
            }

            if (backgroundColor == this.defaultColor) {
                colorMenuItem.setTitle(getResources().getText(StringIds.highlight));
            } else {
                colorMenuItem.setTitle(getResources().getText(StringIds.remove_highlight));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.layoutManager != null) {
            this.listState = this.layoutManager.onSaveInstanceState();
        }

        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            // The reference is dropped so that onDestroy does not try to close this dialog again.
            this.dialog.cancel();
            this.dialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == IdIds.favorite) {
            Intent intent = new Intent(this, MeetiReturne.class);
            prefsHelper.startActivityDebounced(this, intent);
        } else if (itemId == IdIds.open_overthr) {
            Intent intent = new Intent(this, OverthrTheir.class);
            prefsHelper.startActivityDebounced(this, intent);
        } else if (itemId == IdIds.feedback) {
            try {
                // Sends the feedback as a mail intent shown through a chooser; when no app can
                // handle it, the exception is recorded and the tap does nothing.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.EMAIL",
                        new String[]{getResources().getString(StringIds.feedback_email)});
                intent.putExtra("android.intent.extra.SUBJECT",
                        getResources().getString(StringIds.feedback_subject) +
                                ": " + this.getPackageName());
                intent.setType("message/rfc822");

                startActivity(Intent.createChooser(intent,
                        getResources().getString(StringIds.send_email)));
            } catch (ActivityNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (itemId == IdIds.open_uttermo) {
            Intent intent = new Intent(this, offline.study.bible.ui.SearchActivity.class);
            // Clears the shared search query so the search screen opens without a previous term.
            BibleApplication.searchQuery = "";
            prefsHelper.startActivityDebounced(this, intent);
        } else if (itemId == IdIds.open_dreame) {
            Intent intent = new Intent(this, offline.study.bible.ui.SettingsActivity.class);
            prefsHelper.startActivityDebounced(this, intent);
        } else if (itemId == IdIds.menu_str) {
            prefsHelper.openWebActivity(this.baseContext, "str");
        } else if (itemId == IdIds.menu_vid) {
            prefsHelper.openWebActivity(this.baseContext, "vid");
        } else if (itemId == IdIds.remove_ads) {
            if (this.appHelper != null) {
                this.appHelper.trackEvent("High menu", "Click", "Remove ads");
            }
            // The purchase screen opens only when its key resource is non-empty; the tap is
            // tracked either way.
            if (!this.baseContext.getResources().getString(StringIds.remove_ads_key).isEmpty()) {
                Intent intent = new Intent(this, SteadJourn.class);
                prefsHelper.startActivityDebounced(this, intent);
            }
        } else if (itemId == IdIds.open_helpers) {
            Intent intent = new Intent(this, HomeActivity.class);
            prefsHelper.startActivityDebounced(this, intent);
        } else if (itemId == android.R.id.home) {
            // Goes through the dispatcher so the callback registered in onCreate handles it, the
            // same as the hardware back key.
            this.getOnBackPressedDispatcher().onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (this.selectedHolder == null) {
            return super.onContextItemSelected(item);
        }

        // This is the position within the verse adapter, not the combined adapter, so it indexes
        // items directly with no offset for the header.
        int selectedPosition = this.selectedHolder.getBindingAdapterPosition();
        int selectedBook = this.selectedHolder.book;
        int selectedChapter = this.selectedHolder.chapter;
        int selectedVerse = this.selectedHolder.verse;

        if (ResultCache.INSTANCE.contains(selectedBook, selectedChapter, selectedVerse)) {
            this.selectedNote = ResultCache.INSTANCE.get(selectedBook, selectedChapter, selectedVerse);
        } else {
            try {
                this.selectedNote = this.helper.getVerseState(selectedBook, selectedChapter, selectedVerse);
                if (this.selectedNote != null) {
                    ResultCache.INSTANCE.set(selectedBook, selectedChapter, selectedVerse, this.selectedNote);
                }
            } catch (Exception e) {
                // No state for this verse, rather than the previously selected verse's.
                this.selectedNote = null;
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        String verseText = String.valueOf(selectedVerse);
        TextView selectedTextView = this.selectedHolder.titleView;
        TextView selectedReference = this.selectedHolder.tagLabel;

        String chapterText = String.valueOf(this.selectedHolder.chapter).replace(":", "");
        // The row's displayed text and reference are what get shared, copied and shown, not a
        // fresh lookup.
        String verseBody = String.valueOf(selectedTextView.getText());
        String verseReference = String.valueOf(selectedReference.getText());

        String noteBody = (this.selectedNote != null) ? this.selectedNote.getNote() : "";

        int itemId = item.getItemId();

        if (itemId == IdIds.favorite) {
            // Favoriting needs existing note state; without it the item does nothing but still
            // returns true.
            if (this.selectedNote != null) {
                boolean isFavorite = this.selectedNote.isFavorite();
                this.helper.toggleFavorite(selectedBook, selectedChapter, selectedVerse);
                // Flips the local copy to match the stored toggle, so the next menu shows the
                // right title without another lookup.
                this.selectedNote.setFavorite(!isFavorite);

                if (!isFavorite) {
                    snackHelper.showMessage(baseContext, rootView,
                            getString(StringIds.added_to_favorites), "SHORT", 1);
                } else {
                    snackHelper.showMessage(baseContext, rootView,
                            getString(StringIds.removed_from_favorites), "SHORT", 1);
                }

                if (this.verseAdapter != null) {
                    this.verseAdapter.notifyItemChanged(selectedPosition);
                }
            }
            return true;

        } else if (itemId == IdIds.share) {
            try {
                // The "Other", "WA" and "FB" arguments choose the share-text variant for each
                // target.
                String shareText = this.prefsHelper.buildShareText(
                        this.baseContext, "Other", verseReference, chapterText, verseText, verseBody);

                Intent shareIntent = new Intent();
                shareIntent.setAction("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.SUBJECT",
                        getResources().getString(StringIds.share_subject));
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                shareIntent.setType("text/plain");

                startActivity(Intent.createChooser(shareIntent,
                        getResources().getString(StringIds.share_via)));

            } catch (Resources.NotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return true;

        } else if (itemId == IdIds.share_whatsapp) {
            if (updateHelper.isWhatsAppInstalled(this.baseContext)) {
                try {
                    String shareText = this.prefsHelper.buildShareText(
                            this.baseContext, "WA", verseReference, chapterText, verseText, verseBody);

                    Intent whatsappIntent = new Intent();
                    whatsappIntent.setAction("android.intent.action.SEND");
                    // Limiting the intent to the WhatsApp package sends it straight to that app
                    // instead of a chooser.
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra("android.intent.extra.TEXT", shareText);
                    whatsappIntent.setType("text/plain");
                    this.prefsHelper.startActivityDebounced(this, whatsappIntent);

                } catch (ActivityNotFoundException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            return true;

        } else if (itemId == IdIds.share_facebook) {
            try {
                String shareText = this.prefsHelper.buildShareText(
                        this.baseContext, "FB", verseReference, chapterText, verseText, verseBody);

                // Shares the verse as a quote attached to the app's store listing, with referrer
                // parameters naming this package.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setQuote(shareText)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" +
                                this.getPackageName() +
                                "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26" +
                                "utm_term%3D" + this.getPackageName()))
                        .build();

                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.show(linkContent);

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return true;

        } else if (itemId == IdIds.note) {
            // The note editor reports back through onNewIntent with an update type, which then
            // refreshes the row.
            VerseActionDialog.INSTANCE.showVerseDialog(
                    this.baseContext,
                    selectedBook,
                    selectedChapter,
                    selectedVerse,
                    "Mark"
            );
            return true;

        } else if (itemId == IdIds.copy) {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            String clipboardContent = this.prefsHelper.buildShareText(
                    this.baseContext, "Other", verseReference, chapterText, verseText, verseBody);

            // The confirmation appears only when the clipboard service was available and the copy
            // was done.
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(
                        getResources().getText(StringIds.clip_label),
                        clipboardContent);
                clipboard.setPrimaryClip(clip);

                snackHelper.showMessage(baseContext, rootView,
                        String.valueOf(getResources().getText(StringIds.copied)),
                        "SHORT", 0);
            }
            return true;

        } else if (itemId == 5543) {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);

            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(
                        getResources().getText(StringIds.clip_label),
                        noteBody);
                clipboard.setPrimaryClip(clip);

                snackHelper.showMessage(baseContext, rootView,
                        String.valueOf(getResources().getText(StringIds.copied)),
                        "SHORT", 0);
            }
            return true;

        } else if (itemId == IdIds.highlight) {
            // Clears the highlight and drops the verse from this list
            if (this.selectedNote != null && this.selectedNote.getColor() != 0) {
                this.helper.setVerseColor(selectedBook, selectedChapter, selectedVerse, 0);
                this.selectedNote.setColor(0);

                snackHelper.showMessage(baseContext, rootView,
                        String.valueOf(getResources().getText(StringIds.highlight_removed)),
                        "SHORT", 3);

                // The removal uses the verse-adapter position, so items and the adapter stay
                // aligned; removing position 2 of 5 leaves 4 rows.
                this.items.remove(selectedPosition);
                if (this.verseAdapter != null) {
                    this.verseAdapter.notifyItemRemoved(selectedPosition);
                }
                if (this.items.isEmpty()) {
                    this.loadingLayout.setVisibility(View.VISIBLE);
                }
            }
            return true;

        } else if (itemId == IdIds.view_text) {
            // Keeps the dialog so that onPause and onDestroy can close it.
            this.dialog = HtmlDialogHelper.INSTANCE.createHtmlDialog(
                    baseContext, hostActivity, verseBody, this.typeface);
            return true;

        } else if (itemId == IdIds.open_chapter) {
            VerseInfo verseInfo = this.helper.getBookById(this.baseContext, selectedBook);
            // An unknown book falls back to 1, and verse or chapter text that fails to parse also
            // falls back to 1.
            int verseEntryId = (verseInfo != null) ? verseInfo.getBookNumber() : 1;

            this.prefsHelper.openChapterActivity(
                    this.baseContext,
                    "Verse",
                    this.helper.getChapterCount(this.baseContext, verseEntryId),
                    verseBody,
                    verseReference,
                    this.prefsHelper.parseIntOrDefault(verseText, 1),
                    this.prefsHelper.parseIntOrDefault(chapterText, 1),
                    verseEntryId,
                    imageHelper.pickRandomImageId(this.baseContext)
            );
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        this.getMenuInflater().inflate(MipmapIds.options_menu, menu);

        MenuItem colorMenuItem = menu.findItem(IdIds.highlight);
        MenuItem strMenuItem = menu.findItem(IdIds.menu_str);
        MenuItem vidMenuItem = menu.findItem(IdIds.menu_vid);

        if (!updateHelper.hasFeatureFlag(baseContext, "str")) {
            strMenuItem.setVisible(false);
        }

        if (!updateHelper.hasFeatureFlag(baseContext, "vid")) {
            vidMenuItem.setVisible(false);
        }

        colorMenuItem.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.executor != null && !this.executor.isShutdown()) {
            // shutdown lets queued tasks finish; showResults guards itself with isDestroyed
            // because of that.
            this.executor.shutdown();
        }

        if (this.verseAdapter != null) {
            this.verseAdapter = null;
        }

        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(null);
        }

        if (this.selectedHolder != null) {
            this.selectedHolder = null;
        }

        if (this.dialog != null) {
            try {
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                    this.dialog.cancel();
                }
            } catch (Exception e) {
            }
            this.dialog = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            WindowInsetsControllerCompat windowController = new WindowInsetsControllerCompat(
                    this.getWindow(),
                    this.getWindow().getDecorView()
            );
            try {
                windowController.setAppearanceLightStatusBars(false);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        appContext = getFontContext();

        if (this.prefs != null) {
            // Copying into a LinkedHashSet gives a mutable set that keeps the order in which the
            // stored set is iterated.
            LinkedHashSet<String> inputSet = new LinkedHashSet(this.prefs.getStringSet("wchilioDkms", new LinkedHashSet<>()));
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line,
                    inputSet.toArray(new String[0]));

            if (this.autoCompleteView != null) {
                this.autoCompleteView.setAdapter(arrayAdapter);
                this.autoCompleteView.setOnItemClickListener((parent, view, position, id) -> onSuggestionClick(parent, view, position, id));
            }

            this.prefs.edit().putString("dwildJews", "").apply();

            if (this.prefs.getBoolean("htzwqpXzu", false) && this.defaultPrefs == null) {
                this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            }
        }

        String currentThemeName = this.prefsHelper.getFontType(this.baseContext);
        // A font change is applied in place to the adapter and the header; no recreate is needed.
        if (!currentThemeName.equals(themeName)) {
            themeName = currentThemeName;
            Typeface newTypeface = this.prefsHelper.getTypefaceByName(themeName);

            if (this.verseAdapter != null && newTypeface != null) {
                this.verseAdapter.setTypeface(newTypeface);
            }
            if (this.titleView != null) {
                this.titleView.setTypeface(newTypeface);
            }
        }

        // An accent color change rebuilds the whole activity, because the color has been baked
        // into many views.
        if (this.prefsHelper.getThemeColor(this, "oeatethWmnv") != accentColor) {
            this.recreate();
        }

        // On the first resume there is no layout manager yet, so nothing is restored.
        if (this.layoutManager != null && this.listState != null) {
            this.layoutManager.onRestoreInstanceState(this.listState);
        }

        if (this.items != null && !this.items.isEmpty()) {
            // Walks backward so that removing index i does not shift the indices still to be
            // visited; with three items where 2 and 0 are cleared, both removals hit the right
            // rows.
            for (int i = this.items.size() - 1; i >= 0; i--) {
                VerseItem item = (VerseItem) this.items.get(i);
                int itemBook = item.getBook();
                int itemChapter = item.getChapter();
                int itemVerse = item.getVerse();

                if (ResultCache.INSTANCE.contains(itemBook, itemChapter, itemVerse)) {
                    NoteData verseState = ResultCache.INSTANCE.get(itemBook, itemChapter, itemVerse);
                    // Only cached verses whose color is now 0 are dropped; verses missing from the
                    // cache are kept.
                    if (verseState != null && verseState.getColor() == 0) {
                        this.items.remove(i);
                        if (this.verseAdapter != null) {
                            this.verseAdapter.notifyItemRemoved(i);
                        }
                    }
                }
            }

            if (this.items.isEmpty()) {
                snackHelper.showMessage(baseContext, this.rootView,
                        String.valueOf(getResources().getText(StringIds.no_highlights)),
                        "LONG", 0);
            }
        }
    }

    @Override
    public void onNoteChanged(int requestCode, String actionType, String data) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see these extras.
        this.setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int updateType = extras.getInt("mvuapVrotw", 0);
            int extraBook = extras.getInt("twilightEphraimColores", 1);
            int extraChapter = extras.getInt("Chap", 1);
            int extraVerse = extras.getInt("Ver", 1);

            if (updateType == 1) {
                String noteContent = extras.getString("gcalamThey", "");
                NoteData verseState = ResultCache.INSTANCE.get(extraBook, extraChapter, extraVerse);

                // Updates the cached state when there is one; otherwise a new cache entry is
                // created with color 0 and the note text.
                if (verseState != null) {
                    verseState.setNote(noteContent);
                } else {
                    ResultCache.INSTANCE.put(extraBook, extraChapter, extraVerse, 0, true, noteContent, "");
                }

                if (this.items != null) {
                    // Only the first matching row is updated; the loop then stops.
                    for (int i = 0; i < this.items.size(); i++) {
                        VerseItem item = (VerseItem) this.items.get(i);
                        if (item.getBook() == extraBook &&
                                item.getChapter() == extraChapter &&
                                item.getVerse() == extraVerse) {
                            item.setNote(noteContent);
                            if (this.verseAdapter != null) {
                                this.verseAdapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }

                snackHelper.showMessage(baseContext, this.rootView,
                        String.valueOf(getResources().getText(StringIds.note_saved)),
                        "LONG", 2);

            } else if (updateType == 2) {
                // Only the shown row is cleared; the cached note state for this verse is not
                // changed here.
                if (this.items != null) {
                    for (int i = 0; i < this.items.size(); i++) {
                        VerseItem item = (VerseItem) this.items.get(i);
                        if (item.getBook() == extraBook &&
                                item.getChapter() == extraChapter &&
                                item.getVerse() == extraVerse) {
                            item.setNote("");
                            if (this.verseAdapter != null) {
                                this.verseAdapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }

                snackHelper.showMessage(baseContext, this.rootView,
                        String.valueOf(getResources().getText(StringIds.note_deleted)),
                        "LONG", 2);
            }
        }
    }
}
