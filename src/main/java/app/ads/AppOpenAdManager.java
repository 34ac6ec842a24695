/*
 * Loads and shows one app-open full-screen ad, and follows the foreground activity through
 * lifecycle callbacks it registers on the application. loadAd sends a request only when the
 * network is up, no usable ad is held, the show cooldown has passed and the
 * BibleApplication.extrasEnabled flag is clear. The load callback then keeps or drops the result
 * depending on the activity tracked at that moment. show displays the held ad on the tracked
 * activity, or completes the caller at once, and each way a show ends clears the held ad and
 * isShowing. Shared state is kept in static BibleApplication flags and in the prefs timestamp that
 * isCooldownElapsed reads.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.AdError;

import app.base.StringIds;

import app.background.Analytics;

import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import offline.study.bible.BibleApplication;

public class AppOpenAdManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Completion hook for a show request. Depending on the path through showAd, it is either
     * posted to the main looper or called from the full-screen callback.
     */
    public interface AdCallback {
        void onComplete();
    }

    /**
     * Put on an ad that is being released, so the earlier FullScreenContentCallback, which
     * captures this manager and the caller's AdCallback, stops getting events.
     */
    private static final FullScreenContentCallback emptyCallback = new FullScreenContentCallback() {};

    /**
     * Holds the one loaded ad, or null. It is cleared by discardAd, by a failed load and by the
     * end of each show.
     */
    private final AtomicReference<AppOpenAd> loadedAd = new AtomicReference<>(null);
    /**
     * Set while an ad is on screen and cleared by every path that ends the show.
     */
    private final AtomicBoolean isShowing = new AtomicBoolean(false);

    private final app.background.AppUtils utils = app.background.AppUtils.INSTANCE;
    private final Application application;
    private final Context appContext;
    private final String adUnitId;
    private final SharedPreferences prefs;

    /**
     * The most recently created, started or resumed activity. It is held weakly so this
     * process-wide singleton does not keep it alive, and it is cleared when that activity is
     * destroyed.
     */
    private WeakReference<Activity> activityRef;

    /**
     * A loaded ad counts only while BibleApplication.lastPingTime is within four hours; lastPingTime is
     * set when a load succeeds and reset to zero after dismissal.
     */
    private boolean isAdAvailable() {
        return loadedAd.get() != null
                && utils.isWithinHours(4, BibleApplication.lastPingTime);
    }

    /**
     * Holder's static initializer runs on the first call, so the manager is built lazily and only
     * once, under the JVM's class-initialization lock.
     */
    public static AppOpenAdManager getInstance() {
        return Holder.get();
    }

    /**
     * BibleApplication.getApplication() must already be set when getInstance first runs this.
     * Activity tracking starts only with the registration here, so an activity created earlier is
     * seen only when it next starts or resumes.
     */
    private AppOpenAdManager() {
        application = BibleApplication.getApplication();
        appContext = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
        BibleApplication.purchasesReady = true;
        adUnitId = appContext.getResources().getString(StringIds.openAdUnitId);
        prefs = utils.getPrefs(appContext);
    }

    private static abstract class Holder {
        private static final AppOpenAdManager INSTANCE = new AppOpenAdManager();

        static AppOpenAdManager get() {
            return INSTANCE;
        }
    }

    /**
     * Each load builds a new request with a 10-second HTTP timeout, one keyword and a content URL,
     * all taken from string resources.
     */
    private AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.setHttpTimeoutMillis(10000);
        builder.addKeyword(appContext.getResources().getString(StringIds.adKeyword));
        builder.setContentUrl(appContext.getResources().getString(StringIds.siteUrl));
        return builder.build();
    }

    /**
     * A new callback is made for each load. Both outcomes clear BibleApplication.extrasEnabled,
     * which loadAd set to block overlapping requests.
     */
    private AppOpenAd.AppOpenAdLoadCallback createLoadCallback() {
        return new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failed load also clears isShowing, so a later showAd is not blocked by a stale
                // flag.
                loadedAd.set(null);
                isShowing.set(false);
                BibleApplication.extrasEnabled = false;
                Analytics.INSTANCE.logAdEvent("openapp", "failed", "admob", error.getCode(), error.getMessage(), null);
            }

            @Override
            public void onAdLoaded(AppOpenAd loaded) {
                handleLoaded(loaded);
            }

            // Keeps the ad only if the tracked activity is alive and is SplashActivity; otherwise the
            // ad is stored and then dropped at once by discardAd.
            public void handleLoaded(AppOpenAd ad) {
                BibleApplication.extrasEnabled = false;
                Activity activity = (activityRef != null) ? activityRef.get() : null;

                // The ad is kept for later only while SplashActivity is in front
                if (activity == null
                        || activity.isFinishing()
                        || activity.isDestroyed()
                        || !activity.getClass().getSimpleName().equals("SplashActivity")) {
                    // discardAd releases whatever loadedAd holds, so the new ad is stored first to
                    // get its callback swapped for emptyCallback; this also resets isShowing.
                    loadedAd.set(ad);
                    discardAd();
                    return;
                }

                loadedAd.set(ad);
                // Starts the window that isAdAvailable measures with isWithinHours(4, ...).
                BibleApplication.lastPingTime = new Date().getTime();
                BibleApplication.sessionActive = true;
            }
        };
    }

    private boolean canShowAd() {
        return isAdAvailable() && isCooldownElapsed();
    }

    /**
     * The checks run in order. storeReady skips any ad and discards the held one. The
     * compareAndSet then lets only one caller through while a show is under way, and a caller
     * turned away there never has its callback run. Finally, a missing, expired or cooling-down ad
     * completes the caller at once.
     */
    private void showAd(final AdCallback callback) {
        if (BibleApplication.storeReady) {
            // Posting to the main looper, rather than calling inline, makes the callback run after
            // showAd returns even when showAd is called on the main thread.
            new Handler(Looper.getMainLooper()).post(callback::onComplete);
            discardAd();
            return;
        }

        if (!isShowing.compareAndSet(false, true)) {
            return;
        }

        if (!canShowAd()) {
            new Handler(Looper.getMainLooper()).post(callback::onComplete);
            // Gives back the flag taken by compareAndSet above, because no show will end to clear
            // it.
            isShowing.set(false);
            return;
        }

        // The callback is held until the show ends, so it runs even if the caller keeps no reference.
        AppOpenAd ad = loadedAd.get();

        // Must be set before ad.show so the showed, dismissed and failed events reach this
        // handler.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                Analytics.INSTANCE.logAdEvent("openapp", "clicked", "admob", 0, "", null);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                try {
                    // Swapping in emptyCallback drops this handler's hold on the ad and the
                    // caller. The try/catch keeps an error here from skipping the state reset
                    // below.
                    ad.setFullScreenContentCallback(emptyCallback);
                } catch (Throwable ignored) {
                }

                loadedAd.set(null);
                isShowing.set(false);
                BibleApplication.premiumUnlocked = true;
                BibleApplication.sessionActive = false;

                if (callback != null) {
                    callback.onComplete();
                }

                // Zeroed after the caller is told; the next successful load sets it again in
                // handleLoaded.
                BibleApplication.lastPingTime = 0;
                Analytics.INSTANCE.logAdEvent("openapp", "closed", "admob", 0, "", null);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                try {
                    ad.setFullScreenContentCallback(emptyCallback);
                } catch (Throwable ignored) {
                }

                // Unlike dismissal, this path neither sets premiumUnlocked nor zeroes
                // lastPingTime.
                loadedAd.set(null);
                isShowing.set(false);
                BibleApplication.sessionActive = false;

                if (callback != null) {
                    callback.onComplete();
                }

                Analytics.INSTANCE.logAdEvent("openapp", "failed", "admob", error.getCode(), error.getMessage(), null);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                BibleApplication.premiumUnlocked = true;
                BibleApplication.sessionActive = false;

                if (prefs != null) {
                    // isCooldownElapsed reads this timestamp, so the cooldown counts from when the
                    // ad appears, not from when it is dismissed.
                    prefs.edit().putLong("qqyvaSenten", System.currentTimeMillis()).apply();
                }
            }
        });

        // If the tracked activity is gone, the caller is completed on the main looper, and
        // discardAd drops the ad and resets the isShowing flag taken above.
        Activity activity = (activityRef != null) ? activityRef.get() : null;
        if (activity != null) {
            ad.show(activity);
        } else {
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(callback::onComplete);
            }
            discardAd();
        }
    }

    /**
     * With no stored timestamp the value is 0, so the first check always passes. Cooldown is 180
     * minutes when lowRamDevice, else 120; e.g. shown 100 minutes ago gives false either way.
     */
    private boolean isCooldownElapsed() {
        // Without prefs there is no stored time, so the cooldown never blocks.
        if (prefs == null) {
            return true;
        }

        long lastShown = prefs.getLong("qqyvaSenten", 0L);
        long cooldown = BibleApplication.lowRamDevice
                ? 180 * 60 * 1000L
                : 120 * 60 * 1000L;

        return System.currentTimeMillis() - lastShown >= cooldown;
    }

    /**
     * A non-null activity replaces the tracked one, so a caller can aim the later show at itself
     * before the lifecycle callbacks do. Passing null keeps the current target.
     */
    public void loadAd(Activity activity) {
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }

        // Both the static networkOnline flag and a live connectivity check must pass; otherwise
        // nothing changes.
        if (!BibleApplication.networkOnline || !AppUtils.INSTANCE.isNetworkAvailable(appContext)) {
            return;
        }

        // When an ad is already held or the cooldown is still running, no request is made, but
        // sessionActive is still set.
        if (isAdAvailable()) {
            BibleApplication.sessionActive = true;
            return;
        }

        if (!isCooldownElapsed()) {
            BibleApplication.sessionActive = true;
            return;
        }

        // extrasEnabled stays true from here until a load callback clears it, so repeated calls
        // while a load is pending do nothing.
        if (BibleApplication.extrasEnabled) {
            return;
        }

        BibleApplication.extrasEnabled = true;
        AdRequest request = buildAdRequest();
        // The result arrives later in the load callback, which judges it by the activity tracked
        // at that time, not by the one passed here.
        AppOpenAd.load(application, adUnitId, request, createLoadCallback());
    }

    /**
     * Without an ad from an earlier loadAd, this only posts the callback to the main looper and
     * shows nothing.
     */
    public void show(AdCallback callback) {
        showAd(callback);
    }

    /**
     * getAndSet takes the ad atomically, so two concurrent discards cannot both release the same
     * ad. isShowing is reset every time, even while an ad is on screen.
     */
    public void discardAd() {
        AppOpenAd oldAd = loadedAd.getAndSet(null);

        if (oldAd != null) {
            try {
                oldAd.setFullScreenContentCallback(emptyCallback);
            } catch (Throwable ignored) {
            }
        }

        isShowing.set(false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Created, started and resumed each retarget activityRef, so the latest of these events
        // wins; paused and stopped leave the target unchanged.
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the tracked one, so destroying a background
        // activity keeps the current target.
        if (activityRef != null && activityRef.get() == activity) {
            activityRef = null;
        }
    }
}
