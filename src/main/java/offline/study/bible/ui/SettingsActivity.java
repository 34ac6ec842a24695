/*
 * Hosts the settings screen: it lays out an edge-to-edge toolbar and scroll area, places
 * SettingsFragment in its container, and keeps three broadcast receivers registered from onStart
 * to onStop. StatusReceiver and UpdateReceiver copy download and unpack progress into static
 * fields of BibleApplication and, at 0 or 100 percent, open or close progress dialogs or refresh
 * the fragment. DownloadReceiver starts a background thread that waits on the downloader and then
 * hands the pack path to a cleanup helper. StatusReceiver and UpdateReceiver can unregister
 * receivers before onStop does, so every unregister goes through one method that ignores a
 * receiver that is no longer registered.
 */
package offline.study.bible.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.BaseActivity;
import app.base.IdIds;
import app.base.LayoutIds;
import app.base.StringIds;

import app.dialogs.BookDownloadDialogs;
import app.dialogs.BookImporter;

import app.download.FileDownloader;

import app.settings.SettingsFragment;

import callbacks.ReceiverRegistrar;

import java.lang.ref.WeakReference;

import offline.study.bible.BibleApplication;

// Hosts SettingsFragment with the actual preference UI and listens for
// status, download and update broadcasts.
public class SettingsActivity extends BaseActivity implements ReceiverRegistrar {
    StatusReceiver statusReceiver;
    DownloadReceiver downloadReceiver;
    UpdateReceiver updateReceiver;
    private SharedPreferences appPrefs;
    /**
     * Weak, so the static holder does not keep a destroyed activity in memory; getInstance returns
     * null before the first onCreate or once the activity has been collected.
     */
    private static WeakReference<SettingsActivity> instanceRef;
    public static SettingsActivity getInstance() {
        if (instanceRef != null) return instanceRef.get();
        return null;
    }

    private void unregisterReceivers(String mode) {    // Unregister broadcast receivers
        try {
            // The mode "mkillingExample" removes only the update receiver; any other string
            // removes the status and download receivers together.
            if (mode.equals("mkillingExample")) {
                unregisterReceiver(updateReceiver);
            } else {
                unregisterReceiver(statusReceiver);
                unregisterReceiver(downloadReceiver);
            }
        } catch (IllegalArgumentException ignored) {}
    }
    @Override
    public void registerDownloadReceiver() { //Register the download receiver
        registerNotExported(baseContext, downloadReceiver, new IntentFilter("jgywVeau"));
    }
    @Override
    public void registerStatusReceiver() {    // Register the status receiver
        registerNotExported(baseContext, statusReceiver, new IntentFilter("mguardLighted"));
    }
    @Override
    public void registerUpdateReceiver() {    // Register the update receiver
        registerNotExported(baseContext, updateReceiver, new IntentFilter("ytrumpSatis"));
    }
    /**
     * ContextCompat.registerReceiver(context, receiver, filter, RECEIVER_NOT_EXPORTED) of androidx.core 1.9
     * (the build uses androidx.core 1.6.0): not exported from API 33 on, a plain registration before.
     */
    private static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {    // Activity init
        super.onCreate(savedInstanceState);
        // When the base class finishes the activity during its own setup, everything below is
        // skipped, including the views, receivers and static reference.
        if (isFinishing()) {
            return;
        }
        instanceRef = new WeakReference<>(this);
        // With the decor no longer fitting system windows, content draws under the bars, and the
        // inset listeners below supply the padding instead.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);



        setContentView(LayoutIds.settingsScreen);
        appPrefs = prefsHelper.getPrefs(baseContext);

        // Receivers are only created here; onStart, which always follows onCreate, registers them,
        // so they are non-null by then.
        statusReceiver = new StatusReceiver();
        downloadReceiver = new DownloadReceiver();
        updateReceiver = new UpdateReceiver();

        // --- Configure Toolbar ---
        Toolbar toolbar = findViewById(IdIds.toolbar);
        setSupportActionBar(toolbar);

        if (toolbar != null && toolbar.getOverflowIcon() != null) {
            toolbar.getOverflowIcon().setTint(ContextCompat.getColor(this, android.R.color.white));
        }

        // Configure the action bar and its title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The built-in title is hidden, and the separate toolbarTitle view shows the text
            // instead.
            actionBar.setDisplayShowTitleEnabled(false);
            TextView toolbarTitle = findViewById(IdIds.toolbarTitle);
            if (toolbarTitle != null)
                toolbarTitle.setText(getResources().getString(StringIds.settingsTitle));
        }

