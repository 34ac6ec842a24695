/*
 * Loads and shows one AdMob interstitial kept in static state that the load and content callback
 * classes share. loadInterstitial starts a request on the main looper and arms a 20 s timeout.
 * Whichever of the load callback or the timeout flips the shared handled flag first either stores
 * the ad or counts a failure. showInterstitial shows the stored ad only while
 * BibleApplication.analyticsReady is true, and it holds busy until the content callback releases
 * it. Failures are counted per two-minute window, with at most two retries per window, and the
 * first failure also asks PangleAdManager to load.
 */
package app.background;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.InterstitialManager;
import app.ads.PangleAdManager;

import app.base.StringIds;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import offline.study.bible.BibleApplication;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public abstract class AdMobInterstitialManager {
    /**
     * The ad ready to show. A successful load sets it; a timeout, a load failure, a dismissal or a
     * failed show clears it.
     */
    private static volatile InterstitialAd interstitial;
    /**
     * Empty callback swapped onto a finished ad so its InterstitialContentCallback gets no more
     * events.
     */
    private static final FullScreenContentCallback adListener = new FullScreenContentCallback() {};
    /**
     * Start of the current failure window in ms. A successful load sets it to 0, so the next
     * failure always opens a new window.
     */
    private static long lastLoadTime = 0L;
    /**
     * True from the start of a load until its outcome is handled, so loads cannot overlap.
     */
    private static final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Failures in the current window; a retry is scheduled only while this is 1 or 2.
     */
    private static int failureCount = 0;
    private static Handler timeoutHandler = null;
    private static Runnable timeoutRunnable = null;
    private static Handler retryHandler = null;
    private static Runnable retryRunnable = null;
    /**
     * Held from a successful show until the ad is dismissed, fails to show or is clicked, so two
     * shows never overlap.
     */
    private static final AtomicBoolean busy = new AtomicBoolean(false);

    public static InterstitialAd getInterstitial() { return interstitial; }



    public static boolean showInterstitial(
            Context context,
            AppCompatActivity activity
    ) {
        if (context == null) return false;
        if (!busy.compareAndSet(false, true)) return false;

        boolean displayed = true;
        try {
            if (app.ads.AppUtils.INSTANCE.isExitingApp(context)) {
                AppUtils.INSTANCE.openMainActivity(context, "");
            } else {
                // A stored ad whose load time, stamped in lastResumeTime, is not within one hour
                // is discarded and a fresh request is made. With no ready ad left, the show below
                // then reports false.
                if (!AppUtils.INSTANCE.isWithinHours(1, BibleApplication.lastResumeTime)) {
                    BibleApplication.analyticsReady = false;
                    replaceInterstitial(null);
                    InterstitialManager.getInstance().requestAd(context, context.getResources().getString(StringIds.fallback_message));
                }

                InterstitialAd localAd = getInterstitial();
                if (localAd != null && BibleApplication.analyticsReady) {
                    try {
                        localAd.show(activity);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        BibleApplication.analyticsReady = false;
                        replaceInterstitial(null);
                        displayed = false;
                    }
                } else {
                    displayed = false;
                }
            }
        } catch (Throwable e) {
            busy.set(false);
            throw e;
        }
        // After a show, busy stays set; InterstitialContentCallback releases it when the ad ends.
        if (!displayed) busy.set(false);
        return displayed;
    }

    // Loads an interstitial ad; a 20 s timeout schedules a retry if no load callback arrives.
    public static void loadInterstitial(Context context, String placement) {
        if(context == null) context = BibleApplication.getAppContext();
        if(context == null) return;

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing or destroyed activity is swapped for its application context, which the
            // retry runnables below also keep.
            if (activity.isFinishing() || activity.isDestroyed()) {
                context = context.getApplicationContext();
            }
        }

        // Skips when a load is already running or the network flags say offline or unreachable; no
        // timeout is armed then.
        if (loading.get() || !BibleApplication.networkOnline || !BibleApplication.networkReachable) return;
        loading.set(true);

        // Shared by the load callback and the timeout. Only the first to flip it acts, so a late
        // load result after a timeout is ignored, and the other way round.
        final AtomicBoolean handled = new AtomicBoolean(false);
        final AdRequest request = new AdRequest.Builder().build();

        InterstitialAdLoadCallback callback = new InterstitialLoadCallback(handled, context, placement);

        final Context appContext = context;
        new Handler(Looper.getMainLooper()).post(() -> InterstitialAd.load(appContext, placement, request, callback));

        // Cancels the earlier load's timeout so only one timeout is pending.
        if (timeoutHandler != null && timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }

        timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (handled.compareAndSet(false, true)) {
                    getLoading().set(false);
                    Analytics.INSTANCE.logEvent(
                            "interstitial",
                            "timeout",
                            "admob",
                            0,
                            "Timeout 20s",
                            null
                    );
                    replaceInterstitial(null);
                    BibleApplication.analyticsReady = false;
                    long now = System.currentTimeMillis();
                    // Example: the first timeout with lastLoadTime 0 opens a window and count
                    // becomes 1, giving a retry in 15 s plus a Pangle load. A second within 120 s
                    // gives count 2 and a retry in 20 s. A third gives count 3 and no retry.
                    if (now - getLastLoadTime() > 120000L) {
                        setFailureCount(0);
                        setLastLoadTime(now);
                    }
                    setFailureCount(getFailureCount() + 1);
                    if (getFailureCount() <= 2) {
                        // Clears any pending retry, and this timeout's own references, before
                        // scheduling the new retry.
                        cancelPendingCallbacks();
                        setRetryHandler(new Handler(Looper.getMainLooper()));
                        setRetryRunnable(() -> loadInterstitial(appContext, placement));
                        long delay = getFailureCount() == 1 ? 15000L : 20000L;
                        getRetryHandler().postDelayed(getRetryRunnable(), delay);
                        if (getFailureCount() == 1) {
                            PangleAdManager.loadInterstitial(appContext.getApplicationContext());
                        }
                    }
                }
            }
        };
        timeoutHandler.postDelayed(
                timeoutRunnable,
                20000L
        );
    }

    static Runnable getTimeoutRunnable() {
        return timeoutRunnable;
    }

    static FullScreenContentCallback getAdListener() {
        return adListener;
    }

    static Handler getTimeoutHandler() {
        return timeoutHandler;
    }

    static long getLastLoadTime() {
        return lastLoadTime;
    }

    static int getFailureCount() {
        return failureCount;
    }

    public static AtomicBoolean getLoading() {
        return loading;
    }

    static Runnable getRetryRunnable() {
        return retryRunnable;
    }

    static Handler getRetryHandler() {
        return retryHandler;
    }

    public static AtomicBoolean getBusy() {
        return busy;
    }

    static void setLastLoadTime(long value) {
        lastLoadTime = value;
    }

    static void setFailureCount(int value) {
        failureCount = value;
    }

    static void setRetryRunnable(Runnable value) {
        retryRunnable = value;
    }

    static void setRetryHandler(Handler value) {
        retryHandler = value;
    }

    /**
     * Removes and forgets both the pending retry and the pending timeout. Callers use it before
     * scheduling a retry and after a successful load.
     */
    static void cancelPendingCallbacks() {
        removePendingCallbacks();
    }

    private static void removePendingCallbacks() {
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

    private static void setInterstitial(InterstitialAd value) {
        interstitial = value;
    }

    static void replaceInterstitial(InterstitialAd value) {
        setInterstitial(value);
    }
}
