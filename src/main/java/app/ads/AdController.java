/*
 * Runs the app's banner, native, web-banner and interstitial ads from one process-wide instance.
 * initAds picks delays from the device class and from data readiness. It then schedules an
 * interstitial load, a Pangle SDK start and the Facebook SDK settings, each on a one-shot
 * scheduler that shuts itself down. maybeShowInterstitial counts triggers and compares them with
 * counts kept in preferences to decide when to prefetch and when to ask AdManager to show. Screens
 * hand their ad views in through the setters, and resumeAds, pauseAds and destroyAds walk the same
 * references in step with the activity lifecycle; destroyAds also releases the interstitial and
 * Pangle managers passed to it.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.StringIds;

import app.background.AdMobInterstitialManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import offline.study.bible.BibleApplication;

public class AdController {

    /**
     * Holder class for lazy creation: the JVM initializes it once, on the first getInstance call,
     * so every caller gets the same AdController without any locking here.
     */
    private abstract static class InstanceHolder {
        private static final AdController INSTANCE = new AdController();

        static AdController get() {
            return INSTANCE;
        }
    }

    public static AdController getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Wall-clock time in ms of the previous maybeShowInterstitial call. Starting at 0 makes the
     * first call's gap huge, so the first call is never throttled.
     */
    private long lastShowTime = 0;
    /**
     * The ad views are held weakly so this process-lifetime singleton does not keep a finished
     * screen's views from being collected; every reader must handle get() returning null.
     */
    private WeakReference<WebView> webViewRef;
    private WeakReference<NativeAdView> nativeAdRef;
    /**
     * Held strongly, unlike the views around it, so it stays reachable until destroyAds destroys
     * and clears it.
     */
    private AdView bannerAd;
    private int nativeLayout;
    /**
     * Runnable last registered through setPendingCallback; pauseAds and destroyAds remove it from
     * the banner frame's queue.
     */
    private Runnable pendingCallback;
    private WeakReference<FrameLayout> bannerRef;
    /** Set once the test-mode interstitial has been shown in this process. */
    private boolean testInterstitialShown;

    private AdController() {}

    /**
     * Sets up ad loading at start-up; a null context does nothing. Devices that are low on RAM or
     * have an old WebView, and whose data is not ready yet, get the long delays: 10 s for the
     * interstitial load, 60 s for the Pangle start and 15 s for the Facebook settings.
     */
    public void initAds(Context ctx) {
        if (ctx == null) return;

        app.background.AppUtils u = app.background.AppUtils.INSTANCE;
        // A reported WebView version below 91 counts as old.
        boolean isWebViewOld = u.getWebViewVersion(ctx) < 91;

        boolean dataReady;
        // On tablet layout readiness follows fontsLoaded, otherwise it is the result of
        // checkFlagMigration with false; with no preferences it stays false.
        SharedPreferences prefs = app.background.AppUtils.INSTANCE.getPrefs(ctx.getApplicationContext());
        if (prefs != null) {
            if (BibleApplication.tabletLayout) {
                dataReady = BibleApplication.fontsLoaded;
            } else {
                dataReady = u.checkFlagMigration(ctx, prefs, false);
            }
        } else {
            dataReady = false;
        }

        // Example: a low-RAM phone whose migration check returns false gives true here and loads
        // after 10 s; the same phone with the check returning true gives false and loads after 50
        // ms.
        boolean applyExtraDelay = (BibleApplication.lowRamDevice || isWebViewOld) && !dataReady;

        if (applyExtraDelay) {
            scheduleInterstitialLoad(ctx, 10000);
        } else {
            scheduleInterstitialLoad(ctx, 50);
        }

        // Same test as applyExtraDelay. Slow and not ready sets a 60 s splash delay, slow but
        // ready sets 40 s, and any other device keeps the splashDelayMs value already set.
        boolean lowTierDevice = (BibleApplication.lowRamDevice || isWebViewOld) && !dataReady;
        boolean fastTrackExempt = BibleApplication.lowRamDevice || isWebViewOld;

        if (lowTierDevice) {
            BibleApplication.splashDelayMs = 60000;
        } else if (fastTrackExempt) {
            BibleApplication.splashDelayMs = 40000;
        }

        // Starts the Pangle SDK after splashDelayMs, unless the guards in scheduleBackgroundLoad
        // skip it.
        scheduleBackgroundLoad(ctx, BibleApplication.splashDelayMs);

        if (applyExtraDelay) {
            // Apply the SDK settings on the main thread after 15 seconds
            try {
                // A one-shot scheduler waits 15 s, posts the settings to the main looper and shuts
                // itself down; only failures while scheduling reach Crashlytics.
                ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.schedule(() -> {
                    new Handler(Looper.getMainLooper()).post(() -> applyFacebookSettings());
                    scheduler.shutdown();
                }, 15, TimeUnit.SECONDS);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            // Without the extra delay the settings are applied at once, on the caller's thread.
            applyFacebookSettings();
        }
    }

    private void applyFacebookSettings() {
        // Guarded so the settings are applied only while isInitialized() reports false; a second call is a
        // no-op once isInitialized() turns true.
        if (!com.facebook.FacebookSdk.isInitialized()) {
            com.facebook.FacebookSdk.setAutoInitEnabled(true);
            com.facebook.FacebookSdk.fullyInitialize();
            com.facebook.FacebookSdk.setAutoLogAppEventsEnabled(true);
            com.facebook.FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        }
    }

    /**
     * Stored weakly; a later call replaces the reference without detaching the old view.
     */
    public void setNativeAdView(NativeAdView nativeAdView) {
        nativeAdRef = new WeakReference<>(nativeAdView);
    }

    public NativeAdView getNativeAdView() {
        return nativeAdRef != null ? nativeAdRef.get() : null;
    }

    public void clearNativeAd(Activity ctx) {
        NativeAdView nativeAdView = getNativeAdView();

        // The view is only touched while the activity is neither finishing nor destroyed, but the
        // reference is cleared in every case, so a later getNativeAdView returns null.
        if (nativeAdView != null && ctx != null && !ctx.isFinishing() && !ctx.isDestroyed()) {
            ViewParent parent = nativeAdView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(nativeAdView);
            }
            nativeAdView.removeAllViews();
        }

        if (nativeAdRef != null) {
            nativeAdRef.clear();
            nativeAdRef = null;
        }
    }

    /**
     * Returns an anchored adaptive banner size for the screen width in dp, or null if either
     * argument is null.
     */
    public AdSize getAdSize(Context ctx, Activity activity) {
        if (ctx == null || activity == null) return null;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // Pixels divided by density, truncated: 1080 px at density 2.75 gives 392 dp.
        int width = (int) (outMetrics.widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, width);
    }

    /**
     * Reads the "inters" preference; when it is unset, the intersDefault string resource is passed
     * through parseIntOrDefault with 2. A null context gives 0, and missing preferences give 2.
     */
    public int getInterstitialFormat(Context ctx) {
        if (ctx == null) return 0;
        app.background.AppUtils u = app.background.AppUtils.INSTANCE;
        SharedPreferences prefs = u.getPrefs(ctx);
        if (prefs != null) {
            // maybeShowInterstitial reads this value as a format: 0 shows nothing, 1 prefetches a
            // Pangle interstitial, 2 requests an AdMob interstitial.
            return prefs.getInt("inters", u.parseIntOrDefault(ctx.getString(StringIds.intersDefault), 2));
        }
        return 2;
    }

    /**
     * Interval, in triggers, between interstitials after the first one, which
     * maybeShowInterstitial uses as a modulus. It is read from "other_inter" with the
     * otherInterDefault resource as fallback, and is 3 when the context or preferences are
     * missing.
     */
    public int getOtherInterCount(Context ctx) {
        if (ctx == null) return 3;
        app.background.AppUtils u = app.background.AppUtils.INSTANCE;
        SharedPreferences prefs = u.getPrefs(ctx);
        if (prefs != null) {
            return prefs.getInt("other_inter", u.parseIntOrDefault(ctx.getString(StringIds.otherInterDefault), 3));
        }
        return 3;
    }

    /**
     * Trigger number at which the first interstitial is shown, read from "first_inter" with
     * firstInterDefault as fallback. A null context gives 0, and missing preferences give 3.
     */
    public int getFirstInterCount(Context ctx) {
        if (ctx == null) return 0;
        app.background.AppUtils u = app.background.AppUtils.INSTANCE;
        SharedPreferences prefs = u.getPrefs(ctx);
        if (prefs != null) {
            return prefs.getInt("first_inter", u.parseIntOrDefault(ctx.getString(StringIds.firstInterDefault), 3));
        }
        return 3;
    }

    /**
     * Reads the "natives" preference with nativesDefault as fallback; a null context gives 0, and
     * missing preferences give 2.
     */
    public int getBannerSource(Context ctx) {
        if (ctx == null) return 0;
        app.background.AppUtils u = app.background.AppUtils.INSTANCE;
        SharedPreferences prefs = u.getPrefs(ctx);
        if (prefs != null) {
            return prefs.getInt("natives", u.parseIntOrDefault(ctx.getString(StringIds.nativesDefault), 2));
        }
        return 2;
    }

    public void setNativeLayout(int nativeLayout) {
        this.nativeLayout = nativeLayout;
    }

    public int getNativeLayout() {
        return nativeLayout;
    }

    /**
     * Replaces the AdMob banner reference without destroying the previous one; destroying happens
     * in destroyAds.
     */
    public void setBannerAd(AdView bannerAd) {
        this.bannerAd = bannerAd;
    }

    /**
     * Records the container weakly for later calls. When the network is down and isLocked is set
     * with a live activity, the container is emptied and hidden; when the network is up nothing
     * else happens here.
     */
    public void setBannerContainer(Context ctx, Activity activity, boolean isLocked, FrameLayout container) {
        if (ctx == null) return;
        bannerRef = new WeakReference<>(container);
        AppUtils u = AppUtils.INSTANCE;
        if (!u.isNetworkAvailable(ctx)) {
            if (isLocked && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                if (bannerRef != null) {
                    bannerRef.get().removeAllViews();
                    bannerRef.get().setVisibility(View.GONE);
                }
            }
            return;
        }
    }

    /** The web banner's WebView, so resumeAds, pauseAds and destroyAds reach it. */
    public void setWebView(WebView webView) {
        webViewRef = new WeakReference<>(webView);
    }

    public FrameLayout getBannerLayout() {
        return bannerRef != null ? bannerRef.get() : null;
    }

    /**
     * Unlike setBannerContainer, this only swaps the weak reference, with no network check.
     */
    public void setBannerLayout(FrameLayout frameLayout) {
        bannerRef = new WeakReference<>(frameLayout);
    }

    public AdView getBannerAd() {
        return bannerAd;
    }

    /**
     * Maps three known activity class names to one-letter codes; any other name is passed through
     * as-is. For example, "HomeActivity" gives ".banner.html?f=m".
     */
    public String getBannerUrlSuffix(Activity activity) {
        if (activity == null) return "";
        // getLocalClassName gives the name relative to the app package, so activities in a
        // subpackage keep their "euxbzgrade." prefix, as the cases show.
        String className = activity.getLocalClassName();
        String suffix;
        switch (className) {
            case "euxbzgrade.PetitioHjymt": suffix = "v"; break;
            case "HomeActivity": suffix = "m"; break;
            case "euxbzgrade.AgainstFright": suffix = "d"; break;
            default: suffix = className; break;
        }
        return ".banner.html?f=" + suffix;
    }

    /**
     * Resumes the AdMob banner whenever one is set, but resumes the web banner's WebView only
     * while the network is available; a null context does nothing.
     */
    public void resumeAds(Context ctx) {
        if (ctx == null) return;

        if (bannerAd != null) {
            bannerAd.resume();
        }
        AppUtils u = AppUtils.INSTANCE;
        if (u.isNetworkAvailable(ctx)) {
            WebView webView = webViewRef != null ? webViewRef.get() : null;
            if (webView != null) {
                webView.onResume();
            }
        }
    }

    /**
     * Takes no context, so the network check uses the application context. The WebView is paused
     * only when online, and the AdMob banner is always paused.
     */
    public void pauseAds() {
        Context ctx = BibleApplication.getAppContext();
        if (AppUtils.INSTANCE.isNetworkAvailable(ctx)) {
            WebView webView = webViewRef != null ? webViewRef.get() : null;
            if (webView != null) {
                webView.onPause();
            }
        }

        // Drops the pending banner callback from the frame's queue so it cannot run while the
        // screen is paused.
        if (bannerRef != null && bannerRef.get() != null && pendingCallback != null) {
            FrameLayout mFrame = bannerRef.get();
            mFrame.removeCallbacks(pendingCallback);
        }

        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    /**
     * Tears down every ad this controller tracks, in this order: interstitial, Pangle native and
     * banner, AdMob banner, native view, pending callback, banner frame, then WebView. Views are
     * removed from their parents only while the activity is alive, but destroy calls and reference
     * clearing happen regardless. interstitialManager and nativeManager must not be null.
     */
    public void destroyAds(Activity activity, InterstitialManager interstitialManager, PangleAdManager nativeManager, AdController controller) {
        // Interstitial cleanup
        interstitialManager.release(controller, activity);

        // Native cleanup
        nativeManager.release();

        if (nativeManager.getBannerAd() != null) {
            try {
                // Errors from destroying the Pangle banner are swallowed so the remaining cleanup
                // still runs.
                nativeManager.getBannerAd().destroy();
            } catch (Throwable e) {}
            nativeManager.setBannerAd(null);
        }

        if (bannerAd != null) {
            // An empty listener replaces the old one before destroy, so late ad events no longer
            // reach the previous listener.
            bannerAd.setAdListener(new AdListener() {});
            ViewParent parent = bannerAd.getParent();
            if (parent instanceof ViewGroup && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                ((ViewGroup) parent).removeView(bannerAd);
            }
            // After destroy the view is emptied and the field is nulled, so the next setBannerAd
            // starts fresh.
            bannerAd.destroy();
            bannerAd.removeAllViews();
            bannerAd = null;
        }

        NativeAdView natView = nativeAdRef != null ? nativeAdRef.get() : null;
        if (natView != null && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            ViewParent parent = natView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(natView);
            }
            natView.removeAllViews();
        }

        if (nativeAdRef != null) nativeAdRef.clear();
        nativeAdRef = null;

        // The callback is removed only if the frame is still reachable, but the field is cleared
        // either way.
        if (bannerRef != null && pendingCallback != null) {
            FrameLayout frame = bannerRef.get();
            if (frame != null) {
                frame.removeCallbacks(pendingCallback);
            }
            pendingCallback = null;
        }

        if (bannerRef != null) {
            FrameLayout frame = bannerRef.get();
            // The frame is emptied only while the activity is alive, but the weak reference is
            // cleared either way.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && frame != null) {
                frame.removeAllViews();
            }
            bannerRef.clear();
            bannerRef = null;
        }

        WebView webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            try {
                // Loading a blank page first stops the current page; any error is ignored so the
                // WebView is still destroyed below.
                webView.loadUrl("about:blank");
            } catch (Throwable e) {}

            ViewParent parent = webView.getParent();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.removeAllViews();
            }
            // destroy runs even when the activity is finishing, though detaching is skipped in
            // that case.
            webView.destroy();
        }

        if (webViewRef != null) {
            webViewRef.clear();
            webViewRef = null;
        }
    }

    /**
     * Reads the "nat" preference with natDefault as fallback; a null context gives 0, and missing
     * preferences give 1.
     */
    public int getNatCount(Context ctx) {
        if (ctx == null) return 0;
        app.background.AppUtils u = app.background.AppUtils.INSTANCE;
        SharedPreferences prefs = u.getPrefs(ctx);
        if (prefs != null) {
            return prefs.getInt("nat", u.parseIntOrDefault(ctx.getString(StringIds.natDefault), 1));
        }
        return 1;
    }

    /**
     * When either the "noBanner" or the "bproudNohw" flag is set, hides the banner frame and
     * zeroes the padding of the layout that matches key. key must not be null.
     */
    public void applyNoBannerPadding(Context ctx, LinearLayout container, RelativeLayout relativeLayout, String key) {
        if (ctx == null) return;
        SharedPreferences prefs = app.background.AppUtils.INSTANCE.getPrefs(ctx);
        boolean isNoBanner = false;
        boolean hwNoBanner = false;
        if (prefs != null) {
            isNoBanner = prefs.getBoolean("noBanner", false);
            hwNoBanner = prefs.getBoolean("bproudNohw", false);
        }

        if (isNoBanner || hwNoBanner) {
            if (bannerRef != null && bannerRef.get() != null) {
                bannerRef.get().removeAllViews();
                bannerRef.get().setVisibility(View.GONE);
            }

            // Only "PetitioHjymt" pads container and only "AgainstFright" pads relativeLayout, so
            // the unused view may be null for that key; any other key only hides the banner.
            if (key.equals("PetitioHjymt")) {
                container.setPadding(0, 0, 0, 0);
            } else if (key.equals("AgainstFright")) {
                relativeLayout.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Stores the runnable for pauseAds and destroyAds to cancel, and returns it so the caller can
     * post it in the same expression.
     */
    public Runnable setPendingCallback(Runnable callback) {
        pendingCallback = callback;
        return callback;
    }

    /**
     * Loads an interstitial through InterstitialManager after delayTime ms. Nothing is scheduled
     * with a null context, before ads are configured, while a load or show is in progress, or when
     * offline; these checks run when scheduling, not when the task fires.
     */
    public void scheduleInterstitialLoad(Context ctx, int delayTime) {
        if (ctx == null || !BibleApplication.adsConfigured) return;
        if (InterstitialManager.isLoading.get()) return;
        if (InterstitialManager.isShowing.get()) return;
        if (!AppUtils.INSTANCE.isNetworkAvailable(ctx)) return;

        try {
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.schedule(() -> {
                try {
                    InterstitialManager.getInstance().loadAd(ctx.getApplicationContext());
                } finally {
                    // finally shuts the one-shot scheduler down even if loadAd throws, letting its
                    // thread end.
                    scheduler.shutdown();
                }
            }, delayTime, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Starts the Pangle SDK with the application context after delayTime ms.
     */
    public void scheduleBackgroundLoad(Context ctx, int delayTime) {
        if (ctx == null) return;
        // Skipped on a low-RAM device once ads are configured, whenever debugLogging or
        // pendingNotice is set, and when offline.
        if ((BibleApplication.lowRamDevice && BibleApplication.adsConfigured) || BibleApplication.debugLogging || BibleApplication.pendingNotice) return;
        if (!AppUtils.INSTANCE.isNetworkAvailable(ctx)) return;

        try {
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.schedule(() -> {
                PangleAdManager.getInstance().initSdk(ctx.getApplicationContext());
                scheduler.shutdown();
            }, delayTime, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Called at each interstitial trigger point. It keeps prefetching going, throttles bursts,
     * counts the trigger, and then prefetches or shows according to the counts read from
     * preferences. With force set, nothing is loaded or shown; only the time and the count are
     * recorded.
     */
    public void maybeShowInterstitial(Context ctx, AppCompatActivity activity, boolean force,
                                       AdManager adManager, InterstitialManager interstitialManager, PangleAdManager nativeManager) {
        if (ctx == null) return;

        // Unforced calls after consent schedule an interstitial load, and the Pangle start as well
        // except on low-RAM devices. This runs before the throttle check, so throttled calls still
        // schedule.
        if (!force && BibleApplication.consentAccepted) {
            scheduleInterstitialLoad(ctx, 50);
            if (!BibleApplication.lowRamDevice) {
                scheduleBackgroundLoad(ctx, BibleApplication.splashDelayMs);
            }
        }

        long now = System.currentTimeMillis();
        long diff = now - lastShowTime;
        lastShowTime = now;

        // Ignore calls that come less than 3 seconds after the previous one
        if (diff < 3000 && diff > 0) {
            // lastShowTime is already updated, so a burst of calls each under 3 s apart is dropped
            // from start to end; a gap of 0 ms, meaning two calls in the same millisecond, passes.
            return;
        }

        // The shared trigger counter is bumped only for calls that get past the throttle.
        BibleApplication.interstitialTriggers.incrementAndGet();
        String testMode = ctx.getString(StringIds.interstitialMode);
        int adFormat = getInterstitialFormat(ctx);
        int firstInter = getFirstInterCount(ctx);
        int otherInter = getOtherInterCount(ctx);

        if (AppUtils.INSTANCE.isNetworkAvailable(ctx) && BibleApplication.networkOnline && BibleApplication.networkReachable && !force) {
            // Prefetches one trigger ahead of each show. With firstInter 3 and otherInter 3,
            // triggers 2, 5 and 8 give 0 and prefetch, while shows fall on 3, 6 and 9; trigger 1
            // gives -1 in Java, so nothing happens.
            int effectiveCount = (BibleApplication.interstitialTriggers.get() - (firstInter - 1)) % otherInter;
            if (effectiveCount == 0) {
                if (adFormat == 1) {
                    PangleAdManager.loadInterstitial(ctx);
                } else if (adFormat == 2) {
                    interstitialManager.requestAd(ctx, ctx.getResources().getString(StringIds.interstitialAdUnit));
                }
            }
        }

        // Format 0 and forced calls stop here, before any show.
        if (adFormat == 0 || force) {
            return;
        }

        // Test mode shows one interstitial per process, and only if an AdMob interstitial is
        // already loaded: with format 2 when analyticsReady, otherwise with format 4 on the very
        // first trigger. If neither holds, nothing is shown this time. After the test ad has been
        // shown, calls take the normal branch below.
        if (testMode.equals("1") && !testInterstitialShown) {
            if (AdMobInterstitialManager.getInterstitial() != null) {
                if (BibleApplication.analyticsReady) {
                    testInterstitialShown = true;
                    adManager.showAd(force, 2, ctx, activity);
                    return;
                }
                if (BibleApplication.interstitialTriggers.get() == 1) {
                    testInterstitialShown = true;
                    adManager.showAd(force, 4, ctx, activity);
                    return;
                }
            }
        } else {
            // The first call through here resets the counter to firstInter and sets
            // premiumUnlocked, so the equality check below shows at once. With 3 and 3, trigger 1
            // becomes 3 and shows, then 6 and 9 show.
            if (!BibleApplication.premiumUnlocked) {
                BibleApplication.interstitialTriggers.set(getFirstInterCount(ctx));
                BibleApplication.premiumUnlocked = true;
            }

            // While reviewPrompted is set, every call that gets this far shows, and ratingShown is
            // cleared.
            if (BibleApplication.reviewPrompted) {
                adManager.showAd(force, adFormat, ctx, activity);
                BibleApplication.ratingShown = false;
                return;
            }

            if (BibleApplication.interstitialTriggers.get() == firstInter) {
                adManager.showAd(force, adFormat, ctx, activity);
                return;
            }

            // Later shows come every otherInter triggers after firstInter: (6 - 3) % 3 = 0 shows,
            // while (7 - 3) % 3 = 1 does not.
            int displayCount = (BibleApplication.interstitialTriggers.get() - firstInter) % otherInter;
            if (displayCount == 0) {
                adManager.showAd(force, adFormat, ctx, activity);
                return;
            }
        }
    }
}
