/*
 * Shared base for the app's activities that sets up preferences, a font-scaled context, the locale
 * and background work before a screen shows. onCreate runs that setup, including initHelper, which
 * starts one background check per process. When an activity is restored into a process that never
 * ran the setup, onCreate instead drops the saved state and relaunches SplashActivity. Static
 * flags on BibleApplication carry state between activities and the worker thread. onPause stores a
 * seconds timestamp under "fbarreFootst", and onRestart compares it with four hours.
 */
package app.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.WindowCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ads.ImageHelper;
import app.ads.RateDialog;
import app.ads.ReminderScheduler;

import app.background.AppUtils;
import app.background.Analytics;
import app.background.BibleFetchWorker;
import app.background.BibleRepository;
import app.background.NetworkProbe;

import java.util.Objects;

import java.util.Arrays;
import java.util.Date;

import offline.study.bible.BibleApplication;
import offline.study.bible.euxbzgrade.SplashActivity;

import widget.AppRestarter;

public abstract class BaseActivity extends AppCompatActivity {

    public final AppUtils prefsHelper = AppUtils.INSTANCE;
    public final Analytics appHelper = Analytics.INSTANCE;
    public final app.ads.AppUtils updateHelper = app.ads.AppUtils.INSTANCE;
    public final RateDialog rateDialog = RateDialog.INSTANCE;
    public final ImageHelper imageHelper = ImageHelper.INSTANCE;
    public final ReminderScheduler reminderScheduler = ReminderScheduler.INSTANCE;

    public RecyclerView recyclerView;
    public AutoCompleteTextView autoCompleteView;

    // Common preference references
    public SharedPreferences prefs;
    public SharedPreferences defaultPrefs;

    public BibleRepository helper;
    // Font-scaled context; re-created whenever the desired scale differs.
    private Context fontContext;
    /**
     * Set to this at the start of onCreate and used to build intents and contexts, so it is null
     * before onCreate runs.
     */
    public Context baseContext;
    /**
     * Seconds of the last recorded pause, static so every BaseActivity in the process shares it.
     * It starts at 0, so the first pause always writes. It is a different field from
     * BibleApplication.lastPauseTime, which onCreate reads.
     */
    private static long lastPauseTime = 0;

