/*
 * Runs a paged, highlighted verse search over one or two Realm databases and shows the hits in a
 * RecyclerView. A click, swipe, editor action or history pick calls search, which checks the
 * length, resets the page when the query or search type changed, saves history and starts a
 * SearchTask. The task opens fresh realms on a dedicated HandlerThread, runs queryVerses and
 * buildResults on that thread, and hands the page to onResult, which updates the views. The busy
 * flag, page, pageCount, resultCount and the index fields are shared between the UI handlers and
 * the task. While busy is set, every UI handler returns early.
 */
package offline.study.bible.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import app.background.AppUtils;
import app.background.BackgroundWorker;
import app.background.SnackbarHelper;
import app.background.SwipeGestureListener;

import app.bible.ui.HeaderAdapter;
import app.bible.ui.VerseListAdapter;

import io.realm.Case;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import app.model.VerseItem;
import app.model.VerseRecord;

import offline.study.bible.BibleApplication;
import offline.study.bible.HomeActivity;
import offline.study.bible.euxbzgrade.BenefacUtter;
import offline.study.bible.euxbzgrade.MeetiReturne;
import offline.study.bible.euxbzgrade.OverthrTheir;
import offline.study.bible.euxbzgrade.SteadJourn;
import androidx.core.content.ContextCompat;
import offline.study.bible.data.RealmManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.ViewCompat;

public class SearchActivity extends BaseActivity {

    /**
     * Trimmed text of the current search, or the stored BibleApplication.searchQuery on start;
     * page moves rerun the search with this value.
     */
    private String query;
    private RadioButton exactRadio, wordRadio;
    private AutoCompleteTextView searchField;
    private Realm realmMain;
    private Realm realmSecondary;
    private Realm realmFallback = null;
    private Context appContext;
    /**
     * Set by launchSearchTask and onPreExecute, cleared at the end of onResult; each click, swipe
     * and editor handler returns early while it is true, so searches do not overlap.
     */
    private boolean busy;
    private SearchTask searchTask;
    private HandlerThread workerThread;
    private Handler workerHandler;

    private VerseListAdapter adapter;
    /**
     * VerseItem list for the current page, replaced by loadResults on each search; an empty list
     * drives the empty-state views and disables paging in updateControls.
     */
    private ArrayList results = new ArrayList<>();
    private TextView emptyText, footerText, countText;
    private View headerView;
    private ViewGroup rootView;
    private ImageView emptyIcon, prevButton, nextButton;
    private ImageView prevArrow, nextArrow;

    /**
     * page is 1-based; pageCount, resultCount, firstIndex and lastIndex are written by queryVerses
     * and read by navigatePage, updateControls and the count label. accentColor marks enabled
     * arrows, mutedColor disabled ones, and highlightColor is the background behind matched terms.
     */
    private int page, resultCount, firstIndex, lastIndex, pageCount, accentColor, mutedColor, highlightColor;
    private RelativeLayout progressLayout;
    private RelativeLayout loadingLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Scroll state saved in onPause and restored in onResume.
     */
    private Parcelable layoutState;
    /**
     * Past queries loaded from prefs under historyKey and offered as suggestions in searchField.
     */
    private Set<String> history;
    private final String historyKey = "wchilioDkms";
    private LinearLayout container;
    private String fontName;
    private BottomSheetDialog searchDialog;
    /**
     * Search type of the last run; when BibleApplication.searchType differs from it, search
     * restarts at page 1.
     */
    private String lastVersion;
    /**
     * Query of the last run; it starts empty, so the first search sets page 1 and records the
     * query.
     */
    private String lastQuery;
    /**
     * Wrappers that place a single view inside the ConcatAdapter; updateControls shows them only
     * when there are results.
     */
    private HeaderAdapter headerWrapper;
    private HeaderAdapter footerWrapper;
    private ConcatAdapter concatAdapter;

    /**
     * Holds the activity only through a WeakReference, so a pending search does not keep a closed
     * activity alive; each callback reads the reference again and stops when the activity is gone.
     */
    private static class SearchTask extends BackgroundWorker {
        private final WeakReference activityRef;
        private final String queryText;

        SearchTask(SearchActivity activity, String query) {
            activityRef = new WeakReference<>(activity);
            queryText = query;
        }

