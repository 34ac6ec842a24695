/*
 * Keeps at most one loaded interstitial ad in static state and shows it one at a time. loadAd
 * sends one request at a time, guarded by loading. The success, error and a 20 s timeout race each
 * other, and a per-request finished flag lets only the first of them act. Errors and timeouts are
 * counted in a two-minute window, and the first two are retried after a delay on the main thread.
 * showAd shows only while adsShown marks a fresh ad, and the ad's click or dismiss callbacks
 * release showing.
 */
package app.background;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;

import app.base.StringIds;


import java.util.concurrent.atomic.AtomicBoolean;

import offline.study.bible.BibleApplication;

public abstract class PangleInterstitialManager {

    /**
     * volatile, so an ad stored by a load callback is visible to showAd on another thread.
     */
    private static volatile PAGInterstitialAd ad;
    /**
     * Set when a request starts and cleared on success, error or timeout. While it is set, loadAd
     * returns at once.
     */
    private static final AtomicBoolean loading = new AtomicBoolean(false);
    private static Handler timeoutHandler;
    private static Runnable timeoutRunnable;
    /**
     * Failures in the current window. lastFailureTime marks when that window started, not when the
     * latest failure happened.
     */
    private static int failureCount = 0;
    private static long lastFailureTime = 0;
    private static Handler retryHandler;
    private static Runnable retryRunnable;
    /**
     * Set by a show and cleared by the ad's click or dismiss callback, or by showAd itself when
     * nothing was shown.
     */
    private static final AtomicBoolean showing = new AtomicBoolean(false);