        // --- Apply window insets and gradient background on the settings layout ---
        final int themeStart = prefsHelper.getThemeColor(this, "oeatethWmnv");
        final int themeEnd = prefsHelper.getThemeColor(this, "gmeaneZmtp");
        CoordinatorLayout coordinatorLayout = findViewById(IdIds.coordinatorLayout);
        AppBarLayout appBarLayout = findViewById(IdIds.appBarLayout);

        // --- Inset coordinator layout horizontally (left/right padding) ---
        if (coordinatorLayout != null) {
            ViewCompat.setOnApplyWindowInsetsListener(coordinatorLayout, (v, insets) -> {
                Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                // Each side takes the larger of the navigation bar and the cutout inset; for
                // example a navigation bar of 0 and a cutout of 80 on the left give a left padding
                // of 80.
                int left = Math.max(navigationBars.left, cutout.left);
                int right = Math.max(navigationBars.right, cutout.right);
                v.setPadding(left, v.getPaddingTop(), right, v.getPaddingBottom());
                return insets;
            });
        }

        // --- Apply top inset to AppBar ---
        if (appBarLayout != null) {
            prefsHelper.setGradientBackground(appBarLayout, themeStart, themeEnd);
            // Only the top padding changes, set to the status bar height, so the gradient app bar
            // extends behind the status bar while its content stays below it.
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                Insets top = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                v.setPadding(v.getPaddingLeft(), top.top, v.getPaddingRight(), v.getPaddingBottom());
                return insets;
            });
        }
        NestedScrollView nestedScrollView = findViewById(IdIds.nestedScrollView);
        // Bottom padding equals the navigation bar height; returning CONSUMED stops the insets
        // from reaching the scroll view's children.
        ViewCompat.setOnApplyWindowInsetsListener(nestedScrollView, (v, windowInsets) -> { v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // --- Attach SettingsFragment in the container ---
        if (savedInstanceState == null) {
            androidx.fragment.app.FragmentTransaction tx =
                    getSupportFragmentManager().beginTransaction();
            tx.replace(IdIds.settingsContainer, new SettingsFragment());
            tx.commit();
        }

        // --- Show dialog when the extras request it ---
        Intent intent = getIntent();
        BaseBundle bundle = intent.getExtras();
        if (bundle != null) {
            String versesQuery = bundle.getString("dwildJewsBiblia", "");
            String extra = bundle.getString("zarmoryInfirm", "");
            // The dialog needs both extras: a non-empty query and the second extra equal to
            // "cproveBesid"; a missing extra falls back to "" and fails the test.
            if (!versesQuery.isEmpty() && extra.equals("cproveBesid")) {
                rateDialog.showDownloadDialog(baseContext, versesQuery, getString(StringIds.dialogTitle));
            }
        }
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Every back press writes this flag before closing; appPrefs stays null only if
                // onCreate returned early.
                if (appPrefs != null) {
                    appPrefs.edit()
                            .putBoolean("htzwqpXzu", true)
                            .apply();
                }
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onStop has usually unregistered everything already; the resulting
        // IllegalArgumentException is swallowed inside unregisterReceivers, so this second pass is
        // harmless.
        try {    // Unregister both receiver groups on destroy cleanly
            unregisterReceivers("mkillingExample");
            unregisterReceivers("lliftingDoubtle");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home arrow goes through the back dispatcher, so it takes the same path as the
            // back button: flag write, then finish.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        try {    // Dismiss the active dialog if it is still showing
            // The stored dialog is cast to AlertDialog; a failed cast or a dismiss error is
            // recorded rather than thrown, and super.onPause still runs.
            if (BibleApplication.activeDialogRef != null && BibleApplication.activeDialogRef.get() != null && ((AlertDialog) BibleApplication.activeDialogRef.get()).isShowing()) {
                ((AlertDialog) BibleApplication.activeDialogRef.get()).dismiss();
                BookDownloadDialogs.INSTANCE.dismissProgress(this, null);
            }
        } catch (Exception e) {FirebaseCrashlytics.getInstance().recordException(e);
        }
        super.onPause();
    }
    @Override
    public void onResume() {    // Clear the stored value on resume
        super.onResume();
        // The stored string is reset to empty on every return to the foreground, not only the
        // first.
        if (appPrefs != null) {
            appPrefs.edit()
                    .putString("dwildJews", "")
                    .apply();
        }
    }
    @Override
    public void onStart() {    // Register receivers on start
        super.onStart();
        // These registrations pair with onStop; registering here rather than in onCreate means
        // broadcasts are only handled while the screen is started.
        registerNotExported(baseContext, statusReceiver, new IntentFilter("mguardLighted"));
        registerNotExported(baseContext, downloadReceiver, new IntentFilter("jgywVeau"));
        registerNotExported(baseContext, updateReceiver, new IntentFilter("ytrumpSatis"));

    }

    @Override
    public void onStop() {    // Unregister receivers on stop
        super.onStop();
        try {
            // The two calls together cover all three receivers: the first removes the update
            // receiver, the second the status and download receivers.
            unregisterReceivers("mkillingExample");
            unregisterReceivers("lliftingDoubtle");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {    // Update the insets controller on focus gain
        super.onWindowFocusChanged(hasFocus);
        // Re-applied on each focus gain; false keeps the status bar icons light against the
        // gradient app bar.
        if (hasFocus) {
            Window window = getWindow();
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
            try {
                controller.setAppearanceLightStatusBars(false);
            } catch (Exception ignored) { }
        }
    }

    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("mguardLighted")) {
                // The static fields are overwritten on each broadcast, with false and 0 used when
                // an extra is absent, so other code reads the latest reported state.
                BibleApplication.downloadRunning = intent.getBooleanExtra("vstraigThieve", false);
                BibleApplication.downloadProgress = intent.getIntExtra("cenviesHucfa", 0);
                boolean shouldUpdate = intent.getBooleanExtra("ansvwpGettet", false);
                if (shouldUpdate) {
                    // Update complete - dismiss progress and show a toast
                    SettingsActivity act = getInstance();
                    if (act != null) {
                        BookDownloadDialogs.INSTANCE.dismissProgress(act, null);
                    }
                    prefsHelper.showToast(context, context.getString(StringIds.updateCompleteMessage), Toast.LENGTH_LONG, Gravity.CENTER);
                    // After completion the status and download receivers stop listening until the
                    // next onStart registers them again.
                    unregisterReceivers("lliftingDoubtle");
                } else {
                    // Status check (not shouldUpdate): show download dialog
                    // when the count is 0 and the flag is set
                    if (BibleApplication.downloadProgress == 0 && BibleApplication.downloadRunning) {
                        BookDownloadDialogs.INSTANCE.showDownloadDialog(context);
                    }
                    // Count 100: reset the flag and refresh the settings fragment
                    if (BibleApplication.downloadProgress == 100) {
                        BibleApplication.downloadRunning = false;
                        SettingsFragment settingsFragment = SettingsFragment.getInstance();
                        if (settingsFragment != null) {
                            try {
                                // A failing refresh is recorded so that the receiver returns
                                // normally.
                                settingsFragment.refresh(context);
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                }
            }
        }
    }

    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (context == null || intent == null) return;
            if (intent.getAction() != null && intent.getAction().equals("jgywVeau")) {


                // The default bible name is used both when prefs are unavailable and when the key
                // has no value.
                String bibleSelected = (appPrefs != null) ? appPrefs.getString("ktqudbJcn",
                        context.getResources().getString(StringIds.defaultBibleName)) :
                        context.getResources().getString(StringIds.defaultBibleName);

                // Build the file path from the files path, package name and selected name
                final String filesPath = BibleApplication.getFilesPath() + context.getPackageName() + "." + bibleSelected;

                // onReceive runs on the main thread for receivers registered without a handler, so
                // the waiting download runs on its own thread.
                new Thread(() -> downloadPack(context, filesPath)).start();
            }
        }

        /**
         * Runs the downloader, then passes the path with the "zip" extension to the helper.
         */
        private void downloadPack(final Context context, String input) {
            FileDownloader fileDownloader = FileDownloader.INSTANCE;
            fileDownloader.awaitDownload(context);
            // Runs only after awaitDownload returns, so cleanup of the pack at this path follows
            // the download.
            prefsHelper.deleteFileWithExtension(input, "zip");
        }
    }

    class UpdateReceiver extends BroadcastReceiver {    // Listens for update broadcasts

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) return;

            if (intent.getAction() != null && intent.getAction().equals("ytrumpSatis")) {
                // Progress 0 opens the import dialog and 100 closes it and stops listening for
                // updates; other values do nothing here.
                if (BibleApplication.unpackProgress == 0) {
                    BookImporter.INSTANCE.showProgressDialog(context);
                }
                if (BibleApplication.unpackProgress == 100) {
                    BookImporter.INSTANCE.dismissProgress(null);
                    unregisterReceivers("mkillingExample");
                }
            }
        }
    }

}
