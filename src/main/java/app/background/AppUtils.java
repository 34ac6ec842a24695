/*
 * Shared helper singleton for the app's UI, preferences, locale, files, navigation and startup
 * configuration, kept as a one-value enum so every caller goes through INSTANCE. Most lookups are
 * cached, either in static volatile fields or in instance maps, filled lazily on first use and
 * dropped only by the matching clear or reset method, so code that changes a preference must clear
 * its cache before reading it again. Many methods fall back to the application context when given
 * null and return a neutral value such as null, zero, false or an empty string when neither
 * exists. Activities launched from a plain Context are posted to the main looper inside a
 * try/catch, and launchTimes lets two launch paths drop repeats within 500 ms. Stored values live
 * in one private preferences file reached through getPrefs, except the font type and the language
 * choice, which are read from the default shared preferences.
 */
package app.background;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ads.ImageHelper;
import app.base.BoolIds;
import app.base.DrawableIds;
import app.base.StringIds;

import app.bible.ui.LanguageAdapter;
import app.bible.ui.TypefaceChoiceAdapter;
import app.bible.ui.VerseAdapter;
import app.bible.ui.VerseListAdapter;

import widget.AppRestarter;

import java.util.concurrent.ConcurrentHashMap;

import app.model.VerseInfo;
import app.model.VerseItem;

import lg.NavigationHost;