    /**
     * Removes any pending retry and timeout and drops their handles, so the next schedule creates
     * new ones.
     */
    private static void cancelTimers() {
        if (retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryHandler = null;
            retryRunnable = null;
        }
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler = null;
            timeoutRunnable = null;
        }
    }

    /**
     * Returns true when an ad was shown or when the app-exit path ran, and false otherwise.
     */
    public static boolean showAd(Context context, AppCompatActivity activity) {
        if (context == null) return false;

        // Only one caller can pass while showing is set. Every other caller returns false without
        // doing anything.
        if (!showing.compareAndSet(false, true)) {
            return false;
        }

        boolean shown = false;
        try {
            // The exit path counts as shown, so the finally block leaves showing set.
            if (app.ads.AppUtils.INSTANCE.isExitingApp(context)) {
                AppUtils.INSTANCE.openMainActivity(context, "");
                shown = true;
                return true;
            }

            // startupTimestamp is reset each time an ad loads, so an ad older than an hour is
            // dropped and a new load starts. adsShown is now false, so this call shows nothing.
            if (!AppUtils.INSTANCE.isWithinHours(1, BibleApplication.startupTimestamp)) {
                BibleApplication.adsShown = false;
                setAd(null);
                loadAd(context.getResources().getString(StringIds.pangle_interstitial_id));
            }

            // adsShown is true only between a successful load and the next click, dismiss, error,
            // timeout or expiry.
            if (getAd() != null && BibleApplication.adsShown) {
                getAd().show(activity);
                shown = true;
            }
        } finally {
            // Releases the flag whenever no ad was shown, including when an exception escapes, so
            // a later call can try again.
            if (!shown) {
                showing.set(false);
            }
        }

        return shown;
    }

    public static void setAd(PAGInterstitialAd interstitialAd) {
        ad = interstitialAd;
    }

    public static PAGInterstitialAd getAd() {
        return ad;
    }

    /**
     * Does nothing while a request is in flight or when the network is marked offline or
     * unreachable.
     */
    public static void loadAd(final String adUnitId) {
        if (loading.get()) {
            return;
        }
        if (!BibleApplication.networkOnline || !BibleApplication.networkReachable) {
            return;
        }
        loading.set(true);

        // Belongs to this request only. Whichever of loaded, error or timeout sets it first acts,
        // and any later one returns immediately.
        final AtomicBoolean finished = new AtomicBoolean(false);

        PAGInterstitialAd.loadAd(adUnitId, new PAGInterstitialRequest(),new PAGInterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(PAGInterstitialAd loadedAd) {
                if (!finished.compareAndSet(false, true)) return;
                if (timeoutHandler != null && timeoutRunnable != null) {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                }
                BibleApplication.adsShown = true;
                // Restarts the one-hour age that showAd checks.
                BibleApplication.startupTimestamp = System.currentTimeMillis();
                loading.set(false);
                setAd(loadedAd);

                // Success clears the pending timers and the failure count, so later failures start
                // a new window.
                resetTimers();
                failureCount = 0;
                lastFailureTime = 0;

                loadedAd.setAdInteractionListener(new PAGInterstitialAdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        // A click releases the flags as a dismiss does, but keeps the ad
                        // reference. With adsShown false, showAd will not reuse it.
                        Analytics.INSTANCE.logEvent("Pangle", "Interstitial", "Clicked");
                        BibleApplication.adsShown = false;
                        loading.set(false);
                        showing.set(false);
                    }

                    @Override
                    public void onAdShowed() {
                        AppUtils.INSTANCE.clearStartFlag();
                    }

                    @Override
                    public void onAdDismissed() {
                        // Drops the shown ad, so the next show needs a new load.
                        setAd(null);
                        BibleApplication.adsShown = false;
                        loading.set(false);
                        showing.set(false);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (!finished.compareAndSet(false, true)) return;
                if (timeoutHandler != null && timeoutRunnable != null) {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                }
                setAd(null);
                BibleApplication.adsShown = false;

                long now = System.currentTimeMillis();
                // If more than two minutes have passed since the window started, the count
                // restarts. Example: failures at 0, 30 s and 60 s count 1, 2 and 3, so the third
                // gets no retry. A failure at 3 min counts 1 again.
                if (now - lastFailureTime > 2 * 60 * 1000) {
                    failureCount = 0;
                    lastFailureTime = now;
                }

                failureCount++;

                // Errors are retried after 10 s for the first and 15 s for the second. loading is
                // cleared in both branches, so an outside loadAd call still works after the
                // retries stop.
                if (failureCount <= 2) {
                    loading.set(false);

                    // Clears the old retry handle before installing the new one, so at most one
                    // retry is pending.
                    resetTimers();

                    retryHandler = new Handler(Looper.getMainLooper());
                    retryRunnable = () -> loadAd(adUnitId);

                    long delay = (failureCount == 1) ? 10_000 : 15_000;
                    retryHandler.postDelayed(retryRunnable, delay);
                } else {
                    loading.set(false);
                }
                Analytics.INSTANCE.logEvent("Pangle", "Interstitial", "Failed: " + message);
            }
        });

        // Removes a timeout left over from an earlier request before the handle is replaced.
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }

        timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs only if neither load callback arrived within 20 s. A callback that arrives
                // later finds finished set and is ignored.
                if (finished.compareAndSet(false, true)) {
                    loading.set(false);

                    Analytics.INSTANCE.logEvent("interstitial", "timeout", "pangle", 0, "Timeout 20s", null);
                    setAd(null);
                    BibleApplication.adsShown = false;

                    long now = System.currentTimeMillis();
                    if (now - lastFailureTime > 2 * 60 * 1000) {
                        failureCount = 0;
                        lastFailureTime = now;
                    }

                    failureCount++;

                    if (failureCount <= 2) {
                        // This also drops the handles of the timeout that is running now, which
                        // has already fired.
                        resetTimers();
                        retryHandler = new Handler(Looper.getMainLooper());
                        retryRunnable = () -> loadAd(adUnitId);

                        // Timeouts wait longer before retrying than errors do: 15 s, then 20 s.
                        long delay = (failureCount == 1) ? 15_000 : 20_000;
                        retryHandler.postDelayed(retryRunnable, delay);
                    }
                }
            }
        };

        timeoutHandler.postDelayed(timeoutRunnable, 20_000);
    }

    /**
     * These package-private accessors read and overwrite the shared timer, counter and flag state
     * directly, with no locking.
     */
    static Handler getTimeoutHandler() {return timeoutHandler;
    }

    static Runnable getTimeoutRunnable() {return timeoutRunnable;
    }

    static int getFailureCount() {
        return failureCount;
    }

    static long getLastFailureTime() {return lastFailureTime;
    }

    static Handler getRetryHandler() {return retryHandler;
    }

    static Runnable getRetryRunnable() {return retryRunnable;
    }

    static AtomicBoolean getLoadingFlag() {
        return loading;
    }

    static AtomicBoolean getShowingFlag() {
        return showing;
    }

    static void setFailureCount(int count) {
        failureCount = count;
    }

    static void setLastFailureTime(long timestamp) {
        lastFailureTime = timestamp;
    }

    static void setRetryHandler(Handler handler) {
        retryHandler = handler;
    }

    static void setRetryRunnable(Runnable runnable) {
        retryRunnable = runnable;
    }

    /**
     * The same as cancelTimers. It drops both the retry and the timeout handles.
     */
    static void resetTimers() {
        cancelTimers();
    }
}