        @Override
        protected void onPreExecute() {
            // Marks the activity busy and detaches the adapter so rows from the last search are
            // not shown during loading. The getParent check adds progressLayout only once, because
            // Android throws when a view that already has a parent is added again.
            super.onPreExecute();
            SearchActivity activity = (SearchActivity) activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
            activity.busy = true;
            activity.recyclerView.setAdapter(null);
            if (!activity.isFinishing() && !activity.isDestroyed() && activity.progressLayout.getParent() == null)
                activity.container.addView(activity.progressLayout);
            activity.progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Blocks its thread twice: startWorkerThread waits until the realms are open, and
         * runOnHandler waits for fetchMatches to finish on the worker thread. A null from
         * runOnHandler, after a failure or with no handler, becomes an empty list, so onResult
         * shows the empty state.
         */
        protected Void loadResults(Void voids) {
            SearchActivity activity = (SearchActivity) activityRef.get();
            if (activity == null) return null;
            // A new worker thread and new realm instances are started for every search.
            // The previous search's thread closes its realms and quits first.
            activity.releaseResources();
            activity.startWorkerThread();
            // The query goes through the worker Handler because a Realm instance may only be used
            // on the thread that opened it, and openRealms ran on that thread.
            ArrayList results = (ArrayList) activity.runOnHandler(() -> fetchMatches(activity));
            activity.results = results == null ? new ArrayList<>() : results;
            return null;
        }

        private ArrayList fetchMatches(SearchActivity activity) {
            // The fields are read when this runs on the worker thread, after openRealms has filled
            // them, so this search uses the realms and page that belong to it.
            return activity.buildResults(activity.baseContext, queryText, activity.page, BibleApplication.searchType,
                    activity.realmMain, activity.realmSecondary, activity.realmFallback);
        }

        @Override
        protected Object doInBackground(Object voids) {
            // Bridges the untyped BackgroundWorker hooks to the typed loadResults and onResult.
            return loadResults((Void) voids);
        }

        @Override
        protected void onPostExecute(Object voids) {
            onResult((Void) voids);
        }

        protected void onResult(Void voids) {
            SearchActivity activity = (SearchActivity) activityRef.get();
            // If the activity is gone, the task stops without touching any view.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                cancel();
                return;
            }

            Context context = activity.baseContext;
            // Nothing on this page: the list and arrows are hidden, the count label is cleared and
            // the no-results text and icon are shown.
            if (activity.results.isEmpty()) {
                AppUtils.INSTANCE.setVisibilityAnimated(activity.recyclerView, View.GONE, 50L);
                AppUtils.INSTANCE.setVisibilityAnimated(activity.prevButton, View.GONE, 50L);
                AppUtils.INSTANCE.setVisibilityAnimated(activity.nextButton, View.GONE, 50L);
                activity.countText.setText("");
                AppUtils.INSTANCE.setVisibilityAnimated(activity.emptyText, View.VISIBLE, 50L);
                AppUtils.INSTANCE.setVisibilityAnimated(activity.emptyIcon, View.VISIBLE, 50L);
                if (activity.emptyText != null)
                    activity.emptyText.setText(context.getResources().getString(StringIds.noResults));
            } else {
                AppUtils.INSTANCE.setVisibilityAnimated(activity.emptyText, View.GONE, 50L);
                AppUtils.INSTANCE.setVisibilityAnimated(activity.emptyIcon, View.GONE, 50L);
                AppUtils.INSTANCE.setVisibilityAnimated(activity.recyclerView, View.VISIBLE, 50L);
                AppUtils.INSTANCE.setVisibilityAnimated(activity.prevButton, View.VISIBLE, 50L);
                AppUtils.INSTANCE.setVisibilityAnimated(activity.nextButton, View.VISIBLE, 50L);
                String pageRange;
                // getLocales exists from API 24; older versions read the locale field instead.
                Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? context.getResources().getConfiguration().getLocales().get(0)
                        : context.getResources().getConfiguration().locale;
                // %,d adds the locale's grouping separator. Example with an English locale:
                // firstIndex 101, lastIndex 120 and resultCount 1234 give "101-120 / 1,234".
                pageRange = String.format(locale, "%,d", activity.firstIndex) + "-"
                        + String.format(locale, "%,d", activity.lastIndex);
                String total = String.format(locale, "%,d", activity.resultCount);
                activity.countText.setText(TextUtils.concat(pageRange, " / ", total));
                // Runs before the adapter is built, so the arrow states and wrapper visibility
                // match the new page and pageCount.
                activity.updateControls();
                activity.adapter = VerseListAdapterFactory.INSTANCE.createAdapter(activity.appContext, activity.results, null, activity.progressLayout, "Search");
                // Order in the list: footerWrapper's view sits above the verses and
                // headerWrapper's view, with the arrows and the top button, sits below them.
                activity.concatAdapter = new ConcatAdapter(new RecyclerView.Adapter[]{activity.footerWrapper, activity.adapter, activity.headerWrapper});
                activity.recyclerView.setAdapter(activity.concatAdapter);
            }
            // progressLayout is taken out of the container so the next onPreExecute can add it
            // again.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.progressLayout.setVisibility(View.INVISIBLE);
                activity.container.removeView(activity.progressLayout);
            }
            if (activity.appContext == null) activity.appContext = context;
            // The layout manager is created on the first finished search and reused afterwards, so
            // onResume can restore the saved scroll state into it.
            if (activity.layoutManager == null) {
                activity.layoutManager = new LinearLayoutManager(activity.baseContext);
                activity.recyclerView.setLayoutManager(activity.layoutManager);
            }
            activity.busy = false;
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the views, colors, window insets, listeners and history, then either reruns the
        // stored query or shows the keyboard. bindControls must set prevArrow and nextArrow before
        // updateControls dereferences them, and footerText and headerView must exist before their
        // wrappers are built.
        super.onCreate(savedInstanceState);
        // Returns before any layout is set when the base class has already started finishing.
        if (isFinishing()) {
            return;
        }
        appContext = getFontContext();
        // Draws behind the system bars; the inset listeners below add the padding back.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        setContentView(LayoutIds.activitySearch);
        if (defaultPrefs == null)
        {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        fontName = prefsHelper.getFontType(this);
        // Colors are read once here; onResume recreates the activity when the accent color
        // changes.
        accentColor = prefsHelper.getThemeColor(this,"oeatethWmnv");
        mutedColor = ContextCompat.getColor(baseContext, BoolIds.muted);
        highlightColor = ContextCompat.getColor(baseContext, BoolIds.highlight);
        int secondColor = prefsHelper.getThemeColor(this,"gmeaneZmtp");
        Toolbar toolbar = findViewById(IdIds.toolbar);
        this.setSupportActionBar(toolbar);
        if (toolbar != null && toolbar.getOverflowIcon() != null) {
            toolbar.getOverflowIcon().setTint(ContextCompat.getColor(this, android.R.color.white));
        }
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            TextView title = findViewById(IdIds.toolbarTitle);
            if(title != null) {
                title.setText(baseContext.getResources().getString(StringIds.searchTitle));
            }
        }
        if (appHelper != null) {
            appHelper.logScreen(this, "Search");
        }
        
        searchField = findViewById(IdIds.searchInput);
        wordRadio = findViewById(IdIds.radioWord);
        exactRadio = findViewById(IdIds.radioExact);
        container = findViewById(IdIds.container);
        searchField.requestFocus();
        