import offline.study.bible.BibleApplication;
import offline.study.bible.HomeActivity;
import offline.study.bible.ui.WebViewActivity;
import offline.study.bible.euxbzgrade.AgainstFright;
import offline.study.bible.euxbzgrade.PetitioHjymt;
import offline.study.bible.euxbzgrade.SplashActivity;
import offline.study.bible.ui.SearchActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public enum AppUtils {
    /**
     * The only instance, so the instance-level caching maps declared further down behave like
     * statics.
     */
    INSTANCE;

    //Variables
    private volatile static Locale cachedLocale = null;
    /**
     * Private preferences file, opened once by getPrefs and then reused for the life of the
     * process.
     */
    private volatile static SharedPreferences sharedPrefs;

    /**
     * Last launch time in milliseconds per key, shared by startActivityDebounced (keyed by
     * component class name or intent hash) and openVerseActivity (one fixed key), so either drops
     * a repeat within 500 ms.
     */
    private final static Map<String, Long> launchTimes = new ConcurrentHashMap<>();

    /**
     * Last locale applied by applyLocale; a request for an equal locale returns without touching
     * the system.
     */
    private volatile static Locale appLocale;

    /**
     * Font scale computed for lastScaleLevel; -1 marks it as not yet computed. resetScaleCache
     * sets both back.
     */
    private volatile static float cachedScale = -1f;
    private volatile static int lastScaleLevel;
    /**
     * Highest WebView-family major version found by getWebViewVersion; -1 means not yet checked.
     */
    private volatile static int cachedWebViewMajor = -1;
    /**
     * Result of hasLargeRealmFile, null until the first check; clearDbReadyCache resets it so the
     * file is measured again.
     */
    private volatile static Boolean cachedDbReady = null;

    /**
     * Typeface for the saved font choice; cleared together with cachedFontType by
     * clearTypefaceCache.
     */
    private volatile static Typeface cachedTypeface = null;
    /**
     * Region answer from isEuRegion; its background telephony check may overwrite it after the
     * first call has already returned.
     */
    private volatile static Boolean cachedInEurope = null;

    /**
     * Font level read from preferences by getFontLevel; clearFontLevelCache forces a reread.
     */
    private volatile static Integer cachedFontLevel = null;
    private volatile static String cachedFontType = null;
    /**
     * System locale tag from getSystemLocaleTag; once set it is never cleared, so later system
     * language changes are not seen in this process.
     */
    private volatile static String cachedLocaleTag;

    /**
     * Volley image loader built lazily by getImageCache; stays null while the request queue is
     * missing.
     */
    private volatile static ImageLoader imageCache;

    //Custom methods
    public static int adjustColorBrightness(int color, int amount) {
        // Shifts each RGB channel by amount and keeps alpha; amount is clamped to ±255 and each
        // channel to 0..255. Example: 0xFF8040C0 with amount 100 gives red 128+100=228, green
        // 64+100=164, blue 192+100=292 clamped to 255.
        amount = (amount > 255) ? 255 : amount;
        amount = (amount < -255) ? -255 : amount;
        final int a = Color.alpha(color);
        int r = Color.red(color) + amount;
        int g = Color.green(color) + amount;
        int b = Color.blue(color) + amount;
        r = (r > 255) ? 255 : Math.max(r, 0);
        g = (g > 255) ? 255 : Math.max(g, 0);
        b = (b > 255) ? 255 : Math.max(b, 0);
        return Color.argb(a, r, g, b);
    }

    /**
     * Starts the store intent; if no activity can take it, the failure is reported and the store's
     * web page opens in a browser instead.
     */
    private void startMarketIntent(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            FirebaseCrashlytics.getInstance().recordException(anfe);
            Analytics.INSTANCE.log("Utils", "Open market", "Error: " + anfe);
            openUrlInBrowser(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    /**
     * Asks the security provider to update itself in the background; the listener only acts when
     * the install fails.
     */
    private void installSecurityProvider(Context context) {
        ProviderInstaller.installIfNeededAsync(context, new ProviderInstallListener(this));
    }

    /**
     * Builds "Class.method:line" for the caller of the method that called this: stack[0] is this
     * method and stack[1] its caller, so stack[2] is one frame further up. Example: frame
     * app.x.Foo$Bar.run at 42 gives "Foo.Bar.run:42"; a shorter stack gives "Unknown".
     */
    public static String getCallerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 2) {
            final StackTraceElement e = stack[2];
            if (e != null) {
                String className = e.getClassName();
                if (className == null) {
                    return "Unknown";
                }
                int lastDot = className.lastIndexOf('.');
                if (lastDot >= 0) {
                    className = className.substring(lastDot + 1);
                }
                String methodName = e.getMethodName();
                int lineNumber = e.getLineNumber();
                className = className.replace('$', '.');
                return className + "." + methodName + ":" + lineNumber;
            }
        }
        return "Unknown";
    }

    /**
     * Fixed encoded input that getEncodedPayload unwraps with the key from decryptPackageKey.
     */
    private String getEncodedKey() {
        return "7+HZCpteaVICWNfes6oDsmjZ4xqjF4Q5nnBpqA4mmfDHdQD5FabGS/3jw03COGJe";
    }

    /**
     * Returns whether the device country is in the list below; the answer is cached, and the
     * context is used only for the telephony check.
     */
    public static boolean isEuRegion(Context context) {
        if (cachedInEurope != null) {
            return cachedInEurope;
        }
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return false;
        }
        // The first answer comes from the default locale's country; an empty country is cached as
        // false and skips the telephony check entirely.
        final String simple = Locale.getDefault().getCountry();
        if (simple.isEmpty()) {
            cachedInEurope = false;
            return false;
        }
        final String country = simple.toUpperCase();
        final String[] euCountries = {"AT", "BE", "BG", "CH", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IS", "IT", "LI", "LV", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB"};
        cachedInEurope = Arrays.asList(euCountries).contains(country);
        final Context finalContext = context;
        // Refines the cached answer off the main thread from the network country, then the SIM
        // country; any failure leaves the locale-based answer.
        new Thread(() -> {
            try {
                final TelephonyManager tm = (TelephonyManager) finalContext.getSystemService(Context.TELEPHONY_SERVICE);
                String countryIso = null;
                if (tm != null) {
                    countryIso = tm.getNetworkCountryIso();
                    if (countryIso == null || countryIso.isEmpty()) {
                        countryIso = tm.getSimCountryIso();
                    }
                }
                if (countryIso != null && !countryIso.isEmpty()) {
                    final String updated = countryIso.toUpperCase();
                    cachedInEurope = Arrays.asList(euCountries).contains(updated);
                }
            } catch (Exception e) {
                // Stick to locale
            }
        }).start();
        // Returns the locale-based value; the thread's update only reaches later calls that hit
        // the cache.
        return cachedInEurope;
    }

    /**
     * Returns a new context whose configuration uses the given locale, built from a copy so the
     * source context's configuration is not changed; null only when no context exists at all.
     */
    public static Context wrapContextWithLocale(Context context, Locale locale) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return null;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NetworkWarmup.prefetch();
            config.setLocales(LocaleListFactory.create(new Locale[]{locale}));
        } else {
            config.locale = locale;
        }
        return context.createConfigurationContext(config);
    }

    public void clearCachedLocale() {
        cachedLocale = null;
    }

    /**
     * Shows or hides a view with an alpha fade; nothing happens for a null view or one already at
     * the target visibility.
     */
    public void setVisibilityAnimated(View view, int visibility, long duration) {
        if (view == null || view.getVisibility() == visibility) {
            return;
        }
        // Cancelling drops a pending end action from an earlier fade-out, which would otherwise
        // hide a view that is being shown again.
        view.animate().cancel();
        // Low-RAM devices switch visibility at once with no animation.
        if (BibleApplication.lowRamDevice) {
            view.setVisibility(visibility);
            return;
        }
        if (visibility == View.VISIBLE) {
            // Starting at alpha 0 makes the fade begin from invisible; clearing the listener
            // removes any left by an earlier animation.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate()
                    .alpha(1f)
                    .setDuration(duration)
                    .setListener(null);
        } else {
            // A weak reference keeps the pending end action from holding the view alive after it
            // leaves its window.
            WeakReference<View> ref = new WeakReference<>(view);
            view.animate()
                    .alpha(0f)
                    .setDuration(duration)
                    .withEndAction(() -> {
                        final View v = ref.get();
                        if (v != null && v.isAttachedToWindow()) {
                            // Visibility is set only once the fade has ended and the view is still
                            // attached, and alpha goes back to 1 so a later plain
                            // setVisibility(VISIBLE) shows it opaque.
                            v.setVisibility(visibility);
                            v.setAlpha(1f);
                        }
                    });
        }
    }

    /**
     * Typeface for the "pref_font_type" choice in the default preferences, cached after the first
     * lookup; a null context gives DEFAULT without caching.
     */
    public Typeface getTypeface(Context context) {
        if (cachedTypeface != null) {
            return cachedTypeface;
        }
        if (context == null) {
            return Typeface.DEFAULT;
        }
        cachedTypeface = getTypefaceByName(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_font_type", "default"));
        return cachedTypeface;
    }

    /**
     * True when fewer than hours have passed since timestamp. Example: hours 24 and a timestamp 10
     * hours ago gives 10 h < 24 h, true; a future timestamp gives a negative difference, also
     * true.
     */
    public boolean isWithinHours(int hours, long timestamp) {
        Date now = new Date();
        long diffInMillis = now.getTime() - timestamp;
        long hoursInMillis = hours * 60 * 60 * 1000L;
        return diffInMillis < hoursInMillis;
    }

    /**
     * Resolves the app locale from the stored language choice and caches it until
     * clearCachedLocale.
     */
    public Locale getLocale(Context context) {
        if (cachedLocale != null) {
            return cachedLocale;
        }
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return null;
        }
        final String systemTag = getSystemLocaleTag(context);
        final String languageCode = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("yhefmLodging", systemTag);
        // A blank stored value or "system" means follow the device locale tag.
        final String tag = languageCode.trim().isEmpty() || "system".equalsIgnoreCase(languageCode) ? systemTag : languageCode.trim();
        // Only "zh" gets a locale from getLocaleForLanguage, with its region chosen there; every
        // other tag is parsed here.
        Locale locale = getLocaleForLanguage(context, tag);
        if (locale == null) {
            // System tags use underscores, so "pt_BR" becomes "pt-BR" before parsing; a tag
            // forLanguageTag cannot read leaves an empty language and is used as a bare language
            // code instead.
            locale = Locale.forLanguageTag(tag.replace('_', '-'));
            if (locale.getLanguage().isEmpty()) {
                locale = new Locale(tag);
            }
        }
        cachedLocale = locale;
        return locale;
    }

    /**
     * Installs the security provider unless the app is in right-to-left layout mode; the install
     * is posted to the main looper, which ProviderInstaller's async call expects.
     */
    public void installProviderDeferred(Context context) {
        if (BibleApplication.rtlLayout) {
            return;
        }
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return;
        }
        try {
            final Context finalContext = context;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> installSecurityProvider(finalContext));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Joins the numeric UTF-16 code of each char with ':'. Example: "AB" gives "65:66"; an empty
     * string gives "".
     */
    public String toCharCodes(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            sb.append((int) str.charAt(i));
            if (i != str.length() - 1) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

    /**
     * Sets the app-wide locale; null locale or no context returns, and a locale equal to the last
     * applied one is skipped.
     */
    public void applyLocale(Context context, Locale locale) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null || locale == null) return;
        if (locale.equals(appLocale)) return;
        try {
            // LocaleManager is a newer platform service; where it is missing this throws and the
            // catch below updates the configuration instead.
            context.getSystemService(android.app.LocaleManager.class).setApplicationLocales(android.os.LocaleList.forLanguageTags(locale.toLanguageTag()));
            appLocale = locale;
        } catch (Throwable ignored) {
            // Fall back to updating the configuration directly
            Resources resources = context.getResources();
            // The fallback works on a copy; on older versions the resources' configuration is
            // updated in place, and in both paths appLocale still records the locale.
            Configuration configuration = new Configuration(resources.getConfiguration());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(locale);
                NetworkWarmup.prefetch();
                configuration.setLocales(LocaleListFactory.create(new Locale[]{locale}));
                context.createConfigurationContext(configuration);
            } else {
                configuration.locale = locale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
            appLocale = locale;
        }
    }

    /**
     * Opens url in the first installed browser from a fixed package list, or in the in-app web
     * view when none is found.
     */
    public void openUrlInBrowser(Context context, String url) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("com.android.browser.headers", new Bundle());
        // Packages are tried in this order and the first installed one wins, so reordering changes
        // which browser is chosen.
        String[] packages = {"com.android.chrome", "com.chrome.beta", "com.android.browser", "com.opera.browser", "com.opera.mini.native", "org.mozilla.firefox", "com.opera.gx", "com.ksmobile.cb", "com.UCMobile.intl", "com.cloudmosa.puffinFree", "com.sec.android.app.sbrowser", "com.mi.globalbrowser.mini", "com.microsoft.emmx", "com.brave.browser", "mobi.mgeek.TunnyBrowser", "com.yandex.browser", "org.mozilla.focus", "com.tencent.qq", "com.nhn.android.search", "com.dolphin.browser", "com.duckduckgo.mobile.android", "com.htc.browser", "org.torproject.torbrowser", "com.huawei.browser", "com.lenovo.browser", "com.light.browser", "com.uc.browser", "com.zte.browser", "com.ucturbo", "com.avast.android.secure.browser", "pure.lite.browser", "com.kiwibrowser.browser", "com.opera.touch", "com.vivaldi.browser", "com.mx.browser", "mark.via.gp", "com.webbrowser.securebrowsing.app", "com.internet.tvbrowser", "com.heytap.browser"};
        boolean foundPackage = false;
        for (String packageName : packages) {
            // Pinning the intent to one package keeps the system chooser from appearing; the break
            // stops after the first match.
            if (app.ads.AppUtils.INSTANCE.isPackageInstalled(context, packageName)) {
                intent.setPackage(packageName);
                Handler handler = new Handler(Looper.getMainLooper());
                Context finalContext = context;
                // The launch is posted to the main looper, so foundPackage is set before the
                // activity actually starts.
                handler.post(() -> {
                    try {
                        finalContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Analytics.INSTANCE.log("Utils", "Open url", "Error: " + e);
                    }
                });
                foundPackage = true;
                break;
            }
        }
        // The in-app fallback needs a network connection and does nothing without one.
        if (!foundPackage) {
            openWebActivity(context, url);
        }
        // The browser launch counter only counts opens made while isExitingApp reports true.
        if (app.ads.AppUtils.INSTANCE.isExitingApp(context)) {
            BibleApplication.browserLaunchCount.incrementAndGet();
        }
    }

    /**
     * Lists the name part of each "*.extras.realm" file in the app files folder. Example:
     * "a.b.kjv.extras.realm" splits into five parts and the third from last, "kjv", is returned.
     */
    public List listExtrasRealmNames() {
        List realmNames = new ArrayList<>();
        File realmsPath = new File(BibleApplication.getFilesPath());
        if (realmsPath.exists() && realmsPath.isDirectory()) {
            File[] files = realmsPath.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getName().endsWith(".extras.realm")) {
                        String[] parts = file.getName().split("\\.");
                        String realmName = parts[parts.length - 3];
                        realmNames.add(realmName);
                    }
                }
            }
        }
        return realmNames;
    }

    /**
     * Returns the stored migration flag only when the saved migration version and the last seen
     * version both match the current version code and a large realm file exists; otherwise returns
     * false.
     */
    public boolean checkFlagMigration(Context context, SharedPreferences savedPreferences, boolean shouldEdit) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return false;
        }
        boolean shouldMigrate = false;
        if (savedPreferences != null) {
            boolean migrated = savedPreferences.getBoolean("yencumbeRulers", false);
            int migrationFlag = savedPreferences.getInt("tkcoenMercy", 0);
            boolean hasLargeRealm = hasLargeRealmFile(context.getApplicationContext(), context.getApplicationContext().getResources().getString(StringIds.b));
            int currentVersion = app.ads.AppUtils.INSTANCE.getVersionCode(context);
            int oldVersion = savedPreferences.getInt("ujudgmIncreas", 0);
            // Any mismatch, or a missing or small database, counts as needing migration. Example:
            // versions 50 and 50 with code now 51 gives false.
            if (migrationFlag < currentVersion || !hasLargeRealm || oldVersion != currentVersion) {
                // With shouldEdit, the stored version moves to the current code and the flag
                // resets to false; "ujudgmIncreas" is not written here, so while it differs the
                // result stays false.
                if (shouldEdit) {
                    SharedPreferences.Editor edit = savedPreferences.edit();
                    edit.putInt("tkcoenMercy", currentVersion);
                    edit.putBoolean("yencumbeRulers", false);
                    edit.apply();
                }
            } else {
                shouldMigrate = migrated;
            }
        }
        return shouldMigrate;
    }

    /**
     * Reads one field of a stored record in "ocnzfxPatara", a ';'-separated list of '|'-separated
     * records whose first field is the key; returns "" when nothing matches.
     */
    public String getPrefEntryField(Context context, String key, int fieldIndex) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return "";
        }
        SharedPreferences savedPreferences = getPrefs(context);
        String raw = savedPreferences != null ? savedPreferences.getString("ocnzfxPatara", "") : "";
        if (!raw.isEmpty()) {
            String[] prefsArray = raw.split(";");
            if (prefsArray.length > 0) {
                for (String p : prefsArray) {
                    String[] f = p.split("\\|");
                    // Example: "a|x|y;b|z|w" with key "b" and fieldIndex 1 gives "z"; fieldIndex
                    // must be within the record's field count or indexing throws.
                    if (f[0].equals(key)) {
                        return f[fieldIndex];
                    }
                }
            }
        }
        return "";
    }

    /**
     * Deletes path plus "." plus extension if present; the delete result is not checked.
     */
    public void deleteFileWithExtension(String path, String extension) {
        final File file = new File(path + '.' + extension);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Brings the home activity to the top of a new or existing task and passes from as an extra;
     * the start is posted to the main looper.
     */
    public void openMainActivity(Context context, String from) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent().setClass(context, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP closes activities above an existing home screen and reuses it
        // instead of creating a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("mvuapVrotw", from);
        Handler handler = new Handler(Looper.getMainLooper());
        Context finalContext = context;
        handler.post(() -> {
            try {
                finalContext.startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                Analytics.INSTANCE.log("Utils", "Go to main", "Error: " + anfe);
            }
        });
    }

    /**
     * Returns a context whose font scale is scale; with a null config the source context comes
     * back unchanged.
     */
    public Context createScaledContext(Context context, Configuration config, float scale, boolean isNotificationTray) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return null;
        }
        Context newContext = null;
        if (config != null) {
            // The caller's Configuration object itself is modified, not a copy.
            config.fontScale = scale;
            // For the notification tray path the resources of the given context are also updated
            // in place, with scaledDensity set to fontScale × density so sp sizes follow the new
            // scale.
            if (isNotificationTray) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    wm.getDefaultDisplay().getMetrics(metrics);
                    metrics.scaledDensity = config.fontScale * metrics.density;
                    context.getResources().updateConfiguration(config, metrics);
                }
            }
            newContext = context.createConfigurationContext(config);
        }
        if (newContext != null) {
            return newContext;
        }
        return context;
    }

    /**
     * Names of assets at the asset root ending in ".zip", matched without regard to case; an asset
     * read error gives the list found so far, usually empty.
     */
    public List listAssetZips(Context context) {
        List zipFiles = new ArrayList<>();
        String[] fileNames;
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context != null) {
            try {
                fileNames = context.getAssets().list("");
                if (fileNames != null) {
                    for (String fileName : fileNames) {
                        if (fileName.toLowerCase().endsWith(".zip")) {
                            zipFiles.add(fileName);
                        }
                    }
                }
            } catch (IOException ioe) {
                FirebaseCrashlytics.getInstance().recordException(ioe);
            }
        }
        return zipFiles;
    }

    /**
     * True when the package-prefixed realm file for nameSuffix is larger than 1 MiB; the first
     * answer is cached for every later call whatever nameSuffix they pass, until
     * clearDbReadyCache.
     */
    public boolean hasLargeRealmFile(Context context, String nameSuffix) {
        if (cachedDbReady != null) {
            return cachedDbReady;
        }
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return false;
        }
        String realmFileName = context.getPackageName() + "." + nameSuffix;
        File realmPath = new File(BibleApplication.getFilesPath());
        File realmFile = new File(realmPath, realmFileName + ".realm");
        boolean result = false;
        if (realmFile.exists()) {
            long fileSize = realmFile.length();
            // Example: 1,572,864 bytes / 1024 / 1024 = 1.5 MiB, above 1.0, so true; exactly 1 MiB
            // is false.
            double fileSizeMB = (double) fileSize / 1024 / 1024;
            if (fileSizeMB > 1.0) {
                result = true;
            }
        }
        cachedDbReady = result;
        return result;
    }

    /**
     * Colors the dialog's negative button with the theme color; getButton gives null before the
     * dialog has been shown, and that case is skipped.
     */
    public void tintNegativeButton(Context context, AlertDialog globalDialog) {
        if (globalDialog != null && context != null) {
            final int color = getThemeColor(context, "oeatethWmnv");
            final TextView negativeButton = globalDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(color);
            }
        }
    }

    /**
     * Attaches a fade-in followed by a fade-out to the view; the set does not share one
     * interpolator, so each keeps its own easing.
     */
    public void animateFadeInOut(View view, int time) {
        if (view == null) {
            return;
        }
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(time);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // The start offset delays the fade-out until the fade-in ends. Example: time 300 fades in
        // over 0–300 ms and out over 300–600 ms.
        fadeOut.setStartOffset(time);
        fadeOut.setDuration(time);
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        view.setAnimation(animation);
    }

    /**
     * Formats a styled string resource with HTML-escaped arguments and returns styled text; String
     * arguments in formatArgs are replaced in the caller's array.
     */
    public CharSequence getFormattedHtml(Context context, int id, Object... formatArgs) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return "";
        }
        // Escaping keeps characters such as '<' or '&' in arguments from being read as markup when
        // the result is parsed back from HTML.
        for (int j = 0; j < formatArgs.length; j++) {
            final Object arg = formatArgs[j];
            if (formatArgs[j] instanceof String) {
                formatArgs[j] = TextUtils.htmlEncode((String) arg);
            }
        }
        final CharSequence formatted;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Converting the resource to HTML first keeps its styling through String.format, which
            // would otherwise lose spans.
            final String html = Html.toHtml(new SpannedString(context.getText(id)), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
            formatted = String.format(html, formatArgs);
            // Parsing HTML back can leave trailing newlines from paragraph ends, so they are
            // trimmed.
            return trimTrailingWhitespace(Html.fromHtml(formatted.toString(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            final String html = Html.toHtml(new SpannedString(context.getText(id)));
            formatted = String.format(html, formatArgs);
            return trimTrailingWhitespace(Html.fromHtml(formatted.toString()));
        }
    }

    /**
     * Makes the next hasLargeRealmFile call measure the file again.
     */
    public void clearDbReadyCache() {
        cachedDbReady = null;
    }

    /**
     * Makes the next getFontScale call recompute even for the same level.
     */
    public void resetScaleCache() {
        cachedScale = -1f;
        lastScaleLevel = -1;
    }

    /**
     * Same as createPaddedTextView with 15 dp padding.
     */
    public TextView createTextView(Context context, String text) {
        return createPaddedTextView(context, text, 15);
    }

    /**
     * Builds a large, theme-colored, start-aligned text view sized for list use; padding is on
     * start, top and bottom only; null without a context.
     */
    public TextView createPaddedTextView(Context context, String text, int paddingDp) {
        if (context == null) {
            return null;
        }
        final int padding = dpToPx(context, paddingDp);
        final int color = getThemeColor(context, "oeatethWmnv");
        final TextView textView = new TextView(context);
        textView.setText(text);
        // 34 is in sp, the default unit of setTextSize(float).
        textView.setTextSize(34);
        textView.setTextColor(color);
        textView.setPadding(padding, padding, 0, padding);
        textView.setGravity(Gravity.START);
        // A view not yet added to a parent normally has no layout params, so the else branch
        // creates full-width, wrap-height list params.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) textView.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * Launches the chapter screen with book, chapter, verse and background image as extras; posted
     * to the main looper, failures reported.
     */
    public void openChapterActivity(Context context, String chapText, int c_quant, String verse_text, String b_name, int v_number, int c_number, int book, int imgBg) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return;
        }
        final Context finalContext = context;
        Intent chapterIntent = new Intent(context, AgainstFright.class);
        chapterIntent.putExtra("ChapQuant", c_quant);
        chapterIntent.putExtra("v_text", verse_text);
        chapterIntent.putExtra("b_name", b_name);
        chapterIntent.putExtra("v_number", v_number);
        chapterIntent.putExtra("c_number", c_number);
        chapterIntent.putExtra("b_id", book);
        chapterIntent.putExtra("imgBg", imgBg);
        chapterIntent.putExtra("mvuapVrotw", chapText);
        // A timestamp action makes each launch intent differ from earlier ones when intents are
        // compared.
        chapterIntent.setAction(Long.toString(System.currentTimeMillis()));
        chapterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try {
                finalContext.startActivity(chapterIntent);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    /**
     * From a stored "bookNum|bookId|chapter|verse|image|count|bookName|text" string (the layout
     * below and BibleRepository.saveLastPosition write), returns
     * [count, text, bookNum, bookName, verse, chapter, bookId, image]. Entries with fewer than 8
     * fields give an empty list. The count defaults to 1 when it cannot be parsed.
     */
    public ArrayList getStoredInfoList(Context context, String from) {
        final Context finalContext;
        if (context != null) {
            finalContext = context;
        } else {
            finalContext = BibleApplication.getAppContext();
        }
        if (finalContext == null) {
            return new ArrayList<>();
        }
        final SharedPreferences savedPreferences = getPrefs(finalContext.getApplicationContext());
        ArrayList arrInfo = new ArrayList<>();
        String savedVerseInfo = "";
        if (savedPreferences != null) {
            savedVerseInfo = savedPreferences.getString(from, "");
        }
        // A stored record fills the list only if it has at least 8 fields; fewer give an empty
        // list with no fallback.
        if (!savedVerseInfo.isEmpty()) {
            String[] fields = savedVerseInfo.split("\\|");
            if (fields.length >= 8) {
                String bookNumber = fields[0];
                String bookId = fields[1];
                String chapterNumber = fields[2];
                String verseNumber = fields[3];
                String imageId = fields[4];
                // Example: count field "x" gives 1; "12" gives 12.
                int chapterCount = parseIntOrDefault(fields[5], 1);
                String bookName = fields[6];
                String text = fields[7];
                arrInfo.add(String.valueOf(chapterCount));
                arrInfo.add(text);
                arrInfo.add(bookNumber);
                arrInfo.add(bookName);
                arrInfo.add(verseNumber);
                arrInfo.add(chapterNumber);
                arrInfo.add(bookId);
                arrInfo.add(imageId);
            }
        } else if (from.equals("kixsckStubbor")) {
            BibleRepository manager = BibleRepository.INSTANCE;
            new Thread(() -> {
                int bookNumber = 1;
                VerseItem verse = manager.pickRandomVerse(context, null, null, true);
                if (verse != null) {
                    VerseInfo book = manager.getBookById(context, verse.getBookId());
                    String text = verse.getText();
                    int bookId;
                    String bookName;
                    if (book != null) {
                        bookName = book.getName();
                        bookNumber = book.getBookNumber();
                        bookId = book.getBookId();
                    } else {
                        // When the book cannot be found the name is empty, the book id 1 and the
                        // book number keeps its starting value 1.
                        bookName = "";
                        bookId = 1;
                    }
                    int verseNumber = verse.getVerseId();
                    int chapterNumber = verse.getChapterId();
                    int chapterCount = manager.getChapterCount(context, bookNumber);
                    int imageId = ImageHelper.INSTANCE.pickRandomImageId(finalContext);
                    if (savedPreferences != null) {
                        SharedPreferences.Editor edit = savedPreferences.edit();
                        // Same layout as BibleRepository.saveLastPosition writes: book number, book
                        // id, chapter, verse, image, chapter count, book name, text, flag.
                        edit.putString("kixsckStubbor", bookNumber + "|" + bookId + "|" + chapterNumber + "|" + verseNumber + "|" + imageId + "|" + chapterCount + "|" + bookName + "|" + text + "|" + "0");
                        edit.apply();
                    }
                }
            }).start();
        }
        return arrInfo;
    }

    /**
     * True only for an existing regular file named fileName + "." + ext inside path; directories
     * give false.
     */
    public boolean fileExists(String path, String fileName, String ext) {
        final File file = new File(path, fileName + "." + ext);
        return file.exists() && file.isFile();
    }

    /**
     * Flips the stored display mode and restarts through the splash screen, passing from on; any
     * mode other than 1 becomes 1.
     */
    public void setModeAndOpen(Context context, int currentMode, String from) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return;
        }
        int newMode = currentMode == 1 ? 2 : 1;
        SharedPreferences savedPreferences = getPrefs(context);
        if (savedPreferences != null) {
            SharedPreferences.Editor edit = savedPreferences.edit();
            edit.putInt("modType", newMode);
            // The flag is stored with the new mode so later code can tell a mode change caused
            // this restart.
            edit.putBoolean("boakehTifx", true);
            edit.apply();
            // Theme colors depend on the mode, so cached ones are dropped.
            clearColorCache();
        }
        Intent gotoMain = new Intent(context, SplashActivity.class);
        gotoMain.putExtra("Action", from);
        String restartText = context.getString(StringIds.u0);
        showToast(context, restartText, Toast.LENGTH_LONG, Gravity.CENTER);
        Handler handler = new Handler(Looper.getMainLooper());
        // The 1.5 s delay lets the restart toast show before the process restarts with the splash
        // intent.
        handler.postDelayed(() -> AppRestarter.restartWith(BibleApplication.getAppContext(), gotoMain), 1500);
    }

    /**
     * Opens this app's store page: through the store app when installed, otherwise through
     * openUrlInBrowser with the web address.
     */
    public void openPlayStore(Context context) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return;
        }
        // If the store app is installed but cannot take the intent, startMarketIntent falls back
        // to the web page.
        if (app.ads.AppUtils.INSTANCE.isPackageInstalled(context, "com.android.vending")) {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Handler handler = new Handler(Looper.getMainLooper());
            Context finalContext = context;
            handler.post(() -> startMarketIntent(finalContext, intent));
        } else {
            openUrlInBrowser(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    /**
     * Appends "class|message|stack###" for e to the stored error log; reportStoredErrors later
     * sends and clears it.
     */
    public void saveErrorToPrefs(Context context, Throwable e) {
        SharedPreferences savedPreferences = getPrefs(context);
        if (savedPreferences == null || e == null) {
            return;
        }
        final String savedErrors = savedPreferences.getString("qcrimsonMfxh", "");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String stackTrace = sw.toString();
        // The stack trace itself has many lines, so "###" and not newline separates entries.
        String errorEntry = e.getClass().getName() + '|' + e.getMessage() + '|' + stackTrace + "###";
        savedPreferences.edit().putString("qcrimsonMfxh", savedErrors + errorEntry).apply();
    }

    /**
     * Shape drawable with 14 dp rounded corners and no fill or stroke set.
     */
    public GradientDrawable createRoundedBackground(Context context) {
        final GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dpToPx(context, 14));
        return shape;
    }

    /**
     * Returns the existing regular file fileName + "." + ext inside path, or null.
     */
    public File getFileIfExists(String path, String fileName, String ext) {
         final File file = new File(path, fileName + '.' + ext);
         if (file.exists() && file.isFile()) {
             return file;
         } else {
             return null;
         }
    }

    /**
     * Sends each stored error to Crashlytics as a new exception built from its type and message,
     * then removes the whole log.
     */
    public void reportStoredErrors(Context context) {
         final SharedPreferences savedPreferences = getPrefs(context);
         if (savedPreferences != null) {
             final String storedErrors = savedPreferences.getString("qcrimsonMfxh", "");
             if (!storedErrors.isEmpty()) {
                 final String[] errorArray = storedErrors.split("###");
                 for (String errorEntry : errorArray) {
                     if (!errorEntry.isEmpty()) {
                        // The limit 3 keeps the stack trace in one part; it is not sent. A message
                        // that itself holds '|' is cut at its first one.
                        String[] parts = errorEntry.split("\\|", 3);
                        if (parts.length >= 2) {
                            final String type = parts[0];
                            final String message = parts[1];
                            final Exception error = new Exception(type + ": " + message);
                            FirebaseCrashlytics.getInstance().recordException(error);
                        }
                     }
                 }
                 // Removal runs even when some entries had too few parts, so malformed entries are
                 // dropped.
                 savedPreferences.edit().remove("qcrimsonMfxh").apply();
             }
         }
    }

    /**
     * Stored font level, cached after the first read; clearFontLevelCache forces a reread.
     */
    public int getFontLevel(Context context) {
        // A null context returns the default and leaves the cache untouched.
        if (context == null) {
            return getDefaultFontLevel();
        }
        if (cachedFontLevel != null) {
            return cachedFontLevel;
        }
        SharedPreferences sp = getPrefs(context);
        if (sp == null) {
            cachedFontLevel = getDefaultFontLevel();
        } else {
            cachedFontLevel = sp.getInt("fontLevel", getDefaultFontLevel());
        }
        return cachedFontLevel;
    }

    /**
     * Per-instance caches: drawable existence by resource name, and pixel size by dp value.
     */
    private final Map drawableCache = new ConcurrentHashMap<>();
    private final Map dpCache = new ConcurrentHashMap<>();

    /**
     * RC4-decrypts source after decoding it with ByteCodec, using the key string's default-charset
     * bytes; returns null on null input or any listed failure.
     */
    public String decryptRc4(String source, String encryptionKey) {
        if (source == null || encryptionKey == null) {
            return null;
        }
        // Source and key are joined as one cache key, so repeated calls skip the cipher.
        String cacheKey = source + encryptionKey;
        String cached = (String) decodedCache.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            SecretKeySpec key = new SecretKeySpec(encryptionKey.getBytes(), "RC4");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encrypted = ByteCodec.INSTANCE.decode(source);
            byte[] decryptedBytes = cipher.doFinal(encrypted);
            result = new String(decryptedBytes);
            // Only successes are cached, so a failing input is retried on every call.
            decodedCache.put(cacheKey, result);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | IOException e) {
            Analytics.INSTANCE.log("Utils", "Decode string", "Error: " + e);
        }
        return result;
    }

    /**
     * Level 4 on API 33 and later, 3 before; with getFontScale that is 1.25 or 1.125.
     */
    public int getDefaultFontLevel() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? 4 : 3;
    }

    /**
     * Typeface for a family name, cached per name; null or "default" gives DEFAULT without
     * caching.
     */
    public Typeface getTypefaceByName(String name) {
        if (name == null || name.equals("default")) {
            return Typeface.DEFAULT;
        }
        final Typeface cachedTf = (Typeface) typefaceCache.get(name);
        if (cachedTf != null) {
            return cachedTf;
        }
        final Typeface tf = Typeface.create(name, Typeface.NORMAL);
        typefaceCache.put(name, tf);
        return tf != null ? tf : Typeface.DEFAULT;
    }

    /**
     * Converts dp to whole pixels using display density, cut toward zero. Example: 14 dp at
     * density 2.0 gives 28 px.
     */
    public int dpToPx(Context context, float dp) {
        // The cache is keyed only by dp, so the density seen on the first call is reused for all
        // later calls.
        final Integer px = (Integer) dpCache.get(dp);
        if (px != null) {
            return px;
        }
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return 0;
        }
        int result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        dpCache.put(dp, result);
        return result;
    }

    /**
     * Regular files directly inside path, not recursing into subfolders, in the order listFiles
     * returns them; a missing folder gives an empty list.
     */
    public List listFiles(String path) {
        List files = new ArrayList<>();
        File directory = new File(path);
        if (directory.exists() && directory.isDirectory()) {
            File[] fileArray = directory.listFiles();
            if (fileArray != null) {
                for (File file : fileArray) {
                    if (file.isFile()) {
                        files.add(file);
                    }
                }
            }
        }
        return files;
    }

    /**
     * Decodes value with ByteCodec and reads the bytes as UTF-8.
     */
    public String decodeBase64ToString(String value) {
        // If decoding fails the empty array stays, so the result is "" rather than null.
        byte[] keyByte = new byte[0];
        try {
            keyByte = ByteCodec.INSTANCE.decode(value);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Analytics.INSTANCE.log("Utils", "Decode", "Error: " + e);
        }
        String result = null;
        try {
            result = new String(keyByte, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Analytics.INSTANCE.log("Utils", "Decode", "Error: " + e);
        }
        return result;
    }

    /**
     * Replaces the app bar background with a two-color gradient, start at the bottom and end at
     * the top.
     */
    public void setGradientBackground(AppBarLayout appBar, int start, int end) {
        if (appBar == null) {
            return;
        }
        int[] gradientColors = {start, end};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradientColors);
        appBar.setBackground(gradientDrawable);
    }

    /**
     * Stores ad settings from a JSON object as ints and returns the splash setting; null arguments
     * or an empty object return 1 without writing anything.
     */
    public int saveAdConfig(Context context, String jsonString, SharedPreferences savedPreferences, Analytics analyticsTracker) {
        if (context == null || jsonString == null || savedPreferences == null) {
            return 1;
        }
        SharedPreferences.Editor adsEditor = savedPreferences.edit();
        int splashTemp = 1;
        try {
            JSONObject adsConfig = new JSONObject(jsonString);
            // An empty object returns before the editor is applied, so nothing changes.
            if (adsConfig.length() == 0) {
                return 1;
            }
            int unitTemp = 2;
            int rememberTemp = 5;
            int tazaTemp = 5;
            int exitAdTemp = 1;
            int shopTemp = 1;
            // Values read before a failure are still saved
            String natives = null;
            String inters = null;
            String exits = null;
            String toolbar = null;
            String nat = null;
            String store = null;
            String video = null;
            String shortcut = null;
            String call_prompt = null;
            String first_inter = null;
            String other_inter = null;
            String splash = null;
            String remember = null;
            String shop = null;
            String rate_nativo = null;
            String listado = null;
            String tazaderefresco = null;
            String exit_ad = null;
            try {
                // A missing key takes its default from a string resource; optString also turns a
                // number value into text, so 3 and "3" both work.
                natives = adsConfig.optString("natives", context.getString(StringIds.k));
                inters = adsConfig.optString("inters", context.getString(StringIds.Y));
                exits = adsConfig.optString("exits", context.getString(StringIds.B));
                toolbar = adsConfig.optString("toolbar", context.getString(StringIds.n));
                nat = adsConfig.optString("nat", context.getString(StringIds.Q1));
                store = adsConfig.optString("store", context.getString(StringIds.a1));
                video = adsConfig.optString("video", context.getString(StringIds.r));
                shortcut = adsConfig.optString("shortcut", context.getString(StringIds.v0));
                call_prompt = adsConfig.optString("call_prompt", context.getString(StringIds.j));
                first_inter = adsConfig.optString("first_inter", context.getString(StringIds.H));
                other_inter = adsConfig.optString("other_inter", context.getString(StringIds.o1));
                splash = adsConfig.optString("splash", context.getString(StringIds.x0));
                remember = adsConfig.optString("remember", context.getString(StringIds.y1));
                // shop defaults to "1" directly instead of a string resource.
                shop = adsConfig.optString("shop", "1");
                rate_nativo = adsConfig.optString("rate_nativo", context.getString(StringIds.y));
                listado = adsConfig.optString("listado", context.getString(StringIds.k1));
                tazaderefresco = adsConfig.optString("tazaderefresco", context.getString(StringIds.E1));
                exit_ad = adsConfig.optString("exit_ad", context.getString(StringIds.l0));
            } catch (Exception e) {
                if (analyticsTracker != null)
                    analyticsTracker.log("Parse Json", "Error", String.valueOf(e));
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Each text is parsed with its own fallback used when it is not a number. Example:
            // "splash":"x" stores 1 and returns 1.
            if (natives != null)
                adsEditor.putInt("natives", parseIntOrDefault(natives, unitTemp));
            if (inters != null)
                adsEditor.putInt("inters", parseIntOrDefault(inters, unitTemp));
            if (exits != null)
                adsEditor.putInt("exits", parseIntOrDefault(exits, 0));
            if (toolbar != null)
                adsEditor.putInt("toolbar", parseIntOrDefault(toolbar, 0));
            if (nat != null)
                adsEditor.putInt("nat", parseIntOrDefault(nat, 1));
            if (store != null)
                adsEditor.putInt("store", parseIntOrDefault(store, 0));
            if (video != null)
                adsEditor.putInt("video", parseIntOrDefault(video, 0));
            if (shortcut != null)
                adsEditor.putInt("shortcut", parseIntOrDefault(shortcut, 1));
            if (call_prompt != null)
                adsEditor.putInt("call_prompt", parseIntOrDefault(call_prompt, 1));
            if (first_inter != null)
                adsEditor.putInt("first_inter", parseIntOrDefault(first_inter, 3));
            if (other_inter != null)
                adsEditor.putInt("other_inter", parseIntOrDefault(other_inter, 3));
            if (splash != null) {
                adsEditor.putInt("splash", parseIntOrDefault(splash, 1));
                splashTemp = parseIntOrDefault(splash, 1);
            }
            if (remember != null)
                adsEditor.putInt("remember", parseIntOrDefault(remember, rememberTemp));
            // Several settings are saved under keys other than their JSON names: shop as "canbuy",
            // listado as "las_biblias", tazaderefresco as "tdressOtsme".
            if (shop != null)
                adsEditor.putInt("canbuy", parseIntOrDefault(shop, shopTemp));
            if (rate_nativo != null)
                adsEditor.putInt("rate_nativo", parseIntOrDefault(rate_nativo, 1));
            if (listado != null)
                adsEditor.putInt("las_biblias", parseIntOrDefault(listado, 1));
            if (tazaderefresco != null)
                adsEditor.putInt("tdressOtsme", parseIntOrDefault(tazaderefresco, tazaTemp));
            if (exit_ad != null)
                adsEditor.putInt("exit_ad", parseIntOrDefault(exit_ad, exitAdTemp));
            adsEditor.apply();
        } catch (JSONException e) {
            if (analyticsTracker != null)
                analyticsTracker.log("Parse json", "Error", String.valueOf(e));
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // The parsed splash value, or 1 when it is missing from the stored result or the JSON
        // cannot be parsed.
        return splashTemp;
    }

    /**
     * Hides the soft keyboard for the focused view; ignores finishing or destroyed activities.
     */
    public void hideKeyboard(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        View view = activity.getCurrentFocus();
        // Without a focused view a new view of this activity is used; it has no window, so its
        // root insets are usually null and the check below skips hiding.
        if (view == null) {
            view = new View(activity);
        }
        final View finalView = view;
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(finalView);
        // Only acts when the insets report the keyboard as visible.
        if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                // Rechecked inside the posted task because the activity can finish before it runs.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(finalView.getWindowToken(), 0);
                }
            });
        }
    }

    /**
     * Opens whoUrl in the in-app web view; returns without a network connection or without a URL.
     */
    public void openWebActivity(Context context, String whoUrl) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return;
        }
        if (!app.ads.AppUtils.INSTANCE.isNetworkAvailable(context) || whoUrl == null) {
            return;
        }
        final Context finalContext = context;
        Intent whoAct = new Intent(context, WebViewActivity.class);
        whoAct.putExtra("whoUrl", whoUrl);
        whoAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try {
                finalContext.startActivity(whoAct);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    /**
     * Regular ".txt" files directly inside path, matched without regard to case and sorted by
     * path; a missing folder gives an empty list.
     */
    public List listTxtFiles(String path) {
        List<File> files = new ArrayList<>();
        File directory = new File(path);
        if (directory.exists() && directory.isDirectory()) {
            File[] fileArray = directory.listFiles();
            if (fileArray != null) {
                for (File file : fileArray) {
                    if (file.isFile() && file.getName().toLowerCase().endsWith(".txt")) {
                        files.add(file);
                    }
                }
            }
        }
        Collections.sort(files, File::compareTo);
        return files;
    }

    /**
     * Parses value as a decimal int, returning defaultValue for null, empty or unparseable text.
     * Example: "12" gives 12, "1.5" and " 3" give the default.
     */
    public int parseIntOrDefault(String value, int defaultValue) {
        int val = defaultValue;
        if (value != null && !value.isEmpty()) {
            try {
                val = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // already defaultValue
            }
        }
        return val;
    }

    /**
     * Focuses a view and shows the soft keyboard; without a view the current focus is used, and
     * with none the call does nothing.
     */
    public void showKeyboard(Activity activity, View view) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (view == null) {
            view = activity.getCurrentFocus();
        }
        if (view == null) {
            return;
        }
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        // An already visible keyboard is left alone.
        if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) {
            return;
        }
        final View finalView = view;
        // Posted so focus and the keyboard request run after the current main-thread work; the
        // activity state is checked again when it runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            finalView.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(finalView, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Reads the file line by line, ending each line with "\n", the last one included; on a read
     * error the text read so far is returned.
     */
    public String readFileText(File file) {
        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return content.toString();
    }

    /**
     * Builds share text for a verse: "FB" gives a one-line quote with no link, "WA" uses asterisks
     * and underscores around parts, and any other type a plain multi-line text ending with the
     * store link.
     */
    public String buildShareText(Context context, String type, String bookName, String chapterNumber, String verseNumber, String verseText) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return "";
        }
        final String shareText;
        switch (type) {
            case "FB":
                shareText = "✝️ " + bookName + " " + chapterNumber + ":" + verseNumber + " “" + verseText + "” 🙏";
                break;
            case "WA":
                shareText = "✝ *" + bookName + " " + chapterNumber + ":" + verseNumber + "*\n\n_\"" + verseText + "\"_\n\n*" + context.getResources().getString(StringIds.A) + "*"
                        + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
                break;
            default:
                shareText = "✝ " + bookName + " " + chapterNumber + ":" + verseNumber + "\n\n\"" + verseText + "\"\n\n" + context.getResources().getString(StringIds.A)
                        + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();

        }
        return shareText;
    }

    /**
     * Device locale tag from system resources, not this app's possibly overridden ones; cached for
     * the life of the process.
     */
    public String getSystemLocaleTag(Context context) {
        if (cachedLocaleTag != null) {
            return cachedLocaleTag;
        }
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return "";
        }
        String tag = "";
        Locale loc;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the first entry of the system locale list is taken.
            loc = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            loc = Resources.getSystem().getConfiguration().locale;
        }
        if (loc != null) {
            // Locale.toString uses underscores, for example "en_US", which getLocale converts
            // before parsing.
            tag = loc.toString();
        }
        if (tag.isEmpty()) {
            // An empty tag falls back to a tag from the app's string resources.
            tag = context.getResources().getString(StringIds.A1);
        }
        cachedLocaleTag = tag.trim();
        return cachedLocaleTag;
    }

    /**
     * Finishes the activity unless it is null or already finishing.
     */
    public void finishSafely(Activity activity) {
         if (activity != null && !activity.isFinishing()) {
             activity.finish();
         }
    }

    /**
     * Raw "pref_font_type" value from the default preferences, cached; clearTypefaceCache resets
     * it together with the typeface.
     */
    public String getFontType(Context context) {
         if (cachedFontType != null) {
             return cachedFontType;
         }
         if (context == null) {
             return "default";
         }
         cachedFontType = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_font_type", "default");
         return cachedFontType;
    }

    /**
     * Deletes children before their directory, since a non-empty directory cannot be deleted;
     * failures are logged to Crashlytics and do not stop the walk.
     */
    public void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteRecursively(file);
                }
            }
        }
        if (fileOrDirectory != null) {
            boolean deleted = fileOrDirectory.delete();
            if (!deleted) {
                FirebaseCrashlytics.getInstance().log("Delete dir error: " + fileOrDirectory.getPath());
            }
        }
    }

    /**
     * Returns a locale with an explicit region only for "zh"; every other language gives null so
     * the caller parses the tag itself.
     */
    public Locale getLocaleForLanguage(Context context, String lang) {
         if (context == null) {
             context = BibleApplication.getAppContext();
         }
         if (context == null) {
             return null;
         }
         SharedPreferences sp = getPrefs(context);
         Locale loc = null;
         if (lang.equals("zh")) {
             String country = sp != null ? sp.getString("gfieldsSought", "cn") : "cn";
             // Any stored region other than "cn" becomes "tw". Example: stored "hk" gives zh_TW;
             // nothing stored gives zh_CN.
             if (!country.equals("cn")) {
                 country = "tw";
             }
             loc = new Locale(lang, country);
         }
         return loc;
    }

    /**
     * Renames file to newFile, returning false if the source is missing or renameTo fails.
     */
    public boolean renameFile(File file, File newFile) {
        if (file.exists()) {
            return file.renameTo(newFile);
        }
        return false;
    }

    /**
     * Starts an activity unless the same target was started less than 500 ms ago; launch errors
     * are logged, not thrown.
     */
    public void startActivityDebounced(Activity activity, Intent intent) {
         if (activity == null) {
             return;
         }
         final long now = System.currentTimeMillis();
         // Explicit intents are keyed by class name so repeats match; others fall back to the
         // intent's hash code.
         final String key = intent.getComponent() != null ? intent.getComponent().getClassName() : String.valueOf(intent.hashCode());
         final Long last = launchTimes.get(key);
         if (last != null && (now - last) < 500) {
             return;
         }
         if (intent.getComponent() != null) {
             String comp = intent.getComponent().getClassName();
             // These three screens are brought forward if already in the stack rather than created
             // again.
             if (comp.endsWith("MeetiReturne") || comp.endsWith("OverthrTheir") || comp.endsWith("BenefacUtter")) {
                 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
             }
         }
         // The time is recorded before launching, so a failed launch still blocks a retry for 500
         // ms.
         launchTimes.put(key, now);
         try {
             // Low-RAM devices start with zero enter and exit animations.
             if (BibleApplication.lowRamDevice) {
                 ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(activity, 0, 0);
                 activity.startActivity(intent, options.toBundle());
             } else {
                 activity.startActivity(intent);
             }
         } catch (Exception e) {
             Analytics.INSTANCE.log("Utils", "Start activity", "Error: " + e);
         }
    }

    /**
     * Saves value trimmed under key; value must not be null.
     */
    public void putTrimmedString(SharedPreferences savedPreferences, String value, String key) {
        if (savedPreferences != null) {
            SharedPreferences.Editor edit = savedPreferences.edit();
            edit.putString(key, value.trim());
            edit.apply();
        }
    }

    /**
     * Debounced launch of cls from activity.
     */
    public void startActivityClass(Activity activity, Class<?> cls) {
        startActivityDebounced(activity, new Intent(activity, cls));
    }

    /**
     * Opens the private preferences file once and keeps it in a static field; null if no context
     * exists or opening throws.
     */
    public SharedPreferences getPrefs(Context context) {
        if (sharedPrefs != null) {
            return sharedPrefs;
        }
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return null;
        }
        try {
             sharedPrefs = context.getSharedPreferences("eycsfiWnvaf", Context.MODE_PRIVATE);
        } catch (Exception e) {
             FirebaseCrashlytics.getInstance().recordException(e);
             return null;
        }
        return sharedPrefs;
    }

    /**
     * Opens search for query if it has at least 3 chars; a shorter query shows a toast instead.
     */
    public void openSearchActivity(Context context, String query) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null || query == null) {
            return;
        }
        final Context finalContext = context;
        if (query.length() >= 3) {
            Intent intent = new Intent(finalContext, SearchActivity.class);
            // The query reaches the search screen through a static field on the application, not
            // an intent extra.
            BibleApplication.searchQuery = query;
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                try {
                    finalContext.startActivity(intent);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            });
        } else {
            final String message = context.getString(StringIds.b1);
            showToast(context, message, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Picks one of 20 drawable ids with equal chance.
     */
    public int getRandomIconId() {
        final List<Integer> iconList = Arrays.asList(DrawableIds.l, DrawableIds.b, DrawableIds.m, DrawableIds.a, DrawableIds.H, DrawableIds.I, DrawableIds.p, DrawableIds.w, DrawableIds.J, DrawableIds.x, DrawableIds.D, DrawableIds.f, DrawableIds.F, DrawableIds.j, DrawableIds.L, DrawableIds.C, DrawableIds.g, DrawableIds.N, DrawableIds.M, DrawableIds.P);
        final Random random = new Random();
        return iconList.get(random.nextInt(iconList.size()));
    }

    /**
     * Converts pixels to dp using the horizontal physical dpi over 160. Example: xdpi 320 gives
     * factor 2, so 100 px returns 50.
     */
    public int pxToDp(Context context, int px) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return 0;
        }
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float densityDpi = metrics.xdpi / (DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px / (densityDpi));
    }

    /**
     * Random entry of a string array resource, or "" for an empty array or no context.
     */
    public String getRandomStringFromArray(Context context, int id) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return "";
        }
        String[] myArray = context.getResources().getStringArray(id);
        if (myArray.length == 0) {
            return "";
        }
        Random random = new Random();
        int index = random.nextInt(myArray.length);
        return myArray[index];
    }

    /**
     * True when a drawable with this name exists in this package; hits and misses are both cached
     * by name.
     */
    public boolean hasDrawable(Context context, String name) {
         Boolean cached = (Boolean) drawableCache.get(name);
         if (cached != null) {
             return cached;
         }
         if (context == null) {
             context = BibleApplication.getAppContext();
         }
         if (context == null) {
             return false;
         }
         int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
         boolean result = id != 0;
         drawableCache.put(name, result);
         return result;
    }

    /**
     * Full-screen background layout with a centered, theme-tinted indeterminate spinner; null
     * without a context.
     */
    public RelativeLayout createLoadingLayout(Context context, Activity activity) {
        if (context == null) {
            return null;
        }
        RelativeLayout layout = new RelativeLayout(context);
        final int bg = ContextCompat.getColor(context, BoolIds.g);
        layout.setBackgroundColor(bg);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        final int loadingColor = getThemeColor(context, "oeatethWmnv");
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(loadingColor));
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // These 100×100 px centered params replace the match-parent params set on the spinner when
        // it is added.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // For a null, finishing or destroyed activity the layout is returned without the spinner.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            layout.addView(progressBar, params);
        }
        return layout;
    }

    /**
     * Compares two colors by Euclidean distance in CIELAB space. Example: black and white differ
     * by about 100 in lightness, so any threshold up to 100 gives false.
     */
    public boolean isSimilarColor(int color1, int color2, double threshold) {
        double[] lab1 = new double[3];
        double[] lab2 = new double[3];
        ColorUtils.colorToLAB(color1, lab1);
        ColorUtils.colorToLAB(color2, lab2);
        double deltaE = Math.sqrt(Math.pow(lab1[0] - lab2[0], 2) + Math.pow(lab1[1] - lab2[1], 2) + Math.pow(lab1[2] - lab2[2], 2));
        return deltaE < threshold;
    }

    /**
     * Sets the overscroll glow color for every edge of the list.
     */
    public void setEdgeColor(RecyclerView rv, int color) {
        if (rv == null) {
            return;
        }
        rv.setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
            @Override
            protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                final EdgeEffect glow = new EdgeEffect(view.getContext());
                glow.setColor(color);
                return glow;
            }
        });
    }

    /**
     * Highest major version among installed WebView and browser packages, parsed from the part of
     * versionName before the first dot, and cached; 0 if none is found.
     */
    public int getWebViewVersion(Context context) {
         if (cachedWebViewMajor != -1) {
             return cachedWebViewMajor;
         }
         if (context == null) {
             context = BibleApplication.getAppContext();
         }
         if (context == null) {
             return 0;
         }
         int maxMajor = 0;
         final String[] candidatePackages = {"com.google.android.webview", "com.android.chrome", "com.android.webview", "com.google.android.trichromelibrary"};
         for (String pkgName : candidatePackages) {
             try {
                 PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                 String versionName = packageInfo.versionName;
                 if (versionName != null) {
                     // Example: "120.0.6099.43" gives 120; missing packages or unparseable names
                     // are skipped.
                     String majorString = versionName.split("\\.")[0];
                     int major = Integer.parseInt(majorString);
                     if (major > maxMajor) {
                         maxMajor = major;
                     }
                 }
             } catch (Exception e) {
                 // ignore
             }
         }
         cachedWebViewMajor = maxMajor;
         return maxMajor;
    }

    /**
     * Maps font level l to (12 + 2l) / 16, recomputing when the level changes. Example: level 3
     * gives 18/16 = 1.125, level 4 gives 1.25.
     */
    public float getFontScale(int l) {
        if (l != lastScaleLevel) {
            cachedScale = -1f;
            lastScaleLevel = l;
        }
        if (cachedScale < 0f) {
            cachedScale = (12f + 2f * l) / 16f;
        }
        return cachedScale;
    }

    /**
     * Last chapter stored for a book by openVerseActivity under "last" + key; "" with no context,
     * null when nothing is stored.
     */
    public String getLastValue(Context context, String key) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return "";
        }
        SharedPreferences savedPreferences = getPrefs(context);
        return savedPreferences != null ? savedPreferences.getString("last" + key, null) : null;
    }

    /**
     * Decrypts a fixed string with decryptRc4, using this app's package name as the key; null
     * without an application context.
     */
    public String decryptPackageKey() {
        Context context = BibleApplication.getAppContext();
        if (context == null) {
            return null;
        }
        String codedKey = "IATg10fQAoLInaq/Wqb9BNpSkBfiVAVJUB4XBN53WhyYAzD/32Biist98EY=";
        return decryptRc4(codedKey, context.getPackageName());
    }

    /**
     * Overwrites fileName with text followed by a line separator; IO errors are reported, not
     * thrown.
     */
    public void writeTextToFile(String fileName, String text) {
        try (final PrintWriter out = new PrintWriter(new FileWriter(fileName))) {
            out.println(text);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Attaches a fade-in of time ms using a decelerating curve.
     */
    public void fadeIn(View view, int time) {
        if (view == null) {
            return;
        }
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(time);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);

        view.setAnimation(animation);
    }

    /**
     * Upper-cases the first letter after each whitespace run and at the start. Example: "(john)
     * 2nd" gives "(John) 2Nd", since non-letters keep the search going until a letter.
     */
    public String capitalizeWords(String sourceString) {
        if (TextUtils.isEmpty(sourceString)) {
            return sourceString;
        }
        final char[] chArray = sourceString.toCharArray();
        boolean foundSpace = true;
        final StringBuilder sb = new StringBuilder();
        for (char ch : chArray) {
            if (foundSpace) {
                if (Character.isLetter(ch)) {
                    sb.append(Character.toUpperCase(ch));
                    foundSpace = false;
                } else {
                    if (Character.isWhitespace(ch)) {
                        foundSpace = true;
                    }
                    sb.append(ch);
                }
            } else {
                sb.append(ch);
                if (Character.isWhitespace(ch)) {
                    foundSpace = true;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns an independent copy so changes such as tint do not reach drawables sharing its
     * state; a drawable without constant state is returned as is.
     */
    public Drawable cloneDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState state = drawable.getConstantState();
        if (state == null) {
            return drawable;
        }
        return state.newDrawable().mutate();
    }

    public void clearFontLevelCache() {
        cachedFontLevel = null;
    }

    /**
     * Shows a toast; gravity is applied only below API 30, as text toasts ignore it there.
     */
    public void showToast(Context context, String text, int length, int gravity) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return;
        }
        Toast t = Toast.makeText(context, text, length);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            t.setGravity(gravity, 0, 0);
        }
        t.show();
    }

    /**
     * Returns source without trailing whitespace; null gives "". Example: "abc \n" gives "abc",
     * and all-whitespace text gives an empty sequence.
     */
    public CharSequence trimTrailingWhitespace(CharSequence source) {
        if (source == null) {
            return "";
        }
        int i = source.length();
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }
        return source.subSequence(0, i + 1);
    }

    /**
     * Navigation bar height in pixels from the platform dimension, or 0 when it is not defined.
     */
    public int getNavigationBarHeight(Context context) {
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return 0;
        }
        int height = 0;
        final int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * Makes the next getTypeface and getFontType calls reread the preference; the per-name
     * typeface map is kept.
     */
    public void clearTypefaceCache() {
        cachedTypeface = null;
        cachedFontType = null;
    }

    /**
     * Theme colors keyed by name plus "_n" or "_d", decrypted strings, and typefaces by family
     * name.
     */
    private final Map colorCache = new ConcurrentHashMap<>();
    private final Map decodedCache = new ConcurrentHashMap<>();
    private final Map typefaceCache = new ConcurrentHashMap<>();

    /**
     * Needed after color preferences or night mode change, since getThemeColor otherwise returns
     * the old value.
     */
    public void clearColorCache() {
        colorCache.clear();
    }

    /**
     * Color for a theme key: a resource default, replaced by a stored color when present, cached
     * separately for day and night.
     */
    public int getThemeColor(Context context, String key) {
         if (context == null || key == null) {
             return 0;
         }
         int configNightMask = android.content.res.Configuration.UI_MODE_NIGHT_MASK;
         int currentNightMode = context.getResources().getConfiguration().uiMode & configNightMask;
         boolean nightMode = currentNightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES;
         // Separate day and night entries let one cache serve both modes without clearing.
         final String cacheKey = key + (nightMode ? "_n" : "_d");
         final Integer cached = (Integer) colorCache.get(cacheKey);
         if (cached != null) {
             return cached;
         }
         int color = 0;
         // Only these four keys have resource defaults; any other key starts from 0.
         switch (key) {
             case "vascendiOcsdh":
                 int resId = BoolIds.s;
                 color = ContextCompat.getColor(context, resId);
                 break;
             case "oeatethWmnv":
                 resId = BoolIds.p;
                 color = ContextCompat.getColor(context, resId);
                 break;
             case "hsgzitReproo":
                 resId = BoolIds.i;
                 color = ContextCompat.getColor(context, resId);
                 break;
             case "gmeaneZmtp":
                 resId = BoolIds.f;
                 color = ContextCompat.getColor(context, resId);
                 break;
         }
         SharedPreferences sp = getPrefs(context);
         if (sp != null) {
             String effectiveKey = key;
             // In night mode three keys have their own stored night color; "oeatethWmnv" always
             // uses its day key.
             if (nightMode) {
                 switch (key) {
                     case "vascendiOcsdh":
                         effectiveKey = "trtsHbfs";
                         break;
                     case "hsgzitReproo":
                         effectiveKey = "oassuranSlumber";
                         break;
                     case "gmeaneZmtp":
                         effectiveKey = "yrestoreCusto";
                         break;
                 }
             }
             // A night color is used only when stored; otherwise the day color, or the resource
             // default, applies.
             if (nightMode && sp.contains(effectiveKey)) {
                 color = sp.getInt(effectiveKey, color);
             } else {
                 color = sp.getInt(key, color);
             }
         }
         colorCache.put(cacheKey, color);
         return color;
    }

    /**
     * Records the last chapter and book, then opens the verse screen, or for "Link" asks the
     * hosting navigation context to open the verse.
     */
    public void openVerseActivity(Context context, String bookName, int chapterNumber, int bookNumber, int verseNumber, int totalChapters, int books, String from) {
        // The 500 ms check runs before any context check, so even a call that does nothing blocks
        // the next one.
        final long now = System.currentTimeMillis();
        final Long last = launchTimes.get("xtransfDck");
        if (last != null && (now - last) < 500) {
            return;
        }
        launchTimes.put("xtransfDck", now);

        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (context == null) {
            return;
        }
        SharedPreferences savedPreferences = getPrefs(context);
        if (savedPreferences != null) {
            SharedPreferences.Editor edit = savedPreferences.edit();
            // Stored per book name and read back by getLastValue with the same book name.
            edit.putString("last" + bookName, String.valueOf(chapterNumber));
            edit.putInt("lastBook", bookNumber);
            edit.apply();
        }
        // A null from takes this path too.
        if (from == null || !from.equals("Link")) {
            Intent verseIntent = new Intent(context, PetitioHjymt.class);
            verseIntent.putExtra("Book", bookNumber);
            verseIntent.putExtra("ChapQuant", totalChapters);
            verseIntent.putExtra("BookName", bookName);
            verseIntent.putExtra("Chap", chapterNumber);
            verseIntent.putExtra("Ver", verseNumber);
            verseIntent.putExtra("Daily", books);
            verseIntent.putExtra("mvuapVrotw", from);
            verseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final Context finalContext = context;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                try {
                    finalContext.startActivity(verseIntent);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            });
        } else {
            // Unwraps context wrappers until a navigation host is found; if none is found nothing
            // opens.
            while (context instanceof ContextWrapper && !(context instanceof NavigationHost)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof NavigationHost) {
                ((NavigationHost) context).openVerseLink(bookName, chapterNumber, bookNumber, verseNumber, totalChapters, books, from);
            }
        }
    }

    /**
     * Built once, and only after the request queue exists; otherwise it returns null so a later
     * call can try again. The bitmap cache holds 1/8 of max heap, counted in KiB.
     */
    public ImageLoader getImageCache() {
        // Without the request queue nothing is cached, so a later call builds the loader once the
        // queue exists.
        if (imageCache == null) {
            final RequestQueue requestQueue = BibleApplication.getRequestQueue();
            if (requestQueue == null) {
                return null;
            }
            // Example: a 256 MiB heap gives 262,144 KiB, so the cache holds 32,768 KiB.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
                // Sizes are in KiB to match the cache limit's unit.
                protected int sizeOfBitmap(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return sizeOfBitmap(key, value);
                }
            };
            imageCache = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                @Override
                public void putBitmap(String key, Bitmap bitmap) {
                    cache.put(key, bitmap);
                }

                @Override
                public Bitmap getBitmap(String key) {
                    return cache.get(key);
                }
            });
        }
        return imageCache;
    }

    /**
     * Random int from min to max, both included. Example: 2 and 5 give nextInt(4), 0..3, plus 2,
     * so 2..5; max must be at least min.
     */
    public int randomInRange(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Clears the application's review-prompt flag if set.
     */
    public void clearStartFlag() {
        if (BibleApplication.reviewPrompted) {
            BibleApplication.reviewPrompted = false;
        }
    }

    /**
     * Unwraps getEncodedKey in two stages: the decrypted package key is decoded to text and used
     * as the RC4 key, and that output is decoded again.
     */
    public String getEncodedPayload() {
        byte[] contentBytes = new byte[0];
        String key = getEncodedKey();
        String pKey = decryptPackageKey();
        pKey = decodeBase64ToString(pKey);
        key = decryptRc4(key, pKey);
        key = decodeBase64ToString(key);
        try {
            contentBytes = key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Returned as Base64 with DEFAULT flags, which add line breaks and a trailing newline.
        return Base64.encodeToString(contentBytes, Base64.DEFAULT);
    }

    /**
     * Drops cached colors and the static caches of the listed adapters so they reload settings on
     * next use.
     */
    public void shutdownLibraries() {
        clearColorCache();
        VerseListAdapter.resetSettings();
        VerseAdapter.resetResources();
        LanguageAdapter.resetCache();
        TypefaceChoiceAdapter.resetResources();
    }

    /**
     * Animated visibility change with a fixed 200 ms fade.
     */
    public void setVisibilityFast(View view, int visibility) {
        setVisibilityAnimated(view, visibility, 200);
    }

}