    /**
     * Matched against getLocalClassName(), which gives the class name relative to the app package,
     * in the same form as "euxbzgrade.SplashActivity" in onRestart.
     */
    public static final String[] EXCLUDED_ACTIVITIES = {
            "euxbzgrade.AgainstFright",
            "euxbzgrade.PetitioHjymt"
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // Swallow IllegalArgumentException thrown during touch dispatch
            return false;
        }
    }

    /**
     * Returns the font-scaled context when non-null, otherwise returns this Activity.
     */
    protected Context getFontContext() {
        return Objects.requireNonNullElse(fontContext, this);
    }

    /**
     * Points helper at the BibleRepository singleton and decides whether to send the user to
     * SplashActivity. The first call in a process runs the check on a new thread. Later calls
     * launch SplashActivity at once when fontsLoaded and searchActive are false and
     * "yencumbeRulers" is true. A null context returns null and leaves helper untouched.
     */
    public BibleRepository initHelper(Context context) {
        if (context == null) return null;
        helper = BibleRepository.INSTANCE;
        if (prefs == null)
            prefs = getPrefs(context.getApplicationContext());
        boolean locReceived = prefs.getBoolean("yencumbeRulers", false);
        boolean skipLaunch = !locReceived;
        if (!BibleApplication.tabletLayout) {
            // Set before the thread starts, so later calls take the else-if branch instead of
            // starting another thread.
            BibleApplication.tabletLayout = true;
            new Thread(() -> {
                checkLicenseInBackground(context, skipLaunch);
            }).start();
        } else if (!BibleApplication.fontsLoaded && !BibleApplication.searchActive && locReceived) {
            launchStartActivity();
        }
        return helper;
    }

    /**
     * Stores the result of checkFlagMigration in the static fontsLoaded. It then posts
     * launchStartActivity through runOnUiThread only when fontsLoaded, searchActive and skipLaunch
     * are all false.
     */
    private void checkLicenseInBackground(Context context, boolean skipLaunch) {
        // Runs on a background thread
        BibleApplication.fontsLoaded = prefsHelper.checkFlagMigration(context.getApplicationContext(), prefs, true);

        if (!BibleApplication.fontsLoaded && !BibleApplication.searchActive && !skipLaunch) {
            runOnUiThread(this::launchStartActivity);
        }
    }

    private void launchStartActivity() {
        // A posted launch can arrive after the activity began finishing or was destroyed, and in
        // that case it is skipped.
        if (isFinishing() || isDestroyed()) return;

        Intent stackIntent = new Intent(baseContext, SplashActivity.class);
        // If SplashActivity is already in the task, the activities above it are cleared rather
        // than stacked under a new copy.
        stackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        prefsHelper.startActivityDebounced(this, stackIntent);
        prefsHelper.finishSafely(this);
    }

    public SharedPreferences getPrefs(Context context) {
        return prefsHelper.getPrefs(context.getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first, since initHelper and the setup below build intents and contexts from
        // baseContext.
        baseContext = this;
        // Initialise prefs
        if (prefs == null) prefs = getPrefs(this);
        if (defaultPrefs == null)
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(baseContext);

        boolean isSavedInstance = savedInstanceState != null;

        // A fresh start, an earlier full init in this process, or SplashActivity itself runs the
        // normal path. A restore into a process that skipped init takes the else branch.
        if (!isSavedInstance || BibleApplication.nightMode || this instanceof SplashActivity) {
            // Marks that the full setup ran in this process, so a later restored activity stays on
            // this branch.
            BibleApplication.nightMode = true;

            // Clean Restored State (prevents recreation of Fragments)
            if (savedInstanceState != null) {
                // Removed before super.onCreate, which is where saved fragments would be restored
                // from this bundle.
                savedInstanceState.remove("android:fragments");
            }

            // Disable window animations
            if (BibleApplication.lowRamDevice) {
                getWindow().setWindowAnimations(0);
            }

            // Init Parent
            super.onCreate(savedInstanceState);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // Draws behind the system bars as API 35 does by itself; screens apply the insets.
                WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
                getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
                getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
            }
            initHelper(baseContext);

            // --- Apply font scale ---
            {
                // fontContext is null on a new instance, so the first create always builds it.
                // After that it is rebuilt only when its fontScale is not exactly equal to the
                // desired float.
                int level = prefs.getInt("fontLevel", prefsHelper.getDefaultFontLevel());
                float desiredScale = prefsHelper.getFontScale(level);
                if (fontContext == null
                        || fontContext.getResources().getConfiguration().fontScale != desiredScale) {
                    fontContext = prefsHelper.createScaledContext(
                            baseContext, getResources().getConfiguration(), desiredScale, false);
                }
            }

            // --- Apply Locale ---
            prefsHelper.applyLocale(baseContext, prefsHelper.getLocale(baseContext));

            // --- Background Tasks ---
            int sourceVersion = prefs.getInt(
                    "las_biblias",
                    prefsHelper.parseIntOrDefault(
                            baseContext.getResources().getString(StringIds.string_k1),
                            0));

            // All three conditions must hold. First, the "las_biblias" value must be 1; a missing
            // key falls back to the StringIds.string_k1 string run through parseIntOrDefault with
            // default 0. Second, a network must be available. Third, the current milliseconds must
            // be past BibleApplication.lastPauseTime. For example, with no stored value and that
            // string "1", the fetch starts when online.
            if (sourceVersion == 1 &&
                    updateHelper.isNetworkAvailable(baseContext) &&
                    new Date().getTime() > BibleApplication.lastPauseTime) {
                new BibleFetchWorker().execute();
            }

        } else {
            // Restored without prior initialisation: relaunch through SplashActivity
            Class<?> targetActivity;
            targetActivity = SplashActivity.class;

            // Passing null discards the saved state, so nothing is restored in an activity that is
            // about to finish.
            super.onCreate(null);

            // Launch target
            Intent intent = new Intent(this, targetActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle options = ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle();
            try {
                startActivity(intent, options);
                // finish runs only if startActivity did not throw. On failure the exception goes
                // to Crashlytics and AppRestarter.restart takes over.
                finish();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                AppRestarter.restart(getApplicationContext());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (prefs == null) prefs = getPrefs(this);
        long nowSeconds = System.currentTimeMillis() / 1000;
        // Writes at most once per 30 seconds per process. For example, after a write at 1000 s, a
        // pause at 1020 s writes nothing, while one at 1031 s stores 1031.
        if (nowSeconds - lastPauseTime > 30) {
            if (prefs == null) prefs = getPrefs(this);
            SharedPreferences p = prefs;
            if (p != null) {
                p.edit().putLong("fbarreFootst", nowSeconds).apply();
                lastPauseTime = nowSeconds;
            }
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {

        long nowSeconds = System.currentTimeMillis() / 1000;
        // prefs is read without a null check, so it relies on onCreate having set it. A missing
        // key defaults to now, which gives 0 seconds passed.
        long pausedSeconds = prefs.getLong("fbarreFootst", nowSeconds);
        // 4 * 3600 = 14400 s, that is 4 hours.
        long secondsPassed = (nowSeconds - pausedSeconds);
        // For example, a pause at 10000 s and a restart at 25000 s give 15000, above 14400, so
        // scheduleResumeReading runs unless this is SplashActivity. The excluded-activity branch
        // is then skipped.
        if (secondsPassed > 4 * 3600 && !getLocalClassName().equals("euxbzgrade.SplashActivity")) {
            updateHelper.scheduleResumeReading(baseContext, helper, this);
        } else if (Arrays.asList(EXCLUDED_ACTIVITIES).contains(getLocalClassName())) {
            BibleApplication.premiumUnlocked = true;
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BibleApplication.networkReachable = NetworkProbe.isConnected();
        prefsHelper.applyLocale(baseContext, prefsHelper.getLocale(baseContext));
        if (prefs == null) prefs = getPrefs(this);
        if (prefs != null) {
            // Unlike onCreate, the level comes from prefsHelper.getFontLevel rather than the
            // "fontLevel" key. The context is rebuilt only when that scale differs from the
            // current one.
            int target = prefsHelper.getFontLevel(baseContext);
            float scale = prefsHelper.getFontScale(target);
            if (fontContext == null || fontContext.getResources().getConfiguration().fontScale != scale) {
                fontContext = prefsHelper.createScaledContext(this, getResources().getConfiguration(), scale, false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The excluded activities set resumedOnce here and premiumUnlocked in onRestart; other
        // activities leave both flags unchanged.
        if (Arrays.asList(EXCLUDED_ACTIVITIES).contains(getLocalClassName())) {
            BibleApplication.resumedOnce = true;
        }
    }
}