        // searchType is static, so the chosen mode lasts across instances in the same process;
        // exact is the default.
        if(BibleApplication.searchType == null) {
            BibleApplication.searchType = baseContext.getResources().getString(StringIds.searchTypeExact);
        }
        
        if(BibleApplication.searchType.equals(baseContext.getResources().getString(StringIds.searchTypeExact))){
            exactRadio.setChecked(true);
        }else {
            wordRadio.setChecked(true);
        }
        
        // Without a stored query, the keyboard hides when the field loses focus; with one, query
        // is set and the search runs at the end of onCreate.
        if(BibleApplication.searchQuery == null || BibleApplication.searchQuery.isEmpty()){
            searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        prefsHelper.hideKeyboard(SearchActivity.this);
                    }
                }
            });
        }else{
            query = BibleApplication.searchQuery;
        }
        
        lastVersion = BibleApplication.searchType;
        // Copied because the set returned by getStringSet must not be modified in place.
        history = new HashSet<String>(prefs.getStringSet(historyKey, new HashSet<String>()));
        refreshHistory();
        countText = findViewById(IdIds.countText);
        page = 1;
        lastQuery = "";
        rootView = findViewById(android.R.id.content);
        emptyText = findViewById(android.R.id.empty);
        ImageView searchButton = findViewById(IdIds.searchButton);
        recyclerView = findViewById(IdIds.recyclerView);
        prefsHelper.setEdgeColor(recyclerView, accentColor);
        CoordinatorLayout coordinatorLayout = findViewById(IdIds.coordinator);
        AppBarLayout appBarLayout = findViewById(IdIds.appBar);
        if (coordinatorLayout != null) {
            // Side padding takes the larger of the system bar and cutout insets; for example, a
            // left bar inset of 0 and a left cutout of 80 pad 80 px on the left.
            ViewCompat.setOnApplyWindowInsetsListener(coordinatorLayout, (view, windowInsets) -> {
                androidx.core.graphics.Insets systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                androidx.core.graphics.Insets displayCutoutInsets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());
                int leftPadding = Math.max(systemBarsInsets.left, displayCutoutInsets.left);
                int rightPadding = Math.max(systemBarsInsets.right, displayCutoutInsets.right);
                view.setPadding(leftPadding, view.getPaddingTop(), rightPadding, view.getPaddingBottom());
                return windowInsets;
            });
        }
        if (recyclerView != null) {
            // Bottom padding equals the system bar inset so the last row can scroll above the
            // navigation bar; CONSUMED stops children from applying the insets again.
            ViewCompat.setOnApplyWindowInsetsListener(recyclerView, (view, windowInsets) -> {
                androidx.core.graphics.Insets bottomInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottomInsets.bottom);
                return WindowInsetsCompat.CONSUMED;
            });
        }
        if (appBarLayout != null) {
            prefsHelper.setGradientBackground(appBarLayout, accentColor, secondColor);
            // Top padding equals the status bar height, because the decor no longer fits system
            // windows.
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (view, windowInsets) -> {
                androidx.core.graphics.Insets statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                view.setPadding(view.getPaddingLeft(), statusBarInsets.top, view.getPaddingRight(), view.getPaddingBottom());
                return windowInsets;
            });
        }
        // Built detached; onPreExecute attaches it to the container and onResult removes it.
        progressLayout = prefsHelper.createLoadingLayout(baseContext, SearchActivity.this);
        footerText = prefsHelper.createPaddedTextView(baseContext, baseContext.getResources().getString(StringIds.footerPrefix) + baseContext.getResources().getString(StringIds.footerSuffix), 10);
        if (footerText != null) {
            footerText.setTypeface(prefsHelper.getTypeface(baseContext));
        }
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because HeaderAdapter places it inside the list.
        headerView = layoutInflater.inflate(LayoutIds.searchHeader, null, false);
        bindControls(headerView);
        footerWrapper = new HeaderAdapter(footerText);
        headerWrapper = new HeaderAdapter(headerView);
        if (searchButton != null) {
            searchButton.setImageTintList(ColorStateList.valueOf(accentColor));
            // Sets page to 1 itself, so repeating the same query returns to the first page; the
            // editor action and radio buttons rely on search to reset the page only when the query
            // or type changed.
            searchButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    if (busy) {
                        return;
                    }
                    query = String.valueOf(searchField.getText()).trim();
                    page = 1;
                    search(query);
                }
            });
        }
        
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false while busy, or for any action other than search, leaves the key
                // to the default handling.
                if (busy) {
                    return false;
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    query = String.valueOf(searchField.getText()).trim();
                    search(query);
                    searchField.dismissDropDown();

                    return true;
                }
                return false;
            }
        });

        // Switching the mode changes BibleApplication.searchType, so search sees a new type and
        // restarts at page 1; with fewer than 3 characters it only shows the short-query message.
        exactRadio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                query = String.valueOf(searchField.getText()).trim();
                exactRadio.setChecked(true);
                BibleApplication.searchType = baseContext.getResources().getString(StringIds.searchTypeExact);
                search(query);
            }
        });

        wordRadio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                query = String.valueOf(searchField.getText()).trim();
                wordRadio.setChecked(true);
                BibleApplication.searchType = baseContext.getResources().getString(StringIds.searchTypeWord);
                search(query);
            }
        });

        emptyIcon = findViewById(IdIds.emptyIcon);
        prevButton = findViewById(IdIds.prevButton);
        nextButton = findViewById(IdIds.nextButton);
        loadingLayout = findViewById(IdIds.loadingLayout);
        // First call, with empty results: both arrows are hidden, disabled and muted.
        updateControls();
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                navigatePage("prev");
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                navigatePage("next");
            }
        });
        // A left swipe moves to the next page and a right swipe to the previous one, under the
        // same busy check as the buttons.
        recyclerView.setOnTouchListener(new SwipeGestureListener(baseContext)
        {
            @Override
            public void onSwipeLeft() {
                if (busy) {
                    return;
                }
                navigatePage("next");
            }

            @Override
            public void onSwipeRight() {
                if (busy) {
                    return;
                }
                navigatePage("prev");
            }
        });
        // A stored query is put back into the field and searched again right away.
        if(query != null && !query.isEmpty()) {
            searchField.setText(query);
            search(query);
        } else {
            // From API 33 the keyboard is requested after a 200 ms delay instead of at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                prefsHelper.showKeyboard(SearchActivity.this, searchField);
            } else {
                searchField.postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        prefsHelper.showKeyboard(SearchActivity.this, searchField);
                    }
                }, 200);
            }
        }
        // Back finishes through finishSafely; the toolbar home item reaches this callback via the
        // dispatcher.
        androidx.activity.OnBackPressedCallback callback = new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                prefsHelper.finishSafely(SearchActivity.this);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }
    
    /**
     * Hides the keyboard, closes the bottom sheet if shown, then changes page and reruns the
     * current query. Example: with pageCount 3, "next" on page 2 moves to page 3, while "next" on
     * page 3 and "prev" on page 1 do nothing. Any other direction string does nothing.
     */
    private void navigatePage(String direction) {

        prefsHelper.hideKeyboard(SearchActivity.this);

        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.dismiss();
            searchDialog.cancel();
            searchDialog = null;
        }

        switch (direction) {
            case "next":
                // The empty check matters because with no hits pageCount is 0, which never equals
                // page.
                if (page == pageCount || results.isEmpty()) {
                    break;
                }
                page += 1;
                search(query);
                break;
            case "prev":
                if (page == 1) {
                    break;
                }
                page -= 1;
                search(query);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts the realm close to the worker thread and stops it before the references are
        // dropped.
        releaseResources();
        if (adapter != null) {
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (searchDialog != null){
            // A failing dismiss is ignored; the dialog reference is cleared either way.
            try {
                if (searchDialog.isShowing()) {
                    searchDialog.dismiss();
                    searchDialog.cancel();
                }
            } catch (Exception e) {
            }
            searchDialog = null;
        }
        if (searchTask != null)
        {
            // Stops a running search so it does not deliver to this destroyed activity.
            searchTask.cancel();
        }
    }

    /**
     * Does nothing for fields that are already null, so it can run before any search and again in
     * onDestroy. Afterwards runOnHandler returns null until startWorkerThread creates a new
     * thread.
     */
    private void releaseResources() {
        if (workerHandler != null) {
            // Closing is posted rather than run here because a realm may only be closed on the
            // thread that opened it.
            // It closes the realms read here, since the fields are cleared below.
            Realm main = realmMain, secondary = realmSecondary, fallback = realmFallback;
            workerHandler.post(() -> closeRealms(main, secondary, fallback));
        }
        if (workerThread != null) {
            // quitSafely lets messages already in the queue, such as the posted close, run before
            // the looper stops.
            workerThread.quitSafely();
        }
        realmMain = null;
        realmSecondary = null;
        realmFallback = null;
        workerHandler = null;
        workerThread = null;
    }

    // Opens the realms on a dedicated thread and waits until they are ready.
    private void startWorkerThread() {
        // Each search gets its own thread, so its realms are opened and used on one thread.
        workerThread = new HandlerThread("perrorVzd");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        CountDownLatch latch = new CountDownLatch(1);
        workerHandler.post(() -> openRealms(latch));
        try {
            // An interrupt ends the wait early; the realm fields may still be null then, and
            // queryVerses skips null realms.
            latch.await();
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Posts a FutureTask to the worker thread and blocks on get until it has run. Any exception,
     * including one thrown inside the callable, is recorded in Crashlytics and gives null, as does
     * a missing handler.
     */
    private Object runOnHandler(Callable callable) {
        FutureTask future = new FutureTask(callable);
        if (workerHandler != null) {
            workerHandler.post(future);
            try {
                return future.get();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Closes secondary, then main, then fallback, skipping null or already closed ones. All three
     * share one try, so an exception records the error and leaves the later realms unclosed.
     */
    private void closeRealms(Realm realmMain, Realm realmSecondary, Realm realmFallback) {
        try {
            if (realmSecondary != null && !realmSecondary.isClosed()) {
                realmSecondary.close();
            }
            if (realmMain != null && !realmMain.isClosed()) {
                realmMain.close();
            }
            if (realmFallback != null && !realmFallback.isClosed()) {
                realmFallback.close();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Opens the main realm, the secondary realm only when BibleApplication.secondaryBibleReady is set, and the
     * fallback realm. The finally block always releases the waiting thread, even when opening
     * throws.
     */
    private void openRealms(CountDownLatch startupLatch) {
        try {
            // The main realm's name comes from the string resource unless prefs hold a value under
            // "rharanPublica".
            String realmKey = baseContext.getString(StringIds.defaultRealmName);
            if (prefs != null) {
                realmKey = prefs.getString("rharanPublica", baseContext.getString(StringIds.defaultRealmName));
            }
            RealmManager config = RealmManager.INSTANCE;
            AppUtils utils = AppUtils.INSTANCE;
            realmMain = Realm.getInstance(config.openRealm(utils.decryptRc4(config.getKeyCipher(), utils.decodeBase64ToString(utils.decryptPackageKey())), baseContext, realmKey));
            if (BibleApplication.secondaryBibleReady) {
                realmSecondary = Realm.getInstance(config.openRealm(utils.decryptRc4(config.getKeyCipher(), utils.decodeBase64ToString(utils.decryptPackageKey())), baseContext, baseContext.getResources().getString(StringIds.secondaryRealmName)));
            }
            // Opened from the BibleApplication.realmUser configuration and closed with the other
            // two in closeRealms.
            realmFallback = Realm.getInstance(BibleApplication.realmUser);
        } finally {
            startupLatch.countDown();
        }
    }

    /**
     * Verses holding the term as a whole word: bounded by spaces, the verse's edges or common
     * punctuation, in the text or the heading.
     */
    private static RealmResults wholeWordQuery(RealmQuery realmQuery, String term, Case mode) {
        // Every branch is joined with or(), so one matching pattern is enough. Example: for the
        // term "grace", a "communedThousand" value of "by grace, through" matches the contains("
        // grace,") branch.
        return realmQuery.contains("communedThousand", " " + term + " ", mode).or()
                .beginsWith("communedThousand", term + " ", mode).or()
                .beginsWith("communedThousand", term + ",", mode).or()
                .beginsWith("communedThousand", term + ";", mode).or()
                .beginsWith("communedThousand", term + "?", mode).or()
                .beginsWith("communedThousand", term + "!", mode).or()
                .endsWith("communedThousand", " " + term, mode).or()
                .contains("communedThousand", " " + term + ",", mode).or()
                .contains("communedThousand", " " + term + ".", mode).or()
                .contains("communedThousand", " " + term + ":", mode).or()
                .contains("communedThousand", " " + term + ";", mode).or()
                .contains("communedThousand", " " + term + "?", mode).or()
                .contains("communedThousand", " " + term + "!", mode).or()
                .contains("conversTophet", " " + term + " ", mode).or()
                .beginsWith("conversTophet", term + " ", mode).or()
                .endsWith("conversTophet", " " + term, mode).or()
                .equalTo("conversTophet", term, mode).findAll();
    }

    /**
     * Marks every occurrence of the term in each verse of the page with a span and font tag, then
     * converts the markup into spanned text. Matching runs on an accent-free, lower-case copy of
     * the verse, while tags go into the original text at the same positions. Verses with no marked
     * occurrence are left out.
     */
    private ArrayList buildResults(Context context, String searchInput, int currentPage, String searchType, Realm mainRealm, Realm secondaryRealm, Realm fallbackRealm) {

        ArrayList scanResults = new ArrayList<>();
        int termLength = searchInput.length();
        // NFKD splits accented letters into a base letter and a combining mark, which the regex
        // removes; for example "Éxodo" becomes "Éxodo" minus its accent, "Exodo", and lower-casing
        // gives "exodo".
        String insSearchTerm = Normalizer.normalize(searchInput, Normalizer.Form.NFKD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        StringBuilder insSearchTermSb = new StringBuilder(insSearchTerm.toLowerCase());
        // The mask drops the alpha byte, so an accentColor of 0xFF3366CC gives "3366cc".
        String accentHex = Integer.toHexString(accentColor & 0x00ffffff);
        String highlightStart = "<span style='background-color:#"+Integer.toHexString(highlightColor & 0x00ffffff)+"'><font color='#"+accentHex+"'>";
        int replaceLength = highlightStart.length() + 14; // +14 because we added "</font></span>"
        ArrayList<VerseItem> verseItems = queryVerses(context, insSearchTermSb.toString(), currentPage, searchType, mainRealm, secondaryRealm);

        try {
            int verseSize = verseItems.size();
            for (int vc = 0; vc < verseSize; vc++){

                VerseItem verseItem = verseItems.get(vc);
                String insVerseText = verseItem.getText();
                String insVerseTextLower = Normalizer.normalize(insVerseText, Normalizer.Form.NFKD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
                StringBuilder insVerseTextSb = new StringBuilder(insVerseText);
                int foundInVerse = -1;
                // Number of matches already wrapped in highlight tags in this verse
                int termCount = 0;

                // Starting at -1 and pre-incrementing means the first search begins at 0 and each
                // later one begins one character past the previous match's start.
                while((foundInVerse = insVerseTextLower.indexOf(insSearchTermSb.toString(), ++foundInVerse)) != -1) {

                    if (searchType.equals(context.getResources().getString(StringIds.searchTypeWord))) {

                        // A match counts as a whole word only if the character before and after it
                        // is one of these, or the match touches the start or end of the verse.
                        char[] insValidStartEnd = ",.;:?!¿; ".toCharArray();

                        boolean validStart = foundInVerse == 0;
                        boolean validEnd = (foundInVerse + termLength) >= insVerseTextLower.length();

                        if (!validStart) {
                            char checkedLeftChar = insVerseTextLower.charAt(foundInVerse-1);
                            for (char validStartChar : insValidStartEnd) {
                                if (checkedLeftChar == validStartChar) {
                                    validStart = true;
                                    break;
                                }
                            }
                        }

                        if (!validEnd) {
                            char checkedRightChar = insVerseTextLower.charAt(foundInVerse + termLength);
                            for (char validEndChar : insValidStartEnd) {
                                if (checkedRightChar == validEndChar) {
                                    validEnd = true;
                                    break;
                                }
                            }
                        }

                        if (validStart && validEnd) {

                            // The closing tag goes in first so the opening index is not shifted.
                            // Each earlier match added replaceLength characters before this one,
                            // so the lower-case index is moved by replaceLength times termCount.
                            // Example: in "a b a" with term "a", the first match at 0 adds
                            // replaceLength characters, so the second, at 4, is tagged at
                            // replaceLength + 4.
                            if (termCount == 0) {
                                insVerseTextSb.insert(foundInVerse + termLength, "</font></span>");
                                insVerseTextSb.insert(foundInVerse, highlightStart);
                            } else {
                                insVerseTextSb.insert(replaceLength * termCount + foundInVerse + termLength, "</font></span>");
                                insVerseTextSb.insert(replaceLength * termCount + foundInVerse, highlightStart);
                            }
                        } else {
                            // A rejected match skips the count, keeping the offset for later
                            // matches correct.
                            continue;
                        }
                    } else {
                        // Exact mode tags every occurrence, including one inside a longer word.
                        if (termCount == 0) {
                            insVerseTextSb.insert(foundInVerse + termLength, "</font></span>");
                            insVerseTextSb.insert(foundInVerse, highlightStart);
                        } else {
                            insVerseTextSb.insert(replaceLength * termCount + foundInVerse + termLength, "</font></span>");
                            insVerseTextSb.insert(replaceLength * termCount + foundInVerse, highlightStart);
                        }
                    }
                    termCount += 1;
                }

                // A verse returned by the query but with no occurrence in its text is dropped from
                // the page.
                if (termCount == 0)   // No matching takes place
                    continue;

                insVerseText = insVerseTextSb.toString();
                // Copy the verse with the highlighted text.
                VerseItem updatedItem = new VerseItem();
                updatedItem.setVerseId(verseItem.getVerseId());
                updatedItem.setChapterId(verseItem.getChapterId());
                updatedItem.setBookId(verseItem.getBookId());
                updatedItem.setText(insVerseText);
                // The HTML string is kept as text and also parsed into spans for display.
                updatedItem.setSpannedText(Html.fromHtml(insVerseText));
                scanResults.add(updatedItem);
            }
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return scanResults;
    }

    // Loads all matching verses, sorts them and returns the current page (50 per page).
    private ArrayList queryVerses(Context context, String term, int currentPage, String searchType, Realm mainRealm, Realm secondaryRealm) {
        // Page bounds are zero-based positions in the sorted list; page 2 covers 50 to 99.
        int pageEnd = currentPage * 50;
        int lastOnPage = pageEnd - 1;
        int firstOnPage = pageEnd - 50;
        ArrayList<VerseItem> pageItems = new ArrayList<>();
        // Orders by book, then chapter, then verse; null items sort to the end.
        Comparator<VerseItem> comparator = (left, right) -> {
            if (left != null && right != null) {
                if (left.getBookId() != right.getBookId()) {
                    return Integer.compare(left.getBookId(), right.getBookId());
                }
                if (left.getChapterId() != right.getChapterId()) {
                    return Integer.compare(left.getChapterId(), right.getChapterId());
                }
                return Integer.compare(left.getVerseId(), right.getVerseId());
            }
            if (left == null && right == null) {
                return 0;
            }
            return left == null ? 1 : -1;
        };
        int first;
        int last;
        try {
            ArrayList<VerseItem> matches = new ArrayList<>();
            // Both realm queries ignore case; buildResults also lower-cases, so its tags fall on
            // the same hits.
            Case mode = Case.INSENSITIVE;
            boolean wholeWord = searchType.equals(context.getResources().getString(StringIds.searchTypeWord));
            if (mainRealm != null) {
                RealmQuery realmQuery = mainRealm.where(VerseRecord.class);
                RealmResults found;
                if (wholeWord) {
                    found = wholeWordQuery(realmQuery, term, mode);
                } else {
                    // Substring mode: a hit anywhere in either field counts.
                    found = realmQuery.contains("communedThousand", term, mode).or().contains("conversTophet", term, mode).findAll();
                }
                copyVerses(found, matches);
            }
            // The secondary realm is searched only when BibleApplication.secondaryBibleReady is set; its hits
            // are merged into one list before sorting.
            if (secondaryRealm != null && mainRealm != null && secondaryRealm.getPath().equals(mainRealm.getPath())) secondaryRealm = null; // the same Bible: its hits are in already
            // The secondary realm has to be ready and still distinct from the main realm for its
            // hits to be added.
            if (BibleApplication.secondaryBibleReady && secondaryRealm != null) {
                RealmQuery realmQuery = secondaryRealm.where(VerseRecord.class);
                RealmResults found;
                if (wholeWord) {
                    found = wholeWordQuery(realmQuery, term, mode);
                } else {
                    found = realmQuery.contains("communedThousand", term, mode).or().contains("conversTophet", term, mode).findAll();
                }
                copyVerses(found, matches);
            }
            // Sorting the merged list interleaves hits from both realms in book, chapter and verse
            // order.
            Collections.sort(matches, comparator);
            resultCount = matches.size();
            // Example: 120 matches give ceil(2.4), so pageCount is 3.
            pageCount = (int) Math.ceil((double) matches.size() / 50);
            int size = matches.size();
            if (size != 0) {
                int lastInList = size - 1;
                // first is clamped into the list, so a page past the end still yields the last
                // item rather than an index error.
                first = Math.max(0, Math.min(firstOnPage, lastInList));
                int lastInPage = Math.max(first, Math.min(lastOnPage, lastInList));
                // On the last page the range runs to the list's end. With 120 matches on page 3,
                // first is 100 and last is 100 + (120 - 100 - 1) = 119.
                if (currentPage == pageCount) {
                    last = first + (size - first - 1);
                } else {
                    last = lastInPage;
                }
                for (int x = first; x <= last; x++) {
                    pageItems.add(matches.get(x));
                }
            } else {
                // No matches: the raw page bounds are kept and pageItems stays empty.
                first = firstOnPage;
                last = lastOnPage;
            }
        } catch (Exception | OutOfMemoryError e) {
            // OutOfMemoryError is caught as well; the method returns an empty list and firstIndex
            // and lastIndex keep their earlier values.
            FirebaseCrashlytics.getInstance().recordException(e);
            return new ArrayList<>();
        }
        // Converts to 1-based numbers for the label. On page 3 of 120 matches, 20 items give
        // firstIndex 101 and lastIndex 100 + 20 = 120; a full page 1 gives 1 and 50.
        firstIndex = first + 1;
        if (pageItems.size() < 50) {
            lastIndex = first + pageItems.size();
            return pageItems;
        }
        lastIndex = last + 1;
        return pageItems;
    }

    // Copies at most 1000 records into plain verse items.
    private static void copyVerses(RealmResults found, ArrayList<VerseItem> into) {
        // The cap applies to each realm, so the merged list holds at most 1000 hits from each.
        int limit = Math.min(found.size(), 1000);
        for (int x = 0; x < limit; x++) {
            VerseRecord verseRecord = (VerseRecord) found.get(x);
            if (verseRecord != null) {
                VerseItem item = new VerseItem();
                item.setBookId(verseRecord.getBook());
                item.setChapterId(verseRecord.getChapter());
                item.setVerseId(verseRecord.getVerse());
                item.setText(verseRecord.getText());
                into.add(item);
            }
        }
    }

    private void search(String query){

        // Queries shorter than 3 characters, or null, are not searched.
        if (query != null && query.length() >= 3) 
        {
            if (loadingLayout != null && loadingLayout.getVisibility() == View.GONE) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            // A new query or mode starts again at page 1; the same query keeps the page set by
            // navigatePage.
            if (!lastQuery.equals(query)) {
                page = 1;
                lastQuery = query;
            } 

            if (!BibleApplication.searchType.equals(lastVersion)) {
                page = 1;
                lastVersion = BibleApplication.searchType;
            }
            this.query = query;
            saveToHistory(query);
            prefsHelper.hideKeyboard(SearchActivity.this);
            // Stored statically so a later instance of this screen reruns it in onCreate.
            BibleApplication.searchQuery = this.query;
            launchSearchTask(this.query);

        } else {
            // Shows the short-query message in the accent color in place of the count.
            countText.setTextColor(accentColor);
            countText.setText(StringIds.queryTooShort);
        }
    }

    private void launchSearchTask(String query) {
        // Returns while busy; otherwise it cancels an unfinished earlier task before starting the
        // new one.
        if (busy) {
            return;
        }
        busy = true;
        if (searchTask != null && !searchTask.isStopped()) {
            searchTask.cancel();
        }
        searchTask = new SearchActivity.SearchTask(SearchActivity.this, query);
        searchTask.execute();
    }

    /**
     * Derives arrow visibility and enabled state from results, page and pageCount. Example: page 1
     * of 3 disables prev in mutedColor and enables next in accentColor; page 3 of 3 does the
     * reverse. Returns early if results is null.
     */
    private void updateControls() {
        if (results == null) {
            return;
        }
        boolean hasResults = !results.isEmpty();
        boolean nextEnabled = false;
        boolean prevEnabled = false;
        if (hasResults && page > 1) {
            prevEnabled = true;
        }
        if (hasResults && page < pageCount) {
            nextEnabled = true;
        }
        if (headerView != null && headerWrapper != null) {
            headerWrapper.setVisible(hasResults);
        }
        if (footerText != null && footerWrapper != null) {
            footerWrapper.setVisible(hasResults);
        }
        // Without results both bottom arrows become INVISIBLE, keeping their layout space.
        prevButton.setVisibility(hasResults ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(!hasResults ? View.INVISIBLE : View.VISIBLE);
        int prevColor = prevEnabled ? accentColor : mutedColor;
        int nextColor = nextEnabled ? accentColor : mutedColor;
        prevButton.setColorFilter(prevColor);
        prevButton.setEnabled(prevEnabled);
        prevArrow.setColorFilter(prevColor);
        prevArrow.setEnabled(prevEnabled);
        nextButton.setColorFilter(nextColor);
        nextButton.setEnabled(nextEnabled);
        nextArrow.setColorFilter(nextColor);
        nextArrow.setEnabled(nextEnabled);
    }

    /**
     * Binds the arrows and top button inside the inflated list view, tints them with the accent
     * color and routes them to the same paging as the bottom buttons.
     */
    private void bindControls(View header) {
        prevArrow = header.findViewById(IdIds.prevArrow);
        nextArrow = header.findViewById(IdIds.nextArrow);
        ImageView topButton = header.findViewById(IdIds.topButton);
        if (prevArrow != null) {
            prevArrow.setColorFilter(accentColor);
            prevArrow.setOnClickListener(view -> onPrevClick(view));
        }
        if (nextArrow != null) {
            nextArrow.setColorFilter(accentColor);
            nextArrow.setOnClickListener(view -> onNextClick(view));
        }
        if (topButton != null) {
            topButton.setColorFilter(accentColor);
            topButton.setOnClickListener(view -> onTopClick(view));
        }
    }

    private void onPrevClick(View view) {
        navigatePage("prev");
    }

    private void onNextClick(View view) {
        navigatePage("next");
    }

    private void onTopClick(View view) {
        // Jumps straight to the first list item.
        recyclerView.scrollToPosition(0);
    }

    private void refreshHistory() {
        // A new adapter is built from the set on each change; HashSet order is unspecified, so
        // suggestions have no fixed order.
        ArrayAdapter<String> adapter = new ArrayAdapter(SearchActivity.this, android.R.layout.simple_list_item_1, history.toArray(new String[]{}));
        searchField.setAdapter(adapter);
        searchField.setOnItemClickListener((parent, view, position, id) -> onItemSelected(parent, view, position, id));
    }

    private void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Picking a suggestion searches it at once; search resets the page when it differs from
        // the last query.
        query = (String) parent.getItemAtPosition(position);
        search(query);
    }

    private void saveToHistory(String query){
        // Only a new query is saved; apply writes asynchronously and the suggestion list is
        // rebuilt.
        if (!history.contains(query))
        {
            history.add(query);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(historyKey, history);
            editor.apply();
            refreshHistory();
        }
    }  

    private void showToast(int messageId) {
        // Shows the message in a snackbar on the root content view.
        SnackbarHelper.INSTANCE.showMessage(baseContext, rootView, String.valueOf(getResources().getText(messageId)), "LONG", 2);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // An extra "mvuapVrotw" of 1 shows noticeFirst and any other non-zero value shows
        // noticeOther. It is shown only when there are results and after a 50 ms delay.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int noticeCode = extras.getInt("mvuapVrotw", 0);
            if (noticeCode != 0) {
                int messageId = noticeCode == 1 ? StringIds.noticeFirst : StringIds.noticeOther;
                if (!results.isEmpty() && baseContext != null && rootView != null) {
                    rootView.postDelayed(() -> showToast(messageId), 50);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MipmapIds.searchMenu, menu);

        MenuItem searchItem = menu.findItem(IdIds.menuSearch);

        MenuItem storeItem = menu.findItem(IdIds.menuStore);

        MenuItem videoItem = menu.findItem(IdIds.menuVideo);

        // The store and video items appear only when their feature flags ("str" and "vid") are
        // set.
        if (!updateHelper.hasFeatureFlag(baseContext, "str")) {
            storeItem.setVisible(false);
        }
        if (!updateHelper.hasFeatureFlag(baseContext, "vid")) {
            videoItem.setVisible(false);
        }
        // The search menu item is hidden on this screen.
        searchItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item logs an analytics event when appHelper exists and returns true;
        // unknown items go to the superclass.
        if (item.getItemId() == IdIds.menuHome) {
            if (appHelper != null) {
                appHelper.logEvent("Fav menu", "Click", "Home");
            }
            Intent homeIntent = new Intent(SearchActivity.this, HomeActivity.class);
            prefsHelper.startActivityDebounced(this, homeIntent);
        } else if (item.getItemId() == IdIds.menuNotes) {
            if (appHelper != null) {
                appHelper.logEvent("Fav menu", "Click", "Notes");
            }
            Intent notesIntent = new Intent(SearchActivity.this, OverthrTheir.class);
            prefsHelper.startActivityDebounced(this, notesIntent);
        } else if (item.getItemId() == IdIds.menuHighlights) {
            if (appHelper != null) {
                appHelper.logEvent("High menu", "Click", "Favorites");
            }
            Intent favoritesIntent = new Intent(SearchActivity.this, MeetiReturne.class);
            prefsHelper.startActivityDebounced(this, favoritesIntent);
        } else if (item.getItemId() == IdIds.menuBookmarks) {
            if (appHelper != null) {
                appHelper.logEvent("Fav menu", "Click", "Marked");
            }
            Intent markedIntent = new Intent(SearchActivity.this, BenefacUtter.class);
            prefsHelper.startActivityDebounced(this, markedIntent);
        } else if (item.getItemId() == IdIds.menuFeedback) {
            if (appHelper != null) {
                appHelper.logEvent("Fav menu", "Click", "Feedback");
            }

            // Opens a chooser for an email to the configured address, with the package name in the
            // subject.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{baseContext.getResources().getString(StringIds.feedbackEmail)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, baseContext.getResources().getString(StringIds.feedbackSubject) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, baseContext.getResources().getString(StringIds.chooserTitle)));
        } else if (item.getItemId() == IdIds.menuSettings) {
            if (appHelper != null) {
                appHelper.logEvent("Fav menu", "Click", "Settings");
            }
            Intent settingsIntent = new Intent(SearchActivity.this, SettingsActivity.class);
            prefsHelper.startActivityDebounced(this, settingsIntent);
        } else if (item.getItemId() == IdIds.menuStore) {
            if (appHelper != null) {
                appHelper.logEvent("Fav menu", "Click", "Store");
            }
            prefsHelper.openWebActivity(baseContext, "str");
        } else if (item.getItemId() == IdIds.menuVideo) {
            if (appHelper != null) {
                appHelper.logEvent("Fav menu", "Click", "Video");
            }
            prefsHelper.openWebActivity(baseContext, "vid");
        } else if (item.getItemId() == IdIds.menuRemoveAds) {
            if (appHelper != null) {
                appHelper.logEvent("Fav menu", "Click", "Remove ads");
            }
            String versionId = baseContext.getResources().getString(StringIds.removeAdsKey);
            // The upgrade screen opens only when the removeAdsKey string is not empty.
            if (!versionId.isEmpty()) {
                Intent upgradeIntent = new Intent(SearchActivity.this, SteadJourn.class);
                prefsHelper.startActivityDebounced(this, upgradeIntent);
            }
        } else if (item.getItemId() == android.R.id.home) {
            // Routed through the dispatcher so the back callback from onCreate handles it.
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause()
    {
        // A blank field clears the stored query, so the next launch does not rerun an old search.
        if (searchField.getText().toString().trim().isEmpty()) {
            BibleApplication.searchQuery = "";
        }
        prefsHelper.hideKeyboard(SearchActivity.this);
        if (layoutManager != null) {
            // Saved here and restored in onResume into the same layout manager.
            layoutState = layoutManager.onSaveInstanceState();
        }
        super.onPause();
        // The bottom sheet is dismissed and dropped on pause.
        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.dismiss();
            searchDialog.cancel();
            searchDialog = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes appContext, which is passed to the verse adapter on the next search.
        appContext = getFontContext();

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            // Clears the "dwildJews" preference on each resume.
            editor.putString("dwildJews", "");
            editor.apply();

            // defaultPrefs is filled in only when the "htzwqpXzu" flag is set and it is still
            // null.
            if (prefs.getBoolean("htzwqpXzu", false)) {
                if (defaultPrefs == null) {
                    defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                }
            }
        }

        if (layoutManager != null && layoutState != null)
        {
            layoutManager.onRestoreInstanceState(layoutState);
        }

        String newFontName = prefsHelper.getFontType(baseContext);
        // A new font applies to the current adapter and the footer text without a new search.
        if (!newFontName.equals(fontName)) {
            fontName = newFontName;
            Typeface newFont = prefsHelper.getTypefaceByName(newFontName);

            if (adapter != null && newFont != null) {
                adapter.setTypeface(newFont);
            }

            if (footerText != null) {
                footerText.setTypeface(newFont);
            }

        }

        int newAccent = prefsHelper.getThemeColor(this, "oeatethWmnv");
        // Colors are read only in onCreate, so a new accent color makes the activity recreate
        // itself.
        if (newAccent != accentColor)
        {
            recreate();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Each time the window gains focus, the status bar is set to light icons; failures are
        // ignored.
        if(hasFocus)
        {
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
            try {
                controller.setAppearanceLightStatusBars(false);
            } catch (Exception ignored) {
            }

        }
    }

}
