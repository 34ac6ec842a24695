package app.ads;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;

import app.background.AppUtils;
import app.background.Analytics;
import app.base.StringIds;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import offline.study.bible.BibleApplication;

/**
 * Singleton that loads and shows one app open ad at a time, keeping the loaded ad and a flag that
 * blocks a second show while one is in progress.
 */
public class PangleAppOpenAdManager {

    private final AtomicBoolean isShowing = new AtomicBoolean(false);
    private final AtomicReference<PAGAppOpenAd> loadedAd = new AtomicReference<>(null);
    /**
     * The activity is held weakly so that this reference does not outlive the screen. resetAd
     * clears it.
     */
    private WeakReference<Activity> activityRef;

    private PangleAppOpenAdManager() {}

    /**
     * The nested holder delays creating the instance until getInstance is first called, and class
     * initialisation makes that creation happen once.
     */
    private abstract static class SingletonHolder {
        private static final PangleAppOpenAdManager INSTANCE = new PangleAppOpenAdManager();

        static PangleAppOpenAdManager getInstance() {
            return INSTANCE;
        }
    }

    public static PangleAppOpenAdManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * An ad counts as usable only while one is held and BibleApplication.lastPingTime is within the last
     * 4 hours; onAdDismissed sets that time back to 0.
     */
    private boolean isAdAvailable() {
        return loadedAd.get() != null && AppUtils.INSTANCE.isWithinHours(4, BibleApplication.lastPingTime);
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void loadAd(Context context) {
        if (context == null) context = BibleApplication.getAppContext();
        if (context == null) return;
        // Both checks must pass: the device must report a network, and the app's own networkOnline
        // flag must be set.
        if (!app.ads.AppUtils.INSTANCE.isNetworkAvailable(context)) return;
        if (!BibleApplication.networkOnline) return;
        // BibleApplication.extrasEnabled guards against overlapping requests; both load callbacks clear
        // it, so a request that never calls back leaves loading blocked.
        if (BibleApplication.extrasEnabled) return;

        // A still-usable ad is reused instead of being fetched again; sessionActive is set so
        // callers can go on.
        if (isAdAvailable()) {
            BibleApplication.sessionActive = true;
            return;
        }

        // This is set before the request starts, so a second call during the load returns early.
        BibleApplication.extrasEnabled = true;

        PAGAppOpenRequest request = new PAGAppOpenRequest();
        // The request timeout is in milliseconds, so 10000 gives up after 10 seconds.
        request.setTimeout(10000);

        PAGAppOpenAd.loadAd(
                context.getResources().getString(StringIds.pangle_app_open_id),
                request,
                new PAGAppOpenAdLoadListener() {
                    @Override
                    public void onAdLoaded(PAGAppOpenAd ad) {
                        BibleApplication.extrasEnabled = false;

                        // The ad is only kept while the expected activity is still alive
                        Activity activity = activityRef != null ? activityRef.get() : null;
                        // If the registered activity is gone, finishing or not of class
                        // SplashActivity, the ad is stored and then cleared at once by resetAd, which
                        // also drops the activity reference.
                        if (!(activity != null && !activity.isFinishing() && !activity.isDestroyed()
                                && activity.getClass().getSimpleName().equals("SplashActivity"))) {
                            loadedAd.set(ad);
                            resetAd();
                            // As on a load error, the attempt counts as finished.
                            BibleApplication.sessionActive = true;
                            return;
                        }

                        loadedAd.set(ad);
                        // The load time starts the 4 hour window that isAdAvailable checks.
                        BibleApplication.lastPingTime = new Date().getTime();
                        BibleApplication.sessionActive = true;
                        ad.setAdInteractionListener(new PAGAppOpenAdInteractionListener() {
                            @Override
                            public void onAdShowed() {
                                // Showing sets the same flags as dismissal, turning
                                // premiumUnlocked on and sessionActive off.
                                BibleApplication.premiumUnlocked = true;
                                BibleApplication.sessionActive = false;
                                AppOpenAdManager.getInstance().discardAd();
                            }

                            @Override
                            public void onAdClicked() {
                                Analytics.INSTANCE.logAdEvent("openapp", "clicked", "pangle", 0, "", null);
                            }

                            @Override
                            public void onAdDismissed() {
                                // Clearing the ad and isShowing lets the next showAd run once a
                                // new ad has loaded.
                                loadedAd.set(null);
                                isShowing.set(false);
                                BibleApplication.premiumUnlocked = true;
                                BibleApplication.sessionActive = false;
                                BibleApplication.lastPingTime = 0L;
                                Analytics.INSTANCE.logAdEvent("openapp", "closed", "pangle", 0, "", null);
                            }
                        });
                    }

                    @Override
                    public void onError(final int errorCode, final String errorMessage) {
                        loadedAd.set(null);
                        isShowing.set(false);
                        BibleApplication.extrasEnabled = false;
                        // sessionActive is set even on failure, so it means the attempt is finished,
                        // not that an ad can be shown.
                        BibleApplication.sessionActive = true;
                        Analytics.INSTANCE.logAdEvent("openapp", "failed", "pangle", errorCode, errorMessage, null);
                    }
                });
    }

    public void showAd(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        // While BibleApplication.storeReady is set, no ad is shown and any held ad is dropped.
        if (BibleApplication.storeReady) {
            resetAd();
            return;
        }
        // compareAndSet lets only one caller show the ad; the flag stays set until dismissal or
        // resetAd, so later calls do nothing until then.
        if (isShowing.compareAndSet(false, true)) {
            PAGAppOpenAd ad = loadedAd.get();
            // The ad is checked again because it may have expired or been cleared since it loaded.
            if (ad != null && isAdAvailable()) {
                ad.show(activity);
            } else {
                // With no usable ad the flag is released at once so a later call can try again.
                isShowing.set(false);
            }
        }
    }

    /**
     * Drops the held ad and detaches its listener, so its callbacks no longer change BibleApplication
     * state, and then clears the show guard and the activity.
     */
    public void resetAd() {
        PAGAppOpenAd prev = loadedAd.getAndSet(null);
        if (prev != null) {
            prev.setAdInteractionListener(null);
        }
        isShowing.set(false);
        // With the activity cleared, any ad loaded later is discarded at once unless setActivity
        // is called again before it arrives.
        activityRef = null;
    }

}
